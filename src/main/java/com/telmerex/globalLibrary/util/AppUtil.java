/*
 * Static helpers for screens: send plain text through the system share chooser, and exit the app
 * by handing the activity to AppUtils.exitApp.
 */
package com.telmerex.globalLibrary.util;

import android.app.Activity;
import android.content.Intent;

import com.telmerex.imusic.utils.AppUtils;

public class AppUtil {

	/**
	 * 用系统分享发送一段文字
	 */
	public static void share(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * 退出应用，由 AppUtils.exitApp 完成
	 */
	public static void exitApp(Activity activity) {
		AppUtils.exitApp(activity);
	}
}
