/*
 * Sends debug messages through android.util.Log at debug level, under the caller's tag.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.util.Log;

/**
 * DIY 模块的调试日志
 */
public class LogOut {

	public static void out(String tag, String msg) {
		Log.d(tag, msg);
	}
}
