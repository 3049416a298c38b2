// Stand-in for ExoPlayer's MediaCodecTrackRenderer.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

	/**
	 * Only a message, unlike ExoPlayer's decoder details.
	 */
	public static class DecoderInitializationException extends Exception {

		public DecoderInitializationException(String message) {
			super(message);
		}
	}
}
