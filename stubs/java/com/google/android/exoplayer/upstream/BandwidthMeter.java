// Stand-in for the ExoPlayer fork's BandwidthMeter, whose listener also hears of failed media
// requests.
package com.google.android.exoplayer.upstream;

/**
 * This interface has no getBitrateEstimate. ExoPlayer's BandwidthMeter has one.
 */
public interface BandwidthMeter {

	interface EventListener {

		void onBandwidthSample(int elapsedMs, long bytes, long bitrate);

		void onHttpRequestMedia(int responseCode);
	}

	/** Tells the listener that a media request failed with this code. */
	void onMediaRequestFailed(int responseCode);
}
