/*
 * Posts a comment on a resource, given its id, type and text, and reads back only the shared
 * header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 发表资源评论接口 c=send_res_comment
public class CmdSendResComment {
	public static final String cmdId = "send_res_comment";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * The length limit on content is not checked in this class; nothing here trims or tests the
	 * text before it is sent.
	 */
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 资源ID
		 */
		public long resId;
		/**
		 * @AnnotationDescription 评论内容，不超过140字
		 */
		public String content;
		/**
		 * @AnnotationDescription 资源类型
		 */
		public int resType;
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
