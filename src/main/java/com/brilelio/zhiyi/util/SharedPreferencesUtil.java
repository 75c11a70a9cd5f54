/*
 * Stores single values in a private preferences file chosen by name and key. Every call fetches
 * the named file again. The getters fall back to an empty string, false or 0 when the key was
 * never written.
 */
package com.brilelio.zhiyi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具：按文件名和键存取
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getSharedPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    //保存字符串
    public static void putString(Context context, String fileName, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right afterwards already sees the new value.
        getSharedPreferences(context, fileName).edit().putString(key, value).apply();
    }

    //读取字符串，没有保存过时返回""
    public static String getString(Context context, String fileName, String key) {
        return getSharedPreferences(context, fileName).getString(key, "");
    }

    //保存布尔值
    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        getSharedPreferences(context, fileName).edit().putBoolean(key, value).apply();
    }

    //读取布尔值，没有保存过时返回false
    public static boolean getBoolean(Context context, String fileName, String key) {
        return getSharedPreferences(context, fileName).getBoolean(key, false);
    }

    //保存长整型
    public static void putLong(Context context, String fileName, String key, long value) {
        getSharedPreferences(context, fileName).edit().putLong(key, value).apply();
    }

    //读取长整型，没有保存过时返回0
    public static long getLong(Context context, String fileName, String key) {
        return getSharedPreferences(context, fileName).getLong(key, 0);
    }
}
