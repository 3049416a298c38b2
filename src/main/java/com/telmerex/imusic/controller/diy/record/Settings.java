/*
 * Builds the DIY module's storage paths under the external storage root, each ending in "/", and
 * opens the login screen. For example, getRecordingPath returns the root followed by
 * xjiting/diy/record/; the context argument is not used by the path methods.
 */
package com.telmerex.imusic.controller.diy.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.telmerex.imusic.controller.login.LoginActivity;

/**
 * DIY 模块的文件目录（均以 "/" 结尾）和登录跳转
 */
public class Settings {

	/**
	 * 存储卡根目录
	 */
	public static String getDIYRootPath(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	private static String getDIYPath(Context context, String name) {
		// Each DIY folder sits under the same xjiting/diy/ parent; for instance, name "tts" gives
		// root + "xjiting/diy/tts/".
		return getDIYRootPath(context) + "xjiting/diy/" + name + "/";
	}

	/**
	 * 下载和制作的铃音
	 */
	public static String getRingtonePath(Context context) {
		return getDIYPath(context, "ring");
	}

	/**
	 * 录音作品
	 */
	public static String getRecordingPath(Context context) {
		return getDIYPath(context, "record");
	}

	/**
	 * 录音时的背景音乐
	 */
	public static String getBgMusicPath(Context context) {
		return getDIYPath(context, "bgmusic");
	}

	/**
	 * 文字转语音作品
	 */
	public static String getTTSPath(Context context) {
		return getDIYPath(context, "tts");
	}

	public static void jumpLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK,
		// or Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
