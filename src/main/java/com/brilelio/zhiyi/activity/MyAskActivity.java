/*
 * Shows a row of five filter tabs, each with an underline view, plus a back icon and one extra
 * text control. Clicking a tab gives its label the highlight color, grays the other four, and
 * shows only that tab's underline. After each tab click, exactly one tab looks selected. The
 * selection exists only in these view properties: no field records the active tab, and nothing is
 * loaded here. init looks up views in the inflated layout, so it must run after setContentView.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;

public class MyAskActivity extends Activity implements View.OnClickListener{

    /**
     * The first five labels form the tab group and pair one-to-one with the five underline views
     * below; tv_stroll is outside the group and only shows a toast.
     */
    private TextView tv_all,tv_wait_pay,tv_wait_send_goods,tv_wait_receive_goods,tv_wait_comment,tv_stroll;
    /**
     * onClick keeps exactly one of these VISIBLE. INVISIBLE rather than GONE keeps each one's
     * space reserved, so the tab row does not shift when the selection moves.
     */
    private View view_all,view_wait_pay,view_wait_send_goods,view_wait_receive_goods,view_wait_comment;
    private ImageView iv_return;

    /**
     * Binds every view from activity_my_ask and routes all clicks to onClick; each id must exist
     * in the current content view or the setOnClickListener calls fail on a null view.
     */
    private void init(){
        tv_all = (TextView)findViewById(R.id.tv_all);
        tv_wait_pay = (TextView)findViewById(R.id.tv_wait_pay);
        tv_wait_send_goods = (TextView)findViewById(R.id.tv_wait_send_goods);
        tv_wait_receive_goods = (TextView)findViewById(R.id.tv_wait_receive_goods);
        tv_wait_comment = (TextView)findViewById(R.id.tv_wait_comment);
        tv_stroll = (TextView)findViewById(R.id.tv_stroll);
        tv_all.setOnClickListener(this);
        tv_wait_pay.setOnClickListener(this);
        tv_wait_send_goods.setOnClickListener(this);
        tv_wait_receive_goods.setOnClickListener(this);
        tv_wait_comment.setOnClickListener(this);
        tv_stroll.setOnClickListener(this);

        iv_return = (ImageView)findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        view_all = findViewById(R.id.view_all);
        view_wait_pay = findViewById(R.id.view_wait_pay);
        view_wait_send_goods = findViewById(R.id.view_wait_send_goods);
        view_wait_receive_goods = findViewById(R.id.view_wait_receive_goods);
        view_wait_comment = findViewById(R.id.view_wait_comment);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before init, because findViewById searches this layout.
        setContentView(R.layout.activity_my_ask);

        init();//初始化

        //加入Activity管理栈
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab case repeats one pattern: highlight color on the clicked label, gray on the
        // other four, VISIBLE on its underline, INVISIBLE on the other four. Adding a tab means
        // touching every case.
        switch (v.getId()){
            case R.id.iv_return:
                // Closes this screen and returns to whatever started it.
                finish();
                break;
            case R.id.tv_all:
                // Example: tapping tv_all gives it the highlight color and leaves the four wait
                // labels gray, and of the five underlines only view_all is shown.
                tv_all.setTextColor(Color.parseColor("#872518"));
                tv_wait_pay.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_send_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_receive_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_comment.setTextColor(Color.parseColor("#8b8b8b"));
                view_all.setVisibility(View.VISIBLE);
                view_wait_pay.setVisibility(View.INVISIBLE);
                view_wait_send_goods.setVisibility(View.INVISIBLE);
                view_wait_receive_goods.setVisibility(View.INVISIBLE);
                view_wait_comment.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_wait_pay:
                tv_all.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_pay.setTextColor(Color.parseColor("#872518"));
                tv_wait_send_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_receive_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_comment.setTextColor(Color.parseColor("#8b8b8b"));
                view_all.setVisibility(View.INVISIBLE);
                view_wait_pay.setVisibility(View.VISIBLE);
                view_wait_send_goods.setVisibility(View.INVISIBLE);
                view_wait_receive_goods.setVisibility(View.INVISIBLE);
                view_wait_comment.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_wait_send_goods:
                tv_all.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_pay.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_send_goods.setTextColor(Color.parseColor("#872518"));
                tv_wait_receive_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_comment.setTextColor(Color.parseColor("#8b8b8b"));
                view_all.setVisibility(View.INVISIBLE);
                view_wait_pay.setVisibility(View.INVISIBLE);
                view_wait_send_goods.setVisibility(View.VISIBLE);
                view_wait_receive_goods.setVisibility(View.INVISIBLE);
                view_wait_comment.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_wait_receive_goods:
                tv_all.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_pay.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_send_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_receive_goods.setTextColor(Color.parseColor("#872518"));
                tv_wait_comment.setTextColor(Color.parseColor("#8b8b8b"));
                view_all.setVisibility(View.INVISIBLE);
                view_wait_pay.setVisibility(View.INVISIBLE);
                view_wait_send_goods.setVisibility(View.INVISIBLE);
                view_wait_receive_goods.setVisibility(View.VISIBLE);
                view_wait_comment.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_wait_comment:
                tv_all.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_pay.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_send_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_receive_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_comment.setTextColor(Color.parseColor("#872518"));
                view_all.setVisibility(View.INVISIBLE);
                view_wait_pay.setVisibility(View.INVISIBLE);
                view_wait_send_goods.setVisibility(View.INVISIBLE);
                view_wait_receive_goods.setVisibility(View.INVISIBLE);
                view_wait_comment.setVisibility(View.VISIBLE);
                break;
            // Not part of the tab group, so the current highlight and underline are left as they
            // are.
            case R.id.tv_stroll:
                Toast.makeText(this,"去逛逛",Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
