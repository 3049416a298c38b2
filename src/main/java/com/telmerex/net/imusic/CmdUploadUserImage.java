/*
 * Uploads an account's profile image as raw bytes, marked for a POST request, and reads back the
 * updated user info.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 上传用户头像接口 c=upload_user_image
public class CmdUploadUserImage {
	public static final String cmdId = "upload_user_image";

	/**
	 * 图片数据较大，以POST表单发送
	 */
	public static final String reqMethod = "POST";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 登录账号id
		 */
		public Long loginAccountId;
		/**
		 * @AnnotationDescription PNG图片数据
		 */
		public byte[] image;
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
				// userInfo is built only when the reply holds a userInfo object; otherwise it
				// keeps its earlier value, null on a fresh Response.
				JSONObject userInfoObject = JSONUtil.getJSONObject(json, "userInfo");
				if (userInfoObject != null) {
					userInfo = new UserInfo();
					// Field parsing of the user record is left to UserInfo.fromJSON.
					userInfo.fromJSON(userInfoObject);
				}
			}
		}
	}
}
