/*
 * Stands in for the ZXing wrapper lib_zxing (com.uuzuche.lib_zxing.activity.ZXingLibrary).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the screen density, which the (stand-in) capture screen sizes itself by.
 */
public class ZXingLibrary {

    static float density = 1f;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
    }
}
