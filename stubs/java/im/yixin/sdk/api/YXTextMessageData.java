// Stand-in for the Yixin SDK's YXTextMessageData: text to share.
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {
	public String text;
}
