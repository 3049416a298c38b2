/*
 * Thin static pass-throughs to android.util.Log at debug and error level, under the caller's tag.
 */
package com.telmerex.imusic.utils;

import android.util.Log;

/**
 * 日志输出
 */
public final class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    private LogUtil() {
    }
}
