/*
 * Orders a ringback tone or music box, tagged with the screen it was ordered from, and parses the
 * reply's result dialog into a DialogElement for local display.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 彩铃订购，应答为本地显示的对话框 c=cr_purchase_local
public class CmdCrPurchaseLocal {
	public static final String cmdId = "cr_purchase_local";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 彩铃或音乐盒ID
		 */
		public long resId;
		public long parentId;
		public String parentPath;
		/**
		 * @AnnotationDescription 订购来源，如 SongList、Player、PlayingPopup
		 */
		public String source;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 订购结果对话框，订购失败时也返回
		 */
		public DialogElement result;

		/**
		 * Also parsed when resCode is not "0": the failure dialog is shown from it.
		 */
		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				JSONObject dialog = JSONUtil.getJSONObject(json, "result");
				// result stays null when the reply has no result object, so callers must check it
				// even on success; DialogElement.fromJSON reads the dialog's own fields.
				if (dialog != null) {
					result = new DialogElement();
					result.fromJSON(dialog);
				}
			}
		}
	}
}
