// Stand-in for the Yixin SDK's factory. There is no Yixin to hand messages to: each shared message
// is accepted, and the answer (success) comes back through the app's <package>.yxapi.YXEntryActivity.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;

public class YXAPIFactory {
	private static final String EXTRA_TYPE = "_yxapi_command_type";
	private static final String EXTRA_TRANSACTION = "_yxapi_transaction";

	public static IYXAPI createYXAPI(final Context context, String appId) {
		return new IYXAPI() {
			/** The stand-in takes the Yixin client's place. */
			@Override
			public boolean isYXAppInstalled() {
				return true;
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".yxapi.YXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, BaseYXEntryActivity handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendMessageToYX.TYPE) {
					return false;
				}
				SendMessageToYX.Resp resp = new SendMessageToYX.Resp();
				resp.errCode = 0;
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
