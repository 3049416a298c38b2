// Stand-in for the Weibo SDK's FriendshipsAPI. There is no Weibo: a follow is accepted and
// answered (on the main thread) with the followed user.
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

public class FriendshipsAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
	}

	public void create(final long uid, final String screenName, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("{\"id\":" + uid + ",\"screen_name\":" + JSONObject.quote(screenName) + ",\"following\":true}");
			}
		});
	}
}
