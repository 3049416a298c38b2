/*
 * Covers get_musicbox_toplist, the music box chart. The request packs catalog, type, page and page
 * size into the single ids string, which getMarkId reuses as the cache key. The response reads
 * RingBox items from "boxlist", then the echoed parentPath.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.RingBox;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取音乐盒排行接口 c=get_musicbox_toplist
public class CmdGetMusicboxTopList {
	public static final String cmdId = "get_musicbox_toplist";

	/**
	 * 缓存时间（秒）：缓存未过期时先以networkCache送出缓存的应答
	 */
	public Integer cacheTimeOut = 3600;

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Cached replies are kept apart per page (ids ends in the page and its size).
	 */
	public String getMarkId() {
		// With ids "100_4_1_20" the key is "get_musicbox_toplist_100_4_1_20". A null ids gives
		// "get_musicbox_toplist_null", since string concatenation prints null.
		return "get_musicbox_toplist_" + request.ids;
	}

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 栏目ID_资源类型_页码_每页条数
		 */
		public String ids;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 音乐盒
		 */
		public List<RingBox> boxlist;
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
				boxlist = new ArrayList<RingBox>();
				JSONArray boxlistArray = JSONUtil.getJSONArray(json, "boxlist");
				for (int i = 0; boxlistArray != null && i < boxlistArray.length(); i++) {
					RingBox ringBox = new RingBox();
					ringBox.fromJSON(boxlistArray.optJSONObject(i));
					boxlist.add(ringBox);
				}
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
