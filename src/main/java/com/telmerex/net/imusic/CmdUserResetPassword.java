/*
 * Pairs the user_reset_password request (login account, SMS code and new password) with a reply
 * that is only a header, so the outcome is read from resCode and resInfo alone.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 找回密码接口：凭短信验证码设置新密码 c=user_reset_password
public class CmdUserResetPassword {
	public static final String cmdId = "user_reset_password";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 登录账号（手机号）
		 */
		public String loginAccount;
		/**
		 * @AnnotationDescription 短信验证码
		 */
		public String verifyCode;
		/**
		 * @AnnotationDescription 新密码
		 */
		public String password;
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
			// A null reply leaves resCode and resInfo as they were, which on a fresh Response is
			// null.
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
