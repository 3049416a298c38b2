// Stand-in for the Weibo SDK's ErrorInfo: an error reply.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	/** Fields stay null when the text is not an error reply. */
	public static ErrorInfo parse(String json) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject object = new JSONObject(json);
			info.error = object.optString("error", null);
			info.error_code = object.optString("error_code", null);
			info.request = object.optString("request", null);
		} catch (Exception e) {
		}
		return info;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}
