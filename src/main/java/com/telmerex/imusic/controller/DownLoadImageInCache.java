/*
 * Returns a bitmap for an image URL. It first tries the local image cache through FileUtils;
 * otherwise it downloads, decodes and caches the image. Only an image that decodes is cached, and
 * any I/O error returns null.
 */
package com.telmerex.imusic.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmerex.imusic.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片的本地缓存：先读图片缓存目录，没有时下载并存入。在工作线程中调用。
 */
public class DownLoadImageInCache {
	private Context context;

	public DownLoadImageInCache(Context context) {
		this.context = context;
	}

	/**
	 * 下载失败时返回null
	 */
	public Bitmap getSdCardBufferImage(String url) {
		Bitmap bitmap = FileUtils.getSdCardImage(context, url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// A response that does not decode as an image gives null and is not cached, so it is
		// fetched again on the next call.
		if (bitmap != null) {
			FileUtils.doBufferImage(context, url, bitmap);
		}
		return bitmap;
	}
}
