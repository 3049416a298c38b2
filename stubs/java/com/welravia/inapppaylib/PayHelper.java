// Stand-in for the welravia pay SDK's PayHelper. There is no payment service: every payment is
// answered as failed, through the handler as message 294 with a BaseResponse (292 would mean paid,
// 293 a failed query).
package com.welravia.inapppaylib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.welravia.inapppaylib.bean.response.BaseResponse;

public class PayHelper {
	static final int MSG_FAILED = 294;
	private static PayHelper sInstance;

	public static synchronized PayHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PayHelper();
		}
		return sInstance;
	}

	public void init(String appId, String appSecret) {
	}

	/** Nothing is sent anywhere, so nothing can time out. */
	public void settimeout(int timeoutMs) {
	}

	public void pay(Activity activity, String feeId, Handler handler, String extra) {
		answer(handler);
	}

	public void quitPay() {
	}

	static void answer(Handler handler) {
		handler.obtainMessage(MSG_FAILED, new BaseResponse("1", "支付失败")).sendToTarget();
	}
}
