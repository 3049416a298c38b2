/*
 * Carries the get_advise_list command, whose reply is a list of Advise entries read from the
 * "results" array after the shared header. The request adds nothing to the header. toJSON and
 * fromJSON are asymmetric, since only fromJSON touches the list.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Advise;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 我的意见反馈列表接口 c=get_advise_list
public class CmdGetAdviseList {
	public static final String cmdId = "get_advise_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 反馈列表，新的在前
		 */
		public List<Advise> results;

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
				results = new ArrayList<Advise>();
				JSONArray resultsArray = JSONUtil.getJSONArray(json, "results");
				// Elements are appended in array order, so the server's ordering is kept. An entry
				// that is not a JSON object reaches Advise.fromJSON as null but is still added.
				for (int i = 0; resultsArray != null && i < resultsArray.length(); i++) {
					Advise advise = new Advise();
					advise.fromJSON(resultsArray.optJSONObject(i));
					results.add(advise);
				}
			}
		}
	}
}
