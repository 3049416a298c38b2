// Stand-in for the Weibo SDK's request runner. There is no Weibo server: the one request the app
// sends, users/show, is answered (on the main thread) with the stand-in account's profile; any
// other is refused with an error reply.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

public class AsyncWeiboRunner {

	/**
	 * httpMethod is ignored, whereas the Weibo SDK sends the request by that method.
	 */
	public static void requestAsync(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (url.endsWith("/users/show.json")) {
					listener.onComplete("{\"id\":" + params.mParams.get("uid") + ",\"screen_name\":\"微博用户\",\"profile_image_url\":\"\",\"gender\":\"m\"}");
				} else {
					listener.onWeiboException(new WeiboException("{\"error\":\"unsupported request\",\"error_code\":\"10014\",\"request\":"
							+ JSONObject.quote(url) + "}"));
				}
			}
		});
	}
}
