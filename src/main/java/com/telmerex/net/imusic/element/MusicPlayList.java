/*
 * A playlist that contains a given song, read as its id (0 if missing) and its name.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 收录某首歌曲的歌单
 */
public class MusicPlayList {
	public long resid;
	public String name;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			resid = JSONUtil.getLong(json, "resid", 0L);
			name = JSONUtil.getString(json, "name", "");
		}
	}
}
