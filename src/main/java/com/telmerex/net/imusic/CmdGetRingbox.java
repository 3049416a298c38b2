/*
 * Models the get_ringbox call; its Response reads the header and then, when present, reads the
 * result object into a RingBox.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.RingBox;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 获取音乐盒 c=get_ringbox
public class CmdGetRingbox {
	public static final String cmdId = "get_ringbox";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 音乐盒ID
		 */
		public long resId;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 音乐盒及其彩铃，没有时为null
		 */
		public RingBox result;

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				JSONObject box = JSONUtil.getJSONObject(json, "result");
				// Only a present result object creates a RingBox; otherwise result keeps its prior
				// value, which is null on a new Response.
				if (box != null) {
					result = new RingBox();
					result.fromJSON(box);
				}
			}
		}
	}
}
