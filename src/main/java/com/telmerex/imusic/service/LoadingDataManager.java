/*
 * Works in two steps run at different times. checkLoadingData asks the server and stores its reply
 * as JSON. Later, getLoadingDataPic rebuilds a response from that JSON, downloads the images it
 * names and records the full-screen picture's path. getLoadingPicPath reads a recorded path back
 * and rejects it if the file is gone. Nothing is downloaded until a reply has been stored.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.text.TextUtils;

import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.imusic.controller.DownLoadImageInCache;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetLoadingDataPic;
import com.telmerex.net.imusic.element.Banner;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开机画面的数据：向服务器取开机图和广告的配置，保存在配置 loading_dpic_config 中，
 * 下次启动时由开机界面读取；图片预先下载到图片缓存目录。
 * loading_dpic_value 为整个应答（底部渠道标志），loading_ad 为带广告的应答，
 * loading_pic_full 为已下载的全屏开机图（应答的picUrl）。
 */
public class LoadingDataManager {
	private static final String PREFS_NAME = "loading_dpic_config";

	private Context context;

	public LoadingDataManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 已下载的开机图文件，没有时为null
	 */
	public String getLoadingPicPath(String type) {
		// The key is loading_pic_ plus type, so type "full" reads the path that getLoadingDataPic
		// saves. A recorded path whose file was deleted gives null.
		String path = SharedPreferencesUtil.getStringConfig(context, PREFS_NAME, "loading_pic_" + type, null);
		if (path != null && new File(path).isFile()) {
			return path;
		}
		return null;
	}

	/**
	 * 向服务器取最新的开机数据并保存
	 */
	public void checkLoadingData() {
		CmdGetLoadingDataPic cmd = new CmdGetLoadingDataPic();
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object result) {
				CmdGetLoadingDataPic.Response response = ((CmdGetLoadingDataPic) result).response;
				// The whole reply is kept as JSON so that getLoadingDataPic can rebuild it later
				// with fromJSON.
				String value = response.jsobject.toString();
				SharedPreferencesUtil.setConfig(context, PREFS_NAME, "loading_dpic_value", value);
				// When the reply has no banner, null is written for loading_ad instead of the
				// reply.
				SharedPreferencesUtil.setConfig(context, PREFS_NAME, "loading_ad", response.bean == null ? null : value);
			}
		});
	}

	/**
	 * 下载已保存数据中的开机图和广告图（网络操作，在工作线程中调用）
	 */
	public void getLoadingDataPic() {
		String value = SharedPreferencesUtil.getStringConfig(context, PREFS_NAME, "loading_dpic_value", null);
		// With no stored reply yet, because checkLoadingData has not succeeded, there is nothing
		// to download.
		if (TextUtils.isEmpty(value)) {
			return;
		}
		CmdGetLoadingDataPic cmd = new CmdGetLoadingDataPic();
		try {
			cmd.response.fromJSON(new JSONObject(value));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		DownLoadImageInCache download = new DownLoadImageInCache(context);
		String picUrl = cmd.response.picUrl;
		// The path is recorded only when the download returns an image. It is the image cache
		// directory joined with the MD5 string of the URL.
		if (!TextUtils.isEmpty(picUrl) && download.getSdCardBufferImage(picUrl) != null) {
			String path = new File(FileUtils.getImageCachePath(context), MD5Util.getMD5String(picUrl)).getAbsolutePath();
			SharedPreferencesUtil.setConfig(context, PREFS_NAME, "loading_pic_full", path);
		}
		Banner banner = cmd.response.bean;
		// Only a banner of type 1 with a picture URL is downloaded, and its path is not recorded.
		if (banner != null && banner.bannerType == 1 && !TextUtils.isEmpty(banner.pic_url)) {
			download.getSdCardBufferImage(banner.pic_url);
		}
	}
}
