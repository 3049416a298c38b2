/*
 * Represents one song from the library API. fromJSON fills the ResBase identity and the song
 * fields, and rebuilds m_qqlist from qqInfo.qq_url_list. getUrl then reads the listen-quality
 * setting for the current network and returns the URL of the first m_qqlist entry whose type
 * matches that quality.
 */
package com.telmerex.iting.musiclib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySong extends ResBase implements Parcelable{
	public long content_id ;
	public int song_id ;
	public String song_name;
	public String singer_name;
	public String play_time;
	public String singer_pic_url ;
	public int singer_id ;
	public String mv_url;
	public int listen_count;
	public  int hq_tag;
	public  int sq_tag;
	public  int surpass_tag;
	public int favorite_count;
	public int mv_tag;
	public int size = 0;
	public String isRadioSong ;
	public boolean isFavOnline = false;

	public List<QQlist> m_qqlist;

	public MySong(){
		// Starts non-null so that getUrl works before fromJSON has run.
		m_qqlist = new ArrayList<QQlist>();
	}

	/**
	 * @param context
	 * @return 当前网络设置的音质对应的地址，没有匹配时返回空串
	 */
	public String getUrl(Context context) {
		if (m_qqlist != null && m_qqlist.size() > 0) {
			String quality;
			int listen_quality = 1; // 流畅
			// Wi-Fi and 4G share one quality setting; every other network type uses the mobile
			// setting.
			if (!"wifi".equals(NetworkUtil.getNetworkType(context)) && !NetworkUtil.is4GConnectivity(context)) {
				quality = SettingManager.getInstance().getListenQualityName(context, false); // 获取移动网络
			} else {
				quality = SettingManager.getInstance().getListenQualityName(context, true); // 获取wifi和4g网络
			}
			// Quality labels map to type codes 1 to 4, and an unrecognized label keeps the default
			// 1. For example, "高品质" gives 3, and the first QQlist with type 3 supplies the URL; if
			// none has that type, the result is "".
			if ("流畅".equals(quality)) {
				listen_quality = 1; // 流畅
			} else if ("标准".equals(quality)) {
				listen_quality = 2; // 标准
			} else if ("高品质".equals(quality)) {
				listen_quality = 3; // 高品质
			} else if ("超高品质".equals(quality)) {
				listen_quality = 4; // 超高品质
			}
			for (QQlist qlist : m_qqlist) {
				if (qlist.type == listen_quality) {
					return qlist.url;
				}
			}
		}
		return "";
	}

	/**
	 * 读取曲库接口返回的一首歌曲（song_id、song_name、singer_*、各标记及qqInfo.qq_url_list），
	 * resId取song_id，resType为5
	 */
	@Override
	public void fromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		// Base fields are read first so the assignments below override resId and resType.
		super.fromJSON(json);
		song_id = JSONUtil.getInt(json, "song_id", 0);
		// resId mirrors song_id, and resType is fixed at 5 for every song parsed here.
		resId = song_id;
		resType = 5;
		content_id = JSONUtil.getLong(json, "content_id", 0L);
		song_name = JSONUtil.getString(json, "song_name", "");
		singer_id = JSONUtil.getInt(json, "singer_id", 0);
		singer_name = JSONUtil.getString(json, "singer_name", "");
		singer_pic_url = JSONUtil.getString(json, "singer_pic_url", "");
		play_time = JSONUtil.getString(json, "play_time", "");
		listen_count = JSONUtil.getInt(json, "listen_count", 0);
		favorite_count = JSONUtil.getInt(json, "favorite_count", 0);
		mv_tag = JSONUtil.getInt(json, "mv_tag", 0);
		hq_tag = JSONUtil.getInt(json, "hq_tag", 0);
		sq_tag = JSONUtil.getInt(json, "sq_tag", 0);
		surpass_tag = JSONUtil.getInt(json, "surpass_tag", 0);
		mv_url = JSONUtil.getString(json, "mv_url", "");
		// Defaults to null, not "", when the key is absent.
		isRadioSong = JSONUtil.getString(json, "isRadioSong", null);
		// A missing qqInfo or qq_url_list leaves urls null, so the loop is skipped and the list
		// stays empty.
		JSONArray urls = JSONUtil.getJSONArray(JSONUtil.getJSONObject(json, "qqInfo"), "qq_url_list");
		// Replaced rather than appended to, so parsing twice does not duplicate entries.
		m_qqlist = new ArrayList<QQlist>();
		for (int i = 0; urls != null && i < urls.length(); i++) {
			JSONObject item = urls.optJSONObject(i);
			QQlist qlist = new QQlist();
			qlist.type = JSONUtil.getInt(item, "type", 0);
			qlist.type_des = JSONUtil.getString(item, "type_des", "");
			qlist.url = JSONUtil.getString(item, "url", "");
			qlist.size = JSONUtil.getString(item, "size", "");
			m_qqlist.add(qlist);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
