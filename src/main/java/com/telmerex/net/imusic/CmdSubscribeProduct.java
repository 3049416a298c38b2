/*
 * Orders a product by id and source and reads back the server's order dialog as a DialogElement.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 订购产品接口：应答是订购对话框，首个按钮为订购地址 c=subscribe_product
public class CmdSubscribeProduct {
	public static final String cmdId = "subscribe_product";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 产品id
		 */
		public String productId;
		/**
		 * @AnnotationDescription 订购来源
		 */
		public String source;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 服务器下发的对话框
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
				// The dialog is built only when a result object is present. A reply without one
				// leaves result as it was, null on a fresh Response, so callers must check it
				// before reading the first button.
				JSONObject resultObject = JSONUtil.getJSONObject(json, "result");
				if (resultObject != null) {
					result = new DialogElement();
					result.fromJSON(resultObject);
				}
			}
		}
	}
}
