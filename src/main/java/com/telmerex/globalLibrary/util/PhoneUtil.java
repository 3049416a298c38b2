/*
 * Device facts for the app. A lazily created singleton that holds the application context answers
 * screen metrics, dp conversion, model, SDK level, IMSI and the debuggable-build check. The
 * storage checks are static and need no instance.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 手机信息：屏幕、系统版本、机型、IMSI、存储卡
 */
public class PhoneUtil {

	private static PhoneUtil instance;

	private Context context;

	private PhoneUtil(Context context) {
		// Only the application context is kept, so the singleton does not keep an activity alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized PhoneUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneUtil(context);
		}
		return instance;
	}

	public DisplayMetrics getScreenInfo() {
		return context.getResources().getDisplayMetrics();
	}

	public int dp2px(int dp) {
		// Rounds to the nearest pixel: 16 dp at density 3.0 is 48 px, and 3 dp at density 1.5 is
		// 4.5, rounded to 5.
		return Math.round(dp * getScreenInfo().density);
	}

	public int getPhoneSDK() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 手机型号，与 scan_ignore_duration 等机型列表比较
	 */
	public String getPhoneUA() {
		return Build.MODEL;
	}

	/**
	 * SIM 卡的 IMSI，无卡或无权限时为 ""
	 */
	public String getIMSI() {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			// Any exception, such as a SecurityException when the phone-state permission is
			// missing, is swallowed, and "" is returned.
			e.printStackTrace();
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * 内部测试版本（可调试的安装包）
	 */
	public boolean isInsideTest() {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isHaveSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 存储卡可用空间（字节），无存储卡时为 0
	 */
	public static long getAvailableExternalMemorySize(Context context) {
		if (!isHaveSDCard()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are long, so a large card does not overflow an int.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
