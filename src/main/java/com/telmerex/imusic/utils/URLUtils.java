/*
 * Tells a web address from anything else by its scheme, ignoring case and surrounding whitespace;
 * null counts as not a web address.
 */
package com.telmerex.imusic.utils;

/**
 * 网络地址判断
 */
public final class URLUtils {

    /**
     * True for an address that starts with "http://" or "https://", whatever the case.
     */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private URLUtils() {
    }
}
