/*
 * Keeps one Volley ImageLoader for the app. It is backed by a request queue on the application
 * instance and an in-memory LruCache keyed by url. setImageUrl hands that loader to a
 * NetworkImageView, which fetches through the queue and reuses any bitmap already held in the
 * cache.
 */
package com.telmerex.imusic.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.telmerex.imusic.controller.ImusicApplication;

/**
 * 以Volley加载网络图片，解码后的图片放在内存缓存中
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;

    private ImageLoader imageLoader;

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    private ImageCacheManager() {
        // 内存缓存最多占可用内存的八分之一
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counting each bitmap by its byte count makes the limit above a byte budget
                // rather than an entry count.
                return bitmap.getByteCount();
            }
        };
        // The queue is built on the application instance, so it is not tied to any one screen.
        imageLoader = new ImageLoader(Volley.newRequestQueue(ImusicApplication.getInstence()), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public void setImageUrl(NetworkImageView imageView, String url) {
        imageView.setImageUrl(url, imageLoader);
    }
}
