// Stand-in for the Weibo SDK's Oauth2AccessToken: the uid, token and expiry time of a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mUid;
	private String mToken;
	private long mExpiresTime;

	/** Reads "uid", "access_token" and "expires_in" (seconds from now). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.mUid = values.getString("uid");
		token.mToken = values.getString("access_token");
		String expiresIn = values.getString("expires_in");
		token.mExpiresTime = TextUtils.isEmpty(expiresIn) ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getUid() {
		return mUid;
	}

	public String getToken() {
		return mToken;
	}

	/** In milliseconds since 1970. */
	public long getExpiresTime() {
		return mExpiresTime;
	}
}
