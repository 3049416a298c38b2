/*
 * Hosts the app's main screen. It picks a full or a simplified layout from device memory, embeds
 * the shared mini player, and routes incoming intents, push payloads and query-string deep links
 * to fragments, activities, playback, download or share calls. Startup work is spread out through
 * one Handler whose delayed messages run authorization, the download manager start, hot-patch
 * loading, deep-link handling and the loading-data refresh. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, turns notification-bar actions into next, previous,
 * play/pause or stop calls on whichever player the last-player setting names.
 */
package com.telmerex.imusic.controller;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.euler.andfix.patch.PatchManager;
import com.telmerex.analytics.ClientAgent;
import com.telmerex.imusic.controller.app.AppDetailActivity;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.fragment.DownloadFragment;
import com.telmerex.imusic.controller.fragment.MainFragment;
import com.telmerex.imusic.controller.fragment.MainFragmentNew;
import com.telmerex.imusic.controller.homeview.HomeCommontService;
import com.telmerex.imusic.controller.login.LoginUtils;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.controller.more.msgcenter.MsgCenterActivity;
import com.telmerex.imusic.controller.more.msgcenter.MsgCommentActivity;
import com.telmerex.imusic.controller.search.singer.SingerDetailFragment;
import com.telmerex.imusic.controller.wxapi.WXShareUtil;
import com.telmerex.imusic.cr.RingBoxActivity;
import com.telmerex.imusic.cr.RingListActivity;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.remotecontrolclient.RemoteControlHelper;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.LoadingDataManager;
import com.telmerex.imusic.service.MultiSreenFavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.share.weibo.ShareDialog;
import com.telmerex.imusic.share.weibo.SinaWeiboV2;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUpgrade;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.QASUtil;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.radio.RadioManager;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetPatch;
import com.telmerex.net.imusic.element.Album;
import com.igexin.sdk.PushManager;
import com.fenberen.xjiting.R;
import com.fenberen.xjiting.yxapi.YXShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class IMusicMainActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to this activity in onCreate before the mini player, handler and intent handling run;
	 * those paths and the receiver's player calls read it.
	 */
	private Context context;
	/**
	 * Holds the bottom menu dialog only after showMainMenu has actually shown it. dismissMainMenu
	 * clears it, while toggleMainMenu's dismiss leaves the reference in place, and the isShowing
	 * checks then send the next toggle to showMainMenu.
	 */
	private Dialog menuDialog;
	/**
	 * Time of the previous Back press on the home fragment, in milliseconds. onResume resets it to
	 * 0, so the first press after returning always shows the toast instead of leaving.
	 */
	private long lastBackPressTime;
	/**
	 * Created by initHandler on the thread running onCreate and reused for every delayed startup
	 * message; onNewIntent recreates it if it is still null.
	 */
	private Handler handler;


	/**
	 * Static, so all instances of this activity share one wake lock. acquireWakeLock only creates
	 * it while it is null, and releaseWakeLock nulls it so a later instance can take it again.
	 */
	private static PowerManager.WakeLock wakeLock;
	private MiniPlayerManager miniPlayerManager;
	private RelativeLayout miniPlayerLayout;
	private View miniPlayerView;
	/**
	 * Set by checkDeviceMemory before setContentView, so it must be settled before the layout is
	 * inflated. It also decides in onKeyDown whether MainFragment or MainFragmentNew counts as the
	 * home fragment.
	 */
	private boolean useSimpleLayout = false;
	/**
	 * Set by onThemeUpdate and consumed once in onResume, where the mini player colors and
	 * backgrounds are reapplied from SkinManager.
	 */
	private boolean themeChanged = false;

	/**
	 * Intent actions read by handleActionIntent, both on first creation and from onNewIntent; each
	 * one expects its own extras, read where it is handled.
	 */
	public static final String ACTION_GOTO_ALBUM = "action_goto_album";
	public static final String ACTION_GOTO_SINGER = "action_goto_singer";
	public static final String ACTION_GOTO_MUSIC_LIST = "action_goto_music_list";
	public static final String ACTION_GOTO_DOWNLOAD = "action_goto_download";

	/**
	 * Broadcast actions sent by the notification bar. All four are added to statuBarReceiver's
	 * filter in onCreate, and the receiver tells them apart by comparing the intent action with
	 * equals.
	 */
	public static String StatuBarNext = "statu_bar_next_iting";
	public static String StatuBarPrev = "statu_bar_pre_iting";
	public static String StatuBarPlayState = "statu_bar_play_state_iting";
	public static String StatuBarRemove = "statu_bar_remove_iting";

	private PatchManager patchManager = null;
	private String patchFileName = "";// 两次请求patch的时候需要告诉后台上次存于本地的文件名用于patch算法
	/**
	 * Patch cache directory. loadPatch always stores it with a trailing separator, so file names
	 * can be appended directly.
	 */
	private String patchDirPath = "";
	/**
	 * Guards DownloadManager.start so message 101 starts it at most once per activity instance;
	 * onDestroy clears it.
	 */
	private boolean patchStarted = false;

	/**
	 * Runs on the main thread for each notification action. During a phone call, or while the
	 * advertisement ring plays, the action is refused with a toast before any player is touched.
	 * Otherwise the last-player setting picks the engine: code 120 uses XmPlayerManager's own next
	 * and previous, code 122 steps through RadioManager's play list, and any other value goes to
	 * MusicPlayManager.
	 */
	public BroadcastReceiver statuBarReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppUtils.isCalling(context)) {
				AppUtils.showToast(context, "正在通话中，请稍后尝试");
				return;
			} else if (MusicPlayManager.getInstance(context).isPlayAdvertiseRing) {
				AppUtils.showToast(context, "广告之后为您继续");
				return;
			}
			// Read before the action is known, but only the MusicPlayManager play/pause branch
			// uses it.
			Status remote_status = MusicPlayerServiceManager.getPlayerStatus();
			int lastPlayer = AppUtils.getLastPlayer(context);
			if (StatuBarNext.equals(intent.getAction())) {
				// Debounced through EventHelper.isRubbish with a 1000 ms window. Next and previous
				// pass the same key, statuBar, while play/pause uses a different one.
				if (!EventHelper.isRubbish(context, "statuBar", 1000)) {
					if (lastPlayer == 120) {
						XmPlayerManager.getInstance(IMusicMainActivity.this.context).playNext();
					} else if (lastPlayer == 122) {
						// The radio list is searched for the entry equal to the current sound, and
						// the index after it wraps to the start. With three radios and the current
						// one at index 2, nextIndex is 0, so radio 0 is played and added to
						// recents.
						PlayableModel playableModel = XmPlayerManager.getInstance(IMusicMainActivity.this.context).getCurrSound();
						List<Radio> radioList = RadioManager.getInstance(IMusicMainActivity.this.context).getPlayRadioList();
						if (radioList != null && radioList.size() > 0) {
							for (int i = 0; i < radioList.size(); i++) {
								Radio radio = radioList.get(i);
								if (radio.equals(playableModel)) {
									int nextIndex = (i + 1) >= radioList.size() ? 0 : (i + 1);
									XmPlayerManager.getInstance(IMusicMainActivity.this.context).playRadio(radioList.get(nextIndex));
									RadioManager.getInstance(IMusicMainActivity.this.context).addToRecent(radioList.get(nextIndex));
								}
							}
						}
					}else {
						MusicPlayManager.getInstance(getApplicationContext()).playNext(false);
					}
					// The notification is rebuilt after every handled next, whichever player took
					// it.
					AppUtils.showNotification(getApplicationContext());
				}
			} else if (StatuBarPrev.equals(intent.getAction())) {
				if (!EventHelper.isRubbish(context, "statuBar", 1000)) {
					if (lastPlayer == 120) {
						XmPlayerManager.getInstance(IMusicMainActivity.this.context).playPre();
					} else if (lastPlayer == 122) {
						PlayableModel playableModel = XmPlayerManager.getInstance(IMusicMainActivity.this.context).getCurrSound();
						List<Radio> radioList = RadioManager.getInstance(IMusicMainActivity.this.context).getPlayRadioList();
						if (radioList != null && radioList.size() > 0) {
							for (int i = 0; i < radioList.size(); i++) {
								Radio radio = radioList.get(i);
								if (radio.equals(playableModel)) {
									// Wraps backward: with three radios and the current one at
									// index 0, preIndex is 2.
									int preIndex = (i - 1) < 0 ? radioList.size() - 1 : (i - 1);
									XmPlayerManager.getInstance(IMusicMainActivity.this.context).playRadio(radioList.get(preIndex));
									RadioManager.getInstance(IMusicMainActivity.this.context).addToRecent(radioList.get(preIndex));
								}
							}
						}
					} else {
						MusicPlayManager.getInstance(getApplicationContext()).playPre(false);
					}
					// The notification is rebuilt after every handled previous, whichever player
					// took it.
					AppUtils.showNotification(getApplicationContext());
				}
			} else if (StatuBarPlayState.equals(intent.getAction())) {
				if (!EventHelper.isRubbish(context, "statuBarPlayPause", 1000)) {
					// For both XmPlayerManager codes, the player's own status decides: status 3
					// pauses, status 5 resumes, and any other status leaves playback alone. The
					// remote control client state is updated after each change.
					if (lastPlayer == 120 || lastPlayer == 122) {
						int playState = XmPlayerManager.getInstance(IMusicMainActivity.this.context).getPlayerStatus();
						if (playState == 3) {
							XmPlayerManager.getInstance(IMusicMainActivity.this.context).pause();
							RemoteControlHelper.setRemoteControlClientState(2);
						} else if (playState == 5) {
							XmPlayerManager.getInstance(IMusicMainActivity.this.context).play();
							RemoteControlHelper.setRemoteControlClientState(3);
						}
					}else {
						// Other players use the service status read above: started pauses, paused
						// replays, and any other state does nothing.
						if (remote_status == Status.started) {
							MusicPlayManager.getInstance(getApplicationContext()).pause();
							RemoteControlHelper.setRemoteControlClientState(2);
						} else if (remote_status == Status.paused) {
							MusicPlayManager.getInstance(getApplicationContext()).rePlay();
							RemoteControlHelper.setRemoteControlClientState(3);
						}
					}
				}
			} else if (StatuBarRemove.equals(intent.getAction())) {
				// Remove pauses every engine that may be sounding before the status bar is hidden:
				// MusicPlayManager if it is playing, and XmPlayerManager when the last player is
				// one of its codes and its status is 3.
				if (MusicPlayManager.getInstance(getApplicationContext()).isPlaying()) {
					MusicPlayManager.getInstance(getApplicationContext()).pause();
					RemoteControlHelper.setRemoteControlClientState(2);
				}
				if (lastPlayer == 120 || lastPlayer == 122) {
					int playState = XmPlayerManager.getInstance(IMusicMainActivity.this.context).getPlayerStatus();
					if (playState == 3) {
						XmPlayerManager.getInstance(IMusicMainActivity.this.context).pause();
						RemoteControlHelper.setRemoteControlClientState(2);
					}
				}
				// The hide is posted 500 ms later on a Handler bound to the receiver's thread, so
				// it runs after the pause calls above have returned.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						AppUtils.hideStatusBar(getApplicationContext());
					}
				}, 500);
			}
		}
	};

	private void initPush() {
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initPush();
			AppUtils.app_online_time = System.currentTimeMillis();//程序启动时的时间
			checkDeviceMemory();//检测内存是否足够
			if (useSimpleLayout) {
				setContentView(R.layout.main_activity);
			} else {
				setContentView(R.layout.main_activity_new);
			}
			QASUtil.init(this, true);
			context = this;
			//初始化mini播放器
			initMiniPlayer();
			initHandler();
			handleActionIntent(getIntent());
			handler.sendEmptyMessageDelayed(101, 200);
			handler.sendEmptyMessageDelayed(200, 1500);
			handler.sendEmptyMessageDelayed(3, 6000);
			handler.sendEmptyMessageDelayed(102, 1000);
			acquireWakeLock();
			//启动多屏连接
			loadMyMultiScrenInfo();
			handlePushIntent(getIntent());
			//通知栏
			IntentFilter filter = new IntentFilter();
			filter.addAction(StatuBarNext);
			filter.addAction(StatuBarPrev);
			filter.addAction(StatuBarPlayState);
			filter.addAction(StatuBarRemove);
			registerReceiver(statuBarReceiver, filter);
		}catch (Exception e){
			e.printStackTrace();
		}catch (Error e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		try {
			super.onSaveInstanceState(outState, outPersistentState);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only schedules message 103. handlePushJson later reads the payload again from getIntent()
	 * rather than from the intent passed here.
	 */
	private void handlePushIntent(Intent intent) {
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("jsonObject"))) {
			handler.sendEmptyMessageDelayed(103, 1000);
		}
	}

	/**
	 * Reads the first line of /proc/meminfo, whose second whitespace-separated field is the total
	 * memory in kB, and returns it in bytes. For example, "MemTotal: 2048000 kB" splits into
	 * MemTotal:, 2048000 and kB, giving 2048000 * 1024 = 2,097,152,000. Any read or parse failure
	 * returns 0, which makes checkDeviceMemory fall back to the simple layout.
	 */
	private long readTotalMemory() {
		try {
			FileReader localFileReader = new FileReader("/proc/meminfo");
			if (localFileReader != null) {
				BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
				if (localBufferedReader != null) {
					String str1 = localBufferedReader.readLine();
					String[] arrayOfString = str1.split("\\s+");
					for (String num : arrayOfString) {
						Log.i(str1, num + "\t");
					}
					// 总内存
					long initial_memory = Long.valueOf(arrayOfString[1]) * 1024;
					localBufferedReader.close();
					return initial_memory;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	//根据系统版本和内存大小决定使用的主界面布局
	private void checkDeviceMemory() {
		// The full layout needs all three conditions: API 18 or higher, at least 150,000,000 bytes
		// available, and at least 1,100,000,000 bytes total. With 2,097,152,000 bytes total but
		// only 120,000,000 available, the simple layout is used. Any exception also selects the
		// simple layout.
		try {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			Log.d("mi.availMem","mi.availMem="+mi.availMem);
			//可用内存保证在150M以上
			long totalmemory = readTotalMemory();
			//总内存保证在1.1G以上
			Log.d("mi.availMem","mi.availMem totalmemory="+totalmemory);
			if(Build.VERSION.SDK_INT>=18 && mi.availMem>=150000000 && totalmemory>=1100000000) {
				useSimpleLayout = false;
			} else {
				useSimpleLayout = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			useSimpleLayout = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("IMusicMainActivity onNewIntent()");
		handleActionIntent(intent);
		setIntent(intent);
		if(handler==null) {
			initHandler();
		}
		handler.sendEmptyMessageDelayed(102, 100);
	}

	/**
	 * Dispatches the four ACTION_GOTO actions; a null action returns at once, and an unknown one
	 * does nothing. The album case builds an Album from the extras and hands it to CommonData,
	 * while the singer and download cases add a fragment on top of the content container.
	 */
	private void handleActionIntent(Intent intent) {
		String action = intent.getAction();
		if(action==null) return;
		if(ACTION_GOTO_ALBUM.equals(action)) {
			long id = intent.getLongExtra("albumId", 0);
			String mparentPath = intent.getStringExtra("albumName");

			Album album = new Album();
			if (!TextUtils.isEmpty(mparentPath)) {
				album.resName = mparentPath;
			}
			album.resId = id;
			album.pic_url = intent.getStringExtra("pic");
			// name is read after albumName, so when both extras are set, resName keeps the name
			// extra.
			album.resName = intent.getStringExtra("name");
			album.resDesc = intent.getStringExtra("desc");
			album.publishTime = intent.getStringExtra("publishtime");
			album.parentPath = intent.getStringExtra("parentPath");
			CommonData.RunToPlayListForAlbum(context, album);
		} else if(ACTION_GOTO_SINGER.equals(action)) {
			SingerDetailFragment f = new SingerDetailFragment(context);
			f.setArguments(intent.getBundleExtra("singer_obj_extra"));
			addFragment(f);
		} else if (ACTION_GOTO_MUSIC_LIST.equals(action)) {
			long resId = intent.getLongExtra("resId", 0);
			// resId may arrive as a long or an int extra. The int read is tried only when the long
			// read gave 0, so a sender that put an int still gets its id through.
			if(resId==0)resId = intent.getIntExtra("resId", 0);
			int mytype = intent.getIntExtra("mytype", 0);
			// mytype 1 passes restype, pic and name on to CommonData, and any value other than 0
			// or 1 does nothing.
			if (mytype == 0) {// 应该前进播放界面
				CommonData.RunToPlayList(context, resId, 4);
			} else if (mytype == 1) {
				int restype = intent.getIntExtra("restype", 0);
				String pic = intent.getStringExtra("pic");
				String name = intent.getStringExtra("name");
				CommonData.RunToPlaylistFromAction(context, resId, restype, pic, name);
			}
		} else if (ACTION_GOTO_DOWNLOAD.equals(action)){
			// Added on top of whatever is in content_fragment, so Back in onKeyDown removes it
			// again.
			DownloadFragment fragment = new DownloadFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("go_downloading", true);
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}

	/**
	 * Places the single mini player view from the MiniPlayerManager singleton into
	 * mini_player_layout, clearing the layout first so it never holds two copies. It then applies
	 * SkinManager colors and drawables and the unselected play and next icons. The view is
	 * registered before the layout null check, so if the chosen content view lacks the layout,
	 * only an error is logged.
	 */
	private void initMiniPlayer() {
		miniPlayerLayout = (RelativeLayout)findViewById(R.id.mini_player_layout);
		miniPlayerManager = MiniPlayerManager.getInstance(this);
		//刷新本地音乐封面显示
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MusicPlayManager.getInstance(context).refreshLocalMusicInfo(MusicPlayManager.getInstance(context).getPlayModel());
			}
		},100);
		// The view registered here is unregistered in onDestroy.
		miniPlayerView = miniPlayerManager.registMiniPlayerView();
		if(miniPlayerLayout!=null) {
			miniPlayerLayout.removeAllViews();
			miniPlayerLayout.addView(miniPlayerView);
			RelativeLayout miniPlayer = (RelativeLayout)miniPlayerView.findViewById(R.id.mini_player);
			ImageView playOrPauseBtn = (ImageView)miniPlayerView.findViewById(R.id.mini_player_play_or_pause_btn);
			ImageView nextItem = (ImageView)miniPlayerView.findViewById(R.id.mini_player_next_btn);
			TextView songName = (TextView)miniPlayerView.findViewById(R.id.mini_player_song_textview);
			TextView singerName = (TextView)miniPlayerView.findViewById(R.id.mini_player_singer_textview);
			songName.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
			singerName.setTextColor(SkinManager.getInstance().getColor(R.color.v6_gray_color));
			playOrPauseBtn.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.item_selector));
			nextItem.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.item_selector));
			playOrPauseBtn.setImageResource(R.drawable.mini_play_unselected);
			nextItem.setImageResource(R.drawable.mini_next_unselected);
			miniPlayer.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.item_selector_white_and_dark));
		} else {
			Log.e("IMusicMainActivity", "initViews ERROR! miniPlayerLayout is NULL");
		}
	}

	/**
	 * Message codes: 3 checks loading data and, when the network is up, fetches its picture on a
	 * separate thread. 101 runs authorization, starts the download manager once, and resets the
	 * last page and player when the stored player is 120 or 122. 100 runs an upgrade check, 200
	 * loads patches, 102 handles query-string deep links, and 103 dispatches push payloads.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 3:
						new LoadingDataManager(IMusicMainActivity.this).checkLoadingData();
						if(NetConfig.isNetworkConnectivity(IMusicMainActivity.this)) {
							new LoadingAdImage().start();
						}
						break;
					case 100:
						AppUpgrade.upgrade(getBaseContext(), false);
						break;
					case 101://新增手机授权
						userAuthorize(IMusicMainActivity.this);
						if (!patchStarted) {
							patchStarted = true;
							DownloadManager.getInstance().start(IMusicMainActivity.this);
						}
						try {
							// A stored player of 120 or 122 is replaced with
							// CommonData.PLAYER_MAIN and page 1, so the next start does not come
							// back to those players. Errors here are printed and swallowed without
							// affecting other messages.
							int lastPlayer = AppUtils.getLastPlayer(context);
							if (lastPlayer == 120 || lastPlayer == 122) {
								AppUtils.setLastPage(context, 1);
								AppUtils.setLastPlayer(context, CommonData.PLAYER_MAIN);
							}
						}catch (Exception e){
							e.printStackTrace();
						}catch (Error e){
							e.printStackTrace();
						}
						break;
					case 200:
						try {
							loadPatch();
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
					case 102:
						jumpAction2();
						break;
					case 103:
						//推送调起客户端时，根据json中的push_type分发至不同处理界面
						handlePushJson();
						break;
				}
			}

			// Reads jsonObject from the current intent and opens a screen by push_type: 2 a web
			// view with res_name and url, 3 PlayerActivity with ids, 4 RingListActivity with an
			// int id and a title, 5 RingBoxActivity with a long resid, 6 the app list, 7
			// AppDetailActivity, and 8 and 9 the message screens. A missing push_type becomes -1
			// and opens nothing. Malformed JSON, or a non-numeric res_id for type 5, throws into
			// the catch, so nothing opens.
			private void handlePushJson() {
				Intent intent = getIntent();
				// isJson is true when the extra is empty, so the negated test below lets only a
				// non-empty payload through.
				boolean isJson = TextUtils.isEmpty(intent.getStringExtra("jsonObject"));
				try {
					if (!isJson) {
						JSONObject jsonObject = new JSONObject(intent.getStringExtra("jsonObject"));
						int push_type = jsonObject.optInt("push_type", -1);
						if (push_type == 2) {
							String res_name = jsonObject.optString("res_name");
							String url = jsonObject.optString("url");
							ActivityFunctionManager.showWebViewUI(IMusicMainActivity.this, res_name, url);
						} else if (push_type == 3) {
							String ids = jsonObject.optString("ids");
							Intent i = new Intent(IMusicMainActivity.this, PlayerActivity.class);
							i.putExtra("ids", ids);
							startActivity(i);
						} else if (push_type == 4) {
							int res_id = jsonObject.optInt("res_id");
							String title = jsonObject.optString("title");
							Intent intent1 = new Intent(IMusicMainActivity.this, RingListActivity.class);
							intent1.putExtra("id", res_id);
							intent1.putExtra("title", title);
							startActivity(intent1);
						} else if (push_type == 5) {
							String res_id = jsonObject.optString("res_id");
							Intent intent1 = new Intent(IMusicMainActivity.this, RingBoxActivity.class);
							intent1.putExtra("resid", Long.valueOf(res_id));
							startActivity(intent1);
						} else if (push_type == 6) {
							ActivityFunctionManager.showApp(IMusicMainActivity.this);
						} else if (push_type == 7) {
							String app_id = jsonObject.optString("res_id");
							Intent intent1 = new Intent();
							intent1.putExtra("appId", app_id);
							intent1.setClass(IMusicMainActivity.this, AppDetailActivity.class);
							startActivity(intent1);
						} else if (push_type == 8) {
							Intent intent1 = new Intent(IMusicMainActivity.this, MsgCommentActivity.class);
							startActivity(intent1);
						} else if (push_type == 9) {
							Intent intent1 = new Intent(IMusicMainActivity.this, MsgCenterActivity.class);
							startActivity(intent1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Loads a cached patch that matches the current version name, then asks the server for a newer
	 * one, sending the cached file name. Only the first file listed in the cache directory is
	 * considered, and patchFileName keeps its earlier value when the directory is empty or
	 * missing. A cached name that does not contain the version string, such as a file for 5.1
	 * while running 5.2, is cleared, and the directory is passed to FileUtils.deleteFile before
	 * the request.
	 */
	private void loadPatch() {
		if(patchManager==null) {
			patchManager = ImusicApplication.getInstence().getPatchManager();
		}
		CmdGetPatch cmdGetPatch = new CmdGetPatch();
		String majorVersion = SettingManager.getInstance().getAppVersionName(this);
		cmdGetPatch.request.majorVersion = majorVersion;
		patchDirPath = FileUtils.getPatchCachePath(context);
		if(!patchDirPath.endsWith(File.separator)) {
			patchDirPath += File.separator;
		}
		File cacheDir = new File(patchDirPath);
		if(cacheDir!=null && cacheDir.exists() && cacheDir.isDirectory()) {
			File[] files = cacheDir.listFiles();
			if(files!=null && files.length>0) patchFileName = files[0].getName();
		}
		if(!TextUtils.isEmpty(patchFileName)) {
			if (patchFileName.contains(majorVersion)) {
				//加载本地已有的与当前版本一致的补丁
				try {
					String patchPath = patchDirPath + patchFileName;
					if (patchManager != null) {
						patchManager.addPatch(patchPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				patchFileName = "";
				FileUtils.deleteFile(patchDirPath);//删掉原有的不与当前版本一致的老版本文件
			}
		}
		cmdGetPatch.request.patchFileName = patchFileName;
		// When the response holds at least one patch, the cache directory is deleted and only the
		// first patch is downloaded into it, under its server file name, on an AsyncTask. Errors
		// fall through to QuietHandler's default handling.
		NetworkManager.getInstance().connector(context, cmdGetPatch, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object rootObject) {
				try {
					if (rootObject != null && rootObject instanceof CmdGetPatch) {
						CmdGetPatch response = (CmdGetPatch) rootObject;
						if (response != null && response.response.patchList != null && response.response.patchList.size() > 0) {
							FileUtils.deleteDirectory(patchDirPath);
							DownloadPatchAsyncTask downloadPatchAsyncTask = new DownloadPatchAsyncTask();
							downloadPatchAsyncTask.execute(response.response.patchList.get(0).patchUrl,
									patchDirPath + response.response.patchList.get(0).patchFileName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void networkError(Object reqInfo, String errorType, String resultDesc) {
				super.networkError(reqInfo, errorType, resultDesc);
			}
		});
	}

	public interface IPagerDisplay{
		void onDisplay();
	}

	/**
	 * Fetches the loading-data picture on its own thread, so the handler's message returns at
	 * once.
	 */
	private class LoadingAdImage extends Thread {

		@Override
		public void run() {
			new LoadingDataManager(IMusicMainActivity.this).getLoadingDataPic();
		}

	}

	/**
	 * Takes the patch URL and the target path as params 0 and 1. Existing patches are removed
	 * before the new file is added, and only when at least one byte was written. The byte count is
	 * returned as a string, which onPostExecute ignores.
	 */
	class DownloadPatchAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			long downloadFileSize = 0;
			try {
				downloadFileSize = downloadPatchFile(params[0], params[1]);
				if(downloadFileSize>0 && patchManager!=null) {
					patchManager.removeAllPatch();//先去除旧文件，再add新下载的补丁文件。
					patchManager.addPatch(params[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}catch (Error e){
				e.printStackTrace();
			}
			return downloadFileSize + "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Replaces any file at saveFilePath, creates the parent directories, and streams the response
	 * body into the file in 4 KB chunks with a 10 s connect timeout and a 20 s read timeout. It
	 * returns the bytes written: a 10,240-byte body is read as 4096, 4096 and 2048 and returns
	 * 10240. A 404 returns 0 before the new file is opened. Other failures are thrown to the
	 * caller after finally closes the connection and streams.
	 */
	public static long downloadPatchFile(String downloadUrl, String saveFilePath) throws Exception {
		URL url = null;
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		File saveFile = new File(saveFilePath);
		long totalLoaded = 0;
		if (saveFile == null) {
			return totalLoaded;
		}
		if (saveFile.exists() && saveFile.isFile()) {
			saveFile.delete();
		}
		saveFile.getParentFile().mkdirs();
		try {
			url = new URL(downloadUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(20 * 1000);
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				return 0;
			}
			inputStream = urlConnection.getInputStream();
			fileOutputStream = new FileOutputStream(saveFile, false);
			byte buf[] = new byte[1024 * 4];
			int readByte = 0;
			while ((readByte = inputStream.read(buf)) > 0) {
				fileOutputStream.write(buf, 0, readByte);
				totalLoaded += readByte;
			}
			return totalLoaded;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
	}

	@Override
	protected void onResume() {
		// Resets back-press timing. If the theme changed while the activity was away, it reapplies
		// skin colors and backgrounds to the existing mini player views, leaving the icons set in
		// initMiniPlayer unchanged.
		super.onResume();
		System.out.println("IMusicMainActivity onResume()");
		QASUtil.onResumePage();
		MobclickAgent.onResume(this);
		lastBackPressTime = 0;
		if(themeChanged) {
			themeChanged = false;
			if (miniPlayerManager!=null && miniPlayerLayout != null && miniPlayerView != null) {
				RelativeLayout miniPlayer = (RelativeLayout)miniPlayerView.findViewById(R.id.mini_player);
				ImageView playOrPauseBtn = (ImageView)miniPlayerView.findViewById(R.id.mini_player_play_or_pause_btn);
				ImageView nextItem = (ImageView)miniPlayerView.findViewById(R.id.mini_player_next_btn);
				TextView songName = (TextView)miniPlayerView.findViewById(R.id.mini_player_song_textview);
				TextView singerName = (TextView)miniPlayerView.findViewById(R.id.mini_player_singer_textview);
				songName.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
				singerName.setTextColor(SkinManager.getInstance().getColor(R.color.v6_gray_color));
				playOrPauseBtn.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.item_selector));
				nextItem.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.item_selector));
				miniPlayer.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.item_selector_white_and_dark));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		QASUtil.onPausePage("IMusicMainActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Acquires a partial wake lock, which keeps the CPU running while the screen is off. This
	 * happens only on API 14+ devices whose Build.MODEL is listed in the not_sleep_play string
	 * array, and only if no instance already holds one.
	 */
	private void acquireWakeLock() {
		List<String> list = Arrays.asList(getResources().getStringArray(R.array.not_sleep_play));
		if (null == wakeLock && Build.VERSION.SDK_INT >= 14 && list.contains(android.os.Build.MODEL)) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (null != wakeLock) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			patchStarted = false;
			if (statuBarReceiver != null) {
				unregisterReceiver(statuBarReceiver);
			}
			releaseWakeLock();
			if(miniPlayerManager!=null && miniPlayerView!=null) {
				miniPlayerManager.unRegistMiniPlayerView(miniPlayerView);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			super.onDestroy();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Builds a fresh bottom dialog each time, after dismissing any one that is showing: full
	 * width, 75 dp tall, with the four menu items routed to onClick. It is shown and stored in
	 * menuDialog only while the activity is not finishing.
	 */
	private void showMainMenu() {
		dismissMainMenu();
		View menuView = null;
		try {
			menuView = View.inflate(context, R.layout.main_menu, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		if (menuView != null) {
			Dialog mDialog = new Dialog(context, R.style.menudialog);
			mDialog.setContentView(menuView);
			mDialog.setCanceledOnTouchOutside(true);

			View menu_item_system = menuView.findViewById(R.id.menu_item_system);
			View menu_item_feedback = menuView.findViewById(R.id.menu_item_feedback);
			View menu_item_exit = menuView.findViewById(R.id.menu_item_exit);
			View menu_item_timing = menuView.findViewById(R.id.menu_item_timing);
			menu_item_system.setOnClickListener(this);
			menu_item_feedback.setOnClickListener(this);
			menu_item_exit.setOnClickListener(this);
			menu_item_timing.setOnClickListener(this);
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The Menu key is forwarded to dispatchKeyEvent, which reaches onKeyDown,
					// whose toggleMainMenu dismisses this dialog; so the same key closes the menu
					// it opened.
					if (keyCode == KeyEvent.KEYCODE_MENU) return dispatchKeyEvent(event);
					return false;
				}
			});
			Window dialogWindow = mDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = ViewUtil.dip2px(context, 75);
			dialogWindow.setAttributes(lp);
			if (getWindow().getDecorView() != null && !IMusicMainActivity.this.isFinishing()) {
				mDialog.show();
				menuDialog = mDialog;
			}
		}
	}

	private void dismissMainMenu() {
		if (menuDialog != null && menuDialog.isShowing()) {
			menuDialog.dismiss();
			menuDialog = null;
		}
	}

	/**
	 * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached,
	 * so that case is caught and printed.
	 */
	public void toggleMainMenu() {
		if (menuDialog != null && menuDialog.isShowing()) {
			try {
				menuDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			showMainMenu();
		}
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
	}

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	/**
	 * Menu toggles the bottom menu and then still falls through to super. Back is always consumed
	 * when findFragmentById returns a fragment for content_fragment. On the home fragment
	 * (MainFragment in the simple layout, MainFragmentNew otherwise), a second press within 2000
	 * ms moves the task to the back: presses at 0 ms and 1500 ms send the app to the background,
	 * while presses at 0 ms and 2500 ms show the toast twice. Any other fragment is removed. Back
	 * with no fragment goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMainMenu();
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.content_fragment);
		if (fragment == null || keyCode != KeyEvent.KEYCODE_BACK) {
			handle = super.onKeyDown(keyCode, event);
		} else {
			if (useSimpleLayout) {
				if(fragment instanceof MainFragment) {
					long cliclTime=System.currentTimeMillis()-lastBackPressTime;
					if(cliclTime>2000){
						AppUtils.showToast(this, "再按一次返回到桌面");
					} else {
						moveTaskToBack(true);
					}
					lastBackPressTime = System.currentTimeMillis();
				} else fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
			} else if(fragment instanceof MainFragmentNew){
				long cliclTime=System.currentTimeMillis()-lastBackPressTime;
				if(cliclTime>2000){
					AppUtils.showToast(this, "再按一次返回到桌面");
				} else {
					moveTaskToBack(true);
				}
				lastBackPressTime = System.currentTimeMillis();
			}else {
				fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
			}
		}
		return handle;
	}

	/**
	 * Passes LoginUtils a handler on the calling thread's looper, whose replies become delayed
	 * work on the main looper. Reply 11 schedules the home sync after 3 s and an upgrade check
	 * after 8 s, reply 12 schedules only the sync, and other codes do nothing.
	 */
	protected void userAuthorize(Context context){
		LoginUtils.userAuthorize(new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Handler subHandler = new Handler(getMainLooper()) {
					@Override
					public void handleMessage(Message subMsg) {
						switch (subMsg.what) {
							case 0:
								HomeCommontService.getInstance(1).syncExecute();
								break;
							case 1:
								AppUpgrade.upgrade(IMusicMainActivity.this, false);
								break;
						}
					}
				};
				switch (msg.what) {
					case 11:
						subHandler.sendEmptyMessageDelayed(0, 1000 * 3);
						subHandler.sendEmptyMessageDelayed(1, 1000 * 8);
						break;
					case 12:
						subHandler.sendEmptyMessageDelayed(0, 1000 * 3);
						break;
				}
				super.handleMessage(msg);
			}
		});
	}

	@Override
	public FragmentManager getFragmentMgr() {
		return getSupportFragmentManager();
	}

	/**
	 * Replaces only when the container is empty, so it installs the first fragment and does
	 * nothing once any fragment is present.
	 */
	@Override
	public void replaceCurrentFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment lastFragment = fm.findFragmentById(R.id.content_fragment);
		if(lastFragment==null) {
			fm.beginTransaction().replace(R.id.content_fragment, fragment).commitAllowingStateLoss();
		}
	}
	
	/**
	 * Adds on top of the current content instead of replacing it. commitAllowingStateLoss lets it
	 * run even after state has been saved.
	 */
	@Override
	public void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fragment).commitAllowingStateLoss();
	}

	/**
	 * Same as addFragment, with an enter animation and no exit animation.
	 */
	public void addFragmentAndShowAnimation(Fragment fragment){
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.inside_to_outside_anim, 0).add(R.id.content_fragment, fragment).commitAllowingStateLoss();
	}

	/**
	 * Uses commit, unlike the add paths, so a call made after state was saved throws
	 * IllegalStateException. That exception is caught and printed, and the fragment stays in
	 * place.
	 */
	@Override
	public void removeFragment(Fragment fragment) {
		try {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every menu click goes through one 700 ms debounce key. Each item logs its label to
	 * ClientAgent, opens its screen or exits, and then dismisses the menu.
	 */
	@Override
	public void onClick(View v) {
		if(EventHelper.isRubbish(context, "mini_player_click", 700)) return;
		switch (v.getId()) {
			case R.id.menu_item_timing: {
				//定时
				ClientAgent.onEvent(context, "main_menu", "定时");
				ActivityFunctionManager.showSleepTimingSet(context);
				dismissMainMenu();
				break;
			}
			case R.id.menu_item_system: {
				//设置
				ClientAgent.onEvent(context, "main_menu", "设置");
				ActivityFunctionManager.showSysSettings(context);
				this.dismissMainMenu();
				break;
			}
			case R.id.menu_item_feedback: {
				//意见反馈
				ClientAgent.onEvent(context, "main_menu", "意见反馈");
				ActivityFunctionManager.showFeedBackMain(IMusicMainActivity.this);
				dismissMainMenu();
				break;
			}
			case R.id.menu_item_exit: {
				//退出
				ClientAgent.onEvent(context, "main_menu", "退出");
				AppUtils.exitApp(context);
				dismissMainMenu();
				break;
			}
		}
	}
	
	/**
	 * Acts only when the current intent carries isExeAction set to true and a data Uri; the query
	 * parameters action, resId, resType, songName and singerName drive it. resId defaults to 0 and
	 * resType to 5 when they are missing or not numeric, so action=play with resId=abc plays resId
	 * 0 with resType 5. Unknown actions do nothing.
	 */
	private void jumpAction2() {
		// 处理跳转播放
		System.out.println("IMusicMainActivity jumpAction()");
		Intent kintent = getIntent();
		boolean isexeaction = kintent.getBooleanExtra(
				"isExeAction", false);
		if (isexeaction) {
			Uri uri = kintent.getData();
			if (uri != null) {
				String action = uri.getQueryParameter("action");
				String resIdStr = uri.getQueryParameter("resId");
				long resId = 0;
				if(!TextUtils.isEmpty(resIdStr)) {
					try {
						resId = Long.parseLong(resIdStr);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				String resTypeStr = uri.getQueryParameter("resType");
				int resType = 5;
				if(!TextUtils.isEmpty(resTypeStr)) {
					try {
						resType = Integer.parseInt(resTypeStr);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				String songName = uri.getQueryParameter("songName");
				String singerName = uri.getQueryParameter("singerName");
				if("crbt".equalsIgnoreCase(action)) {
					ServiceManager.getInstance().purchaseCRBT2(this, resId,
							null);
				} else if("play".equalsIgnoreCase(action)) {
					PlayModel pm = new PlayModel();
					pm.resID = resId;
					pm.musicType = 0;
					pm.type = resType;
					pm.musicName = songName;
					pm.songerName = singerName;
					MusicPlayManager.getInstance(getApplicationContext()).play(pm);
				} else if("share_music".equalsIgnoreCase(action)) {
					ShareManager.showShareDialog(this, resId, resType, songName, singerName);
				} else if("share_web".equalsIgnoreCase(action)) {
					String title = uri.getQueryParameter("title");
					String content = uri.getQueryParameter("content");
					String webUrl = uri.getQueryParameter("webUrl");
					String picUrl = uri.getQueryParameter("picUrl");
					String shareType = uri.getQueryParameter("shareType");
					// share_web needs all four of title, content, webUrl and picUrl; if any of
					// them is empty, only a toast is shown.
					if(TextUtils.isEmpty(title) || TextUtils.isEmpty(content)
							|| TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(picUrl)){
						AppUtils.showToast(context, "当前页面不支持分享");
						return;
					}
					if("1".equals(shareType)){//微信朋友圈
						if (!WXShareUtil.getWXAPI(context).isWXAppInstalled()){
							AppUtils.showToast(context,"未安装微信客户端");
							return;
						}
						WXShareUtil.shareAlbum(context, webUrl, title, content, picUrl, 1);
					}else if("2".equals(shareType)){//微信好友
						if (!WXShareUtil.getWXAPI(context).isWXAppInstalled()){
							AppUtils.showToast(context,"未安装微信客户端");
							return;
						}
						WXShareUtil.shareAlbum(context, webUrl, title, content, picUrl, 0);
					}else if("3".equals(shareType)){//易信好友
						if (!YXShareUtil.getAPI(context).isYXAppInstalled()){
							AppUtils.showToast(context,"未安装易信客户端");
							return;
						}
						YXShareUtil.shareAlbum(context, webUrl, title, content, picUrl, 0);
					}else if("4".equals(shareType)){//易信朋友圈
						if (!YXShareUtil.getAPI(context).isYXAppInstalled()){
							AppUtils.showToast(context,"未安装易信客户端");
							return;
						}
						YXShareUtil.shareAlbum(context, webUrl, title, content, picUrl, 1);
					}else if("5".equals(shareType)){//微博
						// The weibo path passes title as the dialog's name, content as both its
						// title and its message, and webUrl as the suffix appended to the message.
						shareToSinaWeibo(title, content, content, picUrl, ShareDialog.TYPE_WEIBO_ABULM, webUrl);
					}else{//分享面板
						ShareManager.showShareWeb(this, content, title, webUrl, picUrl);
					}

				} else if("down_music".equalsIgnoreCase(action)) {
					// Built only from the query parameters, so resId and resType carry the
					// defaults above when they were missing.
					DownloadInfo downloadInfo = new DownloadInfo();
					downloadInfo.resID = resId;
					downloadInfo.resType = resType;
					downloadInfo.musicName = songName;
					downloadInfo.artist = singerName;
					DownloadManager.getInstance().download(this, downloadInfo);
				} else if ("show_menu".equalsIgnoreCase(action)) {
					final MenuAttribute attribute = new MenuAttribute();
					attribute.resId = resId;
					attribute.resType = resType;
					attribute.musicName = songName;
					attribute.songerName = singerName;
					// The anonymous MenuItemView returns the attribute built from the query
					// parameters in place of its own; showMenu is then called with false and null.
					MenuItemView menuItemView = new MenuItemView(this) {
						@Override
						protected MenuAttribute initAttribute() {
							return attribute;
						}
					};
					menuItemView.showMenu(false, null);
				}
			}
		}
	}

	/**
	 * Shows ShareDialog. When the user confirms, it posts messsage followed by suffix, with any
	 * #input# marker replaced by the user's text: message "Listen #input# " with suffix "x" and
	 * input "great" posts "Listen great x". songName and title only fill in the dialog.
	 */
	private void shareToSinaWeibo(final String songName,final String title,final String messsage,final String mImageUrl,int weiboType,final String suffix){
		ShareDialog.OnShareListener mOnShareListener = new ShareDialog.OnShareListener() {

			@Override
			public void onShare(String shareContent) {
				String message = messsage + suffix;
				if (!TextUtils.isEmpty(message)) {
					message = message.replace("#input#", shareContent);
				} else {
					message = shareContent;
				}
				SinaWeiboV2.toShare(context,message,mImageUrl);
			}

			@Override
			public void onDismiss() {
			}
		};
		ShareDialog.show(this.context, "分享到新浪微博", songName, title, weiboType, mImageUrl,  null, mOnShareListener);
	}

	@Override
	public void onThemeUpdate() {
		super.onThemeUpdate();
		themeChanged = true;
	}

	public void loadMyMultiScrenInfo() {
		// The call's only effect here is whatever getInstance does with the application context.
		MultiSreenFavoriteManager.getInstance(ImusicApplication.getInstence());
	}
}
