// Stand-in for the QQ SDK's UserInfo: answers (on the main thread) with the stand-in account's
// profile, or an error when no one is signed in.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken mQQToken;

	public UserInfo(Context context, QQToken token) {
		mQQToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean signedIn = mQQToken.getOpenId() != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (signedIn) {
						listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ用户")
								.put("figureurl_1", "").put("figureurl_2", "").put("gender", "男"));
					} else {
						listener.onError(new UiError(100030, "not signed in", null));
					}
				} catch (Exception e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}
}
