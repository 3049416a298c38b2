/*
 * Models the get_radio_tags call, which carries a cache lifetime alongside the usual Request and
 * Response pair. The Request sends only a parentPath beside the header. fromJSON reads the header,
 * builds a RadioTags per element of the data array, and copies parentPath, which defaults to an
 * empty string.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.RadioTags;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取音乐电台分类接口 c=get_radio_tags
public class CmdGetRadioTags {
	public static final String cmdId = "get_radio_tags";

	/**
	 * 缓存时间（秒）：缓存未过期时先以networkCache送出缓存的应答
	 */
	public Integer cacheTimeOut = 3600;

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 电台分类
		 */
		public List<RadioTags> data;
		public String parentPath;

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
				// Replaced on every non-null reply, so an absent data key leaves an empty list.
				data = new ArrayList<RadioTags>();
				JSONArray dataArray = JSONUtil.getJSONArray(json, "data");
				for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
					RadioTags radioTags = new RadioTags();
					radioTags.fromJSON(dataArray.optJSONObject(i));
					data.add(radioTags);
				}
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
