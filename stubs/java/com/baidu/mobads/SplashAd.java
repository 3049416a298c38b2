// Stand-in for Baidu's splash ad: there is no ad service, so every splash ad fails at once (on the
// main thread) and nothing is shown.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

	public enum SplashType {
		REAL_TIME
	}

	public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener, String adPlaceId,
			boolean canClick, SplashType type) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailed("no ad service");
			}
		});
	}
}
