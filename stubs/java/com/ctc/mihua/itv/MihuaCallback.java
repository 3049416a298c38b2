// Stand-in for the Mihua control SDK's callback: what the set-top box reports back.
package com.ctc.mihua.itv;

public interface MihuaCallback {

	void onStbCallback(String data);
}
