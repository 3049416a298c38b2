// Stand-in for the eshore statistics SDK: events are only written to the log.
package com.eshore.network.stat;

import android.util.Log;

public class NetStat {

	public static void onEvent(String eventId, String eventName, String description) {
		Log.d("NetStat", "event " + eventId + " " + eventName + ": " + description);
	}
}
