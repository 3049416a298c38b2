/*
 * Downloads a URL into the app cache once and reports back through a DownFileListener. The
 * listener's Handler, bound to the main looper when the listener is constructed, carries
 * onFinished and onError to the main thread. asyncDownWithExtraCache derives the file name from
 * the URL and hands over an existing file without downloading. Otherwise it starts a thread that
 * streams into a ".tmp" file, asks onProgress after every chunk, and renames the file when it is
 * complete.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.os.Handler;

import com.telmerex.globalLibrary.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public final class HttpDownloader {
    /**
     * In milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 下载回调：onFinished、onError 在主线程执行，onProgress 在下载线程执行
     */
    public static abstract class DownFileListener {
        private Handler handler;

        public DownFileListener(Context context) {
            // Bound to the main looper, so a listener can be created on any thread and still gets
            // main-thread callbacks.
            handler = new Handler(context.getMainLooper());
        }

        protected abstract void onFinished(String url, String filePath);

        /**
         * @return true 取消下载
         */
        protected abstract boolean onProgress(String url, long total, long downed);

        protected abstract void onError(String url, String reason);
    }

    /**
     * Downloads url on a worker thread into the cache folder, named by the MD5 of the url with the
     * url's extension. A file already downloaded is handed over without a new download. Partial
     * files are written under a ".tmp" name and renamed when complete.
     */
    public static void asyncDownWithExtraCache(final Context context, final String url, final DownFileListener listener) {
        // Uses the external cache when available, otherwise the internal one, so the same URL can
        // map to different files depending on storage.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        String name = MD5Util.getMD5String(url);
        int dot = url.lastIndexOf('.');
        // The extension is kept only when the last dot comes after the last slash and is followed
        // by at most four characters. ".../song.mp3" keeps ".mp3", ".../v1.2/file" keeps nothing,
        // and ".../a.json?x=1" (9 characters from the dot) keeps nothing.
        if (dot > url.lastIndexOf('/') && url.length() - dot <= 5) {
            name += url.substring(dot);
        }
        final File file = new File(dir, name);
        // Only existence is checked. Even a cached hit is posted, so onFinished always arrives
        // later on the main thread rather than inside this call.
        if (file.exists()) {
            post(listener, new Runnable() {
                public void run() {
                    listener.onFinished(url, file.getAbsolutePath());
                }
            });
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // A partial download never carries the final name, so the exists check above can't
                // mistake it for a finished file.
                File tmp = new File(file.getAbsolutePath() + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // getContentLength is -1 when the length is unknown or too large for an int,
                    // so listeners can receive a total of -1.
                    final long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[8192];
                        long downed = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            downed += len;
                            // A true result cancels the download: the temporary file is removed
                            // and no callback follows. The finally block still runs and closes the
                            // streams.
                            if (listener.onProgress(url, total, downed)) {
                                out.close();
                                tmp.delete();
                                return;
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    // The rename happens only after the finally block has closed the output
                    // stream, so the file is complete when it takes its final name.
                    if (!tmp.renameTo(file)) {
                        throw new IOException("rename failed: " + file);
                    }
                    post(listener, new Runnable() {
                        public void run() {
                            listener.onFinished(url, file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    tmp.delete();
                    post(listener, new Runnable() {
                        public void run() {
                            listener.onError(url, e.toString());
                        }
                    });
                }
            }
        }.start();
    }

    private static void post(DownFileListener listener, Runnable runnable) {
        // The nested class's private handler is reachable here because both are inside the same
        // top-level class.
        listener.handler.post(runnable);
    }

    private HttpDownloader() {
    }
}
