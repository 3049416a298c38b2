/*
 * A radio track with ids, names and quality flags. Its listen addresses are parsed into QQlist
 * entries inside the nested QQInfo holder.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.iting.musiclib.model.QQlist;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电台中的一首歌曲，试听地址在qqInfo.qq_url_list中
 */
public class Song {
	public Integer song_id;
	public String song_name;
	public int singer_id;
	public String singer_name;
	public int hq_tag;
	public int mv_tag;
	public int sq_tag;
	public int surpass_tag;
	/**
	 * Created up front with an empty list so fromJSON can append without a null check; the list is
	 * not cleared, so parsing twice into one Song appends the addresses again.
	 */
	public QQInfo qqInfo = new QQInfo();

	public static class QQInfo {
		public List<QQlist> qq_url_list = new ArrayList<QQlist>();
	}

	public void fromJSON(JSONObject json) {
		if (json != null) {
			song_id = JSONUtil.getInt(json, "song_id", 0);
			song_name = JSONUtil.getString(json, "song_name", "");
			singer_id = JSONUtil.getInt(json, "singer_id", 0);
			singer_name = JSONUtil.getString(json, "singer_name", "");
			hq_tag = JSONUtil.getInt(json, "hq_tag", 0);
			mv_tag = JSONUtil.getInt(json, "mv_tag", 0);
			sq_tag = JSONUtil.getInt(json, "sq_tag", 0);
			surpass_tag = JSONUtil.getInt(json, "surpass_tag", 0);
			JSONArray urls = JSONUtil.getJSONArray(JSONUtil.getJSONObject(json, "qqInfo"), "qq_url_list");
			// The null test in the loop condition covers a missing qqInfo or qq_url_list; for
			// example, two entries give two QQlist items, each with type, description, url and
			// size.
			for (int i = 0; urls != null && i < urls.length(); i++) {
				JSONObject item = urls.optJSONObject(i);
				QQlist url = new QQlist();
				url.type = JSONUtil.getInt(item, "type", 0);
				url.type_des = JSONUtil.getString(item, "type_des", "");
				url.url = JSONUtil.getString(item, "url", "");
				url.size = JSONUtil.getString(item, "size", "");
				qqInfo.qq_url_list.add(url);
			}
		}
	}
}
