// Stand-in for the ExoPlayer fork's DefaultBandwidthMeter. MediaPlayer does not report the bytes it
// reads, so there are no bandwidth samples; failed media requests are passed on.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public class DefaultBandwidthMeter implements BandwidthMeter {
	private final Handler mEventHandler;
	private final EventListener mEventListener;

	public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
		mEventHandler = eventHandler;
		mEventListener = eventListener;
	}

	@Override
	public void onMediaRequestFailed(final int responseCode) {
		// There is no null check here, so both the handler and the listener must be given.
		// ExoPlayer's DefaultBandwidthMeter skips events when either one is null.
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				mEventListener.onHttpRequestMedia(responseCode);
			}
		});
	}
}
