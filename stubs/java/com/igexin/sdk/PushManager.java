// Stand-in for Getui push: there is no push service; the calls are only written to the log.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class PushManager {
	private static final String TAG = "PushManager";
	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
		Log.d(TAG, "initialize");
	}

	public void turnOnPush(Context context) {
		Log.d(TAG, "push on");
	}

	public void turnOffPush(Context context) {
		Log.d(TAG, "push off");
	}

	public void setTag(Context context, Tag[] tags) {
		Log.d(TAG, "tags " + Arrays.toString(tags));
	}
}
