/*
 * Describes one server command as a request and response pair. Callers fill the public Request
 * fields. The reply is parsed by Response.fromJSON into a song list and parentPath. Both objects
 * are created with the holder, so a caller can fill the request and let the response be filled in
 * place without null checks.
 */
package com.telmerex.iting.musiclib.cmd;

import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 有声电台节目的歌曲 c=get_sound_radio_songs
public class CmdGetSoundRadioSongs {
	public static final String cmdId = "get_sound_radio_songs";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 节目ID
		 */
		public String tag_id;
		public String tag_name;
		/**
		 * @AnnotationDescription desc逆序 asc顺序
		 */
		public String tag_order;
		public int page;
		public int size;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌曲
		 */
		public ArrayList<MySong> songs;
		/**
		 * Falls back to an empty string when the reply lacks the key, so after a parse it is never
		 * null.
		 */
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

		/**
		 * A null json leaves songs and parentPath untouched. Otherwise songs is replaced by a new
		 * list, so a reused Response never mixes two replies.
		 */
		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				songs = new ArrayList<MySong>();
				// The array is read from "songlist", not "songs". A missing array gives an empty
				// list. Items that are not objects reach MySong.fromJSON as null.
				JSONArray songsArray = JSONUtil.getJSONArray(json, "songlist");
				for (int i = 0; songsArray != null && i < songsArray.length(); i++) {
					MySong mySong = new MySong();
					mySong.fromJSON(songsArray.optJSONObject(i));
					songs.add(mySong);
				}
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
