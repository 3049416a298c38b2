/*
 * Describes get_music_toplist, the paged chart list. getMarkId and cacheTimeOut let a caller key
 * and age a cached copy of the reply. fromJSON reads RankData items from "data", then the echoed
 * parentPath.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.RankData;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取排行榜列表接口 c=get_music_toplist
public class CmdGetMusicToplist {
	public static final String cmdId = "get_music_toplist";

	/**
	 * 缓存时间（秒）：缓存未过期时先以networkCache送出缓存的应答
	 */
	public Integer cacheTimeOut = 3600;

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Cached replies are kept apart per page.
	 */
	public String getMarkId() {
		// For page 2 this gives "get_music_toplist_2". size and parentPath are not in the key, so
		// requests that differ only in those share one entry.
		return "get_music_toplist_" + request.page;
	}

	public static class Request extends RequestHeader {
		public int page;
		public int size;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 排行榜
		 */
		public List<RankData> data;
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
				data = new ArrayList<RankData>();
				JSONArray dataArray = JSONUtil.getJSONArray(json, "data");
				for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
					RankData rankData = new RankData();
					rankData.fromJSON(dataArray.optJSONObject(i));
					data.add(rankData);
				}
				// Read after the list, with "" as the fallback rather than null.
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
