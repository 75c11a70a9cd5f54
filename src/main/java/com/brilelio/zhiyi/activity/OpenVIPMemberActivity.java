/*
 * Shows the user's VIP status and the VIP item's price, then creates an order and hands it to
 * Alipay or WeChat Pay. All requests share one callback: onCreate queries user info, a successful
 * reply triggers the pay-info query, and the pay button sends the order-create query. The shared
 * field mark tells onPostExecut which parser and screen update to apply. The parse methods write
 * into shared fields that onPostExecut reads and then resets. A payment-success event from
 * EventBus marks the user as VIP in shared preferences and, after a delay, reruns the whole query
 * chain.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.AlipayPayUtil;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.util.WeChatUtil;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通VIP会员Activity
 */
public class OpenVIPMemberActivity extends Activity implements View.OnClickListener,StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner{
    private ImageView iv_return;
    private TextView tv_nickname, tv_vip_member_type, tv_expire_time;
    private TextView tv_price;
    private Button btn_pay_now;
    private CustomLoadingDialog customLoadingDialog;
    private HttpUtils httpUtils;
    private int mark;//0执行第一次网络请求，1执行第二次网络请求，2执行创建订单网络请求
    /**
     * A single parameter map reused by every request. Each caller clears it before filling it, so
     * keys from an earlier request are not sent again.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private CheckBox checkbox_zhifubao, checkbox_weixin;
    private LinearLayout ll_alipay_pay, ll_wxpay_pay;
    private boolean isFinishLoad;//网络请求是否完成
    private Intent intent;

    /**
     * Values copied from the latest parsed reply. code and message are reset to empty after each
     * reply is handled, so a later reply that lacks them fails the "1" check instead of reusing
     * old values.
     */
    private String nickName, isVip, name, message, code, params, payChannel;
    /**
     * Expiry from the user-info reply; it is multiplied by 1000 before formatting, so it is
     * treated as seconds.
     */
    private long expire;
    /**
     * id and price stay 0 until a pay-info reply sets them, and the pay button refuses to create
     * an order while either one is 0.
     */
    private int id, price;

