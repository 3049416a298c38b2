// Stand-in for the e-cloud SDK's Session: an account and its access token.
package com.cn21.sdk.ecloud.netapi;

import com.cn21.sdk.ecloud.netapi.bean.AccessTokenBean;

public class Session {
	final String mAccount;
	final String mAccessToken;

	private Session(String account, String accessToken) {
		mAccount = account;
		mAccessToken = accessToken;
	}

	public static Session get(String account, AccessTokenBean accessToken) {
		return new Session(account, accessToken.accessToken);
	}
}
