// Stand-in for the Mihua push SDK's connection callback.
package com.ctc.mihua.push;

public interface IConnCallback {

	void onFail(String errMsg);

	void onSuccess();

	void onDisconnect();

	void onStop();

	/** Returns true to stop retrying. */
	boolean onReconnect(int time);

	void onReconnectSuccess(int time);
}
