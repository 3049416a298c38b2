// Stand-in for the old WeChat SDK's GetMessageFromWX: WeChat asking the app for a message.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class GetMessageFromWX {

	public static class Req extends BaseReq {

		/** Reads the transaction from the extras WeChat started the app with. */
		public Req(Bundle bundle) {
			transaction = bundle == null ? null : bundle.getString("_wxapi_basereq_transaction");
		}

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX;
		}
	}
}
