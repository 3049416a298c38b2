/*
 * Reads one music video from JSON on top of ResBase and turns the mv_url_list array into MvUrlList
 * objects; it adds no toJSON of its own.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MVInfo extends ResBase {
	
	/**
	 * 视频标题
	 */
	public String title;

    public String singer_name;

	/**
	 * MV列表预览图
	 */
	public String pic_url;

	/**
	 * 视频的播放量
	 */
	public int play_count;

	/**
	 * 链接地址
	 */
	public List<MvUrlList> mv_url_list;

	/**
	 * An inner, non-static class, so each instance is tied to an enclosing MVInfo, which fromJSON
	 * supplies implicitly.
	 */
	public class MvUrlList {

		public String mv_url;

		public int type;

	}

	/**
	 * 读取MV排行接口返回的一个MV，mv_url_list为各清晰度的地址
	 */
	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			super.fromJSON(json);
			// Missing text keys give empty strings here, not null.
			title = JSONUtil.getString(json, "title", "");
			singer_name = JSONUtil.getString(json, "singer_name", "");
			pic_url = JSONUtil.getString(json, "pic_url", "");
			play_count = JSONUtil.getInt(json, "play_count", 0);
			mv_url_list = new ArrayList<MvUrlList>();
			JSONArray urls = JSONUtil.getJSONArray(json, "mv_url_list");
			// A missing array leaves mv_url_list empty but non-null; entries keep the array's
			// order.
			for (int i = 0; urls != null && i < urls.length(); i++) {
				MvUrlList url = new MvUrlList();
				url.mv_url = JSONUtil.getString(urls.optJSONObject(i), "mv_url", "");
				url.type = JSONUtil.getInt(urls.optJSONObject(i), "type", 0);
				mv_url_list.add(url);
			}
		}
	}

}
