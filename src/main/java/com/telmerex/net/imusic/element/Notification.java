/*
 * One system message parsed from JSON. It carries dates, a kind, the text, a linked resource, read
 * and delete flags and a free param string.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 系统消息
 */
public class Notification {
	public Integer id;
	public String createdDate;
	public String expireDate;
	/**
	 * 消息类型，8为每日推荐歌曲
	 */
	public int kind;
	public String message;
	public long resId;
	public String resName;
	public int resType;
	/**
	 * 资源的播放地址或消息链接
	 */
	public String url;
	/**
	 * 0:未读 1:已读
	 */
	public Integer isRead;
	public int displayType;
	public String image;
	/**
	 * 1:可删除
	 */
	public Integer canDelete;
	/**
	 * 自定义参数
	 */
	public String param;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			// id, isRead and canDelete are Integer fields, but like the int fields they are given
			// 0 as the default.
			id = JSONUtil.getInt(json, "id", 0);
			createdDate = JSONUtil.getString(json, "createdDate", null);
			expireDate = JSONUtil.getString(json, "expireDate", null);
			kind = JSONUtil.getInt(json, "kind", 0);
			// message defaults to empty while resName, url, image and param default to null, so
			// only message can be shown without a null check.
			message = JSONUtil.getString(json, "message", "");
			resId = JSONUtil.getLong(json, "resId", 0L);
			resName = JSONUtil.getString(json, "resName", null);
			resType = JSONUtil.getInt(json, "resType", 0);
			url = JSONUtil.getString(json, "url", null);
			isRead = JSONUtil.getInt(json, "isRead", 0);
			displayType = JSONUtil.getInt(json, "displayType", 0);
			image = JSONUtil.getString(json, "image", null);
			canDelete = JSONUtil.getInt(json, "canDelete", 0);
			param = JSONUtil.getString(json, "param", null);
		}
	}
}
