/*
 * Parses the catalog-list reply into CatalogBean objects. The Request is a plain holder of page,
 * size and catalog ID. The Response reads the shared header, keeps the whole reply object, and
 * copies fixed keys from each array element into a new bean. Both halves are created in the
 * constructor.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.CatalogBean;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 查询芒果在线目录列表接口	c=get_catalog_list
public class CmdGetCatalogList {
	public static final String cmdId = "get_catalog_list";

	public Request   request   = null;
	public Response  response  = null;
	
	public CmdGetCatalogList(){
		this.request = new Request();
		this.response = new Response();	
	}
	
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 第几页 从1开始
		 */
        public Integer page;
		/**
		 * @AnnotationDescription 每页的记录数
		 */
        public Integer size;
        /**
         * @AnnotationDescription 栏目ID
         */
        public long catalogId;
	}
	
	public static class Response  extends ResponseHeader implements JSONAble {
		
		/**
		 * @AnnotationDescription 在线目录列表
		 */
		public List<CatalogBean> catalogBeanList;	
		public JSONObject jsObject;
		/**
		 * @AnnotationDescription 父目录名称
		 */
		public String parentPath;
		
		public JSONObject toJSON(JSONObject json) {
			return null;
		}

		public void fromJSON(JSONObject json)
		{
			if (json != null) {
				super.headerFromJSON(json);
				// Keeps a reference to the reply object itself, so its other keys stay reachable
				// through jsObject.
				this.jsObject = json;
				// A new list on each call means a second parse replaces the list rather than
				// appending to it; a missing array leaves it empty.
				catalogBeanList = new ArrayList<CatalogBean>();
				JSONArray jsonArray = JSONUtil.getJSONArray(json, "catalogBeanList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = null;
						try {
							// An element that is not a JSON object makes getJSONObject throw; the
							// exception is printed, jsonObject stays null, and that element is
							// skipped.
							jsonObject = jsonArray.getJSONObject(i);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (jsonObject != null) {
							CatalogBean catalog =new CatalogBean();
							// Missing string keys get an empty string and missing numeric keys get
							// 0 as the default argument; resid, price, favorite_count and
							// commentCount are read as long.
							catalog.name = JSONUtil.getString(jsonObject, "name", "");
							catalog.pic_url = JSONUtil.getString(jsonObject, "pic_url", "");
							catalog.resid = JSONUtil.getLong(jsonObject, "resid", 0L);
							catalog.big_pic_url = JSONUtil.getString(jsonObject, "big_pic_url", "");
							catalog.fee_id = JSONUtil.getString(jsonObject, "fee_id", "");
							catalog.price = JSONUtil.getLong(jsonObject, "price", 0L);
							catalog.desc = JSONUtil.getString(jsonObject, "desc", "");
							catalog.favorite_count = JSONUtil.getLong(jsonObject, "favorite_count", 0L);
							catalog.commentCount = JSONUtil.getLong(jsonObject, "commentCount", 0L);
							catalog.shareUrl = JSONUtil.getString(jsonObject, "shareUrl", "");
							catalog.children_type = JSONUtil.getString(jsonObject, "children_type", "");
							catalogBeanList.add(catalog);
						}
					}
				}
			}
		}
	}
}
