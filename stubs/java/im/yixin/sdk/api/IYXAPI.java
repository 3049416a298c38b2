// Stand-in for the Yixin SDK's API.
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {

	boolean isYXAppInstalled();

	boolean registerApp();

	boolean sendRequest(BaseReq req);

	/** Gives the entry activity the answer its intent carries. */
	boolean handleIntent(Intent intent, BaseYXEntryActivity handler);
}
