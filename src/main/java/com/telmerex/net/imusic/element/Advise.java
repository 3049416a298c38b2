/*
 * Carries one entry of the user's own feedback list (id, content, submit time and reply flag), set
 * from a JSON object by fromJSON.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 我的意见反馈中的一条
 */
public class Advise implements Serializable {
	public int id;
	/**
	 * 反馈内容
	 */
	public String content;
	/**
	 * 提交时间 yyyy-MM-dd HH:mm:ss
	 */
	public String time;
	/**
	 * 0:未回复 其他:已回复
	 */
	public int flag;

	public void fromJSON(JSONObject json) {
		// A null object leaves all four fields as they were.
		if (json != null) {
			id = JSONUtil.getInt(json, "id", 0);
			content = JSONUtil.getString(json, "content", "");
			time = JSONUtil.getString(json, "time", "");
			flag = JSONUtil.getInt(json, "flag", 0);
		}
	}
}
