// Stand-in for the Yixin SDK's SendMessageToYX: sharing a message, and the answer to it.
package im.yixin.sdk.api;

public class SendMessageToYX {
	static final int TYPE = 1;

	public static class Req extends BaseReq {
		public YXMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
