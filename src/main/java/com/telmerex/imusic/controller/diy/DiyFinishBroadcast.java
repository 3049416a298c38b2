/*
 * Finishes the receiving context cast to Activity, so it must be registered with an Activity
 * context.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DiyFinishBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		((Activity)context).finish();
	}

}
