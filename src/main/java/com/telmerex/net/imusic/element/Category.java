/*
 * Extends ResBase with child count and type, an update date and listen, favourite, share and
 * comment counters, serialized under the field names.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends ResBase {
	public Integer childrenCount;
	public Integer childrenType;
	public String updateData;
	public long listenCount;
	public long favoirCount;
	public long faviorCount;
	public long shareCount;
	public long commentCount;
	
	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json==null) {
			json = new JSONObject();
		}
		// The base class writes into the same object first, so any key put below replaces a
		// same-named key it set.
		super.toJSON(json);
		try {
			json.put("childrenCount", childrenCount);
			json.put("childrenType", childrenType);
			json.put("updateData", updateData);
			json.put("listenCount", listenCount);
			json.put("faviorCount", faviorCount);
			json.put("shareCount", shareCount);
			json.put("commentCount", commentCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json!=null) {
			// Base fields are read before the ones declared here.
			super.fromJSON(json);
			// The Integer fields are non-null after this call, since missing keys fall back to 0
			// rather than null.
			childrenCount = JSONUtil.getInt(json, "childrenCount", 0);
			childrenType = JSONUtil.getInt(json, "childrenType", 0);
			updateData = JSONUtil.getString(json, "updateData", null);
			listenCount = JSONUtil.getLong(json, "listenCount", 0);
			faviorCount = JSONUtil.getLong(json, "faviorCount", 0);
			shareCount = JSONUtil.getLong(json, "shareCount", 0);
			commentCount = JSONUtil.getLong(json, "commentCount", 0);
		}
	}

	
}
