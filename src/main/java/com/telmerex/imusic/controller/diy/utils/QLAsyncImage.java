/*
 * loadImage looks the address up in imageCache under a lock; a hit calls back at once, while a
 * miss starts a new thread that downloads, caches a successful bitmap and posts the result to the
 * main thread. The cache holds soft references, so the garbage collector may drop bitmaps under
 * memory pressure and a later call then downloads again. Two calls for the same address before the
 * first finishes each start their own download.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片，已加载的图片按地址缓存在内存中
 */
public class QLAsyncImage {

	public interface ImageCallback {
		/**
		 * 在主线程回调，加载失败时 bitmap 为 null
		 */
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * Guarded by synchronizing on the map itself, since download threads write it while callers
	 * read it.
	 */
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public QLAsyncImage(Context context) {
	}

	public void loadImage(final String imageUrl, ImageView imageView, final ImageCallback callback) {
		Bitmap cached = null;
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			if (ref != null) {
				cached = ref.get();
			}
		}
		if (cached != null) {
			// A hit is reported synchronously on the caller's thread, not posted.
			callback.imageLoaded(cached, imageUrl);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageUrl);
				// Failures are not cached, so the next call for that address tries again.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				// Posted even when bitmap is null, so the callback always hears back.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
	}

	private static Bitmap download(String imageUrl) {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// 10 s to connect and 20 s per read before an IOException ends the attempt.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			in = conn.getInputStream();
			// decodeStream gives null for data it can't decode, which reaches the callback the
			// same as a failure.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
