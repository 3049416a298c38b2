/*
 * Carries four integer permission values for a catalog and moves them to and from JSON under keys
 * equal to the field names.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogFlag implements JSONAble {
	public int canDownloadAll;
	public int canFavorite;
	public int canShare;
	public int purchase;
	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json==null) {
			json = new JSONObject();
		}
		try {
			json.put("canDownloadAll", canDownloadAll);
			json.put("canFavorite", canFavorite);
			json.put("canShare", canShare);
			json.put("purchase", purchase);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		// Missing keys read as 0, so an absent flag and a flag sent as 0 give the same state; a
		// null object changes nothing.
		if (json!=null) {
			canDownloadAll = JSONUtil.getInt(json, "canDownloadAll", 0);
			canFavorite = JSONUtil.getInt(json, "canFavorite", 0);
			canShare = JSONUtil.getInt(json, "canShare", 0);
			purchase = JSONUtil.getInt(json, "purchase", 0);
		}
	}

}
