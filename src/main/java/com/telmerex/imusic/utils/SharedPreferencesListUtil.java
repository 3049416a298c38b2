/*
 * Saves and loads a list of strings as a string set in a named private preferences file, taking
 * the application instance so that callers need no Context.
 */
package com.telmerex.imusic.utils;

import android.content.Context;

import com.telmerex.imusic.controller.ImusicApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SharedPreferences 中保存的字符串列表
 */
public final class SharedPreferencesListUtil {

    /**
     * The list stored under key in the preferences file prefsName, or null when none is stored.
     */
    public static List<String> getConfigList(String prefsName, String key) {
        Set<String> values = ImusicApplication.getInstence()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE).getStringSet(key, null);
        if (values == null) {
            return null;
        }
        // The list is built from a set, so its order need not match the order that was stored.
        return new ArrayList<String>(values);
    }

    /**
     * Stores list under key in the preferences file prefsName; getConfigList reads it back.
     */
    public static void setConfigList(String prefsName, String key, List<String> list) {
        // Copying into a HashSet collapses duplicates and drops the order; commit writes before
        // returning.
        ImusicApplication.getInstence().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putStringSet(key, new HashSet<String>(list)).commit();
    }

    private SharedPreferencesListUtil() {
    }
}
