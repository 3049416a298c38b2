// Stand-in for the Mihua push SDK's client. There is no push server to reach, so every connect
// fails (through the connection callback) and no box message ever arrives.
package com.ctc.mihua.push;

public class IMihuaClient {
	private static final IMihuaClient sInstance = new IMihuaClient();
	private IMihuaConf mConf;

	public static IMihuaClient getInstance() {
		return sInstance;
	}

	public void prepare(IMihuaConf conf) {
		mConf = conf;
	}

	public void connect() {
		Channel channel = mConf.channelAllocator.allocate();
		mConf.iConnCallback.onFail("no push server for channel " + channel.cname);
	}

	public void comet() {
	}

	public void stopConnect() {
	}
}
