// Stand-in for the QQ SDK's Tencent. There is no QQ to sign in with: login completes (on the main
// thread) for the stand-in account, open id "qq_openid_1000000001", which the content server
// stand-in maps to a user; the session lasts until logout.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
	private static final String OPEN_ID = "qq_openid_1000000001";
	private final QQToken mQQToken = new QQToken();

	private Tencent() {
	}

	/**
	 * A new instance is made on every call, each with its own sign-in state, whereas the QQ SDK
	 * keeps one shared instance for the same appId.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return mQQToken.getOpenId() != null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		mQQToken.setOpenId(OPEN_ID);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0).put("openid", OPEN_ID)
							.put("access_token", "qq-token-1000000001").put("expires_in", 7776000));
				} catch (Exception e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		mQQToken.setOpenId(null);
	}

	public QQToken getQQToken() {
		return mQQToken;
	}

	/** login never leaves the app, so there is no activity result to read. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
