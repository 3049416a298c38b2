/*
 * Models get_advise_reply_list: the request names one feedback by adviseId, and the response
 * gathers its conversation as AdviseReply objects parsed from "results". Parsing runs header
 * first, then each array element in turn. Serialising goes only as far as the header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.AdviseReply;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 一条反馈的对话接口：提问与客服回答 c=get_advise_reply_list
public class CmdGetAdviseReplyList {
	public static final String cmdId = "get_advise_reply_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 反馈id
		 */
		public Integer adviseId;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 对话，按时间先后
		 */
		public List<AdviseReply> results;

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
				// A fresh list on each non-null reply means nothing carries over from an earlier
				// reply. When "results" is missing, the list stays empty.
				results = new ArrayList<AdviseReply>();
				JSONArray resultsArray = JSONUtil.getJSONArray(json, "results");
				for (int i = 0; resultsArray != null && i < resultsArray.length(); i++) {
					AdviseReply adviseReply = new AdviseReply();
					adviseReply.fromJSON(resultsArray.optJSONObject(i));
					results.add(adviseReply);
				}
			}
		}
	}
}
