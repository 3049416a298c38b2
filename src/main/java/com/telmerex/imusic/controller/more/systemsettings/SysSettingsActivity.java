/*
 * Runs the system settings screen. onCreate wires the row clicks and switches, fills the quality,
 * save-path and version labels, registers a storage broadcast receiver, and subscribes to four
 * SettingManager keys. Switch changes are written straight to SettingManager, and the
 * desktop-lyrics lock is tied to the desktop-lyrics switch. Setting changes arrive in
 * settingsChanged and are posted to a handler, which refreshes the matching label. The theme
 * switch loads or restores a skin through SkinManager and tracks the result in isOfficalSelected.
 * onDestroy unregisters the receiver and the listeners.
 */
package com.telmerex.imusic.controller.more.systemsettings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.globalLibrary.gwidget.SwitchOnOff;
import com.telmerex.globalLibrary.gwidget.SwitchOnOff.OnToggleChangedListener;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.dialog.DialogManager.IClickListener;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.SettingManager.SettingsChangedListenr;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.skinmanager.config.SkinConfig;
import com.telmerex.imusic.skinmanager.listener.ILoaderListener;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUpgrade;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetConfig;
import com.fenberen.xjiting.R;

import java.io.File;

/**
 * The activity is its own click, toggle and settings-change listener, so each callback dispatches
 * on a view id or a settings key.
 */
public class SysSettingsActivity extends BaseActivity implements OnClickListener, OnToggleChangedListener, SettingsChangedListenr {

	private SettingManager sm;
	private TextView downloadQ;
	private TextView songSaveDirTxt;
	private BroadcastReceiver storageBroadcast;
	private TextView listenQualityTxt;
	private SwitchOnOff desktopOpen;
	private SwitchOnOff desktopLock;
	private SwitchOnOff lockScreen;

	/**
	 * Bound to the looper of the thread that runs initHandler, which is onCreate's thread, so
	 * label updates posted by settingsChanged run on that thread.
	 */
	private Handler updateViewHandler;

