/*
 * Holds one catalog entry and converts it to and from a JSON object whose keys match the field
 * names. toJSON writes into the object it is given, or into a new one when given null, and
 * fromJSON copies the values back; neither one calls the ResBase versions.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogBean  extends ResBase{
	public String name;
	public String pic_url;
	public long resid;
	public String big_pic_url;
	public String fee_id;
	public long price;
	public String desc;
	public long favorite_count;
	public long commentCount;
	public String shareUrl;
	public String children_type;
	public int id;

	/**
	 * Includes id, which the JSON methods below neither write nor read, so id does not survive a
	 * JSON round trip.
	 */
	@Override
	public String toString() {
		return "CatalogBean [name=" + name + ", pic_url=" + pic_url
				+ ", resid=" + resid + ", big_pic_url=" + big_pic_url
				+ ", fee_id=" + fee_id + ", price=" + price + ", desc=" + desc
				+ ", favorite_count=" + favorite_count + ", commentCount="
				+ commentCount + ", shareUrl=" + shareUrl + ", children_type="
				+ children_type + "id="+id+"]";
	}
	/**
	 * A JSONException stops the remaining puts but is only printed, so the caller still gets the
	 * object, possibly with some keys missing.
	 */
	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json==null) {
			json = new JSONObject();
		}
		try {
			json.put("name", name);
			json.put("pic_url", pic_url);
			json.put("resid", resid);
			json.put("big_pic_url", big_pic_url);
			json.put("fee_id", fee_id);
			json.put("price", price);
			json.put("desc", desc);
			json.put("favorite_count", favorite_count);
			json.put("commentCount", commentCount);
			json.put("shareUrl", shareUrl);
			json.put("children_type", children_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	@Override
	public void fromJSON(JSONObject json) {
		// A null argument leaves every field as it was; otherwise each field is overwritten, with
		// null for missing text keys and 0 for missing numbers.
		if (json!=null) {
			name = JSONUtil.getString(json, "name", null);
			pic_url = JSONUtil.getString(json, "pic_url", null);
			resid = JSONUtil.getLong(json, "resid", 0);
			big_pic_url = JSONUtil.getString(json, "big_pic_url", null);
			fee_id = JSONUtil.getString(json, "fee_id", null);
			price = JSONUtil.getLong(json, "price", 0);
			desc = JSONUtil.getString(json, "desc", null);
			favorite_count = JSONUtil.getLong(json, "favorite_count", 0);
			commentCount = JSONUtil.getLong(json, "commentCount", 0);
			shareUrl = JSONUtil.getString(json, "shareUrl", null);
			children_type = JSONUtil.getString(json, "children_type", null);
		}
	}

}
