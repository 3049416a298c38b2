/*
 * Rates a support reply: sends the reply id and a satisfaction score, and reads back only the
 * shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 对客服回答评价满意度接口 c=send_advise_feedback
public class CmdSendAdviseFeedback {
	public static final String cmdId = "send_advise_feedback";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Both fields are plain ints with no range check here, so a score outside 1 to 4 is sent as
	 * given.
	 */
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 满意度 1-4
		 */
		public int feedback;
		/**
		 * @AnnotationDescription 回答id
		 */
		public int replyId;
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
