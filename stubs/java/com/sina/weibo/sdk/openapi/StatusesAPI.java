// Stand-in for the Weibo SDK's StatusesAPI. There is no Weibo: each post is accepted and answered
// (on the main thread) with the created status.
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class StatusesAPI {
	private static long sNextId = 1;

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	/**
	 * The location is ignored here, as are the picture of upload and the picture URL of
	 * uploadUrlText, whereas the Weibo SDK posts them with the status.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		created(content, listener);
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		created(content, listener);
	}

	public void uploadUrlText(String content, String url, String picId, String lat, String lon, RequestListener listener) {
		created(content, listener);
	}

	private static synchronized void created(String content, final RequestListener listener) {
		final String status = "{\"created_at\":\"" + new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date())
				+ "\",\"id\":" + (sNextId++) + ",\"text\":" + JSONObject.quote(content) + "}";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(status);
			}
		});
	}
}
