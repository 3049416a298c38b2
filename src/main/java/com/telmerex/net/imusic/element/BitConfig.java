/*
 * Holds one audio quality option (rate, subscription prompt flag, optional dialog, visibility,
 * name and description) and maps it to and from JSON. The name may carry the markers "[VIP]" or
 * "[HQ]": isVIPSpecial and isCCGSpecial test for them through isSpecial, and getDisplayBitRateName
 * strips them for display.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频相关配置
 * 
 */
public class BitConfig implements JSONAble {
	// 音质配置
	public Integer bitRate; // 业务参数
	public Integer needSubscribe; // 是否需要弹框
	public DialogElement dialog; // 点播的内容被订购时会返回
	public Integer display; // 是否显示
	public String bitRateName; // 码率类型（查询返回）如：标准音质 高品音质 无损音质等
	public String bitRateDesc; // 说明

	public static final String BIT_RATE_VIP = "[VIP]";
	public static final String BIT_RATE_HQ = "[HQ]";

	public boolean isVIPSpecial() {
		return isSpecial(BIT_RATE_VIP);
	}

	public boolean isCCGSpecial() {
		return isSpecial(BIT_RATE_HQ);
	}

	/**
	 * Copies all six fields, and the dialog is shared by reference rather than duplicated.
	 */
	protected void copy(BitConfig bit) {
		this.bitRate = bit.bitRate;
		this.dialog = bit.dialog;
		this.display = bit.display;
		this.bitRateName = bit.bitRateName;
		this.bitRateDesc = bit.bitRateDesc;
		this.needSubscribe = bit.needSubscribe;
	}

	/**
	 * Removes both markers wherever they appear; for example, "Lossless[HQ]" gives "Lossless" and
	 * "[VIP][HQ]High" gives "High", while a null name stays null.
	 */
	public String getDisplayBitRateName() {
		return bitRateName == null ? null : bitRateName.replace(BIT_RATE_VIP,
				"").replace(BIT_RATE_HQ, "");
	}

	private boolean isSpecial(String flag) {
		boolean flagbool;
		// A null name counts as not special, and the marker counts anywhere in the name, not only
		// as a prefix.
		if (bitRateName != null && bitRateName.indexOf(flag) != -1) {
			flagbool = true;
		} else {
			flagbool = false;
		}
		return flagbool;
	}

	@Override
	public JSONObject toJSON(JSONObject obj) {
		if (obj == null) {
			obj = new JSONObject();
		}
		try {
			obj.put("bitRate", this.bitRate);
			obj.put("needSubscribe", this.needSubscribe);
			obj.put("display", this.display);
			obj.put("bitRateName", this.bitRateName);
			obj.put("bitRateDesc", this.bitRateDesc);

			if (dialog != null) {
				obj.put("dialog", dialog.toJSON(null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void fromJSON(JSONObject obj) {
		this.bitRate = JSONUtil.getInt(obj, "bitRate", 0);
		this.needSubscribe = JSONUtil.getInt(obj, "needSubscribe", 0);
		// display is read with 1 as the default, while the other integers pass 0.
		this.display = JSONUtil.getInt(obj, "display", 1);
		this.bitRateName = JSONUtil.getString(obj, "bitRateName", null);
		this.bitRateDesc = JSONUtil.getString(obj, "bitRateDesc", null);

		// 点播的内容被订购时会返回
		this.dialog = new DialogElement();
		// The dialog was just replaced by a new DialogElement, which is filled from whatever
		// getJSONObject returns for "dialog", even when toJSON left that key out.
		this.dialog.fromJSON(JSONUtil.getJSONObject(obj, "dialog"));
	}
}
