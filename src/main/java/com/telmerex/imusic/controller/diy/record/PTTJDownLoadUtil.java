/*
 * Downloads one URL over HTTP into a file, blocking the calling thread, and reports the result as
 * a Handler message. The constructor keeps no state, so one instance can serve many downloads.
 */
package com.telmerex.imusic.controller.diy.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 DIY 作品下载到存储卡
 */
public class PTTJDownLoadUtil {

	public PTTJDownLoadUtil(Context context) {
	}

	/**
	 * 在调用线程中下载 url 到 dir 下的 fileName。成功时向 handler 发送 what=0、obj 为文件路径，
	 * 失败时发送 what=1。调用线程若有自己的 Looper（非主线程），结束后退出该 Looper。
	 */
	public void downFiletoSDCard(String url, String dir, String fileName, Handler handler) {
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Missing directories on the path to dir are created first; if creation fails, the
			// FileOutputStream throws and the failure path runs.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 is turned into an IOException, so it takes the same
			// delete-and-report path as a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The output is closed before success is reported, so the receiver sees a complete
			// file; clearing out keeps the finally block from closing it again.
			out.close();
			out = null;
			handler.obtainMessage(0, file.getAbsolutePath()).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed download deletes whatever part of the file was written, so no truncated
			// ring is left behind.
			file.delete();
			handler.sendEmptyMessage(1);
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
			Looper looper = Looper.myLooper();
			if (looper != null && looper != Looper.getMainLooper()) {
				looper.quit();
			}
		}
	}
}
