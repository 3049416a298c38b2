/*
 * Logs in with a phone number and password and reads back only the shared header; no session id or
 * user info is read from this reply.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 用户登录接口：以手机号和密码登录，当前会话随之成为该用户 c=user_login
public class CmdUserLogin {
	public static final String cmdId = "user_login";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 登录账号（手机号）
		 */
		public String loginAccount;
		/**
		 * @AnnotationDescription 密码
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

		/**
		 * Success or failure can be seen only through the header fields that headerFromJSON sets.
		 */
		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
