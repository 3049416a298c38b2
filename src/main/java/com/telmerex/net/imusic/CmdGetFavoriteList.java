/*
 * Describes get_favorite_list, a paged request for favorites filtered by resource type. The reply
 * gives a mixed list of ResBase items plus the echoed parentPath. Unlike the commands that loop
 * over elements themselves, here the array is handed whole to ResBase.getResListFormJSONArray, and
 * the list it returns is stored as is.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONObject;

// 获取收藏列表接口 c=get_favorite_list
public class CmdGetFavoriteList {
	public static final String cmdId = "get_favorite_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 资源类型，0为全部
		 */
		public int resType;
		public int pageNum;
		/**
		 * @AnnotationDescription 最大行数，0为全部
		 */
		public int maxRows;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 收藏的资源
		 */
		public List<ResBase> resList;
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
				resList = ResBase.getResListFormJSONArray(JSONUtil.getJSONArray(json, "resList"));
				// The fallback here is "" rather than the null used for most string fields in this
				// package.
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
