/*
 * Static helpers that write network-module messages to the Android log under one tag, at debug or
 * error level.
 */
package com.telmerex.net;

/**
 * 网络模块日志
 */
public class Log {

	public static final String TAG = "imusic_net";

	public static void debug(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void error(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
