/*
 * Converts dp and sp sizes to whole pixels through a lazily created shared instance that keeps one
 * set of display metrics.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp、sp 与像素的换算，按屏幕参数计算
 */
public class SizeUtils {
    private static SizeUtils instance;
    private DisplayMetrics displayMetrics;

    /**
     * The shared instance keeps the display metrics of the application context it was first
     * created with.
     */
    public static synchronized SizeUtils getInstance(Context context) {
        if (instance == null) {
            // Only the application context is used, so the shared instance holds on to no
            // activity.
            instance = new SizeUtils(context.getApplicationContext());
        }
        return instance;
    }

    private SizeUtils(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public int getDip2Int(float dip) {
        // Rounds to the nearest pixel; for example, 3 dp at density 1.5 is 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics));
    }

    public int getSp2Int(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics));
    }
}
