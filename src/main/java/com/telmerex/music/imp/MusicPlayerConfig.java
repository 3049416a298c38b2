/*
 * Keeps player settings as string pairs in one static map shared by the whole process. initConfig
 * empties it, and setConfig adds or overwrites one key. A key set twice keeps the second value.
 * Nothing here reads the map back.
 */
package com.telmerex.music.imp;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings MusicPlayManager gives the players before each song: onlinemusic ("online" or
 * "download"), bufferSize and setFixedMaxBuffer ("true" or "false").
 */
public class MusicPlayerConfig {
    private static final Map<String, String> config = new HashMap<String, String>();

    /**
     * Each song starts from an empty set of settings.
     */
    public static void initConfig(Context context) {
        config.clear();
    }

    public static void setConfig(String key, String value) {
        config.put(key, value);
    }

    /**
     * Private, so the class is never instantiated and only its static methods are used.
     */
    private MusicPlayerConfig() {
    }
}
