// Stand-in for the analytics agent, plain: it keeps its settings and, while "enable_log" is "true",
// writes page and event records to the log. It uploads nothing.
package com.telmerex.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ClientAgent {

	private static final String TAG = "ClientAgent";

	private static final Map<String, String> config = new HashMap<String, String>();

	private static int reportPolicy;

	public static synchronized void setConfig(Context context, String key, String value) {
		config.put(key, value);
	}

	public static synchronized void setReportPolicy(int policy) {
		reportPolicy = policy;
	}

	public static void onResume(Context context) {
		log("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("pause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		log("error " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("event " + eventId + " " + label);
	}

	private static synchronized void log(String record) {
		if ("true".equals(config.get("enable_log"))) {
			Log.d(TAG, record + " (policy " + reportPolicy + ")");
		}
	}
}
