/*
 * Extends the common resource with the data for an advertising ring and an optional nested Flag.
 * Both JSON methods handle the base fields first through ResBase and then the ring's own fields.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 广告彩铃
public class AdvertiseRing extends ResBase {
	public long advertiseId; // 广告id
	public int ringPlayTime; // 可播放时长
	public int canSkip; // 是否可以播放完整
	public String advertiseName; // 广告名称
	public String lyric; // 歌词
	public String ringUrl; // 彩铃地址
	public String bigPic; // 大图
	public String jumpHref; // 广告跳转链接
	public Flag flag;

	@Override
	public JSONObject toJSON(JSONObject obj) {
		if (obj == null) {
			obj = new JSONObject();
		}
		try {
			super.toJSON(obj);
			obj.put("advertiseId", advertiseId);
			obj.put("ringPlayTime", ringPlayTime);
			obj.put("canSkip", canSkip);
			obj.put("advertiseName", advertiseName);
			obj.put("lyric", lyric);
			obj.put("ringUrl", ringUrl);
			obj.put("bigPic", bigPic);
			obj.put("jumpHref", jumpHref);

			// The flag is nested as its own JSON object and left out when it is null.
			if (flag != null) {
				obj.put("flag", flag.toJSON(null));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void fromJSON(JSONObject obj) {
		if (obj != null) {
			super.fromJSON(obj);
			// advertiseId is read as a long, with 0 passed as the default.
			this.advertiseId = JSONUtil.getLong(obj, "advertiseId", 0);
			this.ringPlayTime = JSONUtil.getInt(obj, "ringPlayTime", 0);
			this.canSkip = JSONUtil.getInt(obj, "canSkip", 0);
			this.advertiseName = JSONUtil.getString(obj, "advertiseName", null);
			this.lyric = JSONUtil.getString(obj, "lyric", null);
			this.ringUrl = JSONUtil.getString(obj, "ringUrl", null);
			this.bigPic = JSONUtil.getString(obj, "bigPic", null);
			this.jumpHref = JSONUtil.getString(obj, "jumpHref", null);

			// A new Flag is built only when a "flag" object is found; otherwise the field keeps
			// whatever it held before.
			JSONObject objFlag = JSONUtil.getJSONObject(obj, "flag");
			if (objFlag != null) {
				flag = new Flag();
				flag.fromJSON(objFlag);
			}
		}
	}
}
