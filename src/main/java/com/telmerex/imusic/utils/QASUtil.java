/*
 * Sends behaviour statistics through NetStat, and only once init has switched reporting on. Page
 * timing pairs two calls on shared static state: onResumePage stamps the start time, and
 * onPausePage reports the elapsed seconds under page_duration and then clears the stamp. The start
 * methods report main-screen entries under main_entry.
 */
package com.telmerex.imusic.utils;

import android.content.Context;

import com.eshore.network.stat.NetStat;

/**
 * 用户行为统计（经 NetStat 上报）：页面停留时长与主界面各入口的点击
 */
public final class QASUtil {
    private static boolean enabled = false;
    private static long pageStartTime = 0;

    /**
     * 主界面创建时调用；在此之前及 enable 为 false 时不上报
     */
    public static void init(Context context, boolean enable) {
        enabled = enable;
    }

    public static void onEvent(String eventId, String label, String desc) {
        if (enabled) {
            NetStat.onEvent(eventId, label, desc);
        }
    }

    public static void onResumePage() {
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * 上报页面名称与本次停留的秒数
     */
    public static void onPausePage(String pageName) {
        // A pause with no earlier resume, or a second pause, finds 0 and reports nothing. For
        // example, a resume at 10000 ms and a pause at 12500 ms report "2".
        if (pageStartTime > 0) {
            long seconds = (System.currentTimeMillis() - pageStartTime) / 1000;
            onEvent("page_duration", pageName, String.valueOf(seconds));
            pageStartTime = 0;
        }
    }

    public static void startSearch() {
        onEvent("main_entry", "搜索", "主界面点击搜索");
    }

    public static void startMore() {
        onEvent("main_entry", "更多", "主界面点击更多");
    }

    public static void startMyself() {
        onEvent("main_entry", "我的", "主界面切换到我的");
    }

    public static void startOnline() {
        onEvent("main_entry", "音乐库", "主界面切换到音乐库");
    }

    public static void startRing() {
        onEvent("main_entry", "彩铃", "主界面切换到彩铃");
    }

    private QASUtil() {
    }
}
