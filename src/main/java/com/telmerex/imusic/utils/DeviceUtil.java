/*
 * Gives static answers about the device: whether a MIUI property is set, whether the maker is
 * OPPO, the telephony device id, and whether an active network is connected. Each call asks the
 * system afresh and nothing is stored.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 设备信息
 */
public final class DeviceUtil {

    /**
     * MIUI 系统会设置 ro.miui.ui.version.name 属性
     */
    public static boolean isMIUIRom() {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure
            // along the way ends in false.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // The static method is invoked with a null receiver. An unset property comes back
            // empty, which gives false.
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isOPPO() {
        // Comparing from the constant side returns false rather than throwing if MANUFACTURER is
        // null.
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The device id, or "" when the system refuses it (newer systems keep it from apps).
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only SecurityException is caught; a missing permission leaves imei null and gives
            // "".
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return imei == null ? "" : imei;
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean hasNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which counts as no
        // connection.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private DeviceUtil() {
    }
}
