// Stand-in for the ExoPlayer fork's player interface; Factory makes one that plays through
// android.media.MediaPlayer.
package com.google.android.exoplayer;

public interface ExoPlayer {
	int STATE_IDLE = 1;
	int STATE_PREPARING = 2;
	int STATE_BUFFERING = 3;
	int STATE_READY = 4;
	int STATE_ENDED = 5;

	final class Factory {

		private Factory() {
		}

		/** Listener calls arrive on the looper of the thread that calls this. */
		public static ExoPlayer newInstance(int rendererCount) {
			// The rendererCount is ignored; the player uses only the first renderer it is prepared
			// with.
			return new MediaPlayerExoPlayer();
		}
	}

	interface Listener {

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onPlayWhenReadyCommitted();

		void onPlayerError(ExoPlaybackException error);
	}

	void addListener(Listener listener);

	void prepare(TrackRenderer... renderers);

	void setPlayWhenReady(boolean playWhenReady);

	boolean getPlayWhenReady();

	int getPlaybackState();

	int getBufferedPercentage();

	/** In milliseconds; 0 while nothing is prepared. */
	long getCurrentPosition();

	/** In milliseconds; 0 while it is not known. */
	long getDuration();

	void seekTo(long positionMs);

	int getAudioSessionId();

	void stop();

	void release();
}
