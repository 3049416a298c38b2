// Stand-in for ExoPlayer's DefaultUriDataSource: MediaPlayer reads the URI itself; this passes a
// failed load on to the bandwidth meter.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class DefaultUriDataSource {
	private final BandwidthMeter mBandwidthMeter;

	/**
	 * Context and userAgent are ignored here, while ExoPlayer's DefaultUriDataSource uses them to
	 * read URIs.
	 */
	public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
		mBandwidthMeter = bandwidthMeter;
	}

	public void onLoadError(int errorCode) {
		mBandwidthMeter.onMediaRequestFailed(errorCode);
	}
}
