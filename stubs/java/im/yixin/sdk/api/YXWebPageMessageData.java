// Stand-in for the Yixin SDK's YXWebPageMessageData: a web page to share.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
	public String webPageUrl;
}
