/*
 * Binds a phone number to an account with an SMS code, also sending an email and the account id,
 * and reads back only the shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 绑定手机号接口：凭短信验证码把手机号绑定到账号 c=user_phone_email_verify
public class CmdUserPhoneEmailVerify {
	public static final String cmdId = "user_phone_email_verify";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * All fields except loginAccountId are strings; that boxed Long may be null, and nothing here
	 * checks the code or the phone format before sending.
	 */
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 手机号
		 */
		public String phone;
		/**
		 * @AnnotationDescription 短信验证码
		 */
		public String verifycode;
		/**
		 * @AnnotationDescription 邮箱
		 */
		public String email;
		/**
		 * @AnnotationDescription 登录账号id
		 */
		public Long loginAccountId;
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
