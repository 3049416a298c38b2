/*
 * Asks to buy a paid resource, sending its id, parent id, type and purchase type, and reads the
 * dialog the server returns into a DialogElement.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 付费资源购买接口：应答是购买对话框 c=res_purchase_local
public class CmdResPurchaseLocal {
	public static final String cmdId = "res_purchase_local";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 资源ID
		 */
		public long resId;
		/**
		 * @AnnotationDescription 父资源ID
		 */
		public long parentId;
		/**
		 * @AnnotationDescription 资源类型
		 */
		public int resType;
		/**
		 * @AnnotationDescription 购买类型 1:试听
		 */
		public int purchaseType;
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
				// result is built only when the reply holds a result object; otherwise it keeps
				// its previous value, which is null on a fresh Response.
				JSONObject resultObject = JSONUtil.getJSONObject(json, "result");
				if (resultObject != null) {
					result = new DialogElement();
					// Parsing of the dialog's own fields is left entirely to
					// DialogElement.fromJSON.
					result.fromJSON(resultObject);
				}
			}
		}
	}
}
