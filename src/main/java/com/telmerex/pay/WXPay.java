/*
 * WeChat Pay variant of AbsPay. payMonery fetches prepay parameters from the server, fills a
 * PayReq and sends it through an IWXAPI registered with the returned app id. The SDK answers
 * outside this class, so each constructor registers the instance on the application object, and
 * payMonery stores the trade number there as well. payEnd clears both and unregisters the API once
 * paySuccess or payError runs.
 */
package com.telmerex.pay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.pay.NetCmd.CmdWXPaySubscribe;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPay extends AbsPay {
    /**
     * Named result codes; only the negative ones have entries in RESULT_STATUS_MAP, so ERR_OK maps
     * to null.
     */
    public static final int ERR_OK = 0;                    //支付成功
    public static final int ERR_COMM = -1;                //普通错误类型
    public static final int ERR_USER_CANCEL = -2;        //用户点击取消并返回
    public static final int ERR_SENT_FAILED = -3;        //发送请求失败
    public static final int ERR_AUTH_DENIED = -4;        //授权失败
    public static final int ERR_UNSUPPORT = -5;            //微信不支持

    /**
     * Public so code outside this class can turn an error code into text; the capacity 4 is only a
     * hint, and the map holds five entries.
     */
    public static final SparseArray<String> RESULT_STATUS_MAP = new SparseArray<String>(4) {
        {
            put(ERR_AUTH_DENIED, "认证被否决");
            put(ERR_COMM, "支付失败,请重试");
            put(ERR_SENT_FAILED, "发送支付请求失败");
            put(ERR_UNSUPPORT, "不支持的操作");
            put(ERR_USER_CANCEL, "取消支付");
        }
    };

    /**
     * Created per order in networkEnd; stays null if the order request never succeeds, which
     * payEnd checks before unregistering.
     */
    public IWXAPI api;


    public WXPay(Context context, String source, int purchaseType, DownloadInfo downloadInfo, Handler handler) {
        super(context, source, purchaseType, downloadInfo, handler);
        ((ImusicApplication) context.getApplicationContext()).setWXPay(this);
    }

    public WXPay(Context context, String source, int purchaseType, PlayModel playModel, Handler handler) {
        super(context, source, purchaseType, playModel, handler);
        ((ImusicApplication) context.getApplicationContext()).setWXPay(this);
    }

    public WXPay(Context context, String productId, Handler handler, String fakeProductId) {
        super(context, productId, handler, fakeProductId);
        ((ImusicApplication) context.getApplicationContext()).setWXPay(this);
    }

    @Override
    protected void payMonery() {
        final CmdWXPaySubscribe cmd = new CmdWXPaySubscribe();

        if(TextUtils.isEmpty(mProductId)){
            cmd.request.resId = downloadInfo.resID;
            cmd.request.parentId = downloadInfo.parentId;
            cmd.request.resType = downloadInfo.resType;
            cmd.request.purchaseType = purchaseType;
            cmd.request.source = source;
        }else{
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
            if(userInfo != null && userInfo.loginAccountId > 0){
                cmd.request.loginAccountId = userInfo.loginAccountId;
            }
            cmd.request.productId = mProductId;
        }

        NetworkManager.getInstance().connector(mContext, cmd, new QuietHandler(mContext) {
            @Override
            protected void networkEnd(Object element) {
                closeProgressDialog();
                if (element instanceof CmdWXPaySubscribe) {
                    final CmdWXPaySubscribe subscribe = (CmdWXPaySubscribe) element;
                    // context here is the field inherited from QuietHandler, not mContext; the API
                    // is created and registered with the app id from the server response.
                    api = WXAPIFactory.createWXAPI(context, subscribe.response.appid);
                    api.registerApp(subscribe.response.appid);
                    PayReq req = new PayReq();
                    req.appId = subscribe.response.appid;
                    req.partnerId = subscribe.response.partnerid;
                    req.prepayId = subscribe.response.prepayid;
                    req.nonceStr = subscribe.response.noncestr;
                    req.timeStamp = subscribe.response.timestamp;
                    // packageValue is the fixed value for app payment requests; every other field
                    // is copied unchanged from the server's signed response.
                    req.packageValue = "Sign=WXPay";
                    req.sign = subscribe.response.sign;

                    //保存outTradeNo
                    ((ImusicApplication) mContext.getApplicationContext()).setOutTradeNo(subscribe.response.outTradeNo);

                    // Sent after the trade number is stored, so it is already on the application
                    // object when the outcome arrives; sendReq does not return the payment result.
                    api.sendReq(req);
                } else {
                    // A response of another type counts as failure and goes through payError,
                    // which also runs payEnd.
                    payError(PAY_ERROR_MSG);
                }
            }

            @Override
            protected void networkError(Object element, String errCode, String errMsg) {
                // Closes the dialog and shows errMsg, but posts nothing to the handler and leaves
                // this instance registered on the application.
                closeProgressDialog();
                AppUtils.showToast(context, errMsg);
            }
        });
    }

    @Override
    public void payError(String msg) {
        // Base failure handling first, then the session is torn down.
        super.payError(msg);
        payEnd();
    }

    @Override
    public void paySuccess(String payType, String outTradeNo) {
        // super.paySuccess only starts the asynchronous feedback request, so payEnd runs before
        // that request completes.
        super.paySuccess(payType, outTradeNo);
        payEnd();
    }

    /**
     * Clears the application's references to this instance and to the stored trade number, then
     * unregisters the API if one was created.
     */
    private void payEnd() {
        ((ImusicApplication) mContext.getApplicationContext()).setWXPay(null);
        ((ImusicApplication) mContext.getApplicationContext()).setOutTradeNo(null);
        if (api != null) {
            api.unregisterApp();
        }
    }
}
