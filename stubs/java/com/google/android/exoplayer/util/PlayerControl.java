// Stand-in for ExoPlayer's PlayerControl: a MediaPlayer-like view of an ExoPlayer.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {
	private final ExoPlayer mExoPlayer;

	public PlayerControl(ExoPlayer exoPlayer) {
		mExoPlayer = exoPlayer;
	}

	/**
	 * This is forwarded to the player here, whereas ExoPlayer's PlayerControl always throws
	 * UnsupportedOperationException from this method.
	 */
	public int getAudioSessionId() {
		return mExoPlayer.getAudioSessionId();
	}

	public int getBufferPercentage() {
		return mExoPlayer.getBufferedPercentage();
	}

	public int getCurrentPosition() {
		return (int) mExoPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return (int) mExoPlayer.getDuration();
	}

	/** Playing means asked to play and ready (or buffering) to do so. */
	public boolean isPlaying() {
		int state = mExoPlayer.getPlaybackState();
		return mExoPlayer.getPlayWhenReady() && (state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_BUFFERING);
	}

	public void start() {
		mExoPlayer.setPlayWhenReady(true);
	}

	public void pause() {
		mExoPlayer.setPlayWhenReady(false);
	}

	public void seekTo(int timeMillis) {
		mExoPlayer.seekTo(timeMillis);
	}
}
