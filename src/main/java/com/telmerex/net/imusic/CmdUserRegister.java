/*
 * Holds the request fields and the parsed reply for the user_register command. The request carries
 * the phone number, the SMS code, the password and an optional invite code and mail address. The
 * reply is only the resCode/resInfo header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 用户注册接口 c=user_register
public class CmdUserRegister {
	public static final String cmdId = "user_register";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 手机号
		 */
		public String phone;
		/**
		 * @AnnotationDescription 短信验证码（get_sms_verifycode下发）
		 */
		public String verifycode;
		/**
		 * @AnnotationDescription 密码 6-16位
		 */
		public String password;
		/**
		 * @AnnotationDescription 邀请码，可为空
		 */
		public String incode;
		/**
		 * @AnnotationDescription 邮箱，可为空
		 */
		public String mail;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * Only the header is written: the reply is not sent on.
		 */
		public JSONObject toJSON(JSONObject json) {
			// A null target gets a fresh object, so callers may pass null and still get the header
			// back.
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
