/*
 * Reports an MV play with a resource id and a parent id; the reply carries only the shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// MV播放上报接口 c=mv_play_notify
public class CmdMvPlayNotify {
	public static final String cmdId = "mv_play_notify";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * These are boxed Longs, so either id may be left null when unset.
		 */
		public Long resId;
		public Long parentId;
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
