/*
 * A music-preference tag. tag_type defaults to "0", which falls in the other-tags group, while a
 * missing tag_id stays null.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 音乐偏好标签
 */
public class Tags {
	public String tag_id;
	public String tag_name;
	/**
	 * 1:音乐类型 2:主题 3:语种 其他:其他标签
	 */
	public String tag_type;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			tag_id = JSONUtil.getString(json, "tag_id", null);
			tag_name = JSONUtil.getString(json, "tag_name", "");
			tag_type = JSONUtil.getString(json, "tag_type", "0");
		}
	}
}
