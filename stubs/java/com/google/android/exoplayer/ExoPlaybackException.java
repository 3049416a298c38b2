// Stand-in for ExoPlayer's ExoPlaybackException: a playback failure reported to the listeners.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

	public ExoPlaybackException(String message) {
		super(message);
	}
}
