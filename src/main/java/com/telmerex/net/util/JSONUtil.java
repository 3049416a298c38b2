/*
 * Null-tolerant readers over org.json objects, which the command responses use to fill their
 * fields. Each one falls back to a default or null instead of throwing.
 */
package com.telmerex.net.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从JSON中读取字段：json为null、缺少字段或字段为null时返回默认值
 */
public class JSONUtil {

	public static String getString(JSONObject json, String key, String defValue) {
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// yields defValue. Passing null as defValue lets callers tell an absent string from an
		// empty one.
		return json == null || json.isNull(key) ? defValue : json.optString(key, defValue);
	}

	public static int getInt(JSONObject json, String key, int defValue) {
		return json == null ? defValue : json.optInt(key, defValue);
	}

	public static long getLong(JSONObject json, String key, long defValue) {
		return json == null ? defValue : json.optLong(key, defValue);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
		return json == null ? defValue : json.optBoolean(key, defValue);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	/**
	 * 将JSON文本转为JSONObject
	 */
	public static JSONObject getJSONObject(String jsonStr) throws JSONException {
		return new JSONObject(jsonStr);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
