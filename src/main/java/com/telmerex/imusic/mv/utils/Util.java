/*
 * Helpers for the MV screens; getTimeStr hands the time to the music player's formatter so that
 * both players show times alike.
 */
package com.telmerex.imusic.mv.utils;

import com.telmerex.music.imp.MusicPlayer;

public class Util {

    /**
     * A play position in milliseconds as mm:ss, the same format as the music player's.
     */
    public static String getTimeStr(int time) {
        return MusicPlayer.musicTimeFormat(time);
    }
}
