/*
 * Reads and writes single values in named private preferences files. setConfig picks the typed put
 * from the value's runtime class, commits, then tells an optional listener. The getters read a
 * value back by type, with the caller's default for a missing key.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写 SharedPreferences 中的配置项
 */
public final class SharedPreferencesUtil {

    /**
     * 配置提交后的回调
     */
    public interface OnSharedataCommitListener {
        /**
         * Called on setConfig's thread after the commit, with the value as it was passed, which is
         * null for a removal.
         */
        public void onSharedataCommit(String key, Object value);
    }

    public static void setConfig(Context context, String prefsName, String key, Object value) {
        // Same as the five-argument form, with no listener.
        setConfig(context, prefsName, key, value, null);
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String under its own type; any other object is
     * stored as its text, and null removes the key. The listener hears of the value after the
     * commit.
     */
    public static void setConfig(Context context, String prefsName, String key, Object value,
                                 OnSharedataCommitListener listener) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes before it returns, so the listener, or a getter called right afterwards,
        // sees the new value.
        editor.commit();
        if (listener != null) {
            listener.onSharedataCommit(key, value);
        }
    }

    public static String getStringConfig(Context context, String prefsName, String key, String defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static int getIntConfig(Context context, String prefsName, String key, int defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static boolean getBooleanConfig(Context context, String prefsName, String key, boolean defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    private SharedPreferencesUtil() {
    }
}
