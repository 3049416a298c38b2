/*
 * Holds network settings as strings in one static map. init loads the packaged properties file and
 * then the saved preferences, so saved values override defaults, while typed getters fall back to
 * a default for absent keys. setConfig changes the map at once and optionally persists the value.
 * Settings must be read after init, since setConfig with persist dereferences prefs.
 */
package com.telmerex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络配置。init时先读assets中打包的默认配置，再读已保存的配置；setConfig可选择是否保存。
 */
public class NetConfig {

	public static final String CONFIG_FILE = "net_config.properties";
	private static final String PREFS_NAME = "net_config";

	/**
	 * Concurrent because settings are also read from request worker threads, for example the
	 * timeouts.
	 */
	private static final Map<String, String> configs = new ConcurrentHashMap<String, String>();
	/**
	 * Stays null until init, which is what isInit checks.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		Properties defaults = new Properties();
		// A missing or unreadable asset only prints a stack trace and leaves the defaults empty.
		try {
			Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "utf-8");
			defaults.load(reader);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String key : defaults.stringPropertyNames()) {
			configs.put(key, defaults.getProperty(key));
		}
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Runs after the defaults, so a saved key replaces the packaged value; String.valueOf
		// turns stored non-string types into text.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			configs.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	public static boolean isInit() {
		return prefs != null;
	}

	public static void clearSavedConfig(Context context) {
		// Only the saved file is cleared; values already in the map stay until the process
		// restarts and init runs again.
		context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * @param persist 为true时保存，下次init时仍然有效
	 */
	public static void setConfig(String key, Object value, boolean persist) {
		// A null value removes the key, so the getters return their defValue.
		if (value == null) {
			configs.remove(key);
		} else {
			configs.put(key, String.valueOf(value));
		}
		if (persist) {
			// commit writes synchronously; a null value here removes the saved key, so the default
			// returns on the next init.
			prefs.edit().putString(key, value == null ? null : String.valueOf(value)).commit();
		}
	}

	public static String getStringConfig(String key, String defValue) {
		String value = configs.get(key);
		return value == null ? defValue : value;
	}

	public static int getIntConfig(String key, int defValue) {
		String value = configs.get(key);
		// The value is trimmed first, so " 20000 " parses, but non-numeric text throws
		// NumberFormatException.
		return value == null ? defValue : Integer.parseInt(value.trim());
	}

	public static boolean getBooleanConfig(String key, boolean defValue) {
		String value = configs.get(key);
		// Any text other than "true" in any letter case gives false, not defValue.
		return value == null ? defValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * 无权限读取时返回空串
	 */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static boolean isNetworkConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or it is still connecting.
		return info != null && info.isConnected();
	}
}
