/*
 * Models the get_radio_songs call. The Request carries the tag_id, the paging values and a
 * parentPath. fromJSON reads the header, converts the songlist array into Song objects one per
 * element, and then takes parentPath from the reply. toJSON emits only the header, so songs and
 * parentPath are not written back.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Song;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取电台歌曲接口 c=get_radio_songs
public class CmdGetRadioSongs {
	public static final String cmdId = "get_radio_songs";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 电台ID
		 */
		public String tag_id;
		public int page;
		public int size;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌曲
		 */
		public List<Song> songlist;
		public String parentPath;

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
				songlist = new ArrayList<Song>();
				JSONArray songlistArray = JSONUtil.getJSONArray(json, "songlist");
				for (int i = 0; songlistArray != null && i < songlistArray.length(); i++) {
					Song song = new Song();
					song.fromJSON(songlistArray.optJSONObject(i));
					songlist.add(song);
				}
				// Read after the songs; a reply without parentPath sets it to an empty string, so
				// callers need no null check for it.
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
