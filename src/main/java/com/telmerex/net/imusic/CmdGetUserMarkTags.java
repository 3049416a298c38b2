/*
 * Sends a member id and a tag string under get_user_mark_tags and reads back the shared header
 * plus one numeric code.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 保存用户音乐标签接口 c=get_user_mark_tags
public class CmdGetUserMarkTags {
	public static final String cmdId = "get_user_mark_tags";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 会员ID
		 */
		public String memberId;
		/**
		 * @AnnotationDescription 选中的标签id，各以"※"结尾
		 */
		public String tags;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 0为保存成功
		 */
		public int code;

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
		 * A null json leaves code at its earlier value.
		 */
		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// The default 0 is also the success value, so a reply without code reads as
				// success.
				code = JSONUtil.getInt(json, "code", 0);
			}
		}
	}
}
