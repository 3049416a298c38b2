/*
 * A song in the ring list that adds a singer, a formatted listen count and a ring preview address
 * to the ResBase fields.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.iting.musiclib.model.QQlist;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 铃声列表中的一首歌曲：资源基类字段（resId即song_id）加歌手、收听数和振铃试听地址
 */
public class newSong extends ResBase {
	public Integer song_id;
	public int singer_id;
	public String singer_name;
	/**
	 * 已格式化的收听数，如"1.2万"
	 */
	public String listen_countstr;
	/**
	 * 振铃试听地址，url为空时不能试听
	 */
	public QQlist m_zlListenURL = new QQlist();

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			super.fromJSON(json);
			// super.fromJSON runs first so that the resId default reflects this entry; song_id
			// falls back to it, cast to int, when the reply omits song_id.
			song_id = JSONUtil.getInt(json, "song_id", (int) resId);
			singer_id = JSONUtil.getInt(json, "singer_id", 0);
			singer_name = JSONUtil.getString(json, "singer_name", "");
			listen_countstr = JSONUtil.getString(json, "listen_countstr", "");
			JSONObject url = JSONUtil.getJSONObject(json, "m_zlListenURL");
			m_zlListenURL.type = JSONUtil.getInt(url, "type", 0);
			m_zlListenURL.url = JSONUtil.getString(url, "url", "");
		}
	}
}
