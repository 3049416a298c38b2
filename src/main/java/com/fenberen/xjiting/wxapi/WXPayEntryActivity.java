/*
 * Receives WeChat payment results and reports them to the WXPay object held by ImusicApplication.
 * Both onCreate and onNewIntent pass the intent to that object's api, which then calls onResp. If
 * the application holds no WXPay, nothing is dispatched and nothing is reported.
 */
package com.fenberen.xjiting.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.pay.WXPay;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
        // 微信支付，这里只是支付成功的消息返回，没有请求过来
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay-type responses are reported, but every response, of any type, still ends with
        // finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPay wxPay = getWxPay();
            if (wxPay != null) {
                String resultStatus;
                switch (resp.errCode) {
                    case 0:
                        // Success reports the order number stored on the application, not a value
                        // carried by the response.
                        String feeOrder = ((ImusicApplication) getApplicationContext()).getOutTradeNo();
                        wxPay.paySuccess("wxpay", feeOrder);
                        break;
                    default:
                        resultStatus = WXPay.RESULT_STATUS_MAP.get(resp.errCode, null);
                        // Any nonzero code, including a user cancel, goes to payError with the
                        // response's error string.
                        wxPay.payError(resp.errStr);
                        break;
                }
            }
        }

        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        WXPay wxPay = getWxPay();
        if (wxPay != null) {
            wxPay.api.handleIntent(intent, this);
        }
    }

    /**
     * Returns null when the application holds no WXPay, and each caller checks for that.
     */
    private WXPay getWxPay() {
        ImusicApplication imusicApp = (ImusicApplication) getApplication();
        return imusicApp.getWXPay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WXPay wxPay = getWxPay();
        if (wxPay != null) {
            wxPay.api.handleIntent(getIntent(), this);
        }
    }
}
