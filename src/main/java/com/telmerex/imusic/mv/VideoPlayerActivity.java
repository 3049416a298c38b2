/*
 * Plays an MV full screen from the name, singer, URL, definition and resource ids passed in the
 * intent extras, feeding the URL to a VideoView. Player callbacks, a worker thread and listeners
 * post to uiHandler, which runs a one-second progress loop and shows or hides the loading spinner,
 * the controls and the play icon. The flags shouldPlay, videoPrepared, networkConnected and
 * waitingForNetwork decide when buffering, network loss, headset unplug and audio focus pause or
 * restart playback. A definition change fetches a new URL through AppUtils.getMvUrl and reloads
 * it, and startPlayback resumes from playPosition. Progress milestones go to Umeng, and a single
 * play-count request goes to the server.
 */
package com.telmerex.imusic.mv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.HeadsetUtil;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.mv.utils.Util;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.music.Status;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdMvPlayNotify;
import com.fenberen.xjiting.R;

/**
 * One onClick serves the play/pause button, the definition label, the share button and the three
 * popup definition buttons, telling them apart by view id; the back button has its own listener.
 */
public class VideoPlayerActivity extends Activity implements android.view.View.OnClickListener {
	private static final String TAG = "VideoPlayerActivity";

	private ImageView playPauseBtn;
	private ImageView backBtn;
	private TextView currentTimeText, totalTimeText, mvNameText,
			mvSingerText, notificationText;
	private TextView sharpnessText;
	private ImageView shareBtn;
	private SeekBar seekBar;
	private VideoView videoView = null;
	private String videoUrl = "";

	/**
	 * Static, so the last buffered position in seek-bar units outlives this instance; it is
	 * compared with the seek-bar progress to decide whether to restart playback or to wait for the
	 * network.
	 */
	private static int bufferedPosition = 0;
	private boolean videoPrepared;
	/**
	 * Buffering start and user play requests set it; user pause, headset unplug, onPause and the
	 * switch dialog clear it. The buffer-update and BUFFERING_END paths restart playback only
	 * while it is true.
	 */
	private boolean shouldPlay; // 是否应该播放
	private boolean controlsVisible;
	/**
	 * Set when the playhead nears the buffered end while offline; the connectivity listener
	 * resumes when the network returns, and the play button refuses to start while it is set and
	 * still offline.
	 */
	private boolean waitingForNetwork;

	public static final int UPDATE_BUFFER = 1;
	public static final int UPDATE_TIME_INFO = 2;
	public static final int SHOW_LOADING = 3;
	public static final int HIDE_LOADING = 4;
	public static final int UPDATE_PLAY_BUTTON = 5;
	public static final int RESET_PLAY_STANDARD = 6;
	/**
	 * Screen size in pixels, read once in onCreate; adjustVideoScale fits the video into this box.
	 */
	private static int screenWidth = 0, screenHeight = 0;
	public static final int FRESH_UI_TIME = 1000; // 1秒钟刷新一次UI时间进度

	private RelativeLayout topControlLayout;
	private LinearLayout footControlLayout;
	private LinearLayout loadingLayout;
	private Handler uiHandler;
	/**
	 * Captured in onPause and sought to in onResume when positive; -1 keeps a fresh launch from
	 * seeking.
	 */
	private int positionWhenPaused = -1;
	private boolean wasPlayingWhenPaused = false;
	private String completionDialogId = null; // dialog标识
	private MusicPlayManager musicPlayManager; // 音乐播放管理器

	Long resId;
	Long parentId;
	int definitionType; // 当前播放的画质:0:标清,1:高清,2:超清
	NetworkTypeStateListenert networkTypeStateListener;
	TelephonyManager telephonyManager;
	PopupWindow definitionPopup;
	Button superDefinitionBtn;
	Button highDefinitionBtn;
	Button normDefinitionBtn;
	/**
	 * Resume point in milliseconds: startPlayback seeks here after starting. It is saved before
	 * definition changes, errors and dialogs, refreshed each second by updateProgress and zeroed
	 * on replay.
	 */
	int playPosition;

	private HeadsetUtil.IHeadsetState headsetListener = new HeadsetUtil.IHeadsetState() {

		@Override
		public void headsetPull(String name, boolean isLinkSpeakcers) {
			// Unplugging the headset pauses the video only if it is playing; shouldPlay is cleared
			// so buffering does not restart it.
			if (videoView != null && videoView.isPlaying()) {
				pausePlayback();
				shouldPlay = false;
			}
		}

		@Override
		public void headsetPlug(String name, boolean isLinkSpeakcers) {
		}
	};

	String mvName = "", mvSinger = "";
	AudioManager audioManager = null;

	/**
	 * HD is compared with NetworkUtil.getNetSpeed divided by 1024 in checkNetworkSpeed to choose
	 * which lower definition to suggest.
	 */
	public static int SD = 581; // 标清画质最低速率预警
	public static int HD = 255; // 高清画质最低速率预警

