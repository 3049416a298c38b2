/*
 * Wraps an ExoPlayer in a MediaPlayer-style interface for audio-only playback of one URL at a
 * time. play() tears down any previous player, clears the disk cache when the URL changes, and
 * builds a fresh single-renderer pipeline whose ExtractorSampleSource caches under the app's
 * external data directory. Three anonymous listeners translate engine events: player state changes
 * become playbackState codes and client callbacks, and HTTP media-request events drive a
 * five-entry play history that skips or stops after repeated failures. A background HandlerThread
 * polls once a second to report buffering and to pause or resume around network loss. It
 * coordinates with the other parts through the static flags isNetStateOK and isHttpResourceError
 * on ExtractorSampleSource, and every getter needs play() to have run first.
 */
package com.google.android.exoplayer.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MusicExoPlayerImpl {

	/**
	 * Used to register the network listener, build the cache path, reach MusicPlayManager and show
	 * toasts.
	 */
	public Context mcontext = null;
	public ExoPlayer mPlayer = null;
	public boolean loop = false;
	public int audioStreamTyp = 0;
	/**
	 * Rebuilt on every play() as <external storage>/Android/data/<package>/, then handed to
	 * ExtractorSampleSource and wiped by cleanCache when the URL changes.
	 */
	private String cachePath = null;
	/**
	 * Last URL given to play(). It is compared against the next URL to decide on cache cleanup and
	 * matched against playHistory when an HTTP media event arrives.
	 */
	private String currentUrl = null;
	// 0 idle, 3 playing, 4 paused, 5 stopped, 9 completed
	private int playbackState = 0;
	/**
	 * Used only to turn ExoPlayer state constants into readable log text.
	 */
	private static final SparseArray<String> stateNames = new SparseArray<String>(
			5);
	/**
	 * Static, so it is shared by every instance. It is kept newest first and holds at most five
	 * InternalPlayModel entries; being a raw list, every read casts.
	 */
	private static ArrayList playHistory = new ArrayList();

	private ExoPlayer.Listener playerListener;
	private MediaCodecAudioTrackRenderer.EventListener rendererEventListener;
	private BandwidthMeter.EventListener bandwidthEventListener;
	/**
	 * Lets the anonymous listener classes pass this instance to client callbacks.
	 */
	private MusicExoPlayerImpl selfRef = this;

	private OnBufferingUpdateListener bufferingUpdateListener;
	private OnErrorListener errorListener;
	private OnCompletionListener completionListener;
	private OnPreparedListener preparedListener;
	private OnSeekCompleteListener seekCompleteListener;
	/**
	 * Created in play(). The getters, start, pause and seekTo dereference it, so they must not run
	 * before the first play().
	 */
	public PlayerControl playerControl;
	/**
	 * Created in play() on the calling thread, which therefore needs a Looper. Bandwidth and
	 * renderer events are delivered on that thread.
	 */
	public Handler mHandler;

	static {
		stateNames.put(ExoPlayer.STATE_BUFFERING,
				"STATE_BUFFERING");
		stateNames.put(ExoPlayer.STATE_ENDED,
				"STATE_ENDED");
		stateNames
				.put(ExoPlayer.STATE_IDLE, "STATE_IDLE");
		stateNames.put(ExoPlayer.STATE_PREPARING,
				"STATE_PREPARING");
		stateNames.put(ExoPlayer.STATE_READY, "STATE_READY");
	}

	/**
	 * Mirrors connectivity changes into a static flag that seekTo and the monitor poll read.
	 */
	private final NetworkUtil.NetworkConnectivityChangeListener networkConnectivityListener = new NetworkUtil.NetworkConnectivityChangeListener() {

		@Override
		public void networkConnectivityChange(boolean isNetStateOK) {
			ExtractorSampleSource.isNetStateOK = isNetStateOK;
		}
	};

	private HandlerThread monitorThread;
	private PlayerMonitorHandler monitorHandler;

	public interface OnPreparedListener {
		/**
		 * Called when the media file is ready for playback.
		 * 
		 * @param mp
		 *            the player that is ready for playback
		 */
		void onPrepared(MusicExoPlayerImpl mp);
	}

	public interface OnCompletionListener {
		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 * 
		 * @param mp
		 *            the player that reached the end of the file
		 */
		void onCompletion(MusicExoPlayerImpl mp);
	}

	public interface OnErrorListener {
		/**
		 * Called to indicate an error.
		 * 
		 * @param mp
		 *            the player the error pertains to
		 * @param what
		 *            the type of error that has occurred
		 * @param extra
		 *            an extra code, specific to the error. Typically
		 *            implementation dependant.
		 * @return True if the method handled the error, false if it didn't.
		 */
		boolean onError(MusicExoPlayerImpl mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		/**
		 * Called to indicate the completion of a seek operation.
		 * 
		 * @param mp
		 *            The player that issued the seek operation.
		 */
		public void onSeekComplete(MusicExoPlayerImpl mp);
	}

	public interface OnBufferingUpdateListener {
		/**
		 * Called to update status in buffering a media stream received through
		 * progressive HTTP download. The received buffering percentage
		 * indicates how much of the content has been buffered or played.
		 * 
		 * @param mp
		 *            the player the update pertains to
		 * @param percent
		 *            the percentage (0-100) of the content that has been
		 *            buffered or played thus far
		 */
		void onBufferingUpdate(MusicExoPlayerImpl mp, int percent);
	}

	public MusicExoPlayerImpl(Context context) {
		// State changes are acted on only while playWhenReady is true. A paused player therefore
		// fires no callbacks, though the change is still logged.
		playerListener = new ExoPlayer.Listener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int state) {
				Log.d("MusicExoPlayerImpl", "onPlayerStateChanged: "
						+ playWhenReady + ",--" + stateNames.get(state));
				if (!playWhenReady)
					return;

				switch (state) {
				// Both BUFFERING and READY map to 3 and fire onPrepared, so onPrepared can fire
				// several times per track, for example again on each rebuffer.
				case ExoPlayer.STATE_BUFFERING:
				case ExoPlayer.STATE_READY:
					playbackState = 3;
					if (preparedListener != null)
						preparedListener.onPrepared(selfRef);
					return;
				case ExoPlayer.STATE_ENDED:
					playbackState = 9;
					if (completionListener != null)
						completionListener.onCompletion(selfRef);
					break;
				}
			}

			@Override
			public void onPlayWhenReadyCommitted() {
				Log.d("MusicExoPlayerImpl", "onPlayWhenReadyCommited");
			}

			// Every engine error is reported as MEDIA_ERROR_UNKNOWN with extra 0, whatever the
			// exception.
			@Override
			public void onPlayerError(ExoPlaybackException e) {
				Log.e("MusicExoPlayerImpl", "onPlayerError");
				if (errorListener != null)
					errorListener.onError(selfRef, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}

		};
		// Only logs these events; none of them changes state or reaches the client listeners.
		this.rendererEventListener = new MediaCodecAudioTrackRenderer.EventListener() {
			@Override
			public void onAudioTrackInitializationError(
					AudioTrack.InitializationException e) {
				Log.d("MusicExoPlayerImpl", "onAudioTrackInitializationError");
			}

			@Override
			public void onAudioTrackWriteError(AudioTrack.WriteException e) {
				Log.d("MusicExoPlayerImpl", "onAudioTrackWriteError");
			}

			@Override
			public void onDecoderInitializationError(
					MediaCodecTrackRenderer.DecoderInitializationException e) {
				Log.d("MusicExoPlayerImpl", "onDecoderInitializationError");
			}

			@Override
			public void onCryptoError(MediaCodec.CryptoException e) {
				Log.d("MusicExoPlayerImpl", "onCryptoError");
			}

			@Override
			public void onDecoderInitialized(String decoderName,
					long initializedAtMs, long initializationDurationMs) {
				Log.d("MusicExoPlayerImpl",
						"onDecoderInitialized %s," + decoderName + ", "
								+ initializedAtMs + ", "
								+ initializationDurationMs);
			}
		};
		
		bandwidthEventListener = new BandwidthMeter.EventListener()
		{
			// Each call counts as a failure of currentUrl whatever the responseCode is. The
			// counter starts at 1 and adds one per history entry whose status is 1. If the current
			// URL and two older entries are marked, the count is 4, so the next track plays when
			// the playlist has more than one entry. If four entries are marked, the count reaches
			// 5, so playback stops and the HTTP error flag is raised.
			@Override
			public void onHttpRequestMedia(int responseCode) {
				int continue404error = 1;
				if(playHistory!=null)
				{
					InternalPlayModel currentModel = null;
					for(int i=0;i<playHistory.size();i++)
					{
						currentModel = (InternalPlayModel) playHistory.get(i);
						// Only the first match is marked, which is the newest entry because play()
						// inserts at index 0.
						if(currentModel!=null && currentModel.url!=null && currentModel.url.equals(currentUrl))
						{
							currentModel.status = 1;
							playHistory.set(i, currentModel);
							break;
						}
					}
					
					for(int i=0;i<playHistory.size();i++)
					{
						currentModel = (InternalPlayModel) playHistory.get(i);
						if(currentModel!=null && currentModel.status == 1)
						{
							continue404error++;
						}
					}
				}
				
				// Exceptions from MusicPlayManager or stop() are printed and swallowed, and the
				// log line below still runs.
				try
				{
					if(MusicPlayManager.getInstance(mcontext).getPlayList().size()>1 && continue404error<5)
					{
						MusicPlayManager.getInstance(mcontext).playNext(false);
					}
					else if(continue404error>=5)
					{
						stop();
						ExtractorSampleSource.isHttpResourceError = true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl onHttpRequestMedia responseCode="+responseCode+",continue404error="+continue404error);
			}

			@Override
			public void onBandwidthSample(int elapsedMs, long bytes,
					long bitrate) {
				Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl elapsedMs="+elapsedMs+",bytes="+bytes+",bitrateEstimate="+bitrate);
			}
		};
		
		mcontext = context;
	}

	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener listener) {
		bufferingUpdateListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	public void play(String playUrl) {
		
		// A new Handler is bound to the calling thread on each play() and passed to the bandwidth
		// meter and the renderer below.
		mHandler = new Handler();
		
		// Errors while releasing the old player are ignored, so a new player is still built.
		if(mPlayer!=null)
		{
			try
			{
				mPlayer.release();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// The renderer count of 1 matches the single audio renderer in the array passed to
		// prepare().
		mPlayer = ExoPlayer.Factory.newInstance(1);
		NetworkUtil.registNetworkConnectivityChangeListener(mcontext,
				networkConnectivityListener);
		cachePath = FileUtils.getExternalStoragePath(mcontext) + 
				"/"  + 
				"Android/data" + 
				"/" + 
				mcontext.getPackageName() +
				"/";

		Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl android.os.Build.VERSION.SDK_INT="
				+ Util.SDK_INT);

		Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl sdcard cacheMusicPath="
				+ cachePath);

		// The cache is kept on the first play (currentUrl is null) and when the same URL is
		// replayed, so it is cleared only when switching to a different track.
		if (currentUrl != null && playUrl != null
				&& !currentUrl.equals(playUrl)) {
			cleanCache(cachePath);
		}

		currentUrl = playUrl;
		// 清空404错误记录
		ExtractorSampleSource.isHttpResourceError = false;

		// 记录播放历史(播放5首就开始清除记录)
		InternalPlayModel model = new InternalPlayModel(currentUrl, 0);
		// With five entries already present, inserting the new one makes six, and removing index 5
		// drops the oldest.
		playHistory.add(0, model);
		if (playHistory != null && playHistory.size() > 5) {
			playHistory.remove(5);
		}

		// The listener is attached before prepare() so the state changes that prepare() causes are
		// seen.
		mPlayer.addListener(playerListener);
		playerControl = new PlayerControl(mPlayer);
		Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl url=" + playUrl);
		DefaultAllocator allocator = new DefaultAllocator(65536);
		BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mHandler, bandwidthEventListener);
		DefaultUriDataSource dataSource = new DefaultUriDataSource(mcontext,
				bandwidthMeter, "Android");
		ExtractorSampleSource sampleSource = new ExtractorSampleSource(mcontext,
				cachePath, Uri.parse(playUrl), dataSource, allocator,
				10485760);
		TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
				sampleSource, null, true, mHandler, rendererEventListener);

		TrackRenderer[] renderers = new TrackRenderer[] { audioRenderer, };

		// Reset to idle; the listener moves it to 3 once the player reports BUFFERING or READY.
		playbackState = 0;
		mPlayer.prepare(renderers);
		// Playback starts on its own as soon as the player is ready, with no separate start() call
		// needed.
		mPlayer.setPlayWhenReady(true);

		// Starts the once-per-second monitor loop, creating the monitor thread lazily on first
		// use.
		getMonitorHandler().sendEmptyMessage(0);
	}

	public void stop() {
		System.out.println("===>>>MusicExoPlayerImpl stop...");
		if (mPlayer != null)
			mPlayer.stop();
		// The player is stopped but not released; it is released by release() or by the next
		// play().
		playbackState = 5;
	}

	public void release() {
		if (mPlayer != null)
			mPlayer.release();
		playbackState = 0;
		// Nulling both fields lets the next play() create and start a new monitor thread.
		if (monitorThread != null) {
			monitorThread.quit();
			monitorThread = null;
			monitorHandler = null;
		}
	}

	public int getAudioSessionId() {
		return playerControl.getAudioSessionId();
	}

	public int getBufferPercentage() {
		return playerControl.getBufferPercentage();
	}

	public int getCurrentPosition() {
		return playerControl.getCurrentPosition();
	}

	public int getDuration() {
		return playerControl.getDuration();
	}

	public boolean isPlaying() {
		return playerControl.isPlaying();
	}

	public void start() {
		playerControl.start();
		// The playbackState codes set here and in pause() are what the monitor poll compares
		// against.
		playbackState = 3;
	}

	public void pause() {
		playerControl.pause();
		playbackState = 4;
	}

	public void seekTo(int i) {
		// 向前seek的时候缓存后再seek
		if (playerControl.getBufferPercentage() < 100
				&& i < playerControl.getCurrentPosition()
				&& !ExtractorSampleSource.isNetStateOK) {
			AppUtils.showToast(mcontext, "音乐未缓存完成，请检查网络！");
		} else {
			playerControl.seekTo(i);
			// onSeekComplete is fired right after the seek request, without waiting for the player
			// to finish seeking.
			if (seekCompleteListener != null)
				seekCompleteListener.onSeekComplete(selfRef);
		}
	}

	public void prepare() {

	}

	public void setDataSource(String path) {
		// This starts playback at once, since play() also enables playWhenReady.
		play(path);
	}

	public void setLooping(boolean loop) {
		this.loop = loop;
	}

	public boolean isLooping() {
		return loop;
	}

	public void setAudioStreamType(int streamMusic) {
		this.audioStreamTyp = streamMusic;
	}

	public void reset() {
		// Only a player that is currently playing is stopped; a paused one keeps its state.
		if (playerControl != null && playerControl.isPlaying()) {
			mPlayer.stop();
			playbackState = 5;
		}
	}

	// ================以下代码主要是用来监控exoplayer和网络====================//

	private PlayerMonitorHandler getMonitorHandler() {
		// The handler is created lazily and reused until release() clears it.
		if (monitorHandler == null) {
			monitorHandler = new PlayerMonitorHandler(getMonitorLooper());
		}
		return monitorHandler;
	}

	private Looper getMonitorLooper() {
		if (monitorThread == null) {
			monitorThread = new HandlerThread("exoplayer_moniter");
		}
		// getLooper() on a started HandlerThread waits until its Looper exists, so the handler is
		// never built on a null Looper.
		if (!monitorThread.isAlive()) {
			monitorThread.start();
		}
		return monitorThread.getLooper();
	}

	private class PlayerMonitorHandler extends Handler {
		public PlayerMonitorHandler(Looper looper) {
			super(looper);
			System.out
					.println("===>>>exoplayerMonitorHandler created...");
		}

		@Override
		public void handleMessage(Message msg) {
			// This callback runs on the monitor thread, not the thread that called play().
			if (bufferingUpdateListener != null) {
				bufferingUpdateListener.onBufferingUpdate(selfRef,
						selfRef.getBufferPercentage());
			}

			try {
				// The checks run only while the player is READY and no HTTP resource error has
				// been flagged.
				if (MusicExoPlayerImpl.this.mPlayer != null
						&& !ExtractorSampleSource.isHttpResourceError
						&& MusicExoPlayerImpl.this.mPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
					// Pause when the network is down and playback is about to pass the buffered part
					if (!ExtractorSampleSource.isNetStateOK
							&& MusicExoPlayerImpl.this.mPlayer
									.getBufferedPercentage() < 100
							&& MusicExoPlayerImpl.this.mPlayer
									.getCurrentPosition()
									+ 3000 > (MusicExoPlayerImpl.this.mPlayer
									.getDuration()
									* MusicExoPlayerImpl.this.mPlayer
											.getBufferedPercentage() / 100)) {
						MusicExoPlayerImpl.this.mPlayer
								.setPlayWhenReady(false);
					}

					// ExoPlayer.STATE_READY is 4, the same value pause() stores. A player paused
					// through pause() or held by the network check above is left alone; otherwise
					// playWhenReady is turned back on.
					else if (playbackState != ExoPlayer.STATE_READY
							&& !MusicExoPlayerImpl.this.mPlayer
									.getPlayWhenReady()) {
						MusicExoPlayerImpl.this.mPlayer.setPlayWhenReady(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			//启动下一次检测
			this.removeMessages(0);
			this.sendEmptyMessageDelayed(0, 1000);
		}

	}

	/**
	 * Deletes only the regular files directly in the directory; subdirectories are left alone, and
	 * a missing path does nothing.
	 */
	public static void cleanCache(String path) {
		File musicDir = new File(path);
		if (musicDir.exists() && musicDir.isDirectory()) {
			File[] files = musicDir.listFiles();
			if (files != null && files.length > 0)
				for (File f : files) {
					if (f.isFile())
						f.delete();
				}
		}
	}

	/**
	 * Created with status 0 when play() records a URL, and set to 1 by onHttpRequestMedia for the
	 * current URL.
	 */
	private class InternalPlayModel {
		public String url;
		public int status;

		public InternalPlayModel(String url, int status) {
			this.url = url;
			this.status = status;
		}
	}

}
