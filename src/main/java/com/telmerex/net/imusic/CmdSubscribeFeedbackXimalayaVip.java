/*
 * Reports a VIP payment result with its fee id and product id; the reply carries only the shared
 * header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 喜马拉雅VIP支付结果上报接口 c=subscribe_feedback_ximalaya_vip
public class CmdSubscribeFeedbackXimalayaVip {
	public static final String cmdId = "subscribe_feedback_ximalaya_vip";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Both ids travel as strings, not numbers, and stay null when unset.
	 */
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 计费id
		 */
		public String feeId;
		/**
		 * @AnnotationDescription 产品id
		 */
		public String productId;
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
