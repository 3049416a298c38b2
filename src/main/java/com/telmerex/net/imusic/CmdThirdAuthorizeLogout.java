/*
 * Logs out the given account id and reads back only the shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 注销账号接口：当前会话退回未登录 c=third_authorize_logout
public class CmdThirdAuthorizeLogout {
	public static final String cmdId = "third_authorize_logout";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * This is a boxed Long, so it may be null when unset, unlike the primitive ids in several
	 * other requests here.
	 */
	public static class Request extends RequestHeader {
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

		/**
		 * Nothing beyond the header is read, so success or failure shows only in the header
		 * fields.
		 */
		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