    /**
     * Must be called after setContentView. Alipay is the default channel, and both checkboxes are
     * set from payChannel so they start out consistent with it.
     */
    private void init() {
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_vip_member_type = (TextView) findViewById(R.id.tv_vip_member_type);
        tv_expire_time = (TextView) findViewById(R.id.tv_expire_time);
        tv_price = (TextView) findViewById(R.id.tv_price);

        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        btn_pay_now = (Button) findViewById(R.id.btn_pay_now);
        btn_pay_now.setOnClickListener(this);

        payChannel = "alipay";
        checkbox_zhifubao = (CheckBox) findViewById(R.id.checkbox_zhifubao);
        checkbox_zhifubao.setChecked("alipay".equals(payChannel));
        checkbox_weixin = (CheckBox) findViewById(R.id.checkbox_weixin);
        checkbox_weixin.setChecked("wxpay".equals(payChannel));
        ll_alipay_pay = (LinearLayout) findViewById(R.id.ll_alipay_pay);
        ll_alipay_pay.setOnClickListener(this);
        ll_wxpay_pay = (LinearLayout) findViewById(R.id.ll_wxpay_pay);
        ll_wxpay_pay.setOnClickListener(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip_member);

        init();

        MyApplication.getInstance().addActivity(this);
        // Subscribes this screen to String[] events so that onEventMainThread receives payment
        // results. onDestroy unregisters it.
        EventBus.getDefault().register(this);//订阅事件

        httpUtils = new HttpUtils(OpenVIPMemberActivity.this, getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(OpenVIPMemberActivity.this, null);

        //查询用户信息
        map.clear();
        // Starts the chain: user/info now, then pay/info from onPostExecut case 0.
        httpUtils.post("user/info", map, OpenVIPMemberActivity.this);
        mark = 0;
        isFinishLoad = false;
        // Shows the loading dialog only if no reply or error has set isFinishLoad within 500 ms,
        // so fast replies never flash it. onDestroy also sets the flag, so a pending run does
        // nothing once the screen has closed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(!isFinishLoad) {
                    customLoadingDialog.startLoadingDialog(OpenVIPMemberActivity.this);
                }
            }
        }, 500);
    }

    /**
     * @param strings
     * 支付成功后的回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] strings) {
        // Every String[] event reaches this method, including the pay_success event it posts
        // itself. Tags other than pay_success_callback match no case and do nothing.
        switch (strings[0]) {
            case "pay_success_callback":
                // Records VIP status locally before the server is queried again.
                SharedPreferencesUtil.putString(OpenVIPMemberActivity.this, "user_info", "is_vip", "true");
                // This dialog is closed later by the pay-info reply (case 1), by a failed
                // user-info reply, or by onError.
                customLoadingDialog.startLoadingDialog(OpenVIPMemberActivity.this);
                // Waits 5 seconds, then announces success and reruns user/info with mark 0, so the
                // chain refreshes the nickname, expiry and price.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        EventBus.getDefault().post(new String[]{"pay_success"});
                        map.clear();
                        //页面已销毁时不再查询
                        if(null != httpUtils) {
                            //查询用户信息
                            httpUtils.post("user/info", map, OpenVIPMemberActivity.this);
                            mark = 0;
                        }
                    }
                }, 5000);
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            // The two rows act as a radio pair. Each tap checks one box, clears the other and sets
            // the channel sent with the next order.
            case R.id.ll_alipay_pay:
                checkbox_zhifubao.setChecked(true);
                checkbox_weixin.setChecked(false);
                payChannel = "alipay";
                break;
            case R.id.ll_wxpay_pay:
                checkbox_zhifubao.setChecked(false);
                checkbox_weixin.setChecked(true);
                payChannel = "wxpay";
                break;
            case R.id.btn_pay_now:
                // id and price default to 0, so a zero means no pay-info reply has supplied them
                // yet.
                if(0 == id || 0 == price) {
                    Toast.makeText(OpenVIPMemberActivity.this, "支付配置获取失败，暂时无法购买", Toast.LENGTH_SHORT).show();
                    return;
                }
                map.clear();
                map.put("itemId", "" + id);
                map.put("payChannel", payChannel);
                // With mark 2, the reply goes to parseCreateOrder and then to the payment launch.
                httpUtils.post("order/create", map, OpenVIPMemberActivity.this);
                mark = 2;
                isFinishLoad = false;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!isFinishLoad) {
                            customLoadingDialog.startLoadingDialog(OpenVIPMemberActivity.this);
                        }
                    }
                }, 500);
                break;
        }
    }

    /**网络请求返回结果处理*/
    @Override
    public Object onPostExecut(String result) {
        // mark is set right after each matching post, so it names the request whose reply this is.
        switch(mark) {
            case 0:
                parseInfo(result);
                // On success the chain moves on to pay/info for item id 100 and keeps the dialog
                // open. On failure the dialog closes and the server message is shown.
                if("1".equals(code)) {
                    tv_nickname.setText(nickName);
                    // Any isVip value other than the string "false", including one that was never
                    // set, takes the member branch and shows the expiry.
                    if("false".equals(isVip)) {
                        tv_nickname.setTextColor(Color.parseColor("#4a4a4a"));
                        tv_expire_time.setText("您还不是会员");
                    }else {
                        tv_nickname.setTextColor(Color.parseColor("#b58b35"));
                        // Example: an expire of 3600 becomes 3600000 ms before DateUtil formats
                        // it.
                        tv_expire_time.setText(DateUtil.getDateTimeFive(expire * 1000) + " 到期");
                    }
                    map.clear();
                    map.put("id", "100");
                    httpUtils.post("pay/info", map, OpenVIPMemberActivity.this);
                    mark = 1;
                } else {
                    customLoadingDialog.stopLoadingDialog();
                    isFinishLoad = true;
                    Toast.makeText(OpenVIPMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
            case 1:
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parsePayInfo(result);
                if("1".equals(code)) {
                    tv_vip_member_type.setText(name);
                    // price is shown divided by 100; a price of 2990 displays as 29.9.
                    tv_price.setText(String.valueOf(price / 100.0f));
                }else {
                    Toast.makeText(OpenVIPMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
            case 2:
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseCreateOrder(result);
                if("1".equals(code)) {
                    // parseCreateOrder may have replaced payChannel with the channel from the
                    // order reply, so the server's value picks the payment SDK. Any other value
                    // launches nothing.
                    if("alipay".equals(payChannel)) {
                        // params from the order reply is passed unchanged to the payment SDK,
                        // tagged open_vip_member_pay.
                        AlipayPayUtil.pay(OpenVIPMemberActivity.this, "open_vip_member_pay", params);
                    } else if("wxpay".equals(payChannel)) {
                        WeChatUtil.getInstance().wxPay(OpenVIPMemberActivity.this, "open_vip_member_pay", params);
                    }
                }else {
                    Toast.makeText(OpenVIPMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
        }
        return null;
    }

    /** 报错返回*/
    @Override
    public void onError(VolleyError volleyError) {
        // Clears the loading state for whichever request failed. mark and the parsed fields are
        // left as they were.
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    /**
     * Each key is copied only when it is present and non-null, so absent keys keep their earlier
     * values. A malformed reply is logged and leaves every field unchanged.
     */
    private void parseCreateOrder(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code")) {
                if (!jsonObject.isNull("code")) {
                    code = jsonObject.getString("code");
                }
            }
            if (jsonObject.has("message")) {
                if (!jsonObject.isNull("message")) {
                    message = jsonObject.getString("message");
                }
            }
            if (jsonObject.has("payChannel")) {
                if (!jsonObject.isNull("payChannel")) {
                    payChannel = jsonObject.getString("payChannel");
                }
            }
            if (jsonObject.has("params")) {
                if (!jsonObject.isNull("params")) {
                    params = jsonObject.getString("params");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every entry of items and overwrites id, price and name from each one, so with several
     * items the last entry holding a key wins. An empty array leaves all three unchanged.
     */
    private void parsePayInfo(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.has("code")) {
                if(!jsonObject.isNull("code")) {
                    code = jsonObject.getString("code");
                }
            }
            if(jsonObject.has("message")) {
                if(!jsonObject.isNull("message")) {
                    message = jsonObject.getString("message");
                }
            }
            if(jsonObject.has("items")) {
                if(!jsonObject.isNull("items")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    for(int i = 0; i < jsonArray.length(); i++) {
                        if(!jsonArray.isNull(i)) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            if(jsonObject1.has("id")) {
                                if(!jsonObject1.isNull("id")) {
                                    id = jsonObject1.getInt("id");
                                }
                            }
                            if(jsonObject1.has("price")) {
                                if(!jsonObject1.isNull("price")) {
                                    price = jsonObject1.getInt("price");
                                }
                            }
                            if(jsonObject1.has("name")) {
                                if(!jsonObject1.isNull("name")) {
                                    name = jsonObject1.getString("name");
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the user-info fields with the same present-and-non-null rule, so a missing expire
     * keeps its previous value.
     */
    private void parseInfo(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.has("code")) {
                if(!jsonObject.isNull("code")) {
                    code = jsonObject.getString("code");
                }
            }
            if(jsonObject.has("message")) {
                if(!jsonObject.isNull("message")) {
                    message = jsonObject.getString("message");
                }
            }
            if(jsonObject.has("nickName")) {
                if(!jsonObject.isNull("nickName")) {
                    nickName = jsonObject.getString("nickName");
                }
            }
            if(jsonObject.has("isVip")) {
                if(!jsonObject.isNull("isVip")) {
                    isVip = jsonObject.getString("isVip");
                }
            }
            if(jsonObject.has("expire")) {
                if(!jsonObject.isNull("expire")) {
                    expire = jsonObject.getLong("expire");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the user dismisses the loading dialog; it cancels the pending request so its
     * reply is not handled.
     */
    public void onDialogCancel() {
        if(null != httpUtils) {
            httpUtils.cancelRequest();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering payment events to a finished screen.
        EventBus.getDefault().unregister(this);
        if(null != httpUtils) {
            httpUtils.cancelRequest();
            // Setting httpUtils to null makes the delayed re-query in onEventMainThread skip its
            // request after the screen is gone.
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }
}
