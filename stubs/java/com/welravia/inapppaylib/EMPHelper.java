// Stand-in for the welravia pay SDK's EMPHelper (payment by mobile number); answers as PayHelper.
package com.welravia.inapppaylib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class EMPHelper {
	private static EMPHelper sInstance;

	public static synchronized EMPHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EMPHelper();
		}
		return sInstance;
	}

	public void init(String appId, String appSecret) {
	}

	public void pay(Activity activity, String mobile, String feeId, Handler handler, String extra) {
		PayHelper.answer(handler);
	}
}
