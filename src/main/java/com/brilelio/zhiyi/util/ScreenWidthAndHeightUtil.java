/*
 * Reads the current screen width in pixels from the activity's default display.
 */
package com.brilelio.zhiyi.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高
 */
public class ScreenWidthAndHeightUtil {

    //屏幕宽度（px）
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
