/*
 * Describes a colour ring resource on top of ResBase: singer, validity, a price kept as text, an
 * id and six boolean capability values. toJSON and fromJSON call the ResBase versions first and
 * then handle the same ten keys in both directions.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorRing extends ResBase {
	public String singer;
	public String validity;
	public String price;
	public boolean isDefault;
	public boolean canUse;
	public boolean canDefault;
	public boolean canOrder;
	public boolean canPresent;
	public boolean canPlay;
	public String colorRingId;
	
	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json==null) {
			json = new JSONObject();
		}
		// Passing the same object lets the base class and this class fill one shared JSON result.
		super.toJSON(json);
		try {
			json.put("singer", singer);
			json.put("validity", validity);
			json.put("price", price);
			json.put("isDefault", isDefault);
			json.put("canUse", canUse);
			json.put("colorRingId", colorRingId);
			json.put("canDefault", canDefault);
			json.put("canOrder", canOrder);
			json.put("canPresent", canPresent);
			json.put("canPlay", canPlay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json!=null) {
			super.fromJSON(json);
			singer = JSONUtil.getString(json, "singer", null);
			validity = JSONUtil.getString(json, "validity", null);
			price = JSONUtil.getString(json, "price", null);
			// Each capability reads as false when its key is absent, so an omitted key and an
			// explicit false give the same state.
			isDefault = JSONUtil.getBoolean(json, "isDefault", false);
			canUse = JSONUtil.getBoolean(json, "canUse", false);
			canDefault = JSONUtil.getBoolean(json, "canDefault", false);
			canOrder = JSONUtil.getBoolean(json, "canOrder", false);
			canPresent = JSONUtil.getBoolean(json, "canPresent", false);
			canPlay = JSONUtil.getBoolean(json, "canPlay", false);
			colorRingId = JSONUtil.getString(json, "colorRingId", null);
		}
	}
}
