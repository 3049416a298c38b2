/*
 * Receives WeChat SDK callbacks for this app: each incoming intent is handed to the shared API
 * from WXShareUtil, which calls back onReq or onResp on this activity. A request to fetch content
 * from WeChat stores the intent extras in WXShareUtil and forwards to LoadingActivity with the
 * wx_share_select action. A share response shows a result toast and then closes the activity.
 */
package com.fenberen.xjiting.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.telmerex.imusic.controller.LoadingActivity;
import com.telmerex.imusic.controller.wxapi.WXShareUtil;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.xjiting.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        // The same API instance is used again in onNewIntent, so both the first launch and a
        // re-delivered intent reach this handler.
        IWXAPI api = WXShareUtil.getWXAPI(this);
        api.handleIntent(this.getIntent(), this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

	@Override
	public void onReq(BaseReq req) {
		Log.e("", "--------==------==--------onReq-----==---"+req.getType());
		// Extras are stored for every request type, not only for the one handled in the switch
		// below.
		WXShareUtil.setTransaction(getIntent().getExtras());
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.setAction("wx_share_select");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Zero means no message, so an unknown error code closes the activity without a toast.
		int resultString = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			resultString = R.string.errcode_success;
			WXShareUtil.unregisterApp();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			resultString = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			resultString = R.string.errcode_deny;
			break;
		default:
			break;
		}
		if(resultString != 0){
			try {
				AppUtils.showToast(this, this.getResources().getString(resultString));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("TEST", "onNewIntent");
		// setIntent makes getIntent in onReq return this new intent instead of the original launch
		// intent.
		setIntent(intent);
        IWXAPI api = WXShareUtil.getWXAPI(this);
        api.handleIntent(intent, this);
	}
	
}
