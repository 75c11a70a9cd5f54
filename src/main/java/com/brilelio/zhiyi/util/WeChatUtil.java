/*
 * Holds one registered WeChat SDK handle and uses it to send share, login and payment requests to
 * the WeChat app. The singleton is built on the first getInstance call. The two wxapi entry
 * activities reuse its IWXAPI to decode the replies. wxPay records the caller's payType in a
 * static field that WXPayEntryActivity reads when the payment result comes back.
 */
package com.brilelio.zhiyi.util;

import android.app.Activity;
import android.widget.Toast;

import com.brilelio.zhiyi.application.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信分享、登录、支付。结果由 wxapi.WXEntryActivity / wxapi.WXPayEntryActivity 接收
 */
public class WeChatUtil {
    //微信开放平台申请的 AppID
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //是哪个地方发起的支付，WXPayEntryActivity 根据它发送支付成功的通知
    public static String payType;

    /**
     * Created lazily in getInstance and kept for the life of the process.
     */
    private static WeChatUtil instance;
    private IWXAPI api;

    private WeChatUtil() {
        //注册到微信
        api = WXAPIFactory.createWXAPI(MyApplication.getInstance(), APP_ID, true);
        // registerApp must run before any sendReq so that WeChat accepts requests under APP_ID.
        api.registerApp(APP_ID);
    }

    /**
     * synchronized, so two threads arriving first at the same time cannot each build and register
     * a separate handle.
     */
    public static synchronized WeChatUtil getInstance() {
        if (instance == null) {
            instance = new WeChatUtil();
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * 分享网页
     *
     * @param scene 0 微信好友，1 朋友圈
     */
    public void shareUrl(int scene, Activity activity, String url, String title) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction tags this request uniquely, and the millisecond timestamp keeps successive
        // shares apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any scene value other than 0 goes to the timeline, not only 1.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * 微信登录：拉起微信授权，授权码由 WXEntryActivity 以 {"weixin_login_code", code} 通知 LoginActivity
     */
    public void wxLogin(Activity activity) {
        // Without the app installed the request has nowhere to go, so the user gets a toast and
        // nothing is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a code that grants access to the user's profile, and state is
        // echoed back unchanged in the response.
        req.scope = "snsapi_userinfo";
        req.state = "zhiyi_wx_login";
        api.sendReq(req);
    }

    /**
     * 微信支付
     *
     * @param payType 发起支付的地方（open_vip_member_pay 开通会员，online_ask_pay 问吧）
     * @param params  创建订单返回的支付参数（JSON：appid、partnerid、prepayid、package、noncestr、timestamp、sign）
     */
    public void wxPay(Activity activity, String payType, String params) {
        WeChatUtil.payType = payType;
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // If any of the seven keys is missing, getString throws JSONException, so an
            // incomplete parameter set sends nothing and shows the failure toast.
            JSONObject jsonObject = new JSONObject(params);
            PayReq req = new PayReq();
            req.appId = jsonObject.getString("appid");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.packageValue = jsonObject.getString("package");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.sign = jsonObject.getString("sign");
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }
}
