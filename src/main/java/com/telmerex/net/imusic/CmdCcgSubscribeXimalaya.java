/*
 * Command that sends a mobile number, product id and SMS code to subscribe by phone bill. The
 * reply carries only the common header fields, which its JSONAble methods map in both directions.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 凭短信验证码以话费订购喜马拉雅VIP接口 c=ccg_subscribe_ximalaya
public class CmdCcgSubscribeXimalaya {
	public static final String cmdId = "ccg_subscribe_ximalaya";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 手机号
		 */
		public String mobile;
		/**
		 * @AnnotationDescription 产品id
		 */
		public String product_id;
		/**
		 * @AnnotationDescription 短信验证码
		 */
		public String verify_code;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * Only the header is written: the reply is not sent on.
		 */
		public JSONObject toJSON(JSONObject json) {
			// A null target gets a new object, so the method always returns a usable JSON object.
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			// A null reply leaves the header fields as they were instead of clearing them.
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
