/*
 * One singer photo, holding only its picUrl, which is null when absent.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 歌手写真图片
 */
public class PicInfo {
	public String picUrl;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			picUrl = JSONUtil.getString(json, "picUrl", null);
		}
	}
}
