/*
 * Receives the replies WeChat sends back for login and share requests, decodes them through the
 * shared IWXAPI, and closes at once. Only a successful login reply is passed on, as a two-element
 * String array event carrying the authorization code. Share replies and failures end with finish
 * alone.
 */
package com.brilelio.zhiyi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilelio.zhiyi.util.WeChatUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收微信登录、分享的结果
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // setIntent keeps getIntent in step with the newest reply when the instance is reused.
        setIntent(intent);
        WeChatUtil.getInstance().getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //登录授权成功，把授权码交给 LoginActivity
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new String[]{"weixin_login_code", ((SendAuth.Resp) baseResp).code});
        }
        finish();
    }
}
