// Part of the BestPay Lite stand-in: the payment screen, which finishes at once with
// RESULT_CANCELED.
package com.chinatelecom.bestpaylite;

import android.app.Activity;
import android.os.Bundle;

public class BestPayLiteActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
