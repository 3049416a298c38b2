/*
 * Paged request for songs that can be cut into personal rings. Its response parses the header and
 * then turns each element of resList into a Ring, keeping the server's order.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 个性化彩铃推荐列表（可裁切的歌曲） c=cr_diy_recommend_list
public class CmdCrDiyRecommendList {
	public static final String cmdId = "cr_diy_recommend_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 页码，从1开始
		 */
		public int pageNum;
		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		public List<Ring> resList;

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// When the key is absent, resList is not touched and stays null on a fresh
				// response.
				JSONArray array = JSONUtil.getJSONArray(json, "resList");
				if (array != null) {
					// A new list replaces any earlier one, so parsing twice does not append
					// duplicates.
					resList = new ArrayList<Ring>();
					for (int i = 0; i < array.length(); i++) {
						Ring ring = new Ring();
						ring.fromJSON(array.optJSONObject(i));
						resList.add(ring);
					}
				}
			}
		}
	}
}
