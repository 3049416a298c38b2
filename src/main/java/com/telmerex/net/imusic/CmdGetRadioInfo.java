/*
 * Models the get_radio_info call. The caller sets radioId, page and maxRows on the Request. The
 * Response's fromJSON reads the header, then turns each element of the result array into a Ring
 * that parses its own object.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取电台节目歌曲接口 c=get_radio_info
public class CmdGetRadioInfo {
	public static final String cmdId = "get_radio_info";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long radioId;
		public int page;
		public int maxRows;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌曲
		 */
		public List<Ring> result;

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
				result = new ArrayList<Ring>();
				JSONArray resultArray = JSONUtil.getJSONArray(json, "result");
				// With no result array the loop runs zero times, leaving result an empty list
				// rather than null; a null json leaves every field as it was.
				for (int i = 0; resultArray != null && i < resultArray.length(); i++) {
					Ring ring = new Ring();
					ring.fromJSON(resultArray.optJSONObject(i));
					result.add(ring);
				}
			}
		}
	}
}
