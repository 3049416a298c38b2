/*
 * Extends the common resource with album details and counters, and maps them to and from JSON on
 * top of the ResBase fields. It also declares Parcelable support so albums can pass through
 * Android's Parcel mechanism.
 */
package com.telmerex.net.imusic.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends ResBase implements Parcelable {

	public String singer;// 专辑歌手
	public String language; // 语言
	public String areaName; // 地域
	public Integer songNum;// 歌曲数目

	public String updateData; // 更新最新歌曲名和更新时间
	public String publishTime;// 专辑最新歌曲更新时间
	public long faviorCount; // 收藏总数
	public long shareCount; // 分享数
	public long listenCount; // 试听数
	public long commentCount; // 评论数
	public String pic_url;
	/* 根据子元素更新专辑类型 */
	public int childrenType;
	/**
	 * This flag is neither written by toJSON nor read by fromJSON, so it stays false on any object
	 * rebuilt from JSON.
	 */
	public boolean isFavOnline = false; // 是在线收藏还是在自己收藏列表中

	public long favoirCount; // 收藏量

	@Override
	public JSONObject toJSON(JSONObject obj) {
		if (obj == null) {
			obj = new JSONObject();
		}

		// Base fields are written before the album keys, and a null songNum is dropped by put
		// rather than stored.
		super.toJSON(obj);
		try {
			obj.put("singer", singer);
			obj.put("publishTime", publishTime);
			obj.put("language", language);
			obj.put("areaName", areaName);
			obj.put("songNum", songNum);
			obj.put("updateData", updateData);
			obj.put("listenCount", listenCount);
			obj.put("faviorCount", faviorCount);
			obj.put("shareCount", shareCount);
			obj.put("commentCount", commentCount);
			obj.put("childrenType", childrenType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void fromJSON(JSONObject obj) {
		if (obj != null) {
			super.fromJSON(obj);
			publishTime = JSONUtil.getString(obj, "publishTime", null);
			singer = JSONUtil.getString(obj, "singer", null);
			language = JSONUtil.getString(obj, "language", null);
			areaName = JSONUtil.getString(obj, "areaName", null);
			songNum = JSONUtil.getInt(obj, "songNum", 0);
			updateData = JSONUtil.getString(obj, "updateData", null);
			listenCount = JSONUtil.getLong(obj, "listenCount", 0);
			faviorCount = JSONUtil.getLong(obj, "faviorCount", 0);
			shareCount = JSONUtil.getLong(obj, "shareCount", 0);
			commentCount = JSONUtil.getLong(obj, "commentCount", 0);
			// childrenType is read back with 0 passed as the default, which matches the int
			// field's initial value.
			childrenType = JSONUtil.getInt(obj, "childrenType", 0);
		}
	}

	// Parcelable
	@Override
	public int describeContents() {
		// Returning 0 tells the Parcel framework that the flattened form holds no special objects
		// such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
