/*
 * Handles a tap on a lyric-source row. The Lyric at that position becomes the player's lyric text,
 * PlayerActivity redraws the lyrics one second later, and the dialog named by dialogTag closes.
 * All three fields must be set before any click arrives, and context must be a PlayerActivity.
 */
package com.telmerex.imusic.controller.playerpage;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.telmerex.imusic.controller.PlayerActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.net.imusic.element.Lyric;

import java.util.List;

/**
 * 歌词条目选择事件监听器.
 */
class LyricItemClickListener implements AdapterView.OnItemClickListener {
    Context context;
    /**
     * Holds Lyric objects in the same order as the list rows, because the tapped position indexes
     * into it directly.
     */
    List songs;
    /** 显示歌词选择界面的对话框 tag. */
    String dialogTag;

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Lyric song = (Lyric) songs.get(position);
        MusicPlayManager.getInstance(context).setLyricString(song.lyric);
        // The refresh runs 1000 ms later on the looper of the clicking thread, while the dialog
        // closes right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((PlayerActivity) context).updateLyric();
            }
        }, 1000);

        DialogManager.closeDialog(dialogTag);
    }
}
