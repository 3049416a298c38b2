/*
 * Models the get_share_tags call, which sends only the shared header and keeps an hour-long cache
 * lifetime. fromJSON reads the header and turns each element of the data array into a
 * PlaylistCategory that parses its own object. toJSON writes only the header back.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.PlaylistCategory;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取歌单分类标签接口 c=get_share_tags
public class CmdGetShareTags {
	public static final String cmdId = "get_share_tags";

	/**
	 * 缓存时间（秒）：缓存未过期时先以networkCache送出缓存的应答
	 */
	public Integer cacheTimeOut = 3600;

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 分类标签
		 */
		public List<PlaylistCategory> data;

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
				// A new list is built each time: a reply lacking data yields an empty list, and
				// the categories from an earlier parse are dropped.
				data = new ArrayList<PlaylistCategory>();
				JSONArray dataArray = JSONUtil.getJSONArray(json, "data");
				for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
					PlaylistCategory playlistCategory = new PlaylistCategory();
					playlistCategory.fromJSON(dataArray.optJSONObject(i));
					data.add(playlistCategory);
				}
			}
		}
	}
}
