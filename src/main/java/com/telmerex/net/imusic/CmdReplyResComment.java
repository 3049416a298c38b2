/*
 * Posts a reply to one comment on a resource, giving the resource id and type and the comment id
 * and text, and reads back the commented resource.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 回复评论接口 c=reply_res_comment
public class CmdReplyResComment {
	public static final String cmdId = "reply_res_comment";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 资源ID
		 */
		public long resId;
		/**
		 * @AnnotationDescription 回复的评论id
		 */
		public long commentId;
		/**
		 * @AnnotationDescription 回复内容，不超过140字
		 */
		public String content;
		/**
		 * @AnnotationDescription 资源类型
		 */
		public int resType;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 被评论的资源
		 */
		public ResBase resObject;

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
				// The nested resObject goes straight to ResBase.getResFromJSON with no local null
				// check, so what an absent object produces is decided there; the result replaces
				// any earlier resObject.
				resObject = ResBase.getResFromJSON(JSONUtil.getJSONObject(json, "resObject"));
			}
		}
	}
}
