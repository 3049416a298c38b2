/*
 * Base for replies that reads and writes the resCode and resInfo pair shared by every command
 * Response.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应答头：resCode为"0"时成功，resInfo为提示信息
 */
public class ResponseHeader {

	public String resCode;
	public String resInfo;

	public void headerToJSON(JSONObject json) {
		// A JSONException is printed, not thrown, so a failed put can leave json partly written.
		try {
			json.put("resCode", resCode);
			json.put("resInfo", resInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void headerFromJSON(JSONObject json) {
		resCode = JSONUtil.getString(json, "resCode", null);
		resInfo = JSONUtil.getString(json, "resInfo", null);
	}
}
