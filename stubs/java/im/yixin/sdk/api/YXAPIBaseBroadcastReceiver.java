// Stand-in for the Yixin SDK's broadcast receiver base. No Yixin app is there to broadcast, so
// onAfterYixinStart runs only if the receiver is sent a broadcast some other way.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

	protected abstract String getAppId();

	protected void onAfterYixinStart(YXMessageProtocol yixinMessage) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		onAfterYixinStart(new YXMessageProtocol());
	}
}
