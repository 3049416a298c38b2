// Stand-in for the Weibo SDK's SSO sign-in. There is no Weibo to sign in with: authorize
// completes (on the main thread) with a token for the stand-in account, uid 1000000001, valid for
// 30 days, which the content server stand-in maps to a user.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	/**
	 * Both arguments are ignored, whereas the Weibo SDK's handler uses them to sign in through the
	 * Weibo client or the web.
	 */
	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", "1000000001");
		values.putString("access_token", "weibo-token-1000000001");
		values.putString("expires_in", String.valueOf(30L * 24 * 3600));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** authorize never leaves the app, so there is no activity result to read. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
