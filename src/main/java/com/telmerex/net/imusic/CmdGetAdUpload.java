/*
 * Reports an ad exposure with device id, ad id, location, type and tracker fields. The reply holds
 * only the common header, which its JSONAble methods map both ways.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 广告曝光上报接口 c=ad_upload
public class CmdGetAdUpload {
	public static final String cmdId = "ad_upload";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String imei;
		public String custom_id;
		public String ad_id;
		public String loc;
		public String type;
		public String tracker;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		public JSONObject toJSON(JSONObject json) {
			// A null target gets a new object, so a JSON object is always returned.
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			// A null reply leaves the header fields unchanged.
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
