/*
 * Reuses the message page's layout, return button and activity-stack registration, then overwrites
 * its title and empty-state texts after super.onCreate has set them.
 */
package com.brilelio.zhiyi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.brilelio.zhiyi.R;

/**
 * 我的积分（与消息页面相同的空页面）
 */
public class MyPointActivity extends NewsActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("我的积分");
        ((TextView) findViewById(R.id.tv_empty)).setText("暂无积分");
    }
}
