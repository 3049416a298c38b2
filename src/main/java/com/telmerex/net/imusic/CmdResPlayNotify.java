/*
 * Reports a resource play with its id, type, parent path and seconds played; the reply holds only
 * the shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 资源播放上报接口 c=res_play_notify
public class CmdResPlayNotify {
	public static final String cmdId = "res_play_notify";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * resId, resType and playTime are primitives, so unset ones hold 0 rather than null.
		 */
		public long resId;
		public int resType;
		public String parentPath;
		/**
		 * @AnnotationDescription 已播放时长（秒）
		 */
		public int playTime;
	}

	public static class Response extends ResponseHeader implements JSONAble {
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
			}
		}
	}
}
