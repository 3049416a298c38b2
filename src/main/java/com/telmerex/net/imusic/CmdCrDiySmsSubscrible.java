/*
 * Fetches the subscription dialog for DIY. Its response parses the header and then, only when a
 * "result" object is present, builds a DialogElement from it.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 彩铃DIY订购说明对话框 c=cr_diy_sms_subscrible
public class CmdCrDiySmsSubscrible {
	public static final String cmdId = "cr_diy_sms_subscrible";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 订购说明：message以<br>分行，buttons[0]为开通按钮，extButtons[0]为资费
		 */
		public DialogElement result;

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// A missing "result" leaves result null, so callers must check it before showing
				// the dialog.
				JSONObject dialog = JSONUtil.getJSONObject(json, "result");
				if (dialog != null) {
					result = new DialogElement();
					result.fromJSON(dialog);
				}
			}
		}
	}
}
