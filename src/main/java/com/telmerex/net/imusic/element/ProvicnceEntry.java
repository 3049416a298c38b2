/*
 * A province with nested cities; the same recursive fromJSON parses both.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省份及其城市；城市也是一个ProvicnceEntry，没有下级城市
 */
public class ProvicnceEntry {
	public int id;
	public String name;
	public List<ProvicnceEntry> cities;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			id = JSONUtil.getInt(json, "id", 0);
			name = JSONUtil.getString(json, "name", "");
			JSONArray array = JSONUtil.getJSONArray(json, "cities");
			// cities stays null, not empty, when the key is missing, so callers must check it. A
			// non-object entry passes null to the recursive call, which leaves that city with id 0
			// and name null.
			if (array != null) {
				cities = new ArrayList<ProvicnceEntry>();
				for (int i = 0; i < array.length(); i++) {
					ProvicnceEntry city = new ProvicnceEntry();
					city.fromJSON(array.optJSONObject(i));
					cities.add(city);
				}
			}
		}
	}
}
