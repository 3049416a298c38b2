/*
 * Parses the multi-catalog batch reply into SingerCatalog objects: the Request carries a
 * comma-separated ID string over the shared header, and the Response reads the header, a parent
 * path and singer entries from a nested array.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.SingerCatalog;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 多栏目批量查询接口 c=get_catalog_res_list
public class CmdGetCatalogResList {
	public static final String cmdId = "get_catalog_res_list";

	public Request   request   = new Request();
	public Response  response  = new Response();
	
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 栏目id集合，用英文逗号分开
		 */
		public String ids;
	}
	
	/**
	 * 
	 * @AnnotationDescription: 响应参数
	 */
	public static class Response  extends ResponseHeader  implements JSONAble{
		/**
		 * @AnnotationDescription 多栏目批量返回列表
		 */
		public List<SingerCatalog> singerList;
		
		public String parentPath;

		public String message;
		
		public JSONObject toJSON(JSONObject json) {
			return null;
		}

		public void fromJSON(JSONObject json)
		{
			if (json != null) {
				super.headerFromJSON(json);
				singerList = new ArrayList<SingerCatalog>();
				// parentPath defaults to the string "0" here, not to an empty string.
				parentPath = JSONUtil.getString(json, "parentPath", "0");
				JSONArray jsonArray = JSONUtil.getJSONArray(json, "catalogResList");
				
				JSONArray jsonArrDetail = null;
				if (jsonArray != null) {
					try {
						// Only the first element of catalogResList is read, and it must itself be
						// an array: for [[{...},{...}],[{...}]], just the two entries of the first
						// inner array are parsed. An empty outer array or a non-array first
						// element throws; the exception is printed and singerList stays empty.
						jsonArrDetail = jsonArray.getJSONArray(0);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jsonArrDetail != null) {
						for (int i = 0; i < jsonArrDetail.length(); i++) {
							JSONObject jsonObject = null;
							try {
								jsonObject = jsonArrDetail.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonObject != null) {
								SingerCatalog singerObj =new SingerCatalog();
								// Missing keys get 0 or an empty string as the default argument.
								singerObj.singer_id = JSONUtil.getInt(jsonObject, "singer_id", 0);
								singerObj.singer_name = JSONUtil.getString(jsonObject, "singer_name", "");
								singerObj.singer_pic = JSONUtil.getString(jsonObject, "singer_pic", "");
								singerObj.singer_desc = JSONUtil.getString(jsonObject, "singer_desc", "");
								singerObj.count = JSONUtil.getInt(jsonObject, "count", 0);
								singerList.add(singerObj);
							}
						}
					}
				}
			}
		}
	}
}
