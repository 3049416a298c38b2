package com.telmerex.imusic.controller.playerpage.lrc;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The player's one-line lyric: the current row as text, scrolling sideways when it is too long.
 */
public class MarqueeLyricView extends TextView {
    private LyricParser lyricParser = new LyricParser();
    private int musicTime;
    private int currentIndex = -2;

    public MarqueeLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // The marquee runs only in a focused view.
        return true;
    }

    public LyricParser getLyricParser() {
        return lyricParser;
    }

    public void setLyric(String lyric) {
        if (TextUtils.isEmpty(lyric)) {
            lyricParser.clear();
        } else {
            lyricParser.parser(lyric, null, 0);
        }
        currentIndex = -2;
        setMusicTime(musicTime);
    }

    public void setLyric(File lyric) {
        if (lyric == null || !lyric.isFile()) {
            lyricParser.clear();
        } else {
            lyricParser.parser(lyric, null, 0);
        }
        currentIndex = -2;
        setMusicTime(musicTime);
    }

    public void setMusicTime(int time) {
        musicTime = time;
        int index = lyricParser.getCurrentLyricIndex(time);
        if (index != currentIndex) {
            currentIndex = index;
            List<String> rows = lyricParser.getAllLyric();
            setText(index >= 0 && index < rows.size() ? rows.get(index) : "");
        }
    }
}
