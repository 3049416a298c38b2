/*
 * Receives WeChat payment results and passes them to the WXPay object held by the application.
 * onCreate and onNewIntent both give the incoming Intent to that object's api, which calls back
 * onResp on this activity. onResp reports success or an error to WXPay, then closes the activity.
 * If the application holds no WXPay, the Intent is not handled.
 */
package com.telmerex.imusic.controller.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.utils.LogUtil;
import com.telmerex.pay.WXPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.d("WXPayEntryActivity", ">>onResp. baseResp. errCode:" + baseResp.errCode + "errStr:" + baseResp.errStr);
        // 5: WeChat pay response type
        if (baseResp.getType() == 5) {
            WXPay wxPay = getWXPay2();
            if (wxPay != null) {
                switch (baseResp.errCode) {
                    // An errCode of 0 is reported as success under the name "wxpay". Every other
                    // code, including -1 and -2, goes to payError with the error text from the
                    // response.
                    case 0:
                        wxPay.paySuccess("wxpay", null);
                        break;
                    case -1:
                    case -2:
                    default:
                        String errInfo = WXPay.RESULT_STATUS_MAP.get(baseResp.errCode,null);
                        wxPay.payError(baseResp.errStr);
                        break;
                }
            }
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WXPay wxPay = getWXPay2();
        if(wxPay!=null){
            wxPay.api.handleIntent(intent, this);
        }
    }

    private WXPay getWXPay2(){
        return ((ImusicApplication)getApplication()).getWXPay();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXPay wxPay = getWXPay2();
        if(wxPay!=null){
            wxPay.api.handleIntent(getIntent(), this);
        }
    }
}
