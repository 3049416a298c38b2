/*
 * Models the get_sms_verifycode_ximalaya call, which requests a verification code for a product
 * order on a given mobile. The Request carries the mobile, the product and the order type. The
 * reply has no body beyond the header, which fromJSON reads and toJSON writes.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 喜马拉雅VIP订购的短信验证码接口 c=get_sms_verifycode_ximalaya
public class CmdGetSmsVerifycodeXimalaya {
	public static final String cmdId = "get_sms_verifycode_ximalaya";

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
		 * @AnnotationDescription 订购类型
		 */
		public int order_type;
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
