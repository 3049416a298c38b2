/*
 * Marks one message as read by its id; the reply carries only the shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 消息已读接口 c=read_notify
public class CmdReadNotify {
	public static final String cmdId = "read_notify";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 消息id
		 */
		public String id;
	}

	public static class Response extends ResponseHeader implements JSONAble {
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
		 * With a null json nothing is read and the header keeps its earlier values; otherwise
		 * headerFromJSON is the only work.
		 */
		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
