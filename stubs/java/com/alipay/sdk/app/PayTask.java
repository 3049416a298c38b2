// Stand-in for Alipay's PayTask. There is no Alipay to pay with: every payment answers as cancelled
// by the user (resultStatus 6001); only a test may set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String sResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** Answers in Alipay's form: resultStatus={...};memo={...};result={...} */
	public String pay(String orderInfo) {
		String memo = "9000".equals(sResultStatus) ? "支付成功" : "用户取消";
		return "resultStatus={" + sResultStatus + "};memo={" + memo + "};result={}";
	}

	/** For tests only: the status later payments answer with ("9000" makes them paid). */
	public static void setResultStatus(String resultStatus) {
		sResultStatus = resultStatus;
	}
}
