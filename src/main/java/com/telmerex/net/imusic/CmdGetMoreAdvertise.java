/*
 * Defines get_more_advertise, whose header-only request returns carousel adverts. fromJSON reads
 * the header, then converts each "result" element into an Advertise in array order. toJSON
 * serialises nothing beyond the header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Advertise;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取更多页轮播广告接口 c=get_more_advertise
public class CmdGetMoreAdvertise {
	public static final String cmdId = "get_more_advertise";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 广告
		 */
		public List<Advertise> result;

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
				result = new ArrayList<Advertise>();
				JSONArray resultArray = JSONUtil.getJSONArray(json, "result");
				// The null check sits in the loop condition, so a missing "result" array yields an
				// empty list. A non-object entry still produces an Advertise built from null.
				for (int i = 0; resultArray != null && i < resultArray.length(); i++) {
					Advertise advertise = new Advertise();
					advertise.fromJSON(resultArray.optJSONObject(i));
					result.add(advertise);
				}
			}
		}
	}
}
