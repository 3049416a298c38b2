/*
 * Describes the command that fetches a batch of songs for one private-FM module. It carries a
 * cache time and a mark id that keep cached replies of different modules and pages apart.
 * Response.fromJSON reads only the header and "songlist"; no parentPath is read from the reply.
 */
package com.telmerex.iting.musiclib.cmd;

import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 私人FM的下一批歌曲 c=get_privatefm_songs
public class cmd_get_privatefm_songs {
	public static final String cmdId = "get_privatefm_songs";

	/**
	 * 缓存时间（秒）：缓存未过期时先以networkCache送出缓存的应答
	 */
	public Integer cacheTimeOut = 3600;

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Cached replies are kept apart per module and page.
	 */
	public String getMarkId() {
		// Built from the request, so fill in ids and page before asking for it. With ids
		// "privatefm_5" and page 2 the key is "get_privatefm_songs_privatefm_5_2". A null ids
		// shows up as "null" in the key.
		return "get_privatefm_songs_" + request.ids + "_" + request.page;
	}

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 模块，如privatefm_5
		 */
		public String ids;
		public int page;
		public int size;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌曲
		 */
		public List<MySong> songs;

		/**
		 * Only the header is written: the reply is not sent on.
		 */
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// A fresh list on every non-null parse. A missing "songlist" gives an empty list.
				songs = new ArrayList<MySong>();
				JSONArray songsArray = JSONUtil.getJSONArray(json, "songlist");
				for (int i = 0; songsArray != null && i < songsArray.length(); i++) {
					MySong mySong = new MySong();
					mySong.fromJSON(songsArray.optJSONObject(i));
					songs.add(mySong);
				}
			}
		}
	}
}
