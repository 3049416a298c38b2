// Stand-in for the Mihua control SDK's statistics helper: passes its events to the Umeng stand-in.
package com.ctc.mihua.itv;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UmengUtils {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void umengResume(Context context) {
		MobclickAgent.onResume(context);
	}

	/** Umeng would send what it holds before the process ends; the stand-in holds nothing. */
	public static void umengKill() {
		Log.d("UmengUtils", "kill");
	}

	public static void umengEvent(String eventId, String key, String value) {
		MobclickAgent.onEvent(sContext, eventId, key + "=" + value);
	}
}
