/*
 * Describes the get_advertise_ring command. The request carries nothing beyond the shared header.
 * The response reads that header, then builds one AdvertiseRing per entry of the reply's "result"
 * array, each through AdvertiseRing.fromJSON. toJSON writes back the header only.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.AdvertiseRing;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取广告彩铃接口 c=get_advertise_ring
public class CmdGetAdvertiseRing {
	public static final String cmdId = "get_advertise_ring";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 广告彩铃列表
		 */
		public List<AdvertiseRing> result;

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
				// The list is replaced on every non-null reply, so it is empty rather than null
				// when "result" is absent. A null json leaves the earlier list untouched.
				result = new ArrayList<AdvertiseRing>();
				JSONArray resultArray = JSONUtil.getJSONArray(json, "result");
				for (int i = 0; resultArray != null && i < resultArray.length(); i++) {
					AdvertiseRing advertiseRing = new AdvertiseRing();
					advertiseRing.fromJSON(resultArray.optJSONObject(i));
					result.add(advertiseRing);
				}
			}
		}
	}
}
