// Stand-in for the Weibo SDK's StatusList: a page of statuses.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatusList {
	/**
	 * This holds raw JSON objects, whereas the Weibo SDK's StatusList parses each one into a
	 * Status.
	 */
	public List<JSONObject> statusList = new ArrayList<JSONObject>();
	public int total_number;

	/** Null when the text is not a status list. */
	public static StatusList parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			StatusList list = new StatusList();
			JSONArray statuses = object.getJSONArray("statuses");
			for (int i = 0; i < statuses.length(); i++) {
				list.statusList.add(statuses.getJSONObject(i));
			}
			list.total_number = object.optInt("total_number");
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
