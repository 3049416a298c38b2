/*
 * Represents get_mv_toplist, the paged MV chart for one catalog. getMarkId combines catalogId and
 * page into a cache key used with cacheTimeOut. fromJSON reads MVInfo items from "data", then the
 * echoed parentPath.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.MVInfo;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取MV排行接口 c=get_mv_toplist
public class CmdGetMvTopList {
	public static final String cmdId = "get_mv_toplist";

	/**
	 * 缓存时间（秒）：缓存未过期时先以networkCache送出缓存的应答
	 */
	public Integer cacheTimeOut = 3600;

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Cached replies are kept apart per catalog and page.
	 */
	public String getMarkId() {
		// catalogId 5 and page 2 give "get_mv_toplist_5_2". The underscore keeps catalog 1 page 12
		// ("get_mv_toplist_1_12") apart from catalog 11 page 2 ("get_mv_toplist_11_2").
		return "get_mv_toplist_" + request.catalogId + "_" + request.page;
	}

	public static class Request extends RequestHeader {
		public int page;
		public int size;
		public long catalogId;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription MV
		 */
		public List<MVInfo> data;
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
				// A new list per reply keeps data non-null after any non-null json.
				data = new ArrayList<MVInfo>();
				JSONArray dataArray = JSONUtil.getJSONArray(json, "data");
				for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
					MVInfo mvInfo = new MVInfo();
					mvInfo.fromJSON(dataArray.optJSONObject(i));
					data.add(mvInfo);
				}
				// Falls back to "" when absent, matching the other chart commands.
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