	private void showSettings(Class<?> cls){
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	private void initHandler() {
		updateViewHandler = new Handler(Looper.myLooper()){
			@Override
			public void handleMessage(Message msg) {
				// Message 0 carries the changed settings key in obj. Keys with no branch here are
				// ignored.
				switch(msg.what){
				case 0:
					String key = (String) msg.obj;
					if("download_sound_quality".equals(key)){
						if(downloadQ!=null)
							downloadQ.setText(sm.getDownloadQualityName(SysSettingsActivity.this));
					}else if("storagePath".equals(key)){
						if(songSaveDirTxt!=null)
							songSaveDirTxt.setText(sm.getSongSaveDirStr(SysSettingsActivity.this) + "/xjiting");
					}else if("wifi_listen_sound_quality".equals(key) ||
							"mob_listen_sound_quality".equals(key)){
						if(listenQualityTxt!=null) {
							try{
								// Wi-Fi or 4G passes true and any other connection passes false,
								// the same rule initTextViews uses. An exception here is only
								// logged, and the label keeps its old text.
								if(NetworkUtil.isWifiConnectivity(SysSettingsActivity.this)||NetworkUtil.is4GConnectivity(SysSettingsActivity.this)) {
									listenQualityTxt.setText(sm.getListenQualityName(SysSettingsActivity.this,true));
								} else {
									listenQualityTxt.setText(sm.getListenQualityName(SysSettingsActivity.this,false));
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
					break;
				}
			};
		};
	}

	/**
	 * Only these rows open screens, dialogs or actions; the switches get their listener in
	 * initSwitchButtons.
	 */
	private void setViewOnclick() {
		setViewOnclick(R.id.settings_online_play_quality);
		setViewOnclick(R.id.settings_song_save_dir);
		setViewOnclick(R.id.settings_download_quality);
		setViewOnclick(R.id.settings_clean_cache);
		setViewOnclick(R.id.settings_update_version);
		setViewOnclick(R.id.settings_help_about);
		setViewOnclick(R.id.settings_recommend_friend);
	}

	private void setViewOnclick(int id) {
		// Each id must exist in the content layout, or findViewById returns null and this throws.
		findViewById(id).setOnClickListener(this);
	}

	/**
	 * Needs sm to be set first. The theme switch starts on whenever a non-default skin is active.
	 */
	private void initSwitchButtons() {
		getSwBtn(R.id.more_settings_listen_save, sm.getListensaveCheck(this));
		getSwBtn(R.id.more_settings_line_control, sm.getLinecontroCheck(this));
		getSwBtn(R.id.more_settings_lineout_pause, sm.getOutPaseCheck(this));
		getSwBtn(R.id.more_settings_lock_screen , sm.getOutPaseCheck(this));
		getSwBtn(R.id.more_settings_desktop_lrc_enable , sm.getDesktopLrcEnable(this));
		getSwBtn(R.id.more_settings_desktop_lrc_lock , sm.getDesktopLrcLockEnable(this));
		getSwBtn(R.id.more_settings_message_push , sm.getMessagePushCheck(this));
		getSwBtn(R.id.more_settings_changetheme, !SkinConfig.isDefaultSkin(getApplicationContext()));
	}

	/**
	 * Also called from the skin loader callbacks to set the theme switch to the load result.
	 */
	private void getSwBtn(int id, boolean beChecked) {
		SwitchOnOff sw = (SwitchOnOff) findViewById(id);
		sw.setOnToggleChangedListener(this);
		sw.setOn(beChecked);
	}

	/**
	 * Keeps the labels that the handler and the storage receiver refresh later as fields.
	 */
	private void initTextViews() {
		downloadQ = (TextView) findViewById(R.id.more_settings_download_quality_name);
		downloadQ.setText(sm.getDownloadQualityName(this));

		songSaveDirTxt = (TextView) findViewById(R.id.settings_song_save_dir_txt);
		// The shown path is the stored save directory plus the app's subfolder; the handler and
		// the storage receiver build it the same way.
		songSaveDirTxt.setText(sm.getSongSaveDirStr(this) + "/xjiting");

		TextView appVersionTxt = (TextView) findViewById(R.id.settings_app_version_txt);
		appVersionTxt.setText(sm.getAppVersionName(this));

		listenQualityTxt = (TextView) findViewById(R.id.settings_listen_quality_txt);
		try{
			if(NetworkUtil.isWifiConnectivity(this) || NetworkUtil.is4GConnectivity(this)) {
				listenQualityTxt.setText(sm.getListenQualityName(SysSettingsActivity.this,true));
			} else {
				listenQualityTxt.setText(sm.getListenQualityName(SysSettingsActivity.this,false));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Kept as fields because onToggleChanged and onStart set their state directly.
		desktopOpen = (SwitchOnOff) findViewById(R.id.more_settings_desktop_lrc_enable);
		desktopLock = (SwitchOnOff) findViewById(R.id.more_settings_desktop_lrc_lock);
		lockScreen = (SwitchOnOff) findViewById(R.id.more_settings_lock_screen);
		// Replaces the state that initSwitchButtons gave this switch with the stored lock-screen
		// value.
		lockScreen.setOn(sm.getLockScreenCheck(this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.settings_recommend_friend:
			ShareManager.showShareApp(this);
			break;
		case R.id.settings_update_version:
			updateVision();
			break;
		case R.id.settings_help_about:
			showHelpAbout();
			break;
		case R.id.settings_online_play_quality:
			showSettings(SysSettingsOnlineQualityActivity.class);
			break;
		case R.id.settings_download_quality:
			showSettings(SysSettingsDownloadQualityActivity.class);
			break;
		case R.id.settings_song_save_dir:
			showSettings(SysSettingsSongSaveDirActivity.class);
			break;
		case R.id.settings_clean_cache:
			showCleanCache();
			break;
		}
	}

	@Override
	public void onToggleChanged(boolean isOn, SwitchOnOff switchOnOff) {
		switch(switchOnOff.getId()){
		case R.id.more_settings_message_push:
			sm.setMessagePushCheck(this, isOn);
			break;
		case R.id.more_settings_desktop_lrc_enable:
			sm.setDesktopLrcOpenCheck(this, isOn);
			desktopOpen.setOn(isOn);
			// Turning desktop lyrics off also turns the lock off, on screen and in settings, so
			// the lock is not left stored on while lyrics are disabled.
			if(!isOn) {
				desktopLock.setOn(false);
				sm.setDesktopLrcLockCheck(this, false);
			}
			break;
		case R.id.more_settings_desktop_lrc_lock:
			// The lock can change only while desktop lyrics are on. Otherwise the switch is
			// flipped back to its previous state and nothing is saved.
			if (desktopOpen.isOn()) {
				sm.setDesktopLrcLockCheck(this, isOn);
				desktopLock.setOn(isOn);
			} else {
				Toast.makeText(this, "请先打开桌面歌词", Toast.LENGTH_SHORT).show();
				desktopLock.setOn(!isOn);
			}
			break;
		case R.id.more_settings_lock_screen:
			sm.setLockScreenCheck(this, isOn);
			lockScreen.setOn(isOn);
			break;
		case R.id.more_settings_line_control:
			sm.setLinecontroCheck(this, isOn);
			break;
		case R.id.more_settings_lineout_pause:
			sm.setOutPaseCheck(this, isOn);
			break;
		case R.id.more_settings_changetheme:
			AppUtils.showToast(this, "正在切换中");
			// The switch's isOn value is not used. If the default skin is active, the external
			// skin is loaded; otherwise the default is restored.
			if (isOfficalSelected) {
				onSkinSetClick();
			} else {
				onSkinResetClick();
			}
			break;
		case R.id.more_settings_listen_save:
			sm.setListensaveCheck(this, isOn);
			break;
		}
	}

	@Override
	protected void onStart() {
		// Re-reads the two desktop-lyrics states each time the screen starts, so the switches
		// match what is stored.
		desktopOpen.setOn(sm.getDesktopLrcOpenCheck(this));
		desktopLock.setOn(sm.getDesktopLrcLockCheck(this));
		super.onStart();
	}

	@Override
	public void settingsChanged(String key, Object data) {
		// May be called from any thread; posting message 0 with the key moves the view update onto
		// the handler's looper.
		updateViewHandler.obtainMessage(0,0,0,key).sendToTarget();
	}

	private void initStorage() {
		// Mount, removal, bad removal and the end of a media scan each re-read the save directory
		// from SettingManager into the label.
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media broadcasts carry a file: data URI, so without this scheme the filter would match
		// none of these actions.
		intentFilter.addDataScheme("file");

		storageBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(songSaveDirTxt!=null)
					songSaveDirTxt.setText(sm.getSongSaveDirStr(SysSettingsActivity.this) + "/xjiting");
			}
		};
		registerReceiver(storageBroadcast, intentFilter);
	}

	private void showCleanCache() {
		final View view  = View.inflate(this, R.layout.dialog_clean_cache, null);
		TextView cache_image_size = (TextView) view.findViewById(R.id.cache_image_size);
		TextView cache_music_size = (TextView) view.findViewById(R.id.cache_music_size);
		LinearLayout cache_image_ll = (LinearLayout) view.findViewById(R.id.cache_image_ll);
		LinearLayout cache_music_ll = (LinearLayout) view.findViewById(R.id.cache_music_ll);
		final IconCheckBox cache_image_checkbox = (IconCheckBox) view.findViewById(R.id.cache_image_checkbox);
		final IconCheckBox cache_music_checkbox = (IconCheckBox) view.findViewById(R.id.cache_music_checkbox);
		File imageCachePath = new File(FileUtils.getImageCachePath(this));
		File musicCachePath = new File(FileUtils.getMusicCachePath(this));
		// Both cache sizes are measured on the calling thread before the dialog opens.
		final long sizeImg = FileUtils.getFileSize(imageCachePath);
		long sizeMusic = FileUtils.getFileSize(musicCachePath);
		cache_image_size.setText(FileUtils.getFileSizeString(sizeImg));
		cache_music_size.setText(FileUtils.getFileSizeString(sizeMusic));

		// Tapping either row flips its checkbox, so the whole row works as the toggle.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cache_image_ll:
					cache_image_checkbox.setChecking(!cache_image_checkbox.isChecked());
					break;
				case R.id.cache_music_ll:
					cache_music_checkbox.setChecking(!cache_music_checkbox.isChecked());
					break;
				}
			}
		};
		cache_image_ll.setOnClickListener(onClickListener);
		cache_music_ll.setOnClickListener(onClickListener);

		DialogManager.showDialog(this, "选择清空内容", null, view, "确定", new IClickListener() {
			@Override
			public boolean click(Dialog dialog, View view) {
				// Deletion runs on a new thread and the click returns right away. The checkboxes
				// are read when that thread runs.
				new java.lang.Thread() {
					public void run() {
						if(cache_image_checkbox.isChecked()){
							FileUtils.deleteDirectory(FileUtils.getImageCachePath(SysSettingsActivity.this));
						}
						if(cache_music_checkbox.isChecked()){
							try {
								FileUtils.deleteDirectory(FileUtils.getMusicCachePath(SysSettingsActivity.this));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Clears MusicInfoManager's cached-file state even if deleting the
							// music directory threw.
							MusicInfoManager.cleanCachedMusicFile();
						}
					}
				}.start();
				return true;
			}
		}, "取消", new IClickListener() {
			@Override
			public boolean click(Dialog dialog, View view) {
				return true;
			}
		}, null, true);
	}

	private void showHelpAbout() {
		String url = NetConfig.getStringConfig("aboutHelpUrl", null);
		// A missing or empty aboutHelpUrl config shows a failure toast instead of opening the web
		// view.
		if(!TextUtils.isEmpty(url)){
			ActivityFunctionManager.showWebViewUI(this, "帮助关于", url);
		}else{
			AppUtils.showToast(this, "获取"+"帮助关于"+"相关数据失败");
		}
	}

	private void updateVision() {
		// Starts the upgrade check only while a network is connected; otherwise it just shows a
		// toast.
		if (NetworkUtil.isNetworkConnectivity(this)) {
			AppUtils.showToast(this, "升级信息获取中，请稍候...");
			AppUpgrade.upgrade(this, true);
		} else {
			AppUtils.showToast(this, "网络未连接，请检查网络设置");
		}
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("系统设置");
	};

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iting_more_settings);

		// True when the default skin is active, which makes the next theme toggle load the
		// external skin.
		isOfficalSelected = !SkinManager.getInstance().isExternalSkin();
		sm = SettingManager.getInstance();
		// Must run before the listener is added below, because settingsChanged posts to
		// updateViewHandler.
		initHandler();
		setViewOnclick();
		initSwitchButtons();
		initTextViews();
		initStorage();

		// These four keys match the branches in the handler, so each change refreshes one label.
		sm.addSettingsChangedListener(this, "download_sound_quality", "storagePath", "wifi_listen_sound_quality", "mob_listen_sound_quality");
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initStorage; the null check covers a destroy that happens
		// before initStorage ran.
		if (storageBroadcast != null)
			unregisterReceiver(storageBroadcast);
		if (sm != null)
			sm.removeAllSettingsChangedListener();
		super.onDestroy();
	}
	private boolean isOfficalSelected = true;
	private static final String SKIN_NAME = "ITING_SKIN_BLACK_2.8.1.apk";
	/**
	 * Full path of the skin package inside the app's skin directory, computed once when the class
	 * loads.
	 */
	private static final String SKIN_DIR = FileUtils.getSkinPath
			(ImusicApplication.getInstence())
			+ File.separator + SKIN_NAME;

	protected void onSkinResetClick() {
		// Restores the default only when an external skin is marked active, then marks the default
		// as active again.
		if (!isOfficalSelected) {
			SkinManager.getInstance().restoreDefaultTheme();
			AppUtils.showToast(this, "切换成功");
			isOfficalSelected = true;
		}
	}

	private void onSkinSetClick() {
		if (isOfficalSelected) {
			File skinFile = new File(SKIN_DIR);
			// Only onSuccess clears isOfficalSelected, so a failed load leaves the default skin
			// marked active and turns the switch back off.
			SkinManager.getInstance().load(skinFile.getAbsolutePath(), new ILoaderListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess() {
					isOfficalSelected = false;
					getSwBtn(R.id.more_settings_changetheme, true);
					AppUtils.showToast(SysSettingsActivity.this, "切换成功");
				}

				@Override
				public void onFailed() {
					// Without an SD card the failure toast names that as the cause; otherwise it
					// reports a general failure.
					if (AppUtils.isHaveSDCard()) {
						AppUtils.showToast(SysSettingsActivity.this, "切换失败");
					} else {
						AppUtils.showToast(SysSettingsActivity.this, "未插入SD卡，无法切换到夜间模式");
					}
					getSwBtn(R.id.more_settings_changetheme, false);
				}
			});
		}
	}
}
