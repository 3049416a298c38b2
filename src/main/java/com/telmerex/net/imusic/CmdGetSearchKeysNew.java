/*
 * Models the get_search_keys_new call for paged hot search terms. The Request asks for a page with
 * maxRows entries and passes a parentPath. fromJSON reads the header, totalPage, the
 * searchKindList array as SearchKey objects, and parentPath. toJSON emits only header data.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.SearchKey;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取热门搜索词接口 c=get_search_keys_new
public class CmdGetSearchKeysNew {
	public static final String cmdId = "get_search_keys_new";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 从1开始
		 */
		public int pageNum;
		public int maxRows;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		public Integer totalPage;
		/**
		 * @AnnotationDescription 热词
		 */
		public List<SearchKey> searchKindList;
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
				// Without totalPage the value is 0, not null, even though the field is an Integer.
				totalPage = JSONUtil.getInt(json, "totalPage", 0);
				searchKindList = new ArrayList<SearchKey>();
				JSONArray searchKindListArray = JSONUtil.getJSONArray(json, "searchKindList");
				for (int i = 0; searchKindListArray != null && i < searchKindListArray.length(); i++) {
					SearchKey searchKey = new SearchKey();
					searchKey.fromJSON(searchKindListArray.optJSONObject(i));
					searchKindList.add(searchKey);
				}
				// A missing parentPath becomes an empty string; it is read after the list and does
				// not depend on it.
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
