// Stand-in for the Yixin SDK's request base.
package im.yixin.sdk.api;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
