// Stand-in for the Yixin SDK's entry activity base: hands the answer it was started with to onResp.
package im.yixin.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity {

	protected abstract IYXAPI getIYXAPI();

	public abstract void onReq(BaseReq req);

	public abstract void onResp(BaseResp resp);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIYXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getIYXAPI().handleIntent(intent, this);
	}
}
