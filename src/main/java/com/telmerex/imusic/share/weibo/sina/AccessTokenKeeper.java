/*
 * Saves a Weibo token in private preferences and reads it back. writeAccessToken stores the expiry
 * as an absolute time, and readAccessToken turns it back into the remaining seconds that
 * Oauth2AccessToken.parseAccessToken reads as expires_in. clear removes all three values.
 */
package com.telmerex.imusic.share.weibo.sina;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博的授权（用户id、令牌和到期时间），下次不用重新授权
 */
public class AccessTokenKeeper {
    private static final String PREFS_NAME = "sina_weibo";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // commit writes synchronously, so a read right after this sees the new token.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    /**
     * 没有保存时得到无效的授权（isSessionValid为false）
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Bundle values = new Bundle();
        values.putString("uid", prefs.getString(KEY_UID, ""));
        values.putString("access_token", prefs.getString(KEY_ACCESS_TOKEN, ""));
        // 授权应答中的有效期是剩余的秒数
        long expiresIn = (prefs.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000;
        // For example, an expiry 3,600,000 ms from now gives "3600". With nothing saved, the
        // default of 0 gives a large negative value.
        values.putString("expires_in", String.valueOf(expiresIn));
        return Oauth2AccessToken.parseAccessToken(values);
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
