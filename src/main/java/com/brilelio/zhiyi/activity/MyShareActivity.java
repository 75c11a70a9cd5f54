package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;

/**
 * 我的分享
 */
public class MyShareActivity extends Activity implements View.OnClickListener {

    private ImageView iv_return;
    private TextView tv_title, tv_empty;

    private void init() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的分享");

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setText("暂无分享");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_empty);

        init();//初始化

        //加入Activity管理栈
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
        }
    }
}
