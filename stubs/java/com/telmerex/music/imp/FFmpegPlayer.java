// Stand-in for the FFmpeg player that PlayerManager picks for .ape and .flac: the FFmpeg decoder
// library it was built on can't be had here, so it plays through the platform's MediaPlayer like MusicPlayer.
package com.telmerex.music.imp;

import android.content.Context;

public class FFmpegPlayer extends MusicPlayer {

    public FFmpegPlayer(Context context) {
        super(context);
    }
}
