/*
 * Describes the delete-favorite command: the Request is a plain holder of the ID, parent and type
 * of the item to remove, while the Response converts one removed resource to and from JSON after
 * the shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 删除收藏 c=del_favorite
public class CmdDelFavorite {
	public static final String cmdId = "del_favorite";

	public Request   request   = new Request();
	public Response  response  = new Response();
	
	public static class Request extends RequestHeader{
		/**
		 * @AnnotationDescription 收藏的ID
		 */
		public Long resId;
		/**
		 * @AnnotationDescription 当删除是文件夹时必需填
		 */
		public long parentId;
		/**
		 * @AnnotationDescription 资源类型 1119为查看所有收藏夹时，1112代表单个收藏夹，1115代表文件夹，-1为全部
		 */
		public int resType;
		/**
		 * @AnnotationDescription 当要删除单条收藏时必需填
		 */
		public String parentPath;
	}
	
	public static class Response  extends ResponseHeader  implements JSONAble {
		/**
		 * @AnnotationDescription 删除收藏资源列表
		 */
		public ResBase resObject;

		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			// When resObject is null, no resObject key is written at all, so only the header
			// fields appear.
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
				// Any earlier resObject is replaced by whatever ResBase builds from the nested
				// object found under the resObject key.
				resObject = ResBase.getResFromJSON(JSONUtil.getJSONObject(
						json, "resObject"));
			}
		}
	}
}
