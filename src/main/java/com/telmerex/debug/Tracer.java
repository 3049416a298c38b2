/*
 * Writes a message to the Android log at debug level under one fixed tag.
 */
package com.telmerex.debug;

import android.util.Log;

/**
 * 调试跟踪输出
 */
public class Tracer {

	public static final String TAG = "Tracer";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
