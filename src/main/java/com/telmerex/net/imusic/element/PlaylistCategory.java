/*
 * A playlist category tag grouped by type. fromJSON never touches isSelect, so a selection
 * survives re-parsing the same object.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 歌单分类标签，按type分组显示
 */
public class PlaylistCategory {
	public String type;
	public String name;
	/**
	 * Set by the category screen, not read from the reply.
	 */
	public boolean isSelect;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			type = JSONUtil.getString(json, "type", "");
			name = JSONUtil.getString(json, "name", "");
		}
	}
}
