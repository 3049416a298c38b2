/*
 * One message in a feedback thread. type tells the user's question from support's answer, flag
 * holds a text status, and feedback is a satisfaction score where 0 means unrated.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 反馈对话中的一条：用户的提问（type 0）或客服的回答
 */
public class AdviseReply {
	public int id;
	/**
	 * 0:用户提问 1:客服回答
	 */
	public int type;
	public String content;
	public String time;
	/**
	 * 提问的状态文字，如"已回复"
	 */
	public String flag;
	/**
	 * 用户对回答的满意度 1-4，0为未评价
	 */
	public int feedback;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			id = JSONUtil.getInt(json, "id", 0);
			type = JSONUtil.getInt(json, "type", 0);
			content = JSONUtil.getString(json, "content", "");
			time = JSONUtil.getString(json, "time", "");
			flag = JSONUtil.getString(json, "flag", "");
			feedback = JSONUtil.getInt(json, "feedback", 0);
		}
	}
}
