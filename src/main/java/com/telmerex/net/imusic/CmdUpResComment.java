/*
 * Upvotes one comment on a resource, given the comment id, resource id and type, and reads back
 * the comment's new upvote count.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 顶评论接口：每条评论每天可顶一次 c=up_res_comment
public class CmdUpResComment {
	public static final String cmdId = "up_res_comment";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 评论id
		 */
		public long commentId;
		/**
		 * @AnnotationDescription 资源ID
		 */
		public long resId;
		/**
		 * @AnnotationDescription 资源类型
		 */
		public int resType;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 评论被顶的次数
		 */
		public long commentUpCount;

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
				// A missing count falls back to 0L, the same as a comment with no upvotes, so the
				// two cannot be told apart.
				commentUpCount = JSONUtil.getLong(json, "commentUpCount", 0L);
			}
		}
	}
}
