// Part of the ExoPlayer stand-in: the player, on android.media.MediaPlayer, reporting ExoPlayer's
// states (preparing, buffering, ready, ended, idle on error) to its listeners.
package com.google.android.exoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.util.concurrent.CopyOnWriteArrayList;

final class MediaPlayerExoPlayer implements ExoPlayer {
	private final Handler mHandler = new Handler();
	private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
	private MediaPlayer mMediaPlayer;
	private volatile int mState = STATE_IDLE;
	private volatile boolean mPlayWhenReady = false;
	private volatile int mBufferedPercentage = 0;

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public void prepare(TrackRenderer... renderers) {
		// Only the first renderer is played, and it must be the audio renderer. ExoPlayer prepares
		// every renderer it is given.
		final MediaCodecAudioTrackRenderer renderer = (MediaCodecAudioTrackRenderer) renderers[0];
		final ExtractorSampleSource source = renderer.mSampleSource;
		final long startMs = SystemClock.elapsedRealtime();
		MediaPlayer player = new MediaPlayer();
		mMediaPlayer = player;
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				renderer.notifyDecoderInitialized(startMs, SystemClock.elapsedRealtime() - startMs);
				if (!source.isRemote()) {
					mBufferedPercentage = 100;
				}
				if (mPlayWhenReady) {
					mp.start();
				}
				setState(STATE_READY);
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mBufferedPercentage = percent;
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					setState(STATE_BUFFERING);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					setState(STATE_READY);
				}
				return false;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setState(STATE_ENDED);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				fail(source, what, extra);
				return true;
			}
		});
		setState(STATE_PREPARING);
		try {
			player.setDataSource(source.getContext(), source.getUri());
			player.prepareAsync();
		} catch (Exception e) {
			fail(source, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** A failed load of a remote source is also reported to its bandwidth meter. */
	private void fail(ExtractorSampleSource source, int what, int extra) {
		if (source.isRemote()) {
			source.onLoadError(what);
		}
		setState(STATE_IDLE);
		final ExoPlaybackException error = new ExoPlaybackException("MediaPlayer error " + what + ", " + extra);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onPlayerError(error);
				}
			}
		});
	}

	private void setState(final int state) {
		mState = state;
		final boolean playWhenReady = mPlayWhenReady;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onPlayerStateChanged(playWhenReady, state);
				}
			}
		});
	}

	private boolean isPrepared() {
		return mMediaPlayer != null && (mState == STATE_READY || mState == STATE_BUFFERING || mState == STATE_ENDED);
	}

	@Override
	public synchronized void setPlayWhenReady(boolean playWhenReady) {
		if (mPlayWhenReady == playWhenReady) {
			return;
		}
		mPlayWhenReady = playWhenReady;
		if (mState == STATE_READY || mState == STATE_BUFFERING) {
			if (playWhenReady) {
				mMediaPlayer.start();
			} else {
				mMediaPlayer.pause();
			}
		}
		// The commit is posted ahead of the state change below, so listeners hear it first.
		// ExoPlayer calls onPlayerStateChanged at once and calls onPlayWhenReadyCommitted later,
		// once its internal player has acknowledged the change.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onPlayWhenReadyCommitted();
				}
			}
		});
		setState(mState);
	}

	@Override
	public boolean getPlayWhenReady() {
		return mPlayWhenReady;
	}

	@Override
	public int getPlaybackState() {
		return mState;
	}

	@Override
	public int getBufferedPercentage() {
		return mBufferedPercentage;
	}

	@Override
	public long getCurrentPosition() {
		return isPrepared() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public long getDuration() {
		// This gives 0 while the length is unknown. ExoPlayer gives UNKNOWN_TIME in that case.
		return isPrepared() ? Math.max(mMediaPlayer.getDuration(), 0) : 0;
	}

	@Override
	public void seekTo(long positionMs) {
		// A seek made before the player is prepared is dropped. ExoPlayer keeps that position and
		// starts playback from it.
		if (isPrepared()) {
			mMediaPlayer.seekTo((int) positionMs);
		}
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getAudioSessionId();
	}

	@Override
	public synchronized void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
		setState(STATE_IDLE);
	}

	@Override
	public synchronized void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mState = STATE_IDLE;
	}
}
