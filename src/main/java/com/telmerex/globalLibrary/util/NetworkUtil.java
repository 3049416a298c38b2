/*
 * Answers connectivity questions from ConnectivityManager's active network: connected at all,
 * Wi-Fi, mobile, a 2g/3g/4g class, or the ctwap APN. It also measures this app's download rate and
 * turns connectivity broadcasts into callbacks that fire only on change. Each listener has its own
 * receiver on the application context, stored in receivers so it can be unregistered.
 */
package com.telmerex.globalLibrary.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络状态：连接类型判断、连接变化监听、当前下行速度。
 */
public class NetworkUtil {

	public interface NetworkConnectivityChangeListener {
		void networkConnectivityChange(boolean isConnected);
	}

	private static final Map<NetworkConnectivityChangeListener, BroadcastReceiver> receivers = new HashMap<NetworkConnectivityChangeListener, BroadcastReceiver>();

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the connectivity service or an active network this returns null, and every
		// caller treats null as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnectivity(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnectivity(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean is4GConnectivity(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// isMobileNetwork short-circuits the subtype test, so anything other than a connected
		// mobile link is not 4g; LTE and NR both count as 4g.
		return isMobileNetwork(context) && (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE
				|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_NR);
	}

	public static boolean is3GConnectivity(Context context) {
		return "3g".equals(getNetworkType(context));
	}

	/**
	 * 电信 ctwap 接入点，需走 10.0.0.200 代理
	 */
	public static boolean isCTWapConnectivity(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return isMobileNetwork(context) && "ctwap".equalsIgnoreCase(info.getExtraInfo());
	}

	/**
	 * 当前网络类型："wifi"、"2g"、"3g"、"4g"，无网络时为 "none"
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// 4g is tested before the switch, so LTE and NR never reach the 2g/3g split.
		if (is4GConnectivity(context)) {
			return "4g";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		// Any subtype not listed as 2g falls here and is reported as 3g, including unknown or
		// newer ones as well as UMTS or HSPA.
		default:
			return "3g";
		}
	}

	/**
	 * 用 1 秒内本应用收到的字节数估算下行速度（字节/秒），会阻塞调用线程 1 秒。
	 */
	public static long getNetSpeed(Context context) {
		int uid = context.getApplicationInfo().uid;
		// getUidRxBytes counts only bytes received under this app's uid, so traffic from other
		// apps is excluded.
		long start = TrafficStats.getUidRxBytes(uid);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Clamped so the result is never negative; an interrupted sleep shortens the window, and
		// the smaller count is returned.
		return Math.max(0, TrafficStats.getUidRxBytes(uid) - start);
	}

	/**
	 * 网络连通状态改变时回调（注册时的当前状态不回调）
	 */
	public static void registNetworkConnectivityChangeListener(Context context,
			final NetworkConnectivityChangeListener listener) {
		// A one-element array lets the anonymous receiver update the last state. It is seeded with
		// the state at registration, so a callback needs a real change from that.
		final boolean[] lastConnected = { isNetworkConnectivity(context) };
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean connected = isNetworkConnectivity(context);
				// Only a change is reported: true followed by true fires nothing, while true
				// followed by false fires false once.
				if (connected != lastConnected[0]) {
					lastConnected[0] = connected;
					listener.networkConnectivityChange(connected);
				}
			}
		};
		synchronized (receivers) {
			receivers.put(listener, receiver);
		}
		// Registered on the application context, so the receiver lasts until
		// unRegisterNetworkConnectivityChangeListener rather than for the caller's lifetime.
		context.getApplicationContext().registerReceiver(receiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unRegisterNetworkConnectivityChangeListener(Context context,
			NetworkConnectivityChangeListener listener) {
		BroadcastReceiver receiver;
		synchronized (receivers) {
			receiver = receivers.remove(listener);
		}
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
		}
	}
}
