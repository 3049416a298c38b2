/*
 * Models the get_score_share_app_client_url call, which asks for the invite content of a member's
 * score task. The Request carries memberId. fromJSON reads the header and then three top-level
 * strings, and toJSON writes only the header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 积分任务邀请好友的分享内容接口 c=get_score_share_app_client_url
public class CmdGetScoreShareAppClientUrl {
	public static final String cmdId = "get_score_share_app_client_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 会员ID
		 */
		public String memberId;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 邀请链接
		 */
		public String shareUrl;
		/**
		 * @AnnotationDescription 分享标题
		 */
		public String title;
		/**
		 * @AnnotationDescription 分享内容
		 */
		public String contnet;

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
				shareUrl = JSONUtil.getString(json, "shareUrl", null);
				title = JSONUtil.getString(json, "title", null);
				// The reply key is spelled contnet, matching the field, so renaming either one
				// breaks the read; a missing key gives null.
				contnet = JSONUtil.getString(json, "contnet", null);
			}
		}
	}
}
