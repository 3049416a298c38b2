/*
 * Holds the get_present_commend_list call as a pair of objects created with the command. The
 * Request carries the type set by the caller. The Response is filled by fromJSON from the server's
 * reply: the header first, then the result array as a list of strings.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取推荐评论语接口 c=get_present_commend_list
public class CmdGetPresentCommendList {
	public static final String cmdId = "get_present_commend_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 类型 3:资源评论
		 */
		public int type;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 推荐的评论语
		 */
		public List<String> result;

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
				// A non-null reply always gets a fresh list. A reply without a result array
				// therefore leaves an empty list, never null, and entries from an earlier parse
				// are never kept.
				result = new ArrayList<String>();
				JSONArray resultArray = JSONUtil.getJSONArray(json, "result");
				for (int i = 0; resultArray != null && i < resultArray.length(); i++) {
					result.add(resultArray.optString(i));
				}
			}
		}
	}
}
