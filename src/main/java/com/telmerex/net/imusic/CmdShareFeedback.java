/*
 * Reports the outcome of a share, naming the shared item, its album id and the share channel; the
 * reply holds only the shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 分享结果上报接口 c=share_feedback
public class CmdShareFeedback {
	public static final String cmdId = "share_feedback";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * resId and albumId are primitives, so an unset albumId is already the 0 used for non-album
	 * shares.
	 */
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 分享对象的id
		 */
		public long resId;
		/**
		 * @AnnotationDescription 分享专辑时为专辑id，否则为0
		 */
		public long albumId;
		/**
		 * @AnnotationDescription 分享渠道
		 */
		public String source;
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

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
