/*
 * One payment method: a display name and the payType code, both null when the reply leaves them
 * out.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 支付方式，如支付宝（alipay）、微信支付
 */
public class OtherPaysPay {
	public String payName;
	public String payType;

	public void fromJSON(JSONObject json) {
		if (json != null) {
			payName = JSONUtil.getString(json, "payName", null);
			payType = JSONUtil.getString(json, "payType", null);
		}
	}
}
