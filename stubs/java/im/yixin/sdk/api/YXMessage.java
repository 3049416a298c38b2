// Stand-in for the Yixin SDK's YXMessage: a message to share.
package im.yixin.sdk.api;

public class YXMessage {
	public YXMessageData messageData;
	public String title;
	public String description;
	public byte[] thumbData;

	/** What a message carries: music, a web page, text or an image. */
	public interface YXMessageData {
	}

	public YXMessage() {
	}

	public YXMessage(YXMessageData messageData) {
		this.messageData = messageData;
	}
}
