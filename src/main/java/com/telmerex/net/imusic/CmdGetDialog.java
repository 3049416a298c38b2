/*
 * Has no cmdId constant, unlike its sibling commands; it is addressed through httpUrl instead. The
 * response reads the shared header, then builds a DialogElement from the "result" object when one
 * is present.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 按服务器对话框按钮的地址请求，应答是下一个对话框
public class CmdGetDialog {
	/**
	 * 请求地址：对话框按钮的url
	 */
	public String httpUrl;

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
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
				JSONObject resultObject = JSONUtil.getJSONObject(json, "result");
				// A reply without "result" leaves the previous dialog in place rather than
				// clearing it.
				if (resultObject != null) {
					result = new DialogElement();
					result.fromJSON(resultObject);
				}
			}
		}
	}
}
