// Stand-in for ExoPlayer's audio renderer: names the sample source the player plays and reports
// the decoder (here android.media.MediaPlayer) to its event listener on the given handler.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
	final ExtractorSampleSource mSampleSource;
	private final Handler mEventHandler;
	private final EventListener mEventListener;

	/**
	 * Only onDecoderInitialized is ever called in this stub; none of the error callbacks fire.
	 */
	public interface EventListener {

		void onAudioTrackInitializationError(AudioTrack.InitializationException e);

		void onAudioTrackWriteError(AudioTrack.WriteException e);

		void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

		void onCryptoError(MediaCodec.CryptoException e);

		void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);
	}

	/** Content is played in the clear, so there is no DRM session manager. */
	public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, Object drmSessionManager,
			boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener) {
		mSampleSource = source;
		mEventHandler = eventHandler;
		mEventListener = eventListener;
	}

	void notifyDecoderInitialized(final long initializedTimestampMs, final long initializationDurationMs) {
		if (mEventHandler != null && mEventListener != null) {
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					// The decoder is always named android.media.MediaPlayer. ExoPlayer reports the
					// name of the MediaCodec decoder it set up.
					mEventListener.onDecoderInitialized("android.media.MediaPlayer", initializedTimestampMs, initializationDurationMs);
				}
			});
		}
	}
}
