/*
 * A radio category that adds a type name and its tags to the ResBase fields. Each tag's id, name,
 * picture, counts and resid are read as strings.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电台分类（资源类型 80）：分类名和其下的电台标签
 */
public class RadioTags extends ResBase {

	public String tag_type_name;
	public List<TagClassily> tag;

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			// Base fields are read first from the same object; tag is then always replaced by a
			// new list, so repeated parses never mix entries.
			super.fromJSON(json);
			tag_type_name = JSONUtil.getString(json, "tag_type_name", null);
			tag = new ArrayList<TagClassily>();
			JSONArray array = JSONUtil.getJSONArray(json, "tag");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				TagClassily tagClassily = new TagClassily();
				tagClassily.tag_id = JSONUtil.getString(item, "tag_id", null);
				tagClassily.tag_name = JSONUtil.getString(item, "tag_name", null);
				tagClassily.pic_url = JSONUtil.getString(item, "pic_url", null);
				tagClassily.quantity = JSONUtil.getString(item, "quantity", null);
				tagClassily.listen_count = JSONUtil.getString(item, "listen_count", null);
				tagClassily.resid = JSONUtil.getString(item, "resid", null);
				tag.add(tagClassily);
			}
		}
	}
}
