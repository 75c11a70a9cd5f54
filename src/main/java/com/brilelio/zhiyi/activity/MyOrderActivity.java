/*
 * Shows an order list screen with five status tabs and changes which tab looks selected when one
 * is tapped. onCreate inflates the layout, init looks up the views and routes all their clicks to
 * onClick, and then the activity registers itself with the application singleton. Each tab click
 * recolors all five tab labels and toggles five indicator views, so exactly one label has the
 * selected color and exactly one indicator is visible. The code shown loads no order data. The
 * browse label only shows a toast, and the back image closes the screen.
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

/**
 * 我的订单
 */
public class MyOrderActivity extends Activity implements View.OnClickListener {
    /**
     * Five of these labels are tabs that onClick recolors as a group. tv_stroll is not a tab and
     * only triggers a toast.
     */
    private TextView tv_all, tv_wait_pay, tv_wait_send_goods, tv_wait_receive_goods, tv_wait_comment, tv_stroll;
    /**
     * Indicator views, paired one-to-one and in the same order with the five tab labels; after any
     * tab click exactly one of them is VISIBLE.
     */
    private View view_all, view_wait_pay, view_wait_send_goods, view_wait_receive_goods, view_wait_comment;
    private ImageView iv_return;

    /**
     * Must run after setContentView, because every findViewById here searches the inflated layout;
     * before that it would return null and the setOnClickListener calls would throw.
     */
    private void init() {
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_wait_pay = (TextView) findViewById(R.id.tv_wait_pay);
        tv_wait_send_goods = (TextView) findViewById(R.id.tv_wait_send_goods);
        tv_wait_receive_goods = (TextView) findViewById(R.id.tv_wait_receive_goods);
        tv_wait_comment = (TextView) findViewById(R.id.tv_wait_comment);
        tv_stroll = (TextView) findViewById(R.id.tv_stroll);
        tv_all.setOnClickListener(this);
        tv_wait_pay.setOnClickListener(this);
        tv_wait_send_goods.setOnClickListener(this);
        tv_wait_receive_goods.setOnClickListener(this);
        tv_wait_comment.setOnClickListener(this);
        tv_stroll.setOnClickListener(this);

        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        view_all = findViewById(R.id.view_all);
        view_wait_pay = findViewById(R.id.view_wait_pay);
        view_wait_send_goods = findViewById(R.id.view_wait_send_goods);
        view_wait_receive_goods = findViewById(R.id.view_wait_receive_goods);
        view_wait_comment = findViewById(R.id.view_wait_comment);
    }

    /**
     * The order matters: the layout is set first, then init wires the views, then the screen is
     * registered with the application.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        init();

        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Dispatches on the clicked view's id, and ids not listed here match no case and do nothing.
     * Each tab case writes all five colors and all five visibilities, not just the old and new
     * tab, so the result does not depend on which tab was selected before.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            // Example: tapping tv_all gives it the selected color and the other four the inactive
            // color, then shows view_all and hides the other four indicators.
            case R.id.tv_all:
                tv_all.setTextColor(Color.parseColor("#872518"));
                tv_wait_pay.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_send_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_receive_goods.setTextColor(Color.parseColor("#8b8b8b"));
                tv_wait_comment.setTextColor(Color.parseColor("#8b8b8b"));

                // INVISIBLE rather than GONE keeps each hidden indicator's space in the layout, so
                // hiding one does not change the room it takes.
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
            // Not a tab, so it leaves the tab colors and indicators as they were.
            case R.id.tv_stroll:
                Toast.makeText(MyOrderActivity.this, "去逛逛", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
