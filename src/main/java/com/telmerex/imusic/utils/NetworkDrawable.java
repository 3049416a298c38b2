/*
 * Loads an image away from the calling thread, from an http(s) address or a local file path, and
 * hands the outcome to the caller's Handler so that the handler's thread receives it. Each call
 * starts its own thread and nothing is cached.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台加载网络图片，结果通过 Handler 送回：what 0 时 obj 为 BitmapDrawable，what 1 为失败
 */
public final class NetworkDrawable {
    /**
     * Used for both connecting and reading, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    public static void getNetworkDrawable(final Context context, final String url, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Anything that isn't http(s) is treated as a file path; a null url skips both
                    // branches, so bitmap stays null and message 1 is sent.
                    if (URLUtils.isHttpUrl(url)) {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(TIMEOUT);
                        conn.setReadTimeout(TIMEOUT);
                        InputStream in = conn.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            // Closes the stream and the connection even when decoding throws.
                            in.close();
                            conn.disconnect();
                        }
                    } else if (url != null) {
                        // A local file path.
                        bitmap = BitmapFactory.decodeFile(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed connection, an undecodable image and a caught exception all reach here
                // with a null bitmap, so each of them ends in one message with what 1.
                if (bitmap != null) {
                    handler.obtainMessage(0, new BitmapDrawable(context.getResources(), bitmap)).sendToTarget();
                } else {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }.start();
    }

    private NetworkDrawable() {
    }
}
