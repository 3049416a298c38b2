package com.telmerex.music.imp;

import android.content.Context;

/**
 * The player PlayerManager picks for .ape and .flac. The FFmpeg decoder library it was built on
 * can't be had here, so it decodes through the platform's MediaPlayer like MusicPlayer.
 */
public class FFmpegPlayer extends MusicPlayer {

    public FFmpegPlayer(Context context) {
        super(context);
    }
}
