/*
 * Receives Yixin SDK broadcasts and identifies this app by appID through getAppId; the start
 * callback adds nothing to the base behaviour.
 */
package com.fenberen.xjiting.yxapi;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

public class YXBroadcastReceiver extends YXAPIBaseBroadcastReceiver {
	public static final String appID = "YOUR_YIXIN_RECEIVER_APP_ID";
	@Override
	protected String getAppId() {
		return appID;
	}

	@Override
	protected void onAfterYixinStart(YXMessageProtocol yixinMessage) {
		super.onAfterYixinStart(yixinMessage);
	}
}
