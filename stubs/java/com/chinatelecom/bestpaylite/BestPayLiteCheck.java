// Stand-in for BestPay Lite's payment start. There is no BestPay to pay with: checkVersion opens the
// stand-in's BestPayLiteActivity for a result, which always answers at once as cancelled; the calling
// activity gets it in onActivityResult with its request code.
package com.chinatelecom.bestpaylite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BestPayLiteCheck {
	private final Context mContext;
	private final int mRequestCode;

	public BestPayLiteCheck(String merchantId, String merchantName, String subMerchantId, String merchantPwd,
			String merchantKey, String backMerchantUrl, String productNo, String orderSeq, String orderReqTranSeq,
			String orderAmount, String rating, String productDesc, String productCount, String sign,
			Context context, int requestCode, int mode) {
		mContext = context;
		mRequestCode = requestCode;
	}

	public void checkVersion() {
		if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(new Intent(mContext, BestPayLiteActivity.class), mRequestCode);
		}
	}
}