	boolean initialErrorPending = true; // 首次加载mv时是否出错
	/**
	 * Takes the user's or the dialog's choice at once; definitionType copies it only after the new
	 * URL arrives.
	 */
	int selectedDefinition = 0; // 选中的画质:0:标清,1:高清,2:超清

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.mv_videoview);
			AppUtils.addActivity(VideoPlayerActivity.this);
			audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			initDisplaySize();

			// 网络切换监听, 提示在wap状态支流量
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			networkTypeStateListener = new NetworkTypeStateListenert();
			// Lets NetworkTypeStateListenert announce the connection type on each data connection;
			// onDestroy stops it with LISTEN_NONE.
			telephonyManager.listen(networkTypeStateListener,
					PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
							| PhoneStateListener.LISTEN_DATA_ACTIVITY);

			HeadsetUtil.registHeadsetStateListener(VideoPlayerActivity.this,headsetListener);
			Bundle b = getIntent().getExtras();
			mvName = (String) b.get("mvName");
			mvSinger = (String) b.get("mvSinger");
			videoUrl = (String) b.get("mvPath");
			// The extra numbers definitions differently from definitionType: type 1 becomes 2
			// (super), type 2 becomes 1 (high), and anything else, including a missing extra read
			// as 0, becomes 0 (standard).
			int mDefinition = b.getInt("type");
			if (mDefinition == 1) {
				definitionType = 2; // 超清
			} else if (mDefinition == 2) {
				definitionType = 1; // 高清
			} else {
				definitionType = 0; // 标清
			}
			resId = (Long) b.get("resId");
			parentId = (Long) b.get("parentId");
			// A missing parentId becomes 0 before it is passed to getMvUrl and to the play-count
			// request.
			if(parentId == null){
				parentId = 0l;
			}
			// With no URL the activity finishes before any view, listener or handler is set up.
			if (TextUtils.isEmpty(videoUrl)) {
				finish();
				return;
			}
			initMusicPlayManager();
			initViews();
			initDefinitionViews();
			setupPlayerListeners();
			videoView.setVideoURI(Uri.parse(videoUrl));
			setTitleAndSinger(mvName, mvSinger);
			// initUiHandler runs before showLoading, which posts to uiHandler.
			initUiHandler();
			NetworkUtil.registNetworkConnectivityChangeListener(
					VideoPlayerActivity.this, networkListener);
			// The spinner stays until startPlayback or BUFFERING_END hides it; offline a
			// no-network toast is shown instead.
			showLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initMusicPlayManager(){
		musicPlayManager = MusicPlayManager.getInstance(VideoPlayerActivity.this);
	}
	/**
	 * Builds the definition popup from mv_popup, whose buttons share onClick with the label. The
	 * label keeps its layout text for standard definition because only values 1 and 2 set it.
	 */
	private void initDefinitionViews() {
		sharpnessText = (TextView) findViewById(R.id.sharpness);
		sharpnessText.setBackgroundResource(R.drawable.mv_pop_shape);
		View contentView = getLayoutInflater().inflate(
				R.layout.mv_popup, null);
		superDefinitionBtn = (Button) contentView
				.findViewById(R.id.super_definition);
		highDefinitionBtn = (Button) contentView
				.findViewById(R.id.hight_definition);
		normDefinitionBtn = (Button) contentView
				.findViewById(R.id.norm_definition);
		normDefinitionBtn.setOnClickListener(this);
		superDefinitionBtn.setOnClickListener(this);
		highDefinitionBtn.setOnClickListener(this);
		if (definitionType == 2) {
			sharpnessText.setText("超清");
		} else if (definitionType == 1) {
			sharpnessText.setText("高清");
		}
		definitionPopup = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		definitionPopup.setFocusable(true);
		definitionPopup.setBackgroundDrawable(new BitmapDrawable());
		sharpnessText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.play_pause_btn) {
			// Any manual play or pause resets the stall count that triggers the speed check.
			bufferingCount = 0;
			if (videoView.isPlaying()) {// 正在播放中,暂停
				shouldPlay = false;
				pausePlayback();
				uiHandler.removeMessages(UPDATE_TIME_INFO);
			} else if (waitingForNetwork && !NetworkUtil.isNetworkConnectivity(this)) {// 由于网络原因引起的播放暂停
				Toast.makeText(this, "当前无网络,请检查网络连接。", Toast.LENGTH_SHORT).show();
			} else {
				shouldPlay = true;
				startPlayback();
				uiHandler.sendEmptyMessage(UPDATE_TIME_INFO);
			}
		} else if (id == R.id.sharpness) {// 清晰度选择
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// Places the popup 140 dp above the label's top-left corner on screen.
			definitionPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1]
							- ViewUtil.dip2px(VideoPlayerActivity.this, 140));
		} else if (id == R.id.imgshare) {// 分享
			Log.e("<<<share<<<", String.valueOf(resId));
			ShareManager.showShareAlbumDialog(VideoPlayerActivity.this, resId, 1,
					mvName, mvSinger);
		} else {
			// Each definition button whitens all three button texts, records selectedDefinition
			// and then falls through to the shared reload below.
			if (id == R.id.super_definition) {// 超清
				Log.i(TAG, ">> super_definition");
				sharpnessText.setText("超清");
				superDefinitionBtn.setTextColor(Color.WHITE);
				highDefinitionBtn.setTextColor(Color.WHITE);
				normDefinitionBtn.setTextColor(Color.WHITE);
				selectedDefinition = 2;
			} else if (id == R.id.hight_definition) {// 高清
				Log.i(TAG, ">> hight_definition");
				sharpnessText.setText("高清");
				superDefinitionBtn.setTextColor(Color.WHITE);
				highDefinitionBtn.setTextColor(Color.WHITE);
				normDefinitionBtn.setTextColor(Color.WHITE);
				selectedDefinition = 1;
			} else if (id == R.id.norm_definition) {// 标清
				Log.i(TAG, ">> norm_definition");
				sharpnessText.setText("标清");
				superDefinitionBtn.setTextColor(Color.WHITE);
				highDefinitionBtn.setTextColor(Color.WHITE);
				normDefinitionBtn.setTextColor(Color.WHITE);
				selectedDefinition = 0;
			}
			definitionPopup.dismiss();
			// 记录当前mv播放的状态，在前台刷新ui，和播放mv
			if (videoView.isPlaying()) {
				playPosition = videoView.getCurrentPosition();
				pausePlayback();
				uiHandler.removeMessages(UPDATE_TIME_INFO);
			}
			Log.e("<<<<<<<", "resId:" + resId + parentId + String.valueOf(selectedDefinition));
			// Only a known resource id can be resolved to a new URL; otherwise nothing is reloaded
			// and definitionType keeps its value.
			if (resId != null && resId != 0) {
				AppUtils.getMvUrl(VideoPlayerActivity.this, resId, parentId,
						selectedDefinition, new AppUtils.MvNetworkEndInterface() {
							@Override
							public void onEnd(String mvUrl) {
								// Swaps the stored URL and commits the definition. Setting the URI
								// prepares the stream again, and onPrepared's startPlayback seeks
								// back to the saved playPosition.
								videoUrl = mvUrl;
								definitionType = selectedDefinition;
								videoView.setVideoURI(Uri.parse(mvUrl));
							}
						});
			}
		}
	}

	/**
	 * Measures speed on a worker thread and reports through uiHandler: 10087 suggests high
	 * definition when speed/1024 exceeds HD and super definition is playing, otherwise 10088
	 * suggests standard. At definitionType 1 the result is always 10088. It is skipped while a
	 * switch dialog is open, so at most one suggestion is pending.
	 */
	private void checkNetworkSpeed() {
		if (switchDialogId == null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (NetworkUtil.getNetSpeed(VideoPlayerActivity.this) / 1024.0 > HD
							&& definitionType == 2) { // 最小速度大于高清视频速度
						uiHandler.obtainMessage(10087).sendToTarget();
					} else {
						uiHandler.obtainMessage(10088).sendToTarget();
					}
				}
			}).start();
		}
	}

	private void initViews() {
		playPauseBtn = (ImageView) findViewById(R.id.play_pause_btn);
		playPauseBtn.setImageResource(R.drawable.mv_play_selector);
		backBtn = (ImageView) findViewById(R.id.back_btn);

		shareBtn = (ImageView) findViewById(R.id.imgshare);
		shareBtn.setOnClickListener(this);

		currentTimeText = (TextView) findViewById(R.id.current_time_textview);
		totalTimeText = (TextView) findViewById(R.id.total_time_textview);
		mvNameText = (TextView) findViewById(R.id.mv_name_textview);
		mvSingerText = (TextView) findViewById(R.id.mv_singer_textview);
		notificationText = (TextView)findViewById(R.id.notification_textview);
		videoView = (VideoView) findViewById(R.id.mv_videoview);
		seekBar = (SeekBar) findViewById(R.id.mv_seekBar);
		topControlLayout = (RelativeLayout) findViewById(R.id.top_controll);
		topControlLayout.setBackgroundResource(R.drawable.mv_top);
		footControlLayout = (LinearLayout) findViewById(R.id.foot_controll_ll);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingProgress_ll);

		playPauseBtn.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.d(TAG, "onStopTrackingTouch");
				int seekPosition = seekBar.getProgress();
				// Loading is requested before seeking because the new spot may need buffering; the
				// seek runs only once prepared and for a positive position, so dragging to 0 does
				// not seek.
				uiHandler.obtainMessage(SHOW_LOADING).sendToTarget();
				if (seekPosition > 0 && videoPrepared) {
					videoView.seekTo(seekPosition);
				}
				// Offline and paused, a seek cannot load anything, so autoplay is cancelled and a
				// toast is shown.
				if(!videoView.isPlaying() && !networkConnected) {
					shouldPlay = false; // 不自动播放
					Toast.makeText(VideoPlayerActivity.this, "当前无网络,加载失败。",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.d(TAG, "onStartTrackingTouch");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires for user drags and also for updateProgress's once-a-second setProgress, so
				// these checks run at least every tick.
				Log.d(TAG, "onProgressChanged progress:" + progress);
				if(loadingShown && videoView.isPlaying()) {// 可播放时隐藏loading
					hideLoading();
				}
				// 还没缓冲到progress处，并且缓冲区第1秒处才有数据，应暂停等待网络可以连接才继续播放
				if (progress < duration && progress > (bufferedPosition - 2000)
						&& videoView.isPlaying() && !networkConnected) {
					// Example: buffered 60000 ms, offline, progress 58500 > 58000 while playing,
					// so playback pauses before running past the buffered data, and
					// waitingForNetwork lets the connectivity listener resume it.
					pausePlayback();
					shouldPlay = false;// 不自动播放
					waitingForNetwork = true;
					hideLoading();
				}
			}

		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "click backBtn");
				// Releasing first drops queued ui messages before the activity goes away.
				releasePlayer();
				finish();
			}
		});
	}
	/**
	 * Decides whether a tap hides or shows the controls. It turns true 500 ms after showing and
	 * false 500 ms after hiding, so a tap within 500 ms repeats the previous action.
	 */
	private boolean controlsHideArmed = false;
	/**
	 * Set when the server acknowledges the play-count request; with notifyRequested it keeps
	 * updateProgress to one request per playback.
	 */
	private boolean notifySent = false;
	/**
	 * While true, taps are ignored and hideControlsTask keeps waiting; message 10001 clears it two
	 * seconds after a tap or a resume.
	 */
	private boolean touchLocked = false;

	/**
	 * Both branches return the superclass result, so the touch is not consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			if(!touchLocked){
				if (!controlsHideArmed) {
					showControls();
					uiHandler.sendEmptyMessageDelayed(10001, 2000);
					uiHandler.sendEmptyMessageDelayed(10003, 500);
				} else {
					hideControls();
					uiHandler.sendEmptyMessageDelayed(10004, 500);
				}
			}

		return super.onTouchEvent(event);
	}

	/**
	 * 切换状态栏显示
	 * @param isFullscreen true 显示状态栏 false 隐藏状态栏
     */
	private void setFullscreen(boolean isFullscreen) {
		// True clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS so the status bar shows with the
		// controls; false sets both flags again.
		try {
			if (isFullscreen) {
				WindowManager.LayoutParams attrs = getWindow()
						.getAttributes();
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} else {
				WindowManager.LayoutParams attrs = getWindow()
						.getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private boolean notifyRequested = false;
	/**
	 * Each message sends one play-count request. Success removes queued messages and marks it
	 * sent; failure clears notifyRequested so the next updateProgress tick tries again.
	 */
	private Handler notifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			CmdMvPlayNotify cmdMvPlayNotify = new CmdMvPlayNotify();
			cmdMvPlayNotify.request.resId = resId;
			cmdMvPlayNotify.request.parentId = parentId; // 增加服务器播放mv计数
			NetworkManager.getInstance().connector(VideoPlayerActivity.this,
					cmdMvPlayNotify, new QuietHandler(VideoPlayerActivity.this) {

						@Override
						protected void networkEnd(Object o) {
							Log.d("NetworkHandler",
									"freshTimeInfo  send message to notify server success!");
							notifyHandler.removeMessages(0);
							notifySent = true;
						}

						@Override
						protected void networkError(Object o,
								String errorMsgId, String msg) {
							notifyRequested = false;
							super.networkError(o, errorMsgId, msg);
						}

					});

			super.handleMessage(msg);
		}
	};
	/**
	 * Values 0 to 3 record which of the 25, 50 and 75 percent events were sent; each event needs
	 * the one before, and onPrepared resets it to 0.
	 */
	int quartileReported = 0; // 记录当前视频播放的进度 获取 25% 50% 75% 时上报

	/**
	 * Hooks the player callbacks; buffer, time, loading and button updates go through uiHandler
	 * messages.
	 */
	private void setupPlayerListeners() {
		try {
			videoView
					.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

						@Override
						public void onVideoSizeChanged(MediaPlayer mp,
								int width, int height) {
							Log.d(TAG, "OnVideoSizeChanged (" + width + ","
									+ height + ")");
							// Refits the view each time the decoder reports a new video size.
							adjustVideoScale(1);
						}
					});
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					Log.d(TAG, "<<<<<<<<<<onPrepared");
					Umeng.MvPlayStart(VideoPlayerActivity.this);
					// Each prepare resets quartile tracking, marks the player usable, fits the
					// video, resumes from playPosition through startPlayback and then starts the
					// one-second progress loop.
					quartileReported = 0;
					videoPrepared = true;
					adjustVideoScale(1);
					startPlayback();
					// Re-armed so the first error after each successful prepare shows loading
					// again.
					initialErrorPending = true;

					uiHandler.obtainMessage(UPDATE_TIME_INFO).sendToTarget();
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					Log.d(TAG, "onCompletion");

					Umeng.MvPlayEnd(VideoPlayerActivity.this);
					try {
						// The stop is guarded by isPlaying, and any Exception or Error is only
						// logged, so the end dialog is still shown.
						if (mp.isPlaying()) {
							mp.stop();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					// Keeps to one end dialog: a new one is shown only when none exists yet or the
					// last no longer reports showing.
					if (completionDialogId == null
							|| !DialogManager
									.isProgressShowing(completionDialogId)) {
						completionDialogId = DialogManager.showAlertDialog(
								VideoPlayerActivity.this, "提示:", "当前播放已结束。",
								false, "重播", new DialogManager.IClickListener() {

									@Override
									public boolean click(Dialog dialog,
											View view) {
										// Zeroing playPosition and both notify flags makes the
										// reload start from the beginning and count as a new play.
										playPosition = 0;
										notifySent = false;
										notifyRequested = false;
										videoView.setVideoURI(Uri
												.parse(videoUrl));
										return true;
									}
								}, "返回", new DialogManager.IClickListener() {

									@Override
									public boolean click(Dialog dialog,
											View view) {
										releasePlayer();
										finish();
										return true;
									}
								});
					}
				}
			});
			videoView
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							Log.d(TAG, "onBufferingUpdate percent:" + percent);
							// Converts percent into seek-bar units: with max 200000 ms, 30 percent
							// gives 60000. Until updateProgress first sets the max, the seek bar's
							// initial max is used.
							uiHandler
									.obtainMessage(
											UPDATE_BUFFER,
											seekBar.getMax() * percent / 100, 0)
									.sendToTarget();
						}
					});
			videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
					case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
						Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
						break;
					case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
						Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
						break;
					// A stall pauses playback but keeps shouldPlay true so buffering end or a
					// buffer update restarts it. At high or super definition, the second stall
					// while online runs the speed check: stall one makes the count 1, stall two
					// makes it 2, which resets it to 0 and checks.
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						showLoading();
						if (videoView.isPlaying()) {
							pausePlayback();
							shouldPlay = true;
							if (definitionType != 0) {
								bufferingCount++;
								if (bufferingCount == 2 && networkConnected) {
									bufferingCount = 0;
									checkNetworkSpeed();
								}
							}
							playPauseBtn
									.setImageResource(R.drawable.mv_play_selector);
						}
						Log.d(TAG, "MEDIA_INFO_BUFFERING_START");
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						// Resumes only when shouldPlay survived; a user pause cleared it, so the
						// player stays paused.
						if (!videoView.isPlaying() && shouldPlay) {
							startPlayback();
						}
						hideLoading();
						Log.d(TAG, "MEDIA_INFO_BUFFERING_END");
						break;
					}
					return true;
				}
			});
			// 播放出错重试
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.d(TAG, "OnErrorListener what:" + what + " extra:"
							+ extra);
					// 初次播放时出错后，加载进度条显示
					if (initialErrorPending) {
						showLoading();
						initialErrorPending = false;
					}
					// Every error saves the position, resets the player and reloads the same URL,
					// and onPrepared then resumes from the saved spot; each new error repeats
					// this.
					playPosition = videoView.getCurrentPosition();
					videoView.reset();
					uiHandler.removeMessages(UPDATE_TIME_INFO);
					videoView.setVideoURI(Uri.parse(videoUrl));
					return false;
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Ignored before prepare, which is why onPrepared calls it. It starts when stopped or when the
	 * playhead is behind playPosition, after requesting audio focus. A positive playPosition makes
	 * it pause, seek and start again so playback continues there, then it refreshes the icon and
	 * hides loading.
	 */
	private void startPlayback() {
		try {
			if (videoPrepared
					&& (!videoView.isPlaying() || videoView
							.getCurrentPosition() < playPosition)) {
				audioManager.requestAudioFocus(audioFocusListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
				videoView.start();
				if (playPosition > 0) {
					videoView.pause();
					videoView.seekTo(playPosition);
					videoView.start();
				}
				uiHandler.obtainMessage(UPDATE_PLAY_BUTTON)
						.sendToTarget();
				hideLoading();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On permanent loss while the video plays, a music player that is preparing, initialized,
	 * started or in error is stopped instead of pausing the video; otherwise the video pauses.
	 * Transient loss is ignored, and regained focus calls startPlayback.
	 */
	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				if (videoView.isPlaying()) {
					if (musicPlayManager != null) {
						Status status = musicPlayManager.getPlayStatus();
						if (status == Status.preparing || status == Status.error
								|| status == Status.started
								|| status == Status.initialized) {
							musicPlayManager.stopPlayMusic(false);
						} else {
							pausePlayback();
						}
					} else {
						pausePlayback();
					}
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				// resume() 暂停再播放
				startPlayback();
			}
		}
	};

	/**
	 * A no-op before prepare; otherwise it reports the pause to Umeng and refreshes the icon
	 * through the handler.
	 */
	private void pausePlayback() {
		if (videoPrepared) {
			Umeng.MvPlayPause(VideoPlayerActivity.this);
			videoView.pause();
			uiHandler.obtainMessage(UPDATE_PLAY_BUTTON)
					.sendToTarget();
		}
	}

	/**
	 * Queued buffer, time and loading messages are dropped before the view is cleaned, and
	 * videoPrepared false turns later start and pause calls into no-ops.
	 */
	private void releasePlayer() {
		removeUiMessages();
		if (videoView != null) {
			videoView.clearFocus();
			videoView.clean();
		}
		videoPrepared = false;
	}

	/**
	 * Only these four kinds are removed; UPDATE_PLAY_BUTTON and the numbered messages stay queued.
	 */
	private void removeUiMessages() {
		if (uiHandler != null) {
			uiHandler.removeMessages(UPDATE_BUFFER);
			uiHandler.removeMessages(UPDATE_TIME_INFO);
			uiHandler.removeMessages(SHOW_LOADING);
			uiHandler.removeMessages(HIDE_LOADING);
		}
	}

	/**
	 * A null or empty name or singer is shown as the placeholder text.
	 */
	private void setTitleAndSinger(String mvName, String mvSinger) {
		mvName = TextUtils.isEmpty(mvName) ? "未知" : mvName;

		mvSinger = TextUtils.isEmpty(mvSinger) ? "未知"
				: mvSinger;
		mvNameText.setText(mvName);
		mvSingerText.setText(mvSinger);
	}
	int duration = 0;

	/**
	 * Runs every second from UPDATE_TIME_INFO: it copies the position and duration in milliseconds
	 * to the seek bar, fires quartile events, updates the time labels and, once playback is
	 * moving, starts the play-count request.
	 */
	private void updateProgress() {
		if (videoPrepared) {
			playPosition = videoView.getCurrentPosition();
			duration = videoView.getDuration();
			seekBar.setMax(duration);
			seekBar.setProgress(playPosition);
			// 上报
			if (playPosition > 0) {
				// Integer ratio duration/position: for 200000 ms, 25 percent fires at 40001 to
				// 50000 (ratio 4), 50 percent at 66667 to 100000 (ratio 2), and 75 percent past
				// 100000 (ratio 1) unless within 3 ms of the end; positions with ratio 3 fire
				// nothing.
				if (duration / playPosition == 4) {
					if (quartileReported == 0) {
						Umeng.MvPlay25(VideoPlayerActivity.this);
						quartileReported = 1;
					}
				} else if (duration / playPosition == 2) {
					if (quartileReported == 1) {
						Umeng.MvPlay50(VideoPlayerActivity.this);
						quartileReported = 2;
					}
				} else if (duration / playPosition == 1) {
					if (duration % playPosition > 3) {
						if (quartileReported == 2) {
							Umeng.MvPlay75(VideoPlayerActivity.this);
							quartileReported = 3;
						}
					}
				}
			}

			currentTimeText.setText(Util.getTimeStr(playPosition));
			totalTimeText.setText(Util.getTimeStr(duration));
		}
		// Sent once the video is really playing past 0; removing message 0 first keeps a single
		// request in the queue.
		if (!notifySent && !notifyRequested && videoView.isPlaying()
				&& videoView.getCurrentPosition() > 0) {// 增加服务器播放mv计数
			notifyRequested = true;
			notifyHandler.removeMessages(0);
			notifyHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Skipped while already shown; offline it posts 10002, a toast, instead of the spinner.
	 */
	private void showLoading() {
		if(!loadingShown) {
			if (!networkConnected) {
				uiHandler.sendEmptyMessage(10002);
			} else {
				uiHandler.sendEmptyMessage(SHOW_LOADING);
			}
		}
	}

	private void hideLoading() {
		uiHandler.sendEmptyMessage(HIDE_LOADING);
	}

	/**
	 * Created once on the main thread. Player callbacks and the speed-check thread reach the UI
	 * through it.
	 */
	private void initUiHandler() {
		if (uiHandler == null) {
			uiHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Log.d(TAG, "in uiHandler : msg.what" + msg.what);
					switch (msg.what) {
					case UPDATE_BUFFER:
						// Only a changed buffered position is handled; it then restarts playback
						// if it should play and the buffer is ahead of the playhead.
						if (msg.arg1 != bufferedPosition) {
							bufferedPosition = msg.arg1;
							seekBar.setSecondaryProgress(bufferedPosition);
							try {
								if (!videoView.isPlaying()
										&& shouldPlay) {
									if (bufferedPosition > seekBar
											.getProgress()) {// 缓冲区一定要大于当前播放位置才启动播放
										startPlayback();
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						break;
					case UPDATE_TIME_INFO:
						// Self-rescheduling: each tick posts the next one 1000 ms later until
						// removeMessages(UPDATE_TIME_INFO) ends the loop, so callers remove it
						// when pausing and send it once to restart.
						updateProgress();
						uiHandler.sendEmptyMessageDelayed(UPDATE_TIME_INFO,
								FRESH_UI_TIME);
						break;
					case SHOW_LOADING:
						// Offline the spinner is not shown, matching showLoading's toast path; the
						// icon refresh shows the play image if the player has paused.
						if (loadingLayout != null && networkConnected) {
							loadingShown = true;
							loadingLayout.setVisibility(View.VISIBLE);
							if (playPauseBtn != null) {
								uiHandler.obtainMessage(UPDATE_PLAY_BUTTON)
										.sendToTarget();
							}
						}
						break;
					case HIDE_LOADING:
						if (loadingLayout != null) {
							loadingShown = false;
							loadingLayout.setVisibility(View.GONE);
						}
						break;
					case UPDATE_PLAY_BUTTON:
						if (playPauseBtn != null) {
							if (videoView.isPlaying()) {
								playPauseBtn
										.setImageResource(R.drawable.mv_pause_selector);
							} else {
								playPauseBtn
										.setImageResource(R.drawable.mv_play_selector);
							}
						}
						break;
					case RESET_PLAY_STANDARD: // 不支持播放时自动切换到标清
						switchToStandard();
						break;
					case 10001: // 解除触摸锁定
						touchLocked = false;
						break;
					case 10002: // 显示网络连接提示Toast
						Toast.makeText(VideoPlayerActivity.this, "当前无网络,加载失败。",
								Toast.LENGTH_SHORT).show();
						break;
					case 10003: // 经过500毫秒之后可以操作隐藏控制面板
						controlsHideArmed = true;
						break;
					case 10004: // 经过500毫秒之后控制面板不可隐藏
						controlsHideArmed = false;
						break;
					case 10087: // 建议切换到高清
						// Resetting the count means two more stalls are needed before the next
						// check.
						bufferingCount = 0;
						showDefinitionSwitchDialog("HD");
						break;
					case 10088: // 建议切换到标清
						bufferingCount = 0;
						showDefinitionSwitchDialog("ND");
						break;
					}
				}
			};
		}
	}

	/**
	 * Counts buffering starts at high or super definition; it is reset on manual play or pause, on
	 * reaching 2 and when a suggestion is shown.
	 */
	private int bufferingCount = 0;

	boolean pendingFlag = false;
    /**
     * Pauses at the current position, stops the time loop and replaces any open switch dialog.
     * Confirm applies the suggested level and reloads through getMvUrl. Any dismissal sets
     * shouldPlay, calls startPlayback and restarts the time loop.
     */
    private void showDefinitionSwitchDialog(final String definitionLevel) {
		String dialogMessage = null;
		if ("HD".equals(definitionLevel)) {
			dialogMessage = "当前网速较差, 为了流畅播放, 建议切换到高清。";
		} else if ("ND".equals(definitionLevel)) {
			dialogMessage = "当前网速较差, 为了流畅播放, 建议切换到标清。";
		}
		playPosition = videoView.getCurrentPosition();
		pausePlayback();
		shouldPlay = false;
		uiHandler.removeMessages(UPDATE_TIME_INFO);
		if (switchDialogId != null) {
			DialogManager.closeDialog(switchDialogId);
		}
		switchDialogId = DialogManager.showAlertDialog(
				this, "提示", dialogMessage, true,
				"确定", new DialogManager.IClickListener() {

					@Override
					public boolean click(Dialog dialog, View view) {
						if ("HD".equals(definitionLevel)) {
							sharpnessText.setText("高清");
							superDefinitionBtn.setTextColor(Color.WHITE);
							highDefinitionBtn.setTextColor(Color.WHITE);
							normDefinitionBtn.setTextColor(Color.WHITE);
							selectedDefinition = 1;
						} else {
							sharpnessText.setText("标清");
							superDefinitionBtn.setTextColor(Color.WHITE);
							highDefinitionBtn.setTextColor(Color.WHITE);
							normDefinitionBtn.setTextColor(Color.WHITE);
							selectedDefinition = 0;
						}
						if (resId != null && resId != 0) {
							AppUtils.getMvUrl(VideoPlayerActivity.this,
									resId, parentId, selectedDefinition,
									new AppUtils.MvNetworkEndInterface() {
										@Override
										public void onEnd(String mvUrl) {
											videoUrl = mvUrl;
											definitionType = selectedDefinition;
											videoView.setVideoURI(Uri.parse(mvUrl));
										}
									});
						}
						// Clearing the id lets checkNetworkSpeed run again.
						switchDialogId = null;
						dialog.dismiss();
						return true;
					}
				}, null, null, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						shouldPlay = true;
						startPlayback();
						switchDialogId = null;
						if (uiHandler != null) {
							uiHandler.sendEmptyMessage(UPDATE_TIME_INFO);
						}
					}
				});
	}

	/**
	 * Shows both bars, schedules the auto-hide in 5 seconds and shows the status bar; while
	 * already visible it does nothing, so the timer is not restarted.
	 */
	private void showControls() {
		if (!controlsVisible) {
			if (topControlLayout != null) {
				topControlLayout.setVisibility(View.VISIBLE);
			}
			if(footControlLayout != null) {
				footControlLayout.setVisibility(View.VISIBLE);
			}
			if(uiHandler != null) {
				uiHandler.postDelayed(hideControlsTask,5000);
			}
			controlsVisible = true;
			setFullscreen(true);
		}
	}

	/**
	 * Removes the pending auto-hide so it cannot fire after a manual hide, then hides the status
	 * bar again.
	 */
	private void hideControls() {
		if (controlsVisible) {
			topControlLayout.setVisibility(View.INVISIBLE);
			footControlLayout.setVisibility(View.INVISIBLE);
			uiHandler.removeCallbacks(hideControlsTask);
			controlsVisible = false;
			setFullscreen(false);
		}
	}

	/**
	 * Runs on uiHandler's thread: it hides the controls once touch is unlocked, otherwise sleeps a
	 * second and checks again. Clearing controlsHideArmed makes the next tap show the controls.
	 */
	Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			for(;;){
				if(!touchLocked){
					hideControls();
					controlsHideArmed = false; //当前控制面板已经隐藏，设置不可隐藏
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	};

	@Override
	protected void onPause() {
		try {
			// Saves the position and pauses; shouldPlay false stops buffering from resuming
			// playback in the background.
			positionWhenPaused = videoView.getCurrentPosition();
			wasPlayingWhenPaused = videoView.isPlaying();
			Log.d(TAG, "onPause mPositionWhenPaused:" + positionWhenPaused);
			pausePlayback();
			shouldPlay = false; // 不要自动播放,让用户自己点播放
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * 按两次退出程序
	 */
	private Toast exitToast = null;
	/**
	 * Handled on key up: a first press, or one more than 2000 ms after the last, shows a toast and
	 * stamps the time, and a second press within 2000 ms finishes. Example: presses at 0 and 1500
	 * ms finish, while presses at 0 and 2500 ms only show the toast again. exitToast is shared
	 * with the network-type toasts, so a pending one of those is cancelled too.
	 */
	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(event.KEYCODE_BACK == keyCode) {
			if(System.currentTimeMillis() - lastBackPressTime > 2000) {
				if(exitToast != null) {
					exitToast.cancel();
				}
				exitToast = Toast.makeText(VideoPlayerActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT);
				exitToast.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		try {
			// All resume work runs 1 second later: the first resume queues the one-time broadcast
			// after another 300 ms, shows the controls, unlocks touch after 2 s, seeks back to the
			// paused position and shows any configured notice. Playback itself is not restarted.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!broadcastSent) {
						broadcastSent = true;
						broadcastHandler.sendEmptyMessageDelayed(0, 300);
					}

					showControls();
					uiHandler.sendEmptyMessageDelayed(10001,2000);
					if (positionWhenPaused > 0) {
						videoView.seekTo(positionWhenPaused);
					}
					{
						// The toastText config is read on each resume; an empty value leaves the
						// notice unchanged.
						NetConfig.init(VideoPlayerActivity.this);
						String toastText = NetConfig.getStringConfig("toastText", "");
						if(!TextUtils.isEmpty(toastText)) {
							notificationText.requestFocus();
							notificationText.setText(toastText);
						}
					}
					Log.d(TAG,
							"onResume...mWasPlayingWhenPaused:"
									+ wasPlayingWhenPaused);
				}
			},
					1000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Tears down in order: analytics and the activity registry, audio focus, the headset,
		// phone and connectivity listeners, then the player, and finally sends the broadcast again
		// at once. Exceptions are swallowed, and pending play-count messages are removed even if
		// teardown throws.
		try {
			Umeng.MvPlayExit(VideoPlayerActivity.this);
			AppUtils.removeActivity(VideoPlayerActivity.this);
			Log.d(TAG, "onDestroy...");
			if (audioManager != null) {
				audioManager.abandonAudioFocus(audioFocusListener);
				audioManager = null;
			}
			HeadsetUtil.unregistHeadsetStateListener(
					VideoPlayerActivity.this, headsetListener);
			if (telephonyManager != null) {
				telephonyManager.listen(networkTypeStateListener,
						PhoneStateListener.LISTEN_NONE);
			}
			releasePlayer();
			NetworkUtil.unRegisterNetworkConnectivityChangeListener(
					VideoPlayerActivity.this, networkListener);
			broadcastHandler.sendEmptyMessage(0);
			super.onDestroy();
		} catch (Exception e) {
		}
		notifyHandler.removeMessages(0);
	}

	/**
	 * Keeps networkConnected current; that flag gates loading, seek toasts and the speed check.
	 * Reconnecting resumes only playback that paused for lack of network, and a disconnect while
	 * loading shows a toast and hides the spinner.
	 */
	private NetworkUtil.NetworkConnectivityChangeListener networkListener = new NetworkUtil.NetworkConnectivityChangeListener() {

		@Override
		public void networkConnectivityChange(boolean isAvailable) {
			if (isAvailable) {
				networkConnected = true;
				if (waitingForNetwork) {
					shouldPlay = true;
					waitingForNetwork = false;
					startPlayback();
				}
			} else {
				networkConnected = false;
				if (loadingShown) { // Loading图标显示时,提示网络断开
					Toast.makeText(VideoPlayerActivity.this, "当前网络已断开。",
							Toast.LENGTH_SHORT).show();
					hideLoading();
				}
			}
		}
	};
	/**
	 * Starts true so loading and playback go ahead before the first connectivity callback.
	 */
	private boolean networkConnected = true;
	/**
	 * Changed only by the SHOW_LOADING and HIDE_LOADING handler cases, so it trails showLoading by
	 * one message.
	 */
	private boolean loadingShown = false;

	/**
	 * On each data connection it toasts the connection type, checking 3G before 2G; other types
	 * show nothing.
	 */
	private class NetworkTypeStateListenert extends PhoneStateListener {
		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {

			if (state == TelephonyManager.DATA_CONNECTED) {
				if (NetworkUtil.is3GConnectivity(VideoPlayerActivity.this)) {
					exitToast = Toast.makeText(VideoPlayerActivity.this,
							"当前为3G网络连接。", Toast.LENGTH_SHORT);
					exitToast.show();
				} else if (NetworkUtil
						.isCTWapConnectivity(VideoPlayerActivity.this)) {
					exitToast = Toast.makeText(VideoPlayerActivity.this,
							"当前为2G网络连接。", Toast.LENGTH_SHORT);
					exitToast.show();
				}
			}
			super.onDataConnectionStateChanged(state, networkType);
		}
	}

	private void initDisplaySize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}

	/**
	 * Case 1 fits the video into the screen minus 10 px of height and keeps the aspect ratio.
	 * Example: screen 1280x720 and video 640x360 give h=710; 640*710=454400 < 1280*360=460800, so
	 * w=710*640/360=1262, which scales to 1262x710. A 0x0 video at high or super definition
	 * schedules a switch to standard after 2 s without rescaling, and other unknown sizes toast
	 * and use the full box. Case 0 stretches to the whole screen.
	 */
	private void adjustVideoScale(int scaleType) {
		try {
			int videoWidth = videoView.getVideoWidth();
			int videoHeight = videoView.getVideoHeight();
			switch (scaleType) {
			case 0:
				if(videoWidth == 0 && videoHeight == 0 && (definitionType == 1 || definitionType == 2)) {//不支持播放，切换到标清
					if(uiHandler != null) {
						AppUtils.showToast(VideoPlayerActivity.this, "当前视频仅支持更高级的设备播放，正为您切换标清音质", Toast.LENGTH_LONG);
						uiHandler.sendEmptyMessageDelayed(RESET_PLAY_STANDARD, 2000);
					}
				} else {
					AppUtils.showToast(VideoPlayerActivity.this, "本视频仅支持更高级的设备播放，现播放音频数据", Toast.LENGTH_LONG);
					Log.d(TAG,
							"screenWidth: " + screenWidth + " screenHeight: "
									+ screenHeight);
					videoView.setVideoScale(screenWidth, screenHeight);
					// need to hide status bar
					getWindow()
							.addFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				break;
			case 1:
				int w = screenWidth;
				int h = screenHeight - 10;
				if (videoWidth > 0 && videoHeight > 0) {
					if (videoWidth * h > w * videoHeight) {
						h = w * videoHeight / videoWidth;
					} else if (videoWidth * h < w * videoHeight) {
						w = h * videoWidth / videoHeight;
					}
				} else {
					if(videoWidth == 0 && videoHeight == 0  && (definitionType == 1 || definitionType == 2)){//不支持播放，切换到标清
						if(uiHandler != null) {
							AppUtils.showToast(VideoPlayerActivity.this, "当前视频仅支持更高级的设备播放，正为您切换标清音质", Toast.LENGTH_LONG);
							uiHandler.sendEmptyMessageDelayed(RESET_PLAY_STANDARD, 2000);
						}
						break;
					} else {
						AppUtils.showToast(VideoPlayerActivity.this, "当前视频仅支持更高级的设备播放，现播放音频数据", Toast.LENGTH_LONG);
					}
				}
				videoView.setVideoScale(w, h);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each message sends the same broadcast with the STARED extra: 300 ms into the first resume
	 * and again on destroy.
	 */
	private Handler broadcastHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent("com.telmerex.imusic.mvprocessbroadcast");
			intent.putExtra("STARED","STARED");
			VideoPlayerActivity.this.sendBroadcast(intent);
			super.handleMessage(msg);
		}
	};

	private String switchDialogId = null;

	/**
	 * Runs 2 s after adjustVideoScale sees a 0x0 video at higher definition. It pauses at the
	 * current position and fetches the standard URL, and definitionType is committed only when
	 * onEnd arrives.
	 */
	private void switchToStandard() {
		if(sharpnessText != null) {
			sharpnessText.setText("标清");
		}
		selectedDefinition = 0;
		if (videoView.isPlaying()) {
			playPosition = videoView.getCurrentPosition();
			pausePlayback();
			uiHandler.removeMessages(UPDATE_TIME_INFO);
		}
		if (resId != null && resId != 0) {
			AppUtils.getMvUrl(VideoPlayerActivity.this, resId,
					parentId, selectedDefinition, new AppUtils.MvNetworkEndInterface() {
						@Override
						public void onEnd(String mvUrl) {
							videoUrl = mvUrl;
							definitionType = selectedDefinition;
							videoView.setVideoURI(Uri.parse(mvUrl));
						}
					});
		}
	}
	/**
	 * Guards the resume broadcast so later resumes do not repeat it.
	 */
	private boolean broadcastSent = false;


}
