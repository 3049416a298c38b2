// Stand-in for Fresco's ImagePipeline: decodes images (http, file, content) into bitmaps on one
// worker thread and keeps them in a memory cache keyed by URI.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePipeline {
	private static final String TAG = "ImagePipeline";
	private final Context mContext;
	/**
	 * The cache here is a fixed 16 MiB of bitmaps. Fresco sizes its bitmap memory cache from the
	 * app's memory class.
	 */
	private final LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** One thread, so fetches finish in the order they were asked for. */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public ImagePipeline(ImagePipelineConfig config) {
		mContext = config.mContext;
	}

	/** Answers at once: the cached bitmap, or a null result when it is not in memory. */
	public DataSource<CloseableReference<CloseableImage>> fetchImageFromBitmapCache(ImageRequest request, Object callerContext) {
		ImageDataSource dataSource = new ImageDataSource();
		dataSource.setBitmap(mBitmapCache.get(request.getSourceUri().toString()));
		return dataSource;
	}

	/** The result is set once the worker has decoded the image (or left null when it failed). */
	public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(final ImageRequest request, Object callerContext) {
		final ImageDataSource dataSource = new ImageDataSource();
		// Closing the returned data source does not stop this decode. Fresco's close cancels a
		// fetch that no other consumer is waiting for.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				dataSource.setBitmap(decode(request.getSourceUri()));
			}
		});
		return dataSource;
	}

	/** Runs the task on the main thread once every fetch asked for before it has finished. */
	public void runAfterFetches(final Runnable task) {
		// Fresco has no such method. There, results reach their callers through subscribers on
		// each DataSource.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mMainHandler.post(task);
			}
		});
	}

	private Bitmap decode(Uri uri) {
		String key = uri.toString();
		Bitmap bitmap = mBitmapCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		InputStream in = null;
		try {
			String scheme = uri.getScheme();
			if ("http".equals(scheme) || "https".equals(scheme)) {
				HttpURLConnection connection = (HttpURLConnection) new URL(key).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				in = connection.getInputStream();
			} else if (scheme == null || "file".equals(scheme)) {
				in = new java.io.FileInputStream(uri.getPath());
			} else {
				in = mContext.getContentResolver().openInputStream(uri);
			}
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w(TAG, "cannot load " + key + ": " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		if (bitmap != null) {
			mBitmapCache.put(key, bitmap);
		}
		return bitmap;
	}

	private static class ImageDataSource implements DataSource<CloseableReference<CloseableImage>> {
		private volatile Bitmap mBitmap;

		void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		@Override
		public CloseableReference<CloseableImage> getResult() {
			Bitmap bitmap = mBitmap;
			return bitmap == null ? null : CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(bitmap));
		}

		@Override
		public void close() {
			mBitmap = null;
		}
	}
}
