/*
 * Submits feedback text, optionally tied to an earlier feedback id; the reply holds only the
 * shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 意见反馈接口：提交新反馈，或对一条反馈补充 c=send_advise
public class CmdSendAdvise {
	public static final String cmdId = "send_advise";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * adviseId is a boxed Integer so that a new feedback can leave it null, which is what tells
	 * the two cases apart.
	 */
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 反馈内容
		 */
		public String content;
		/**
		 * @AnnotationDescription 补充反馈时为原反馈id，新反馈时不带
		 */
		public Integer adviseId;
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
