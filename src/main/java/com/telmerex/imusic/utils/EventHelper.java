/*
 * Filters repeated taps per key by time, using one process-wide map of the last accepted time,
 * with every call synchronized on the class.
 */
package com.telmerex.imusic.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 防止重复点击：同一个 key 的事件在间隔时间内再次发生时视为无效
 */
public final class EventHelper {
    /**
     * Shared by all callers and guarded by the synchronized method. Keys are never removed, so the
     * map grows with the number of distinct keys.
     */
    private static final Map<String, Long> lastEventTimes = new HashMap<String, Long>();

    /**
     * Returns true when an accepted event with the same key happened less than interval ms ago.
     * Only accepted events are recorded, so a run of fast taps lets one through per interval.
     */
    public static synchronized boolean isRubbish(Context context, String key, long interval) {
        long now = System.currentTimeMillis();
        Long last = lastEventTimes.get(key);
        // With interval 500, taps at 0, 300 and 600 ms give accepted, rejected, accepted, because
        // 600 is measured from 0 and not from 300.
        if (last != null && now - last < interval) {
            return true;
        }
        lastEventTimes.put(key, now);
        return false;
    }

    private EventHelper() {
    }
}
