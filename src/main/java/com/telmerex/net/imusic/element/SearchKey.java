/*
 * A trending search term, read as a single name that is null when absent.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 热门搜索词
 */
public class SearchKey {
	public String name;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			name = JSONUtil.getString(json, "name", null);
		}
	}
}
