// Stand-in for the Weibo SDK's WeiboAuth: the app's key, redirect URL and scope for sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	/**
	 * All four arguments are ignored, whereas the Weibo SDK's WeiboAuth keeps them for its web
	 * sign-in.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
