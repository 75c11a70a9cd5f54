/*
 * Supplies device identifiers and names. getDeviceId prefers ANDROID_ID and falls back to
 * UTDevice's utdid. The name helpers delegate to the DeviceName library, and HttpUtils sends
 * getDeviceName's result as a request header.
 */
package com.brilelio.zhiyi.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.jaredrummler.android.device.DeviceName;
import com.ta.utdid2.device.UTDevice;

public class DeviceIdUtils {

    public static String manufacturer;
    public static String deviceName;

    public static String getDeviceId(Context context) {//获取设备的唯一标识
        String deviceId = getAndroidId(context);
        // The fallback runs when ANDROID_ID comes back null or empty.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getUtdid(context);
        }
        return deviceId;
    }

    /**
     * 获取ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUtdid(Context context) {
        return UTDevice.getUtdid(context);
    }

    /**
     * Returns a human-readable device name like "Samsung Galaxy S5"
     */
    public static String getDeviceName(Context context) {
        return DeviceName.getDeviceName();
    }

    /**
     * 获取设备信息，结果通过callback返回
     */
    public static void getDeviceInfo(Context context, DeviceName.Callback callback) {
        // The result arrives later through the callback instead of being returned.
        DeviceName.with(context).request(callback);
    }

}
