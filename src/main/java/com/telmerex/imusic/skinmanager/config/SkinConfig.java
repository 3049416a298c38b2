/*
 * Stores the chosen skin package path in the "skin" preferences under "skinPath" through
 * SharedPreferencesUtil, and reads it back with null as the default.
 */
package com.telmerex.imusic.skinmanager.config;

import android.content.Context;

import com.telmerex.imusic.utils.SharedPreferencesUtil;

/**
 * 保存当前使用的皮肤包路径；没有保存时为默认皮肤
 */
public class SkinConfig {
	private static final String PREFS_NAME = "skin";
	private static final String KEY_SKIN_PATH = "skinPath";

	public static boolean isDefaultSkin(Context context) {
		// True whenever no path is stored, including after saveSkinPath was called with null.
		return getCustomSkinPath(context) == null;
	}

	/**
	 * null 表示恢复默认皮肤
	 */
	public static void saveSkinPath(Context context, String path) {
		SharedPreferencesUtil.setConfig(context, PREFS_NAME, KEY_SKIN_PATH, path);
	}

	public static String getCustomSkinPath(Context context) {
		return SharedPreferencesUtil.getStringConfig(context, PREFS_NAME, KEY_SKIN_PATH, null);
	}
}
