/*
 * Looks up the tags a member has already chosen. The request sends memberId, and fromJSON turns
 * the reply's tags array into Tags objects, one per element.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Tags;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 查询用户已选音乐标签接口 c=query_user_member_tags
public class CmdQueryUserMemberTags {
	public static final String cmdId = "query_user_member_tags";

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
		 * @AnnotationDescription 用户选中的标签
		 */
		public List<Tags> tags;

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
				// A new list is made on each parse, so a second call does not append; with no
				// array the loop body never runs and the list is empty.
				tags = new ArrayList<Tags>();
				JSONArray tagsArray = JSONUtil.getJSONArray(json, "tags");
				for (int i = 0; tagsArray != null && i < tagsArray.length(); i++) {
					Tags tag = new Tags();
					// An element that is not an object reaches Tags.fromJSON as null but still
					// adds an entry.
					tag.fromJSON(tagsArray.optJSONObject(i));
					tags.add(tag);
				}
			}
		}
	}
}
