/*
 * Models the get_user_info call, which fetches the profile for one login account. fromJSON reads
 * the header and, if the reply holds a userInfo object, creates a UserInfo and lets it parse that
 * object. toJSON writes only the header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 获取用户信息接口 c=get_user_info
public class CmdGetUserInfo {
	public static final String cmdId = "get_user_info";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 登录账号id
		 */
		public Long loginAccountId;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 用户信息
		 */
		public UserInfo userInfo;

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
				JSONObject userInfoObject = JSONUtil.getJSONObject(json, "userInfo");
				// A missing userInfo object leaves the field unchanged, which is null on a fresh
				// Response.
				if (userInfoObject != null) {
					userInfo = new UserInfo();
					userInfo.fromJSON(userInfoObject);
				}
			}
		}
	}
}
