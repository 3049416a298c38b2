/*
 * A NetworkHandler variant that only writes the start of a request and its errors to the Android
 * log, without showing anything to the user; it stays abstract.
 */
package com.telmerex.net.handler;

import android.content.Context;
import android.util.Log;

import com.telmerex.net.NetworkHandler;

/**
 * 沉默模式, 在网络请求过程中不提示
 *
 */
public abstract class QuietHandler extends NetworkHandler {

	public QuietHandler(Context context) {
		super(context);
	}

	@Override
	protected void networkBegin() {
		Log.d("NetworkHandler", "netword begin>>>>>>>");		

	}

	@Override
	protected void networkError(Object itemId, String errstr, String errInfo) {
		// itemId is not used.
		Log.d("NetworkHandler", "network error:" +  errstr + " resInfo:" + errInfo);		

	}


}
