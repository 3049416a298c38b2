/*
 * Hands brightness back to the system for one activity's window by clearing any screenBrightness
 * override; the attributes are written back only when an override was set.
 */
package com.telmerex.globalLibrary.util;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessUtil {

	/**
	 * 让界面的亮度跟随系统设置（取消窗口上的亮度覆盖）
	 */
	public static void initBrightness(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		if (lp.screenBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			activity.getWindow().setAttributes(lp);
		}
	}
}
