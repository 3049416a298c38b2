/*
 * Plays short ring previews through one static MediaPlayer and reports progress to either a list
 * adapter or a single CircleProgress view. The preview methods record the resource id and display
 * target, then a worker thread calls loadAndPlay, which takes audio focus, pauses the main music
 * player and prepares the URL asynchronously. The prepared callback calls start, which posts
 * message 1 to crHander; updateTime then pushes a percentage through setProgress once a second.
 * Tapping the resource that is already playing calls release instead, which resets the player,
 * clears the id and gives up focus. play is a separate path that prepares synchronously with
 * non-looping listeners.
 */
package com.telmerex.imusic.cr;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.music.Status;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRingUrl;
import com.telmerex.net.imusic.element.ColorRing;
import com.fenberen.xjiting.R;

import java.io.IOException;

public class CRPlayer {
	private static CRPlayer instance;
	/**
	 * Static and shared by all instances, and each constructor call replaces it with a new
	 * MediaPlayer.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Id of the ring being previewed, 0 after release; the play methods compare it with the
	 * requested id to choose between stopping and starting.
	 */
	private static long currentResId;
	/**
	 * Last percentage given to setProgress, read through getProcess; the instance setter writes
	 * this static field.
	 */
	private static int progress;
	/**
	 * When non-null, progress changes refresh this adapter instead of touching circleProgress;
	 * playColorSingle sets it to null so updates go to the single view.
	 */
	private static BaseAdapter currentAdapter;
	/**
	 * Cleared when the looping listeners are attached and set by their completion callback.
	 */
	public static boolean isStop = false;
	private BaseAdapter listAdapter;
	private CircleProgress circleProgress = null;
	/**
	 * Set by the looping error listener and cleared by every setProgress call, including the zero
	 * reset before each new preview.
	 */
	boolean hasError = false;

	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static CRPlayer getInstance() {
		if (instance == null)
			instance = new CRPlayer();
		return instance;
	}

	public CRPlayer() {
		mediaPlayer = new MediaPlayer();
	}

	AudioManager audioManager; // 音频焦点的对象
	/**
	 * Set by play and the preview methods; loadAndPlay does nothing while it is null.
	 */
	private Context context;

