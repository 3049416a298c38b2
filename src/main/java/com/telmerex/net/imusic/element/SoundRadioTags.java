/*
 * An audio-radio category whose tag array is handed, entry by entry, to SoundTagClassily.fromJSON.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 有声电台的一个分类及其下的节目
 */
public class SoundRadioTags {
	public String tag_type_name;
	public List<SoundTagClassily> tag;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			tag_type_name = JSONUtil.getString(json, "tag_type_name", "");
			// tag is replaced with a new list on each parse. A missing array leaves it empty, and
			// an entry that is not an object still adds an item with all fields null.
			tag = new ArrayList<SoundTagClassily>();
			JSONArray array = JSONUtil.getJSONArray(json, "tag");
			for (int i = 0; array != null && i < array.length(); i++) {
				SoundTagClassily item = new SoundTagClassily();
				item.fromJSON(array.optJSONObject(i));
				tag.add(item);
			}
		}
	}
}
