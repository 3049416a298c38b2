/*
 * Describes a paged list command: the Request carries a nullable page and page size, and the
 * Response converts page counters and a resource list to and from JSON on top of the shared
 * header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 精选图集列表接口 c=commend_album
public class CmdCommendAlbum {
	public static final String cmdId = "commend_album";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * 
	 * @AnnotationDescription: 请求参数
	 */
	public static class Request extends RequestHeader{
		/**
		 * @AnnotationDescription 从0开始请填写0或者空
		 */
		public Integer page;
		/**
		 * @AnnotationDescription 每页显示条数
		 */
		public Integer maxRows;
	}

	/**
	 * 
	 * @AnnotationDescription: 响应参数
	 */
	public static class Response extends ResponseHeader implements JSONAble{

		/**
		 * @AnnotationDescription 当前是第几页
		 */
		public Integer pageNum;
		/**
		 * @AnnotationDescription 共多少页
		 */
		public Integer totalPage;
		/**
		 * @AnnotationDescription 精选图集资源列表
		 */
		public List<ResBase> resList;

		/**
		 * totalPage and pageNum are Integer, so they go through put(String, Object), where a null
		 * value removes the key instead of writing null; a null resList is written as an empty
		 * array.
		 */
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			try {
				json.put("totalPage", totalPage);
				json.put("pageNum", pageNum);
				JSONArray jsonArray = new JSONArray();
				if (resList != null) {
					for (ResBase resBase : resList) {
						JSONObject jsonObject = resBase.toJSON(null);
						jsonArray.put(jsonObject);
					}
				}
				json.put("resList", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// Reset before reading, so a missing resList key yields an empty list; missing
				// page counters are given 0 as the default.
				resList = new ArrayList<ResBase>();
				totalPage = JSONUtil.getInt(json, "totalPage", 0);
				pageNum = JSONUtil.getInt(json, "pageNum", 0);
				JSONArray jsonArray = JSONUtil.getJSONArray(json, "resList");
				if (jsonArray != null) {
					resList = ResBase.getResListFormJSONArray(jsonArray);
				}
			}
		}
	}
}
