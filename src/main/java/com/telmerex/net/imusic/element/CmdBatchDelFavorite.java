/*
 * Removes several favourites in one call. resId and resTypes are parallel strings separated by
 * '|', so the n-th id pairs with the n-th type; for example, "12|34" goes with "1|2". The reply is
 * only the header.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import org.json.JSONObject;

// 批量取消收藏接口 c=batch_del_favorite
public class CmdBatchDelFavorite {
	public static final String cmdId = "batch_del_favorite";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 资源ID，以"|"分隔
		 */
		public String resId;
		/**
		 * @AnnotationDescription 与resId一一对应的资源类型，以"|"分隔
		 */
		public String resTypes;
	}

	public static class Response extends ResponseHeader implements JSONAble {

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
			}
		}
	}
}
