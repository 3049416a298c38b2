// Stand-in for the QQ SDK's QQToken: the signed-in user's open id.
package com.tencent.connect.auth;

public class QQToken {
	private String mOpenId;

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}
}
