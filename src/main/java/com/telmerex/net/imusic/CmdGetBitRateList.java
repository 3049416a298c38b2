/*
 * Holds get_bit_rate_list, which asks for the bit rates offered for one resource and receives them
 * as a single DialogElement. The request also sends the quality picked in settings and the
 * caller's parent id and path. The response parses the header, then hands the "result" object to
 * DialogElement.fromJSON.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 获取资源可选码率接口 c=get_bit_rate_list
public class CmdGetBitRateList {
	public static final String cmdId = "get_bit_rate_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 资源ID
		 */
		public long resId;
		/**
		 * @AnnotationDescription 资源类型 5歌曲 6MV
		 */
		public int resType;
		public long parentId;
		public String parentPath;
		/**
		 * @AnnotationDescription 设置中选择的音质
		 */
		public int configBitRate;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 码率选择对话框，每个按钮的url为 msg://{"type":"download","url":..,"bit":..}
		 */
		public DialogElement result;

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
				JSONObject resultJson = JSONUtil.getJSONObject(json, "result");
				// When "result" is absent the field is not touched, so it keeps null or whatever
				// an earlier parse stored.
				if (resultJson != null) {
					result = new DialogElement();
					result.fromJSON(resultJson);
				}
			}
		}
	}
}
