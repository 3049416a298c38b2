// Stand-in for the Yixin SDK's YXMessageProtocol: what Yixin broadcasts when it starts.
package im.yixin.sdk.channel;

public class YXMessageProtocol {
}
