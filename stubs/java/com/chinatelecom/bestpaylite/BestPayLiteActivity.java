// Part of the BestPay Lite stand-in: the payment screen, which finishes at once with
// RESULT_CANCELED (or what a test set).
package com.chinatelecom.bestpaylite;

import android.app.Activity;
import android.os.Bundle;

public class BestPayLiteActivity extends Activity {
	private static int sResultCode = RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(sResultCode);
		finish();
	}

	/** For tests only: the result later payments answer with (RESULT_OK makes them paid). */
	public static void setResultCode(int resultCode) {
		sResultCode = resultCode;
	}
}
