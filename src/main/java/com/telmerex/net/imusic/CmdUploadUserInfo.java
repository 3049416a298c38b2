/*
 * Sends profile fields for an account, or third-party login details, and reads back the resulting
 * user info. The request only holds fields; the reply reads the shared header, then builds a
 * UserInfo when one is present. One request type serves both uses, with ticket and loginAccountId
 * marking which one is meant.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 上传用户信息接口：修改个人资料，或以第三方账号（QQ、微博、天翼）登录 c=upload_user_info
public class CmdUploadUserInfo {
	public static final String cmdId = "upload_user_info";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Number-like fields such as userType, age and loginAccountId are boxed, so each can stay null
	 * when not used. The rest are strings, including the ids, gender, level and birthday.
	 */
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 用户类型 1:天翼 2:QQ 4:新浪微博
		 */
		public Integer userType;
		/**
		 * @AnnotationDescription 手机号
		 */
		public String mobile;
		/**
		 * @AnnotationDescription 统一认证票据，修改资料时为"0"
		 */
		public String ticket;
		/**
		 * @AnnotationDescription 第三方账号的用户id
		 */
		public String userId;
		/**
		 * @AnnotationDescription 账号
		 */
		public String userAccount;
		/**
		 * @AnnotationDescription 昵称
		 */
		public String nickName;
		/**
		 * @AnnotationDescription 性别
		 */
		public String gender;
		/**
		 * @AnnotationDescription 等级
		 */
		public String level;
		/**
		 * @AnnotationDescription 出生日期
		 */
		public String birthday;
		/**
		 * @AnnotationDescription 邮箱
		 */
		public String email;
		/**
		 * @AnnotationDescription 头像地址
		 */
		public String headImage;
		/**
		 * @AnnotationDescription 第三方账号的授权令牌
		 */
		public String accessToken;
		/**
		 * @AnnotationDescription 年龄
		 */
		public Integer age;
		/**
		 * @AnnotationDescription 登录账号id，修改资料时带上
		 */
		public Long loginAccountId;
		/**
		 * @AnnotationDescription 省份id
		 */
		public String provinceId;
		/**
		 * @AnnotationDescription 城市id
		 */
		public String cityId;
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
				// With no userInfo object in the reply, userInfo keeps its earlier value, null on
				// a fresh Response.
				JSONObject userInfoObject = JSONUtil.getJSONObject(json, "userInfo");
				if (userInfoObject != null) {
					userInfo = new UserInfo();
					userInfo.fromJSON(userInfoObject);
				}
			}
		}
	}
}
