/*
 * One lyric search hit with song, singer and text, each defaulting to null when its key is absent.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 搜索到的一首歌词：歌名、歌手和歌词文本
 */
public class Lyric {
	public String song;
	public String singer;
	public String lyric;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			song = JSONUtil.getString(json, "song", null);
			singer = JSONUtil.getString(json, "singer", null);
			lyric = JSONUtil.getString(json, "lyric", null);
		}
	}
}
