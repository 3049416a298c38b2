// Stand-in for the welravia pay SDK's PayHelper. There is no payment service: every payment is
// answered as failed, through the handler as message 294 with a BaseResponse (292 would mean paid,
// 293 a failed query); only a test may set another answer.
package com.welravia.inapppaylib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.welravia.inapppaylib.bean.response.BaseResponse;

public class PayHelper {
	static final int MSG_PAID = 292;
	static final int MSG_FAILED = 294;
	private static PayHelper sInstance;
	static int sAnswer = MSG_FAILED;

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
		BaseResponse response = sAnswer == MSG_PAID ? new BaseResponse("0", "支付成功") : new BaseResponse("1", "支付失败");
		handler.obtainMessage(sAnswer, response).sendToTarget();
	}

	/** For tests only: the message later payments of both helpers answer with (292 makes them paid). */
	public static void setAnswer(int what) {
		sAnswer = what;
	}
}
