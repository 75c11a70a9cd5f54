/*
 * Receives WeChat payment replies and toasts the outcome. On success, it posts an EventBus event
 * chosen by WeChatUtil.payType so that the screen that started the payment can react. The activity
 * finishes whatever the reply was.
 */
package com.brilelio.zhiyi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brilelio.zhiyi.util.WeChatUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收微信支付的结果，支付成功时发送与支付宝支付（AlipayPayUtil）相同的通知
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不是微信发来的 Intent 时直接关闭
        if (!WeChatUtil.getInstance().getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatUtil.getInstance().getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay commands are handled, and replies of any other type just close the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                // payType holds the value from the most recent wxPay call. An unknown or null
                // value still gets the success toast but no event.
                if ("open_vip_member_pay".equals(WeChatUtil.payType)) {//开通会员进行支付
                    EventBus.getDefault().post(new String[]{"pay_success_callback"});
                } else if ("online_ask_pay".equals(WeChatUtil.payType)) {//发起问吧进行支付
                    EventBus.getDefault().post(new String[]{"online_ask_pay_success"});
                }
            } else {
                // Any code other than ERR_OK, including a user cancel, shows the failure toast.
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
