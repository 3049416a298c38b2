/*
 * Describes a report-only command. The Request carries the user, the action, the song and the
 * listening time. The Response has no body beyond the shared header, so fromJSON and toJSON only
 * pass through headerFromJSON and headerToJSON.
 */
package com.telmerex.iting.musiclib.cmd;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import org.json.JSONObject;

// 私人FM收听行为上报 c=get_privatefm_notify
public class cmd_get_privatefm_notify {
	public static final String cmdId = "get_privatefm_notify";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long uid;
		/**
		 * @AnnotationDescription 5为收听
		 */
		public int action;
		/**
		 * @AnnotationDescription 歌曲ID
		 */
		public long resid;
		/**
		 * @AnnotationDescription 收听时长（秒）
		 */
		public long playtime;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * A null argument gets a new object, so the caller always gets back a JSONObject holding
		 * the header.
		 */
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			// A null reply leaves the header fields as they were.
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
