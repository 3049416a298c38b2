/*
 * Holds the app's user settings in the "imusic" shared-preferences file and tells registered
 * listeners when one changes. Most getters read the stored value each time. The offline, network,
 * listen-and-save, line-control and pause-on-unplug values are cached in fields after the first
 * read, and their setters update both the cache and storage. Some setters also drive the app
 * directly: they start or stop services, switch push on or off, or set network config. The sleep
 * timer is held in static fields and counts down once a second on a Handler, then exits the app
 * when it reaches zero.
 */
package com.telmerex.imusic.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.more.MoreMainFragment;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.lockScreen.LockService;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.net.NetConfig;
import com.igexin.sdk.PushManager;
import com.fenberen.xjiting.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingManager implements SharedPreferencesUtil.OnSharedataCommitListener{
	private final String offlineQualityKey = "offlineQuality";
	private final String offlinePlayNetKey = "offlinePlayNet";
	private final String lineControlKey = "openLineContr";
	
	private final String prefsName = "imusic";
	public static final String SETTINGS_MESSAGE_PUSH = "message_push";
	public static final String SETTINGS_LOCK_SCREEN_SET = "lock_screen_set";
	public static final String SETTINGS_DESKTOP_LRC = "desktop_lrc";
	public static final String SETTINGS_DESKTOP_LRC_LOCK = "desktop_lrc_lock";
	public static final String SETTINGS_MOB_LISTEN_SOUND_QUALITY = "mob_listen_sound_quality";
	public static final String SETTINGS_WIFI_LISTEN_SOUND_QUALITY = "wifi_listen_sound_quality";
	public static final String SETTINGS_DOWNLOAD_SOUND_QUALITY = "download_sound_quality";
	public static final String SETTINGS_DOWNLOAD_MOB_SOUND_QUALITY = "download_mob_sound_quality";
	public static final String SETTINGS_SONG_SAVE_DIR = "storagePath";
	public static final String SETTINGS_IS_WIFI_ONLY = "isWiFiOnly";
	public static final String SETTINGS_LISTEN_AND_SAVE = "listen_and_save";
	public static final String SETTINGS_LINE_CONTROL = "openLineContr";
	public static final String SETTINGS_LINE_OUT_PASE_MUSIC = "outPaseMusic";
	public static final String SETTINGS_SLEEPTIMING_SET = "sleeptiming_set";
	private final String DESKTOP_LRC_OPEN_KEY = "DESKTOP_LRC_OPEN";
	private final String DESKTOP_LRC_LOCK_KEY = "DESKTOP_LRC_LOCK";
	
	/**
	 * Maps each settings key to the listeners registered for it, in registration order;
	 * notifyListeners looks up by exact key.
	 */
	private HashMap<String, List<SettingsChangedListenr>> listenersMap = new HashMap<String, List<SettingsChangedListenr>>();
	
	private static SettingManager instance;
	/**
	 * -1 means the value has not been loaded yet, so the getter reads it from storage once and
	 * serves the cached value after that.
	 */
	private int offlineQuality = -1;
	private int offlinePlayNet = -1;
	private boolean networkCheck;
	private boolean listenSaveCheck;
	private boolean lineControlCheck;
	private boolean outPaseCheck;
	/**
	 * These flags mark whether the matching boolean cache has been loaded. They are separate from
	 * the values because every boolean, false included, is a valid setting.
	 */
	private boolean networkChecked = false;
	private boolean listenSaveChecked = false;
	private boolean lineControlChecked = false; //初始化一次
	private boolean outPaseChecked = false; // 初始化一次

	public interface SettingsChangedListenr{
		void settingsChanged(String key, Object obj);
	}
	
	/**
	 * Adds the listener to every key given. Nothing stops duplicates, so adding the same listener
	 * twice for a key means it is called twice per change. A null listener or a null key array is
	 * ignored.
	 */
	public void addSettingsChangedListener(SettingsChangedListenr listenr, String...keys){
		
		if(listenr == null || keys == null) return;
		for(int i = 0; i < keys.length; i ++){
			List<SettingsChangedListenr> listListeners = listenersMap.get(keys[i]);
			if(listListeners == null){
				listListeners = new ArrayList<SettingsChangedListenr>();
			}
			listListeners.add(listenr);
			listenersMap.put(keys[i], listListeners);
		}
	}
	
	public void removeAllSettingsChangedListener(){
		
		if(listenersMap != null){
			listenersMap.clear();
		}
	}
	
	/**
	 * The single instance is created on the first call, with no locking, and shared by all later
	 * callers.
	 */
	public static SettingManager getInstance(){
		if(instance == null){
			instance  = new SettingManager();
		}
		return instance;
	}


	/**
	 * Saves the choice and then starts or stops LockService to match it, so the running service
	 * always follows the last value set.
	 */
	public void setLockScreenCheck(Context context, boolean isCheck){
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_LOCK_SCREEN_SET, isCheck, this);
		
		if(isCheck){
			context.startService(new Intent(context,LockService.class));
		}else{
			context.stopService(new Intent(context, LockService.class));
		}
		
	}
	
	/**
	 * Calls each listener for the key on the calling thread. A key with no registered listeners
	 * does nothing.
	 */
	private void notifyListeners(String key, Object obj){
		
		if(listenersMap == null) return;
		List<SettingsChangedListenr> listenrs = listenersMap.get(key);
		if(listenrs != null){
			for(SettingsChangedListenr listenr : listenrs){
				listenr.settingsChanged(key, obj);
			}
		}
	}
	
	public boolean getLockScreenCheck(Context context){
		// The lock screen is on by default until the user turns it off.
		boolean isCheck = SharedPreferencesUtil.getBooleanConfig(context, prefsName, SETTINGS_LOCK_SCREEN_SET, true);
		return isCheck;
	}
	
	public String getSongSaveDirStr(Context context){
		return FileUtils.getExternalStoragePath(context);
	}
	
	
	
	public void setSongSaveDir(Context context, String str){
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_SONG_SAVE_DIR, str, this);
	}
	
	public void setDesktopLrcEnable(Context context, boolean isEnable){
		
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_DESKTOP_LRC, isEnable, this);
	}
	
	public boolean getDesktopLrcEnable(Context context){
		
		return SharedPreferencesUtil.getBooleanConfig(context, prefsName, SETTINGS_DESKTOP_LRC, true);
	}
	
	public void setDesktopLrcLockEnable(Context context, boolean isEnable){
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_DESKTOP_LRC_LOCK, isEnable, this);
	}
	
	public boolean getDesktopLrcLockEnable(Context context){
		return SharedPreferencesUtil.getBooleanConfig(context, prefsName, SETTINGS_DESKTOP_LRC_LOCK, false);
	}
	
	/**
	 * Besides the write, this notifies quality listeners directly. The try/catch keeps a failing
	 * listener from undoing the caller's flow, because the new value is already saved.
	 */
	public void setMobListenSoundQuality(Context context, int quility){
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_MOB_LISTEN_SOUND_QUALITY, quility, this);
		try {
			notifyListeners(SETTINGS_MOB_LISTEN_SOUND_QUALITY, quility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getMobListenSoundQuality(Context context){
		return SharedPreferencesUtil.getIntConfig(context, prefsName, SETTINGS_MOB_LISTEN_SOUND_QUALITY, 0);
	}
	
	public void setWifiListenSoundQuality(Context context, int quility){
		System.out.println("set wifi listen quality===" + quility);
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_WIFI_LISTEN_SOUND_QUALITY, quility, this);
		try {
			notifyListeners(SETTINGS_WIFI_LISTEN_SOUND_QUALITY, quility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getWifiListenSoundQuality(Context context){
		return SharedPreferencesUtil.getIntConfig(context, prefsName, SETTINGS_WIFI_LISTEN_SOUND_QUALITY, 0);
	}
	
	public void setDownloadSoundQuality(Context context, int quility){
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_DOWNLOAD_SOUND_QUALITY, quility, this);
	}
	
	public void setDownloadModSoundQuality(Context context, int quility){
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_DOWNLOAD_MOB_SOUND_QUALITY, quility, this);
	}
	
	public int getDownloadMobSoundQuality(Context context){
		return SharedPreferencesUtil.getIntConfig(context, prefsName, SETTINGS_DOWNLOAD_MOB_SOUND_QUALITY, 0);
	}
	
	public int getDownloadSoundQuality(Context context){
		return SharedPreferencesUtil.getIntConfig(context, prefsName, SETTINGS_DOWNLOAD_SOUND_QUALITY, 0);
	}
	
	public String getDownloadQualityName(Context context){
		int quality = getDownloadSoundQuality(context);
		return getQualityName(quality);
	}
	
	public String getListenQualityName(Context context, boolean isWifi){
		int quality = !isWifi ? getMobListenSoundQuality(context) : getWifiListenSoundQuality(context);
		return getQualityName(quality);
	}
	
	/**
	 * Maps stored quality codes to display names: 3 is the lowest tier, 0 is standard, 1 is high,
	 * 2 is higher still, and any other value falls through to lossless. For example, 4 or -1 both
	 * give the lossless name.
	 */
	public String getQualityName(int qulity){
		String name;
		if(qulity == 3){
			name = "流畅";
		}else if(qulity == 0){
			name = "标准";
		}else if(qulity == 1){
			name = "高品质";
		}else if(qulity == 2){
			name = "超高品质";
		}else{
			name = "无损音质";
		}
		
		return name;
	}
	
	/**
	 * Resets all four quality settings to 0, the standard tier. The two listen-quality setters
	 * also notify their listeners.
	 */
	public void setDefaultQuality(Context context){
		// 默认从标准品质开始
		setDownloadModSoundQuality(context, 0);
		setDownloadSoundQuality(context, 0);
		setMobListenSoundQuality(context, 0);
		setWifiListenSoundQuality(context, 0);
	}
	
	public void setOfflineQuality(Context context, int quality){
		offlineQuality = quality;
		SharedPreferencesUtil.setConfig(context, prefsName, offlineQualityKey, quality);
	}
	
	/**
	 * Loads from storage only while the cache still holds -1. Values are written with the plain
	 * setConfig overload, so no commit listener is passed for them.
	 */
	public int getOfflineQuality(Context context){
		if(offlineQuality == -1){
			offlineQuality = SharedPreferencesUtil.getIntConfig(context, prefsName, offlineQualityKey, 0);
		}
		return offlineQuality;
	}
	
	public void setOfflinePlayNet(Context context, int playNet){
		offlinePlayNet = playNet;
		SharedPreferencesUtil.setConfig(context, prefsName, offlinePlayNetKey, playNet);
	}
	
	public int getOfflinePlayNet(Context context){
		if(offlinePlayNet == -1)
			offlinePlayNet = SharedPreferencesUtil.getIntConfig(context, prefsName, offlinePlayNetKey, 0);
		return offlinePlayNet;
	}
	
	/**
	 * The flag means "Wi-Fi only". NetConfig gets its inverse as mobileNetworkEnable: storing true
	 * turns mobile data use off for networking.
	 */
	public void setNetworkCheck(Context context,boolean networkCheck){
		this.networkCheck = networkCheck;
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_IS_WIFI_ONLY, networkCheck, this);
		
		//设置网络参数
		NetConfig.setConfig("mobileNetworkEnable", !getNetworkCheck(context), true);
	}
	
	/**
	 * 获取是否仅在WiFi下联网
	 * @param context
	 * @return
	 */
	public boolean getNetworkCheck(Context context){
		
		// Loaded once; after that the field set by setNetworkCheck is the source of truth for this
		// process.
		if(!networkChecked){
			networkCheck = SharedPreferencesUtil.getBooleanConfig(context, prefsName, SETTINGS_IS_WIFI_ONLY, false);
			networkChecked = true;
		}
		
		return networkCheck;
	}
	
	public void setListensaveCheck(Context context,boolean listenSaveCheck){
		this.listenSaveCheck  = listenSaveCheck;
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_LISTEN_AND_SAVE, listenSaveCheck, this);
	}
	
	public boolean getListensaveCheck(Context context){
		if(!listenSaveChecked){
			listenSaveCheck = SharedPreferencesUtil.getBooleanConfig(context, prefsName, SETTINGS_LISTEN_AND_SAVE, false);
			listenSaveChecked = true;
		}

		return listenSaveCheck;
	}
	
	public void setLinecontroCheck(Context context,boolean lineControlCheck){
		this.lineControlCheck = lineControlCheck;
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_LINE_CONTROL, lineControlCheck, this);
	}
	
	/**
	 * Line control defaults to enabled when nothing is stored yet.
	 */
	public boolean getLinecontroCheck(Context context){
		if(!lineControlChecked){
			lineControlCheck = SharedPreferencesUtil.getBooleanConfig(context, prefsName, SETTINGS_LINE_CONTROL, true);
			lineControlChecked = true;
		}
		return lineControlCheck;
	}
	
	public void setOutPaseCheck(Context context, boolean isSet){
		outPaseCheck = isSet;
		SharedPreferencesUtil.setConfig(context, prefsName, SETTINGS_LINE_OUT_PASE_MUSIC, outPaseCheck, this);
	}
	
	public boolean getOutPaseCheck(Context context){
		if( !outPaseChecked){
			outPaseCheck = SharedPreferencesUtil.getBooleanConfig(context, prefsName, SETTINGS_LINE_OUT_PASE_MUSIC, true);
			outPaseChecked = true;
		}
		return outPaseCheck;
	}

	public long getSleepTime() {
		return sleepTime;
	}

	public int getSleepType() {
		return sleepType;
	}

	public void setSleepType(int type) {
		SettingManager.sleepType = type;
	}

	public long getSleepTimeLast() {
		return sleepTimeLast;
	}
	
	/**
	 * Drives the once-a-second sleep countdown. It is rebuilt on each new positive timeout.
	 */
	private Handler sleepHandler;
	
	/**
	 * Static, so the timer state is shared through the singleton. sleepType -1 means no mode is
	 * selected, and the countdown will not tick.
	 */
	private static long sleepTime = 0;
	private static int sleepType = -1;
	private static long sleepTimeLast = 0;
	/**
	 * timeout is in milliseconds. Listeners are notified first. A positive value holds the CPU
	 * awake and starts the countdown at once. Zero or a negative value cancels by releasing the
	 * wake lock, zeroing the remaining seconds and asking the UI to refresh. Cancelling does not
	 * remove messages already queued, but each message checks sleepTimeLast, which is now 0, so
	 * nothing more counts down.
	 */
	public void setSleepTime(Context context, long timeout){
		
		sleepTime = timeout;
		notifyListeners(SETTINGS_SLEEPTIMING_SET, timeout);
		if(sleepTime > 0){
			acquireWakeLock(context);
			createCountdownHandler(context);
			// Remaining time is kept in whole seconds. For example, 90500 ms gives 90, and any
			// fraction of a second is dropped.
			sleepTimeLast = timeout / 1000;
			sleepHandler.sendEmptyMessage(0);
		}else {
			releaseWakeLock();
			sleepTimeLast = 0;
			if(MoreMainFragment.updateUiHandler != null){
				MoreMainFragment.updateUiHandler.sendEmptyMessage(0);
			}
		}
	}
	
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * The lock is created and acquired only once. Repeated calls while a lock exists leave it as
	 * it is, so one release undoes it.
	 */
	private void acquireWakeLock(Context context){
		
		if(wakeLock == null){
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}
	
	/**
	 * Clears the field after release so the next acquireWakeLock builds a fresh lock.
	 */
	private void releaseWakeLock(){
		
		if(wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/**
	 * Drops pending ticks of any earlier countdown before replacing the handler, so two countdowns
	 * never run at once.
	 */
	private void createCountdownHandler(final Context context){
		
		if(sleepHandler != null){
			sleepHandler.removeMessages(0);
			sleepHandler = null;
		}
		
		// Bound to the calling thread's Looper, so setSleepTime must be called from a thread that
		// has one, such as the main thread.
		sleepHandler = new Handler(Looper.myLooper()){
			
			@Override
			public void handleMessage(Message msg) {
				
				if(MoreMainFragment.updateUiHandler != null){
					MoreMainFragment.updateUiHandler.sendEmptyMessage(0);
				}
				
				// Each tick refreshes the UI and then counts down one second. With 3 seconds left,
				// ticks at 0 s, 1 s and 2 s leave 2, 1 and 0. At 0 the app exits, and the tick
				// already queued only refreshes the UI.
				if(sleepTimeLast > 0 && sleepType != -1){
					
					sleepTimeLast --;
					// The next tick is queued before the zero check, so the countdown keeps going
					// without another call to setSleepTime.
					sleepHandler.sendEmptyMessageDelayed(0, 1000);
					if(sleepTimeLast == 0){
						releaseWakeLock();
						AppUtils.exitApp(context);
					}
				}
			}
		};
	}
	
	/**
	 * Reads the version of a fixed package name rather than the calling context's package. Any
	 * lookup error is printed and leaves the empty string.
	 */
	public String getAppVersionName(Context context){
		String versionName = "";
		try {
			PackageInfo pi =  context.getPackageManager().getPackageInfo("com.fenberen.xjiting", 0);
			versionName = pi.versionName;
			if(TextUtils.isEmpty(versionName)){
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Names of 10 or more characters are cut to their first 10. For example, "1.2.3.45678-rc"
		// becomes "1.2.3.4567".
		if(versionName.length() >= 10){
			versionName = versionName.substring(0, 10);
		}
		return versionName;
	}
	
	/**
	 * Opening only shows a one-time hint and stores the flag. It does not start the lyric service
	 * itself. Closing stops DeskLrcService. The open state is always saved, with no commit
	 * listener.
	 */
	@SuppressLint("InflateParams")
	public void setDesktopLrcOpenCheck(final Context context,boolean isOpen) {
		 if(isOpen){
			 String miui = getSystemProperty("ro.miui.ui.version.name");
			 // The hint is shown only when the device reports a non-empty value for this property
			 // and the user has not asked to hide it ("show_miui" defaults to true).
			 if (!TextUtils.isEmpty(miui)){
				boolean isShowMiui = SharedPreferencesUtil.getBooleanConfig(context,prefsName,"show_miui",true);
				if(isShowMiui){
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.flowhint, null, true);
				    
				    CheckBox showBox = (CheckBox)layout.findViewById(R.id.flowcheck);
				    showBox.setChecked(false);
				    // Ticking the box stores show_miui as false, so later openings skip the hint.
				    // Unticking it stores true again.
				    showBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							SharedPreferencesUtil.setConfig(context,prefsName,"show_miui", !isChecked);
						}
					});
				    TextView msg = (TextView)layout.findViewById(R.id.hintmsg);
				    msg.setText(R.string.miui_popu);
					DialogManager.showDialog(context,"提示",layout,"知道了",null,null,null,null);
				}
			 }
		 }else{
			 context.stopService(new Intent(context, DeskLrcService.class));
		 }
		 SharedPreferencesUtil.setConfig(context,prefsName,DESKTOP_LRC_OPEN_KEY,isOpen);
	}	

	/**
	 * 获得系统属性
	 * @param key
	 * @return
	 */
	public static String getSystemProperty(String key) {
		  
		// Runs the getprop shell command and returns the first line of its output. It returns null
		// on an I/O error or when there is no output. Callers use TextUtils.isEmpty, which treats
		// null and empty alike.
		String line;
		BufferedReader input = null;
		
		try {
			Process p = Runtime.getRuntime().exec("getprop " + key);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Log.e("SettingManager", "Unable to read sysprop " + key, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e("SettingManager", "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}

	/**
	 * Updates the running lyric service's notification, if there is one, before saving. The change
	 * applies at once without waiting for the service to reread the setting.
	 */
	public void setDesktopLrcLockCheck(Context context,boolean isLock) {
		 if(DeskLrcService.instance != null){
			 DeskLrcService.instance.notification(isLock);
		 }
		 SharedPreferencesUtil.setConfig(context,prefsName,DESKTOP_LRC_LOCK_KEY,isLock,this);
	}
	
	public boolean getDesktopLrcOpenCheck(Context context) {
		 boolean isopen = SharedPreferencesUtil.getBooleanConfig(context, prefsName, DESKTOP_LRC_OPEN_KEY, false);
		 return isopen;
	}
	
	public boolean getDesktopLrcLockCheck(Context context) {
		 boolean islock = SharedPreferencesUtil.getBooleanConfig(context,prefsName,DESKTOP_LRC_LOCK_KEY,false);
		 return islock;
	}

	/**
	 * Switches the push SDK first and then saves the choice. Push defaults to on in the getter.
	 */
	public void setMessagePushCheck(Context context, boolean isCheck) {
		if(isCheck){
			PushManager.getInstance().turnOnPush(context);
		}else{
			PushManager.getInstance().turnOffPush(context);
		}
		SharedPreferencesUtil.setConfig(context,prefsName,SETTINGS_MESSAGE_PUSH,isCheck,this);
	}
	
	public boolean getMessagePushCheck(Context context) {
		boolean ispush =SharedPreferencesUtil.getBooleanConfig(context,prefsName,SETTINGS_MESSAGE_PUSH,true);
		return ispush;
		
	}

	/**
	 * Callback for setConfig calls that pass this manager. It forwards every committed key and
	 * value to that key's listeners.
	 */
	@Override
	public void onSharedataCommit(String key, Object s) {
		
		notifyListeners(key, s);
	}
	
}
