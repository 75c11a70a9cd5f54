/*
 * Shows the account top-up screen: the user picks a pay way and one of six fixed amounts, and each
 * pick only changes icons, text colors and backgrounds. onClick is the single dispatcher for every
 * clickable view wired in init. The chosen pay way is kept in payWay; the chosen amount is kept
 * only in how the six labels look. Confirm reads payWay and shows a toast for either value; no
 * payment call is made.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;

/*
 * 我的账户
 */

public class MyAccountActivity extends Activity implements View.OnClickListener{

    private ImageView iv_return;

    private LinearLayout ll_wechat_pay;
    private ImageView iv_wechat_pay;
    private LinearLayout ll_alipay_pay;
    private ImageView iv_alipay_pay;

    private TextView tv_balance;
    private TextView tv_ten;
    private TextView tv_twenty;
    private TextView tv_fifty;
    private TextView tv_one_hundred;
    private TextView tv_three_hundred;
    private TextView tv_five_hundred;
    private EditText et_sum;

    private TextView tv_confirm_pay;

    /**
     * Either "wechat_pay" or "alipay_pay"; it starts as WeChat Pay until the user taps the other
     * row.
     */
    private String payWay="wechat_pay";

    /**
     * Binds the views and makes this activity the click listener for the return icon, both pay
     * rows, the six amount labels and the confirm button; it must run after setContentView.
     */
    private void init(){
        ll_wechat_pay=(LinearLayout) findViewById(R.id.ll_wechat_pay);
        ll_alipay_pay=(LinearLayout) findViewById(R.id.ll_alipay_pay);
        ll_wechat_pay.setOnClickListener(this);
        ll_alipay_pay.setOnClickListener(this);

        tv_balance=(TextView)findViewById(R.id.tv_balance);
        tv_ten=(TextView)findViewById(R.id.tv_ten);
        tv_twenty=(TextView)findViewById(R.id.tv_twenty);
        tv_fifty=(TextView)findViewById(R.id.tv_fifty);
        tv_one_hundred=(TextView)findViewById(R.id.tv_one_hundred);
        tv_three_hundred=(TextView)findViewById(R.id.tv_three_hundred);
        tv_five_hundred=(TextView)findViewById(R.id.tv_five_hundred);
        tv_confirm_pay=(TextView)findViewById(R.id.tv_confirm_pay);
        tv_ten.setOnClickListener(this);
        tv_twenty.setOnClickListener(this);
        tv_fifty.setOnClickListener(this);
        tv_one_hundred.setOnClickListener(this);
        tv_three_hundred.setOnClickListener(this);
        tv_five_hundred.setOnClickListener(this);
        tv_confirm_pay.setOnClickListener(this);

        et_sum=(EditText)findViewById(R.id.et_sum);

        iv_return=(ImageView)findViewById(R.id.iv_return);
        iv_wechat_pay=(ImageView)findViewById(R.id.iv_wechat_pay);
        iv_alipay_pay=(ImageView)findViewById(R.id.iv_alipay_pay);
        iv_return.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        init();
        // Registers the activity with the application object, which has its own list of open
        // activities.
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_return:
                finish();
                break;
            case R.id.ll_wechat_pay:
                // The two pay icons act as a radio pair: each row sets its own icon to selected
                // and the other's to unselected, so exactly one shows as chosen.
                payWay="wechat_pay";
                iv_wechat_pay.setImageResource(R.drawable.p_pay_selected);
                iv_alipay_pay.setImageResource(R.drawable.p_pay_unselected);
                break;
            case R.id.ll_alipay_pay:
                payWay="alipay_pay";
                iv_wechat_pay.setImageResource(R.drawable.p_pay_unselected);
                iv_alipay_pay.setImageResource(R.drawable.p_pay_selected);
                break;
            // Every amount case sets all six labels: the tapped one gets dark text (#2b2b2b) and
            // the selected background, and the other five get light text (#c2c2c2) and the
            // unselected background. Each case must set all six, because none of them clears the
            // earlier choice by itself. Any new amount label must also be added to every case.
            case R.id.tv_ten:
                tv_ten.setTextColor(Color.parseColor("#2b2b2b"));
                tv_twenty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_fifty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_one_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_three_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_five_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_ten.setBackgroundResource(R.drawable.shape_bg_sum_selected);
                tv_twenty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_fifty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_one_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_three_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_five_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                break;
            case R.id.tv_twenty:
                tv_ten.setTextColor(Color.parseColor("#c2c2c2"));
                tv_twenty.setTextColor(Color.parseColor("#2b2b2b"));
                tv_fifty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_one_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_three_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_five_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_ten.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_twenty.setBackgroundResource(R.drawable.shape_bg_sum_selected);
                tv_fifty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_one_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_three_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_five_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                break;
            case R.id.tv_fifty:
                tv_ten.setTextColor(Color.parseColor("#c2c2c2"));
                tv_twenty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_fifty.setTextColor(Color.parseColor("#2b2b2b"));
                tv_one_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_three_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_five_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_ten.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_twenty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_fifty.setBackgroundResource(R.drawable.shape_bg_sum_selected);
                tv_one_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_three_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_five_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                break;
            case R.id.tv_one_hundred:
                tv_ten.setTextColor(Color.parseColor("#c2c2c2"));
                tv_twenty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_fifty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_one_hundred.setTextColor(Color.parseColor("#2b2b2b"));
                tv_three_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_five_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_ten.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_twenty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_fifty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_one_hundred.setBackgroundResource(R.drawable.shape_bg_sum_selected);
                tv_three_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_five_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                break;
            case R.id.tv_three_hundred:
                tv_ten.setTextColor(Color.parseColor("#c2c2c2"));
                tv_twenty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_fifty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_one_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_three_hundred.setTextColor(Color.parseColor("#2b2b2b"));
                tv_five_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_ten.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_twenty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_fifty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_one_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_three_hundred.setBackgroundResource(R.drawable.shape_bg_sum_selected);
                tv_five_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                break;
            case R.id.tv_five_hundred:
                tv_ten.setTextColor(Color.parseColor("#c2c2c2"));
                tv_twenty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_fifty.setTextColor(Color.parseColor("#c2c2c2"));
                tv_one_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_three_hundred.setTextColor(Color.parseColor("#c2c2c2"));
                tv_five_hundred.setTextColor(Color.parseColor("#2b2b2b"));
                tv_ten.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_twenty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_fifty.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_one_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_three_hundred.setBackgroundResource(R.drawable.shape_bg_sum_unselected);
                tv_five_hundred.setBackgroundResource(R.drawable.shape_bg_sum_selected);
                break;
            case R.id.tv_confirm_pay:
                // The branch depends only on payWay; et_sum and the highlighted amount are not
                // read here.
                if("wechat_pay".equals(payWay)){
                    //微信支付
                    Toast.makeText(this, "暂未实现", Toast.LENGTH_SHORT).show();
                }else if("alipay_pay".equals(payWay)){
                    //支付宝支付
                    Toast.makeText(this,"暂未实现",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
