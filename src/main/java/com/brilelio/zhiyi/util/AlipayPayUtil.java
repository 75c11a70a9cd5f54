/*
 * Runs an Alipay payment off the main thread and reports the outcome on the thread that called
 * pay. pay saves the caller's payType in a static field and builds a PayHandler bound to the
 * activity. A worker thread hands the SDK's result map to that handler. PayResult picks three
 * entries out of the map, and the handler shows a toast. On status "9000" it also posts an
 * EventBus event chosen by the stored payType. Because payType is static, the handler reads
 * whatever value the most recent pay call stored.
 */
package com.brilelio.zhiyi.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付宝支付
 */
public class AlipayPayUtil {
    /**
     * Value of Message.what that marks a payment result; handleMessage ignores messages with any
     * other value.
     */
    private static final int SDK_PAY_FLAG = 1000;
    /**
     * Written by pay and read later by PayHandler to choose the success event, so every payment
     * shares this one value.
     */
    public static String payType;

    public AlipayPayUtil() {
    }

    public static void pay(final Activity activity, String payType, final String params) {
        //获取是哪个地方发起的支付
        AlipayPayUtil.payType = payType;
        // The no-argument Handler constructor binds to the current thread's Looper, so pay must be
        // called from a Looper thread (normally the main thread) for the result to reach
        // handleMessage there.
        final PayHandler payHandler = new PayHandler(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the user finishes or leaves the payment screen, which is why
                // it runs on a separate thread.
                Map<String, String> result = alipay.payV2(params, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sends the raw result map back to the handler's thread, where the toast and
                // EventBus post can run.
                payHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Typed view of the SDK result map; a field stays null when the map is null or lacks that key.
     */
    public static class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            // Only the keys "resultStatus", "result" and "memo" are copied, and all other keys are
            // ignored.
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={"
                    + memo + "};result={" + result + "}";
        }

        private String parseValue(String rawResult, String key) {
            // key={value}
            StringBuilder builder = new StringBuilder(key);
            builder.append("={");
            int keyIndex = rawResult.indexOf(builder.toString());
            int offset = builder.length();
            int lastIndex = rawResult.lastIndexOf("}");
            String value = rawResult.substring(keyIndex + offset, lastIndex);
            return value;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }

    }

    /**
     * Holds the activity only weakly, so a pending result does not keep a destroyed activity in
     * memory.
     */
    public static class PayHandler extends Handler {
        private WeakReference<Activity> weakReference;

        public PayHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = weakReference.get();

            // If the activity is gone, no toast is shown and no event is posted, so EventBus
            // subscribers hear nothing about this payment.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        // The event is a one-element String array whose text tells subscribers
                        // what succeeded. A payType matching neither string gets only the toast.
                        if ("open_vip_member_pay".equals(payType)) {//开通会员进行支付
                            EventBus.getDefault().post(new String[]{"pay_success_callback"});
                        } else if ("online_ask_pay".equals(payType)) {//发起问吧进行支付
                            EventBus.getDefault().post(new String[]{"online_ask_pay_success"});
                        }
                    } else {
                        // Any status other than "9000" counts as failure, including null when the
                        // map had no resultStatus entry.
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }
}
