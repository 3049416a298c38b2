/*
 * Opens the add-to-playlist screen for songs and resources: each public method builds a new
 * PlayListAddFargment, stores an "add_type" code in its argument Bundle, hands it the data and
 * shows it through FullActivity.startFullActivity. Code 11 goes with local MusicInfo lists, 12
 * with online ResBase lists and 13 with PlayModel lists. The two overloads that take a playListId
 * also store it under "add_self_list", and they refuse ids below 1. Every method uses the static
 * context last passed to instance(Context), so instance(...) has to be called before any of them.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;
import java.util.List;

/**
 *         类描述：添加歌曲的管理类
 */
public class Add2PlayListManager {

    /**
     * Lazily created shared instance; instance(Context) makes it on the first call and returns the
     * same object afterwards.
     */
    private static Add2PlayListManager instance;
    /**
     * Static and overwritten on every instance(Context) call, so screens always start from the
     * most recent caller's Context, not from the one that created the instance.
     */
    private static Context context;

    public static final String RES_LIST = "res_list";

    public static Add2PlayListManager instance(Context c){
        if (instance == null){
            instance = new Add2PlayListManager();
        }
        context = c;
        return instance;
    }


    /**
     * A null model is ignored. An online model (resID > 0 and musicType == 0) goes through
     * DataConverter and opens the screen with code 12. Any other model, for example resID 5 with
     * musicType 1, or resID 0, is turned into a MusicInfo and handled by addLocal2Playlist.
     */
    public void addPlayModel2Playlist(PlayModel playModel) {
        if (playModel == null)
            return;
        if (playModel.resID > 0 && playModel.musicType == 0) {
            addOnline2Playlist(DataConverter.PlayModelToRing(playModel));
        } else {
            addLocal2Playlist(MusicInfoManager.playModelToMusicInfo(playModel));
        }
    }

    public void add2Playlist(List<PlayModel> list){
        PlayListAddFargment playListAddFargment = new PlayListAddFargment();
        Bundle bundle = new Bundle();
        // Code 13 is the only path that passes a PlayModel list, via setModelData.
        bundle.putInt("add_type", 13);
        playListAddFargment.setArguments(bundle);
        playListAddFargment.setModelData(list);
        FullActivity.startFullActivity(context,
                playListAddFargment);
    }

    public void addOnline2Playlist(ResBase resBase) {
        PlayListAddFargment playListAddFargment = new PlayListAddFargment();
        Bundle bundle = new Bundle();
        bundle.putInt("add_type", 12);
        playListAddFargment.setArguments(bundle);
        List<ResBase> list = new ArrayList<>();
        list.add(resBase);
        playListAddFargment.setOnlineData(list);
        FullActivity.startFullActivity(context,
                playListAddFargment);
    }

    public void addLocal2Playlist(MusicInfo musicInfo) {
        PlayListAddFargment playListAddFargment = new PlayListAddFargment();
        Bundle bundle = new Bundle();
        // musicInfo must not be null because its resID is read here. A resID above 1 is wrapped
        // into a bare ResBase (resId, parentId, and the artist as resName) and sent as online data
        // with code 12. A resID of 1 or less, for example 1, takes the local branch with code 11.
        if (musicInfo.resID > 1) {
            bundle.putInt("add_type", 12);
            List<ResBase> list = new ArrayList<>();
            ResBase resBase = new ResBase();
            resBase.resId = musicInfo.resID;
            resBase.parentId = musicInfo.parentID;
            resBase.resName = musicInfo.artist;
            list.add(resBase);
            playListAddFargment.setOnlineData(list);
        } else {
            bundle.putInt("add_type", 11);
            List<MusicInfo> list = new ArrayList<>();
            list.add(musicInfo);
            playListAddFargment.setLocalData(list);
        }
        // The arguments are set after the branch because the branch picks the add_type value that
        // goes into the bundle.
        playListAddFargment.setArguments(bundle);
        FullActivity.startFullActivity(context,
                playListAddFargment);
    }

    public void addOnline2Playlist(List<ResBase> list) {
        PlayListAddFargment playListAddFargment = new PlayListAddFargment();
        Bundle bundle = new Bundle();
        bundle.putInt("add_type", 12);
        playListAddFargment.setArguments(bundle);
        playListAddFargment.setOnlineData(list);
        FullActivity.startFullActivity(context,
                playListAddFargment);
    }

    public void add2Playlist(long playListId, ResBase resBase) {
        // Ids below 1 only log an error; no screen opens and resBase is not used.
        if (playListId < 1) {
            Log.e("Add2PlayListManager", "add2Playlist playListId is ERROR");
            return;
        }
        PlayListAddFargment playListAddFargment = new PlayListAddFargment();
        Bundle bundle = new Bundle();
        bundle.putInt("add_type", 12);
        // "add_self_list" carries the target playlist id alongside code 12, which sets this path
        // apart from addOnline2Playlist(ResBase).
        bundle.putLong("add_self_list", playListId);
        playListAddFargment.setArguments(bundle);
        List<ResBase> list = new ArrayList<>();
        list.add(resBase);
        playListAddFargment.setOnlineData(list);
        FullActivity.startFullActivity(context,
                playListAddFargment);
    }

    /**
     * Same id check and bundle keys as add2Playlist(long, ResBase), but the caller's list is
     * passed on as it is rather than wrapped in a new one.
     */
    public void addOnline2Playlist(long playListId, List<ResBase> list) {
        if (playListId < 1) {
            Log.e("Add2PlayListManager", "addOnline2Playlist playListId is ERROR");
            return;
        }
        PlayListAddFargment playListAddFargment = new PlayListAddFargment();
        Bundle bundle = new Bundle();
        bundle.putLong("add_self_list", playListId);
        bundle.putInt("add_type", 12);
        playListAddFargment.setArguments(bundle);
        playListAddFargment.setOnlineData(list);
        FullActivity.startFullActivity(context,
                playListAddFargment);
    }

    public void addLocal2Playlist(List<MusicInfo> list) {
        PlayListAddFargment playListAddFargment = new PlayListAddFargment();
        Bundle bundle = new Bundle();
        bundle.putInt("add_type", 11);
        playListAddFargment.setArguments(bundle);
        playListAddFargment.setLocalData(list);
        FullActivity.startFullActivity(context,
                playListAddFargment);
    }
}
