/*
 * Describes an image with small and big paths, a link, size and a title marker, and converts it to
 * and from JSON. The setImagePath helpers mark the picture as local and titled and return it for
 * chaining.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片
 * 
 */
public class Picture implements JSONAble {
	/** 图片锚点 */
	public String href;
	/** 小图 */
	public String smallImage;
	/** 大图 */
	public String bigImage;
	/** 是否有标题标志 */
	public boolean isTitle;

	public int width;

	public int height;

	public boolean isLocalPath = false;

	/**
	 * Uses one path for both sizes.
	 */
	public Picture setImagePath(String imagePath) {
		isLocalPath = true;
		isTitle = true;
		this.smallImage = imagePath;
		this.bigImage = imagePath;
		return this;
	}
	
	public Picture setImagePath(String bigImg, String smallImg) {
		isLocalPath = true;
		isTitle = true;
		this.smallImage = smallImg;
		this.bigImage = bigImg;
		return this;
	}

	/**
	 * isLocalPath is not among the keys written, so a fresh Picture filled by fromJSON keeps its
	 * default false.
	 */
	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json==null) {
			json = new JSONObject();
		}
		try {
			json.put("smallImage", smallImage);
			json.put("bigImage", bigImage);
			json.put("href", href);
			json.put("isTitle", isTitle);
			json.put("width", width);
			json.put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		// Width and height read as 0 when absent.
		if (json!=null) {
			smallImage = JSONUtil.getString(json, "smallImage", null);
			bigImage = JSONUtil.getString(json, "bigImage", null);
			href = JSONUtil.getString(json, "href", null);
			isTitle = JSONUtil.getBoolean(json, "isTitle", false);
			width = JSONUtil.getInt(json, "width", 0);
			height = JSONUtil.getInt(json, "height", 0);
		}
	}

}
