// Stand-in for the Yixin SDK's response base.
package im.yixin.sdk.api;

public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
