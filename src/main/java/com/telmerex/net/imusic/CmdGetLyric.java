/*
 * Represents get_lyric: the request sends a song name and a singer name, and the response reads a
 * single lyric string after the header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 搜索歌词接口 c=get_lyric
public class CmdGetLyric {
	public static final String cmdId = "get_lyric";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String song_name;
		public String singer_name;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌词，没有找到时为空
		 */
		public String lyric;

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
				// Reassigned on each non-null reply with a null fallback, so a caller must test
				// for null before using the text.
				lyric = JSONUtil.getString(json, "lyric", null);
			}
		}
	}
}
