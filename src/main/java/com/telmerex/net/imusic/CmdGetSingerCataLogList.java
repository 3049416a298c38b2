/*
 * Models the get_singer_category call, which lists the singer categories under one catalog. It
 * carries an hour-long cache lifetime and a key built from catalogId, so each catalog is cached
 * separately. fromJSON reads the header and turns the catalogBeanList array into CatalogBean
 * objects.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.CatalogBean;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取歌手分类接口 c=get_singer_category
public class CmdGetSingerCataLogList {
	public static final String cmdId = "get_singer_category";

	/**
	 * 缓存时间（秒）：缓存未过期时先以networkCache送出缓存的应答
	 */
	public Integer cacheTimeOut = 3600;

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Cached replies are kept apart per catalog.
	 */
	public String getMarkId() {
		// For catalogId 12 the key is get_singer_category_12. selfType is left out, so two
		// requests that differ only in selfType share a cache entry.
		return "get_singer_category_" + request.catalogId;
	}

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 分类栏目ID
		 */
		public long catalogId;
		public int selfType;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌手分类
		 */
		public List<CatalogBean> catalogBeanList;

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
				catalogBeanList = new ArrayList<CatalogBean>();
				JSONArray catalogBeanListArray = JSONUtil.getJSONArray(json, "catalogBeanList");
				// An absent array means zero passes and an empty list.
				for (int i = 0; catalogBeanListArray != null && i < catalogBeanListArray.length(); i++) {
					CatalogBean catalogBean = new CatalogBean();
					catalogBean.fromJSON(catalogBeanListArray.optJSONObject(i));
					catalogBeanList.add(catalogBean);
				}
			}
		}
	}
}
