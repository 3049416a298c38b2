/*
 * Converts dp to pixels by screen density. Adding 0.5 before truncating rounds positive values, so
 * 3 dp at density 1.5 gives 5.
 */
package com.telmerex.imusic.utils;

import android.content.Context;

/**
 * 界面尺寸换算
 */
public final class ViewUtil {

    /**
     * dp 转为像素，四舍五入到整数
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private ViewUtil() {
    }
}
