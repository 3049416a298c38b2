/*
 * Describes the add-favorite command: the Request names a resource, its parent folder and its
 * type, and the Response returns the stored resource; both sides convert to and from JSON,
 * handling the shared header through the superclass.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 收藏接口 c=favorite
public class CmdFavorite {
	public static final String cmdId = "favorite";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader implements JSONAble {
		/**
		 * @AnnotationDescription 专辑或者铃音ID
		 */
		public Long resId;
		/**
		 * @AnnotationDescription 收藏的父目录ID  为0时根目录
		 */
		public long parentId;
		/**
		 * @AnnotationDescription 资源类型 1119为查看所有收藏夹时，1112代表单个收藏夹，1115代表文件夹，-1为全部
		 */
		public Integer resType;

		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			try {
				// resId and resType are boxed, so a null in either drops that key through
				// put(String, Object); parentId is primitive and is always written, as 0 when
				// unset.
				json.put("resId", resId);
				json.put("parentId", parentId);
				json.put("resType", resType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				// 0 is passed as the default for all three keys, so after parsing, resId and
				// resType hold 0 rather than null; a Request serialized with null values reads
				// back as 0.
				resId = JSONUtil.getLong(json, "resId", 0l);
				parentId = JSONUtil.getLong(json, "parentId", 0l);
				resType = JSONUtil.getInt(json, "resType", 0);
				super.headerFromJSON(json);
			}
		}

	}

	public static class Response extends ResponseHeader implements JSONAble {

		/**
		 * @AnnotationDescription 收藏资源
		 */
		public ResBase resObject;

		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			if (resObject != null) {
				try {
					JSONObject jsonObject = resObject.toJSON(null);
					json.put("resObject", jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				resObject = ResBase.getResFromJSON(JSONUtil.getJSONObject(
						json, "resObject"));
			}
		}
	}
}
