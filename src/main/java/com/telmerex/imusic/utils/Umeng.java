/*
 * Records analytics events through MobclickAgent, each as an event id plus a label. Song-menu
 * actions share one id and carry a fixed label per action, while online play and MV play use their
 * own ids. The play-source events take their label from the static source, so the page that starts
 * playback must set it first; if it never does, "" is reported.
 */
package com.telmerex.imusic.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件：歌曲菜单操作、在线播放、MV 播放
 */
public final class Umeng {
    /**
     * 当前播放的来源（如"歌单页"、"搜索"），由打开歌曲或 MV 的页面设置，随在线播放与 MV 事件上报
     */
    public static String source = "";

    /**
     * Every method here funnels into this one, so event ids and labels reach the library
     * unchanged.
     */
    private static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /* 歌曲菜单 */

    public static void addDownPull(Context context) {
        onEvent(context, "activity_song_menu", "打开菜单");
    }

    public static void addOrder(Context context) {
        onEvent(context, "activity_song_menu", "彩铃");
    }

    public static void addDown(Context context) {
        onEvent(context, "activity_song_menu", "下载");
    }

    public static void addAddTo(Context context) {
        onEvent(context, "activity_song_menu", "收藏到");
    }

    public static void addSetRing(Context context) {
        onEvent(context, "activity_song_menu", "设为铃声");
    }

    public static void addDiy(Context context) {
        onEvent(context, "activity_song_menu", "铃音DIY");
    }

    public static void addNext(Context context) {
        onEvent(context, "activity_song_menu", "下一首播");
    }

    public static void addPresent(Context context) {
        onEvent(context, "activity_song_menu", "赠送好友");
    }

    /* 在线播放 */

    public static void addOnLine(Context context) {
        // Reports whatever source holds at the moment of the call.
        onEvent(context, "online_play_source", source);
    }

    /**
     * @param value "resID_播放模式"
     */
    public static void onLineMode(Context context, String value) {
        // The caller builds the label itself, joining a resource id and the mode with an
        // underscore.
        onEvent(context, "online_play_mode", value);
    }

    /**
     * @param value "resID_已播放秒数"
     */
    public static void onLineTimes(Context context, String value) {
        onEvent(context, "online_play_times", value);
    }

    /**
     * @param value "自动" 或 "主动"
     */
    public static void onLineType(Context context, String value) {
        onEvent(context, "online_play_type", value);
    }

    /* MV 播放 */

    public static void MvPlayStart(Context context) {
        // The opening event is labelled with source, like addOnLine; the progress events below
        // share one id and differ only by label.
        onEvent(context, "mv_play_start", source);
    }

    public static void MvPlayPause(Context context) {
        // Nothing here tracks which progress labels were already sent, so calling one twice
        // records it twice.
        onEvent(context, "mv_play_progress", "暂停");
    }

    public static void MvPlay25(Context context) {
        onEvent(context, "mv_play_progress", "25%");
    }

    public static void MvPlay50(Context context) {
        onEvent(context, "mv_play_progress", "50%");
    }

    public static void MvPlay75(Context context) {
        onEvent(context, "mv_play_progress", "75%");
    }

    public static void MvPlayEnd(Context context) {
        onEvent(context, "mv_play_progress", "播放完");
    }

    public static void MvPlayExit(Context context) {
        onEvent(context, "mv_play_progress", "退出");
    }

    private Umeng() {
    }
}
