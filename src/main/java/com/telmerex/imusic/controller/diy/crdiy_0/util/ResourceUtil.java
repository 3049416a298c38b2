/*
 * Downloads a URI to a local file on a background thread and reports progress through a shared
 * DownloadData object and an optional Handler. The static factory fills a DownloadData, starts a
 * DownloadThread and returns that same object, so the caller can read its counters or clear
 * keepDownloading to stop the transfer. The thread runs download2File, which writes into
 * "<path>.tmp" and sends a refresh message after each chunk. Afterwards run renames the temp file
 * when the byte count matches the server's length, sets the final state and sends one completed
 * message.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 资源操作类
 * 
 * */
public class ResourceUtil {
	/**
	 * 更新
	 */
	public static int HANDLE_MSG_REFRESH = 0x01;

	/**
	 * 完成
	 */
	public static int HANDLE_MSG_COMPLETED = 0x02;

	/**
	 * 开启下载线程，返回用于跟踪下载进度的 DownloadData
	 * */
	public static DownloadData DownloadData(Context aActivity, URI aSourceUri,
			String aLocalLocation, Handler handler) {
		DownloadData data = new DownloadData();
		data.inUri = aSourceUri;
		data.inLocalLocation = aLocalLocation;
		data.outState = DownloadData.STATE_PREPARE;

		// The returned object is the instance the worker thread keeps updating, so its fields
		// change after this method returns.
		new DownloadThread(aActivity, data, handler).start();
		return data;
	}

	public static class DownloadData {
		public static int STATE_PREPARE = 1;
		public static int STATE_LOADING = 2;
		public static int STATE_COMPLETED = 3;
		public static int STATE_FAILED = 4;
		public static int STATE_CANCEL = 5;

		/** 下载地址 */
		public URI inUri;

		/** 存储地址 */
		public String inLocalLocation;

		/** 已下载的大小 */
		public long outCurrentSize;

		/** 文件的大小 */
		public long outTotalSize;

		/** 下载状态 */
		public int outState;

		/** 是否继续下载 */
		public boolean keepDownloading = true;
	}

	/**
	 * 下载 文件
	 * */
	public static class DownloadThread extends Thread {

		private DownloadData downloadData;
		private Handler handler;
		private Context context;

		public DownloadThread(Context aContext, DownloadData aDownloadData,
				Handler aHandler) {
			context = aContext;
			downloadData = aDownloadData;
			handler = aHandler;
		}

		@Override
		public void run() {
			downloadData.outState = DownloadData.STATE_LOADING;
			download2File(context, downloadData, handler);
			LogOut.out("crdiy", "size:" + downloadData.outTotalSize + " loaded:"
					+ downloadData.outCurrentSize);
			// Success needs a non-zero total equal to the bytes counted: with a Content-Length of
			// 1000, 1000 bytes written gives COMPLETED, while 600 gives CANCEL if keepDownloading
			// was cleared and FAILED otherwise.
			if (downloadData.outTotalSize > 0
					&& downloadData.outTotalSize == downloadData.outCurrentSize) {
				String localPathFile = downloadData.inLocalLocation;
				File tempFile = new File(localPathFile + ".tmp");
				// When download2File found a complete file already in place, no .tmp exists, so
				// the rename is skipped but the state is still COMPLETED.
				if (tempFile.exists()) {
					tempFile.renameTo(new File(localPathFile));
				}
				downloadData.outState = DownloadData.STATE_COMPLETED;
			} else {
				if (!downloadData.keepDownloading) {
					downloadData.outState = DownloadData.STATE_CANCEL;
				} else {
					downloadData.outState = DownloadData.STATE_FAILED;
				}
			}
			Log.e("crdiy", "state=" + downloadData.outState);
			// The completed message goes out once for every outcome, failures included, so the
			// handler must check outState.
			if (handler != null) {
				Message message = new Message();
				message.obj = downloadData;
				message.what = HANDLE_MSG_COMPLETED;
				handler.sendMessage(message);
			}
		}
	}

	public static void download2File(Context context,
			DownloadData downloadData, Handler handler) {
		if (downloadData == null) {
			throw new IllegalArgumentException("downloadData is null");
		}

		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet = null;
		RandomAccessFile randomFile = null;
		InputStream is = null;
		byte[] buffer = new byte[512];
		int len = -1;

		try {
			httpGet = new HttpGet(downloadData.inUri);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The size comes from the first Content-Length header; if it is missing or outside int
			// range, the exception is caught below and outTotalSize stays 0, which run then treats
			// as not completed.
			downloadData.outTotalSize = Integer.valueOf(response
					.getHeaders("Content-Length")[0].getValue());

			// The parent directory is the text before the last '/'; a location with no '/' throws
			// here and ends the download.
			String path = downloadData.inLocalLocation.substring(0,
					downloadData.inLocalLocation.lastIndexOf("/"));
			File file = new File(path);
			file.mkdirs();

			// 本地已有完整文件时直接视为下载完成
			File newFile = new File(downloadData.inLocalLocation);
			// A finished file of the same length skips the body read entirely and sends a single
			// refresh message.
			if (newFile.exists()
					&& downloadData.outTotalSize == newFile.length()) {
				downloadData.outCurrentSize = downloadData.outTotalSize;
				if (handler != null) {
					Message message = new Message();
					message.obj = downloadData;
					message.what = HANDLE_MSG_REFRESH;
					handler.sendMessage(message);
				}
			} else {
				randomFile = new RandomAccessFile(
						new File(downloadData.inLocalLocation + ".tmp"), "rw");
				// The temp file is sized to the full length up front, and outCurrentSize doubles
				// as the write offset.
				randomFile.setLength(downloadData.outTotalSize);

				if (entity != null && entity.getContentLength() > 0) {
					is = entity.getContent();
					// keepDownloading is checked before each read, so clearing it stops after the
					// chunk in progress. Reads may return fewer than 512 bytes; e.g. 1200 bytes
					// could arrive as 512, 512 and 176, written at offsets 0, 512 and 1024.
					while (downloadData.keepDownloading
							&& (len = is.read(buffer)) != -1) {
						randomFile.seek(downloadData.outCurrentSize);
						randomFile.write(buffer, 0, len);
						downloadData.outCurrentSize += len;
						if (handler != null) {
							Message message = new Message();
							message.obj = downloadData;
							message.what = HANDLE_MSG_REFRESH;
							handler.sendMessage(message);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each resource is released in its own null check so that any that were never opened
			// are skipped.
			try {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					LogOut.out("crdiy", "httpClient");
				}
				if (is != null) {
					is.close();
				}
				if (httpGet != null) {
					httpGet.abort();
					LogOut.out("crdiy", "httpGet");
				}
				if (randomFile != null) {
					LogOut.out("crdiy", "randomFile");
					randomFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
