// Stand-in for the ExoPlayer fork's ExtractorSampleSource: the URI the player plays, and the
// fork's static network flags. MediaPlayer buffers and caches by itself, so the cache path,
// allocator and buffer size are not used.
package com.google.android.exoplayer.extractor;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorSampleSource {
	/** Whether the network is up, as the app's connectivity listener last said. */
	public static boolean isNetStateOK = true;
	/** Set by the app once media requests keep failing. */
	public static boolean isHttpResourceError = false;
	private final Context mContext;
	private final Uri mUri;
	private final DefaultUriDataSource mDataSource;

	public ExtractorSampleSource(Context context, String cachePath, Uri uri, DefaultUriDataSource dataSource,
			DefaultAllocator allocator, int requestedBufferSize) {
		mContext = context;
		mUri = uri;
		mDataSource = dataSource;
	}

	public Context getContext() {
		return mContext;
	}

	public Uri getUri() {
		return mUri;
	}

	public boolean isRemote() {
		return "http".equals(mUri.getScheme()) || "https".equals(mUri.getScheme());
	}

	/** Called by the player when loading the media failed. */
	public void onLoadError(int errorCode) {
		mDataSource.onLoadError(errorCode);
	}
}
