// Stand-in for the Ximalaya SDK's player: plays a track list or a radio station through
// android.media.MediaPlayer and tells the status listeners, on the main thread.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmPlayerManager {
	private static final String TAG = "XmPlayerManager";
	// getPlayerStatus() values; callers treat 3 as playing and 5 as paused
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 2;
	private static final int STATE_STARTED = 3;
	private static final int STATE_STOPPED = 4;
	private static final int STATE_PAUSED = 5;
	private static final int STATE_COMPLETED = 6;
	private static final int STATE_ERROR = 7;

	private static XmPlayerManager sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<IXmPlayerStatusListener> mStatusListeners = new CopyOnWriteArrayList<IXmPlayerStatusListener>();
	private MediaPlayer mPlayer;
	private int mStatus = STATE_IDLE;
	private List<Track> mPlayList = new ArrayList<Track>();
	private int mCurrentIndex = -1;
	private PlayableModel mCurrSound;

	private final Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (mStatus == STATE_STARTED) {
				for (IXmPlayerStatusListener listener : mStatusListeners) {
					listener.onPlayProgress(mPlayer.getCurrentPosition(), mPlayer.getDuration());
				}
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	private XmPlayerManager() {
	}

	public static synchronized XmPlayerManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new XmPlayerManager();
		}
		return sInstance;
	}

	/** The stand-in plays in this process, so there is no player service to connect to. */
	public void init() {
	}

	public void release() {
		releasePlayer();
		mStatus = STATE_IDLE;
	}

	public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
		if (!mStatusListeners.contains(listener)) {
			mStatusListeners.add(listener);
		}
	}

	public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
		mStatusListeners.remove(listener);
	}

	/** The stand-in plays no ads, so this listener is never called. */
	public void addAdsStatusListener(IXmAdsStatusListener listener) {
	}

	public void removeAdsStatusListener(IXmAdsStatusListener listener) {
	}

	public void playList(List<Track> list, int index) {
		mPlayList = new ArrayList<Track>(list);
		play(index);
	}

	public void play(int index) {
		if (index >= 0 && index < mPlayList.size()) {
			mCurrentIndex = index;
			playSound(mPlayList.get(index), mPlayList.get(index).getPlayUrl32());
		}
	}

	/** A station is played alone: the track list is emptied. */
	public void playRadio(Radio radio) {
		mPlayList = new ArrayList<Track>();
		mCurrentIndex = -1;
		playSound(radio, radio.getRate64AacUrl());
	}

	/**
	 * Resumes a paused sound, or plays the current sound again after a stop or its end. A sound that
	 * failed is not tried again here, so an error listener that calls play() does not loop.
	 */
	public void play() {
		if (mStatus == STATE_PAUSED) {
			mPlayer.start();
			mStatus = STATE_STARTED;
			for (IXmPlayerStatusListener listener : mStatusListeners) {
				listener.onPlayStart();
			}
			startProgress();
		} else if ((mStatus == STATE_STOPPED || mStatus == STATE_COMPLETED || mStatus == STATE_IDLE) && mCurrSound != null) {
			if (mCurrSound instanceof Radio) {
				playRadio((Radio) mCurrSound);
			} else {
				play(mCurrentIndex);
			}
		}
	}

	public void pause() {
		if (mStatus == STATE_STARTED) {
			mPlayer.pause();
			mStatus = STATE_PAUSED;
			for (IXmPlayerStatusListener listener : mStatusListeners) {
				listener.onPlayPause();
			}
		}
	}

	public void stop() {
		if (mStatus == STATE_STARTED || mStatus == STATE_PAUSED) {
			mPlayer.stop();
			mStatus = STATE_STOPPED;
			for (IXmPlayerStatusListener listener : mStatusListeners) {
				listener.onPlayStop();
			}
		}
	}

	public void playNext() {
		play(mCurrentIndex + 1);
	}

	public void playPre() {
		play(mCurrentIndex - 1);
	}

	public void seekToByPercent(float percent) {
		if (mStatus == STATE_STARTED || mStatus == STATE_PAUSED) {
			mPlayer.seekTo((int) (mPlayer.getDuration() * percent));
		}
	}

	public PlayableModel getCurrSound() {
		return mCurrSound;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public List<Track> getPlayList() {
		return mPlayList;
	}

	public int getPlayListSize() {
		return mPlayList.size();
	}

	public int getPlayerStatus() {
		return mStatus;
	}

	public boolean isPlaying() {
		return mStatus == STATE_STARTED;
	}

	private void playSound(PlayableModel sound, String url) {
		PlayableModel lastSound = mCurrSound;
		releasePlayer();
		mCurrSound = sound;
		for (IXmPlayerStatusListener listener : mStatusListeners) {
			listener.onSoundSwitch(lastSound, sound);
		}
		final MediaPlayer player = new MediaPlayer();
		mPlayer = player;
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mStatus = STATE_STARTED;
				for (IXmPlayerStatusListener listener : mStatusListeners) {
					listener.onBufferingStop();
					listener.onSoundPrepared();
					listener.onPlayStart();
				}
				startProgress();
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				for (IXmPlayerStatusListener listener : mStatusListeners) {
					listener.onBufferProgress(percent);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mStatus = STATE_COMPLETED;
				for (IXmPlayerStatusListener listener : mStatusListeners) {
					listener.onSoundPlayComplete();
				}
				// a track list goes on with its next track; a station or the last track ends here
				playNext();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				reportError(what, extra);
				return true;
			}
		});
		try {
			player.setDataSource(url);
			mStatus = STATE_PREPARING;
			for (IXmPlayerStatusListener listener : mStatusListeners) {
				listener.onBufferingStart();
			}
			player.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "cannot play " + url + ": " + e);
			reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** One progress report a second while playing; a report already waiting is replaced. */
	private void startProgress() {
		mHandler.removeCallbacks(mProgressRunnable);
		mHandler.post(mProgressRunnable);
	}

	private void reportError(int what, int extra) {
		mStatus = STATE_ERROR;
		XmPlayerException exception = new XmPlayerException(what, extra);
		for (IXmPlayerStatusListener listener : mStatusListeners) {
			listener.onError(exception);
		}
	}

	private void releasePlayer() {
		mHandler.removeCallbacks(mProgressRunnable);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
