/*
 * Opens or renews a session. The request sends only the shared header, and fromJSON reads the
 * session id, the current user and a map of config strings pushed by the server.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

// 用户鉴权接口：建立或延续会话，返回会话号、当前用户和下发的配置 c=user_authorize
public class CmdUserAuthorize {
	public static final String cmdId = "user_authorize";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * 终端与会话由公共参数（protocolCode、sid、sessionId）带上，没有其他字段
	 */
	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 会话号，之后的请求以公共参数sessionId带上
		 */
		public String sessionId;
		/**
		 * @AnnotationDescription 用户信息
		 */
		public UserInfo userInfo;
		/**
		 * @AnnotationDescription 服务器下发的配置项（NetConfig的键与值），如proxy_host、proxy_port、proxy_authorization
		 */
		public Map<String, String> configs;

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
				// sessionId defaults to null, so a reply without one leaves no session id rather
				// than an old one.
				sessionId = JSONUtil.getString(json, "sessionId", null);
				JSONObject userInfoObject = JSONUtil.getJSONObject(json, "userInfo");
				if (userInfoObject != null) {
					userInfo = new UserInfo();
					userInfo.fromJSON(userInfoObject);
				}
				// configs is always replaced by a new map, empty when no configs object arrives,
				// so stale keys from an earlier parse never survive.
				configs = new HashMap<String, String>();
				JSONObject configsObject = JSONUtil.getJSONObject(json, "configs");
				if (configsObject != null) {
					Iterator<String> keys = configsObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// optString stores every value as text, so a numeric proxy_port such as
						// 8080 becomes the string "8080".
						configs.put(key, configsObject.optString(key));
					}
				}
			}
		}
	}
}
