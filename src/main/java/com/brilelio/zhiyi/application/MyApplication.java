/*
 * Runs when the process starts: onCreate stores the instance, then initializes crash reporting,
 * the ZXing library, xUtils, the default HTTPS socket factory, the distribution channel and the
 * chat client, in that order. getInstance returns null until onCreate has run. A static activity
 * list, filled through addActivity and emptied through removeActivity, lets any code finish every
 * registered activity at once.
 */
package com.brilelio.zhiyi.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.bugly.crashreport.CrashReport;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.xutils.x;

public class MyApplication extends Application {

    private static MyApplication instance; //单例    

    private String channel;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        ZXingLibrary.initDisplayOpinion(this);

        x.Ext.init(this);

        MyApplication.handleSSLHandshake();

        initChannel();

        initChat();
    }

    public String getChannel() {
        return channel;
    }

    public void initChannel() {
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(this.getApplicationContext());
        // Falls back to an empty string when no channel information is found, so getChannel
        // returns null only before initChannel runs.
        channel = channelInfo != null ? channelInfo.getChannel() : "";
    }

    /**
     * 初始化环信坐席聊天服务
     */
    public void initChat() {
        //ChatClient用户参数类。
        ChatClient.Options options = new ChatClient.Options();
        options.setAppkey("YOUR_EASEMOB_APP_KEY");//必填项
        options.setTenantId("YOUR_TENANT_ID"); //必填项
        // init 返回为true才可以调用其他方法
        if (ChatClient.getInstance().init(this, options)) {
            //初始化UI SDK
            UIProvider.getInstance().init(this);
            // A session left over from an earlier run is logged out, so each launch starts with no
            // chat account signed in.
            if (ChatClient.getInstance().isLoggedInBefore()) {
                // 退出环信账号
                ChatClient.getInstance().logout(true, null);
            }
        }
    }

    /**
     * @return Application
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 使用系统默认证书校验初始化Https
     */
    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {
        try {
            SSLContext sc;
            sc = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the platform defaults; on any
            // exception, the previous default factory stays in place.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }


    /**
     * Public and static, so it is shared across the whole process and can also be changed
     * directly.
     */
    public static List<Activity> listActivitys = new ArrayList<>();

    public void removeActivity(Activity activity) {
        listActivitys.remove(activity);
    }

    public void addActivity(Activity activity) {
        listActivitys.add(activity);
    }

    public static void finishActivity() {
        // Finishes each non-null entry but leaves it in the list; entries are removed only through
        // removeActivity.
        for (Activity activity : listActivitys) {
            if (null != activity) {
                activity.finish();
            }
        }
    }
}
