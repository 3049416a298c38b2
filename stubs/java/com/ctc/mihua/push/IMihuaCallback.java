// Stand-in for the Mihua push SDK's message callback.
package com.ctc.mihua.push;

import com.ctc.mihua.push.message.Message;

public interface IMihuaCallback {

	void onDataMsgArrived(String json);

	void onMsgArrived(Message msg);

	void onErrorMsgArrived(Message msg);

	void onMsgFormatError();
}
