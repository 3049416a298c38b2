/*
 * One playlist in the playlist square, with its counts, its cover and the creator's nick name
 * parsed from JSON.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 歌单广场中的一个歌单
 */
public class SongForm {
	public long resid;
	public String songlistname;
	public String songlistdes;
	public String pic_url;
	public int favorite_count;
	public int listen_count;
	/**
	 * Never null after fromJSON, so the list can read user.nick_name directly.
	 */
	public User user = new User();

	/**
	 * 歌单创建者
	 */
	public static class User {
		public String nick_name;
	}

	public void fromJSON(JSONObject json) {
		if (json != null) {
			resid = JSONUtil.getLong(json, "resid", 0L);
			songlistname = JSONUtil.getString(json, "songlistname", "");
			songlistdes = JSONUtil.getString(json, "songlistdes", "");
			pic_url = JSONUtil.getString(json, "pic_url", "");
			favorite_count = JSONUtil.getInt(json, "favorite_count", 0);
			listen_count = JSONUtil.getInt(json, "listen_count", 0);
			// The nested user object is read in one step, and the nick name defaults to empty;
			// user itself is only assigned at construction.
			user.nick_name = JSONUtil.getString(JSONUtil.getJSONObject(json, "user"), "nick_name", "");
		}
	}
}