	// 音频焦点监听事件
	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Transient loss only pauses, so a later AUDIOFOCUS_GAIN can resume the same prepared
			// player.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				pausePlayback();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (mediaPlayer == null)
					attachLoopPlayerListeners(context);
				else if (!mediaPlayer.isPlaying()) {
					// Resumes a paused preview, reporting started before calling start.
					if (statusListener != null) {
						statusListener.onChange(Status.started);
					}
					mediaPlayer.start();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// Permanent loss stops the player and hands focus back, so this listener receives
				// no further changes.
				stop();
				if (audioManager != null) {
					audioManager.abandonAudioFocus(audioFocusListener);
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				stop();
			} else if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
				stop();
			}
		}
	};

	// 暂时停止播放
	private void pausePlayback() {
		// Paused is reported even when nothing was playing; pause is only called on a player that
		// is actually playing.
		if (statusListener != null) {
			statusListener.onChange(Status.paused);
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		if (statusListener != null) {
			statusListener.onChange(Status.stopped);
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Runs on a worker thread started by the preview methods. Nothing happens unless context is
	 * set and the system grants permanent music-stream focus. When focus is granted, the app's
	 * main player is paused, and a URL of at least ten characters resets the shared player and
	 * starts asynchronous preparation, whose prepared callback calls start. A null or shorter URL
	 * shows a warning toast, and every exception is printed and swallowed.
	 */
	private void loadAndPlay(String url) {
		if (context != null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int result = audioManager.requestAudioFocus(audioFocusListener,
					// Use the music stream.
					AudioManager.STREAM_MUSIC,
					// Request permanent focus.
					AudioManager.AUDIOFOCUS_GAIN);

			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				// 暂停播放器的的播放状态

				MusicPlayManager mPlayer = MusicPlayManager
						.getInstance(context);
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
				}
				try {
					if (url != null && url.length() >= 10) {
						if (statusListener != null) {
							statusListener.onChange(Status.prepared);
						}
						// Locks on the class, as release and releaseFromIndex do around their
						// reset, so their reset cannot interleave with this reset, setDataSource
						// and prepareAsync sequence.
						synchronized (CRPlayer.class) {
							attachLoopPlayerListeners(context);
							mediaPlayer.reset();
							mediaPlayer.setDataSource(url);
							mediaPlayer.prepareAsync(); // 准备不完成,会有延时
						}
					} else {
						AppUtils.showToastWarn(context, "铃音地址不正确！");
					}
				
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Releases any existing player, builds a new one and prepares it synchronously on the calling
	 * thread before starting. Listeners are attached only after start, and they are the
	 * non-looping set whose completion handler stops playback and refreshes listAdapter. This path
	 * does not request audio focus.
	 */
	public void play(Context context, String url, BaseAdapter listAdapter) {
		// 创建MediaPlayer的实例
		this.context = context;
		this.listAdapter = listAdapter;
		if (this.context != null) {
			try {
				MusicPlayManager mPlayer = MusicPlayManager
						.getInstance(this.context);
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
				}
				// Both branches release the old player: a playing one is stopped first and an idle
				// one is reset. The field is then nulled before the fresh instance replaces it.
				if (mediaPlayer != null) {
					if (!mediaPlayer.isPlaying()) {
						mediaPlayer.reset();
						mediaPlayer.release(); // 如果前面有播，先释放资源.
														// stop之后不能再播放,
														// 需要release
						mediaPlayer = null;
					} else {
						mediaPlayer.stop();
						mediaPlayer.release(); // 如果前面有播，先释放资源.
														// stop之后不能再播放,
														// 需要release
						mediaPlayer = null;
					}
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.start();
				attachPlayerListeners(this.context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 注册监听
	private void attachPlayerListeners(final Context activity) {
		// Completion stops playback and refreshes listAdapter. Preparation refreshes it too, and
		// buffering refreshes it only once the position is positive. Errors reset the shared
		// player and return true, which tells MediaPlayer the error is handled.
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stop();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				});

		// 当一个音频准备就绪
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		// 缓冲更新 这个是音频在缓冲时调用
		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mediaPlayer,
							int i) {
						if (mediaPlayer != null
								&& mediaPlayer.getCurrentPosition() > 0) {
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
				});

		// 错误事件 播放过程中出现的一些错误
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int i, int i1) {
				if (CRPlayer.mediaPlayer != null) {
					CRPlayer.mediaPlayer.reset();
				}
				return true;
			}
		});
	}


	/**
	 * Turns looping on before setting the preview listeners. Completion reports stopped, sets
	 * isStop, zeroes progress, restores the play icon and removes pending ticks.
	 */
	private void attachLoopPlayerListeners(final Context activity) {
		isStop = false;
		mediaPlayer.setLooping(true);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (statusListener != null) {
					statusListener.onChange(Status.stopped);
				}
				isStop = true;
				CRPlayer.this.setProgress(0);
				if(circleProgress != null)
					circleProgress.setBackgroundResource(R.drawable.ic_cr_play);
				crHander.removeMessages(1);
			}
		});

		// 当一个音频准备就绪
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// 开始播放
				start();
			}
		});

		// 错误事件 播放过程中出现的一些错误
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int i, int i1) {
				// Reports error, sets hasError, stops progress ticks and resets the player;
				// returning true marks the error as handled.
				if (statusListener != null) {
					statusListener.onChange(Status.error);
				}
				hasError = true;
				crHander.removeMessages(1);
				if (CRPlayer.mediaPlayer != null) {
					CRPlayer.mediaPlayer.reset();
				}
				return true;
			}
		});
	}


	/**
	 * Reports started even when already playing. Only a player that is not playing is started and
	 * begins the ticker through message 1. Exceptions, such as starting an unprepared player, are
	 * swallowed.
	 */
	public void start() {
		try {
			if (statusListener != null) {
				statusListener.onChange(Status.started);
			}
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				crHander.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean GetPlayStatus() {
		boolean isPlay = mediaPlayer.isPlaying();
		return isPlay;
	}

	/**
	 * Resets rather than releases the player, so the next loadAndPlay can reuse it. The display is
	 * cleared through currentAdapter when it is set, otherwise through circleProgress and its play
	 * icon. Focus is abandoned and listAdapter refreshed whether or not a player exists.
	 */
	public void release() {
		try {
			if (mediaPlayer != null) {
				crHander.removeMessages(1);
				synchronized (CRPlayer.class) {
					mediaPlayer.reset();
				}
				currentResId = 0;
				if (currentAdapter != null) {
					currentAdapter.notifyDataSetChanged();
				} else {
					if (circleProgress != null) {
						circleProgress.setMainProgress(0);
						circleProgress.setBackgroundResource(R.drawable.ic_cr_play);
					}
				}
			}
			if (audioManager != null) {
				audioManager.abandonAudioFocus(audioFocusListener);
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 从CR列表播放器销毁播放实例
	 */
	public void releaseFromIndex() {
		// Unlike release, a playing preview is only paused while an idle one is reset; in both
		// cases progress drops to zero and focus is abandoned.
		try {
			crHander.removeMessages(1);
			currentResId = 0;
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				setProgress(0);
			} else {
				synchronized (CRPlayer.class) {
					mediaPlayer.reset();
				}
				setProgress(0);
			}
			if (currentAdapter != null) {
				currentAdapter.notifyDataSetChanged();
			} else {
				if (circleProgress != null){
					circleProgress.setMainProgress(0);
				}
			}
			if (audioManager != null) {
				audioManager.abandonAudioFocus(audioFocusListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 如果当前列表正在播放，调用这个方法直接销毁播放实例
	 */
	public void releaseFromPlayer() {
		try {
			// release already abandons focus when audioManager is set, so the following call
			// repeats it.
			getInstance().release();
			if (audioManager != null) {
				audioManager.abandonAudioFocus(audioFocusListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getResId() {
		return currentResId;
	}

	/**
	 * Returns the last whole percentage from setProgress, 0 after any reset.
	 */
	public int getProcess() {
		return progress;
	}

	/**
	 * Converts the position to a whole percent; for example, 12000 ms of 48000 ms gives 1200000 /
	 * 48000 = 25. A zero duration skips the update, but the next tick is still posted 1000 ms
	 * later, so the loop runs until message 1 is removed.
	 */
	protected void updateTime() {
		if (mediaPlayer != null) {
			int cur = mediaPlayer.getCurrentPosition();
			int end = mediaPlayer.getDuration();
			int lastPercent = 0;
			if (end != 0) {
				lastPercent = (int) ((cur * 100) / end);
				setProgress(lastPercent);
			}
			crHander.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * Notifies the list adapter when present; otherwise the value goes to circleProgress if one is
	 * attached.
	 */
	public void setProgress(int progress) {
		hasError = false;
		this.progress = progress;
		if (currentAdapter != null) {
			currentAdapter.notifyDataSetChanged();
		} else {
			if (circleProgress != null){
				circleProgress.setMainProgress(progress);
			}

		}
	}

	/**
	 * 当前活动的铃音列表播放
	 * @param context
	 * @param baseAdapter
	 * @param colorRing
	 */
	public void playColorRingFromNet(final Context context, BaseAdapter baseAdapter, ColorRing colorRing) {
		if (colorRing == null) {
			return;
		}
		crHander.removeMessages(1);
		// Tapping the ring that is playing stops it; any other case zeroes progress and fetches
		// the ring's URL before playing.
		if (CRPlayer.currentResId == colorRing.resId && mediaPlayer.isPlaying()) {
			getInstance().release();
		} else {
			setProgress(0);
			startRingFromUrl(context, baseAdapter, colorRing);
		}

	}

	public void playColorRingForMyCRBT(Context context, BaseAdapter baseAdapter, ColorRing colorRing
			, final int firstPosition, final int position) {
		if (colorRing == null) {
			return;
		}
		crHander.removeMessages(1);
		// Stops only when both positions match, the id matches and the player is playing;
		// otherwise the current preview is released before the new one starts.
		if (firstPosition == position && CRPlayer.currentResId == colorRing.resId
				&& mediaPlayer.isPlaying()) {
			getInstance().release();
		} else {
			getInstance().release();
			setProgress(0);
			startRingFromUrl(context, baseAdapter, colorRing);
		}

	}

	/**
	 * Bound to the Looper of the thread that creates the instance; message 1 calls updateTime,
	 * which reposts itself.
	 */
	public Handler crHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					updateTime();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 从服务器拿到铃音地址后开始播放
	 *
	 * @param context
	 * @param colorRing
	 */
	private void startRingFromUrl(final Context context,
								  final BaseAdapter baseAdapter,
								  final ColorRing colorRing) {
		// Records adapter, context and id before the request is sent. The URL is requested at 48
		// kbps with type 1, and a successful response runs loadAndPlay on a new thread.
		currentAdapter = baseAdapter;
		this.context = context;
		currentResId = colorRing.resId;
		CmdGetRingUrl ringUrlCmd = new CmdGetRingUrl();
		ringUrlCmd.request.resId = colorRing.resId;
		ringUrlCmd.request.kbps = 48;
		ringUrlCmd.request.type = 1;
		ringUrlCmd.request.parentId = colorRing.parentId;
		NetworkManager.getInstance().connector(context, ringUrlCmd,
				new QuietHandler(context) {
					@Override
					protected void networkEnd(Object ret) {
						if (ret instanceof CmdGetRingUrl) {
							final CmdGetRingUrl data = (CmdGetRingUrl) ret;
							new Thread() {
								public void run() {
									loadAndPlay(data.response.result.url);
								}
							}.start();
						}
					}

					@Override
					public void networkError(Object target, String message,String code) {
						// A failed ring request releases the preview and shows the server's
						// resInfo; any other failure shows the code or a generic network message.
						if(target != null && target instanceof CmdGetRingUrl) {
							CmdGetRingUrl pCmd = (CmdGetRingUrl) target;
							CRPlayer.getInstance().release();
							AppUtils.showToast(context, pCmd.response.resInfo);
						} else {
							AppUtils.showToast(context, code == null? "网络请求异常!" : code);
						}
					}
				});
	}


	/**
	 * Same toggle as playColorRingFromNet, but with a known URL, so loading starts directly on a
	 * worker thread.
	 */
	public void playColorRing(Context context, BaseAdapter adapter,long resId, String url) {
		crHander.removeMessages(1);
		if (CRPlayer.currentResId == resId && mediaPlayer.isPlaying()) {
			getInstance().release();
		} else {
			getInstance();
			currentAdapter = adapter;
			getInstance().context = context;
			currentResId = resId;
			setProgress(0);
			new Thread() {
				public void run() {
					loadAndPlay(url);
				};
			}.start();

		}
	}

	/**
	 * Nulls currentAdapter, so setProgress and release drive the given CircleProgress instead of a
	 * list.
	 */
	public void playColorSingle(Context context,
			CircleProgress colorSingle,long resId, String url) {
		crHander.removeMessages(1);
		if (CRPlayer.currentResId == resId && mediaPlayer.isPlaying()) {
			getInstance().release();
		} else {
			getInstance();
			currentAdapter = null;
			getInstance().circleProgress = colorSingle;
			getInstance().context = context;
			currentResId = resId;
			setProgress(0);
			new Thread() {
				public void run() {
					loadAndPlay(url);
				};
			}.start();

		}
	}

	// 输入参数:当前播放状态
	public interface OnStatusChangeListener {
		public void onChange(Status playStatus);
	}

	/**
	 * Holds at most one listener, and a later call replaces it; null disables notifications, since
	 * every call site checks it.
	 */
	private OnStatusChangeListener statusListener;

	public void setOnStatusChangeListener(
			OnStatusChangeListener statusListener) {
		this.statusListener = statusListener;
	}
}
