/*
 * Models the get_province_and_city call, whose Request has no fields beyond the shared header. On
 * a reply, fromJSON reads the header, then builds one ProvicnceEntry per element of the provinces
 * array, and each entry parses its own JSON object. toJSON writes back only header data, so a
 * round trip drops the province list.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ProvicnceEntry;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取省份和城市接口 c=get_province_and_city
public class CmdGetProvinceAndCity {
	public static final String cmdId = "get_province_and_city";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 省份列表，各带城市
		 */
		public List<ProvicnceEntry> provinces;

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
				provinces = new ArrayList<ProvicnceEntry>();
				JSONArray provincesArray = JSONUtil.getJSONArray(json, "provinces");
				for (int i = 0; provincesArray != null && i < provincesArray.length(); i++) {
					ProvicnceEntry provicnceEntry = new ProvicnceEntry();
					// optJSONObject yields null for an element that is not an object, but an entry
					// is still added, so the list keeps the array's length and order.
					provicnceEntry.fromJSON(provincesArray.optJSONObject(i));
					provinces.add(provicnceEntry);
				}
			}
		}
	}
}
