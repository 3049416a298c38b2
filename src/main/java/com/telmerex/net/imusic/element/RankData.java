/*
 * One chart with the id, name and cover used to open it; name and pic_url default to empty and
 * resid to 0.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 一个排行榜：ID、名称和封面，打开榜单详情用
 */
public class RankData {
	public long resid;
	public String name;
	public String pic_url;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			resid = JSONUtil.getLong(json, "resid", 0L);
			name = JSONUtil.getString(json, "name", "");
			pic_url = JSONUtil.getString(json, "pic_url", "");
		}
	}
}
