/*
 * Extends the common resource with an entry, a link, the link's open mode and a custom parameter,
 * and adds these to the base JSON form.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 开机广告
public class Advertise extends ResBase {
	public int entry; // 入口
	public String href; // 链接地址
	public int hrefOpenType; // 链接打开方式
	public String param; // 自定义参数

	public Advertise() {
		// Presets the resource type so each new instance carries this value before any JSON is
		// read.
		resType = 66;
	}

	@Override
	public JSONObject toJSON(JSONObject obj) {
		if (obj == null) {
			obj = new JSONObject();
		}
		try {
			// Base fields are written first, and the own keys follow in the same object.
			super.toJSON(obj);
			obj.put("entry", entry);
			obj.put("href", href);
			obj.put("hrefOpenType", hrefOpenType);
			obj.put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void fromJSON(JSONObject obj) {
		if (obj != null) {
			super.fromJSON(obj);
			entry = JSONUtil.getInt(obj, "entry", 0);
			href = JSONUtil.getString(obj, "href", null);
			hrefOpenType = JSONUtil.getInt(obj, "hrefOpenType", 0);
			param = JSONUtil.getString(obj, "param", null);
		}
	}

}
