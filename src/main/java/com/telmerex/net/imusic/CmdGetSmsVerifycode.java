/*
 * Models the get_sms_verifycode call, which asks the server to send a code to a phone number. The
 * reply carries nothing past the header, so fromJSON and toJSON both touch only header data.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 获取短信验证码接口 c=get_sms_verifycode
public class CmdGetSmsVerifycode {
	public static final String cmdId = "get_sms_verifycode";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 接收验证码的手机号
		 */
		public String phone;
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
