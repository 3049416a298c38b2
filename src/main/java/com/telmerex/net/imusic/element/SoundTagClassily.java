/*
 * One audio-radio programme parsed with empty-string defaults. quantity and listen_count are kept
 * as strings and default to "0", so they can be shown or parsed as numbers without a null or empty
 * check.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 有声电台的一个节目，计数以字符串保存
 */
public class SoundTagClassily {
	public String tag_id;
	public String tag_name;
	public String tag_type;
	public String tag_note;
	public String pic_url;
	public String quantity;
	public String listen_count;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			tag_id = JSONUtil.getString(json, "tag_id", "");
			tag_name = JSONUtil.getString(json, "tag_name", "");
			tag_type = JSONUtil.getString(json, "tag_type", "");
			tag_note = JSONUtil.getString(json, "tag_note", "");
			pic_url = JSONUtil.getString(json, "pic_url", "");
			quantity = JSONUtil.getString(json, "quantity", "0");
			listen_count = JSONUtil.getString(json, "listen_count", "0");
		}
	}
}
