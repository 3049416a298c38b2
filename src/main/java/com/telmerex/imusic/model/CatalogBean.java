/*
 * Holds a catalog entry as a database row and converts it to and from org.json objects. toJSON and
 * fromJSON use the same key for each of the same eleven fields, so a bean written by one reads
 * back through the other. id is handled by neither, and toString lists it last.
 */
package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

@Table
public class CatalogBean{
	
	@Column(autoincrement = true)
	public int id;
	
	@Column
	public String name;
	
	@Column
	public String pic_url;
	
	@Column
	public long resid;
	
	@Column
	public String big_pic_url;
	
	@Column
	public String fee_id;

	@Column
	public long  price;
	
	@Column
	public String desc;

	@Column
	public long favorite_count; //收藏数
	
	@Column
	public long commentCount; //评论数
	
	@Column
	public String shareUrl; //分享的Url
	
	@Column
	public String children_type;
	
	

	@Override
	public String toString() {
		return "CatalogBean [name=" + name + ", pic_url=" + pic_url
				+ ", resid=" + resid + ", big_pic_url=" + big_pic_url
				+ ", fee_id=" + fee_id + ", price=" + price + ", desc=" + desc
				+ ", favorite_count=" + favorite_count + ", commentCount="
				+ commentCount + ", shareUrl=" + shareUrl + ", children_type="
				+ children_type + "id=" + id + "]";
	}
	


	/**
	 * Fills the object passed in, or a new one when null is passed, and returns it. Putting into a
	 * caller's object overwrites any existing keys with the same names.
	 */
	public JSONObject toJSON(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("name", this.name);
			json.put("pic_url", this.pic_url);
			json.put("resid", this.resid);
			json.put("big_pic_url", this.big_pic_url);
			json.put("fee_id", this.fee_id);
			json.put("price", this.price);
			json.put("desc", this.desc);
			json.put("favorite_count", this.favorite_count);
			json.put("commentCount", this.commentCount);
			json.put("shareUrl", this.shareUrl);
			json.put("children_type", this.children_type);

		} catch (JSONException e) {
			// A JSONException stops the puts at the failing key, so the returned object may hold
			// only the keys set before it.
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * A null argument leaves every field as it was; otherwise each of the eleven fields is
	 * overwritten with JSONUtil's result, given null or 0 as the fallback value.
	 */
	public void fromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		this.name = JSONUtil.getString(json, "name", null);
		this.pic_url = JSONUtil.getString(json, "pic_url", null);
		this.resid = JSONUtil.getLong(json, "resid", 0);
		this.big_pic_url = JSONUtil.getString(json, "big_pic_url", null);
		this.fee_id = JSONUtil.getString(json, "fee_id", null);
		this.price= JSONUtil.getLong(json, "price", 0);
		this.desc = JSONUtil.getString(json, "desc", null);
		this.favorite_count = JSONUtil.getLong(json, "favorite_count", 0);
		this.commentCount = JSONUtil.getLong(json, "commentCount", 0);
		this.shareUrl = JSONUtil.getString(json, "shareUrl", null);
		this.children_type = JSONUtil.getString(json, "children_type", null);
	}

	
}
