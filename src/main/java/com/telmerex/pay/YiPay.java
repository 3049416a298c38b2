/*
 * BestPay variant of AbsPay. payMonery requests a signed order from the server, passes its fields
 * together with REQUEST_CODE to a BestPayLiteCheck and calls checkVersion on it. The outcome is
 * not handled in this class; each constructor registers the instance on the application object,
 * and getErrorMsg turns a numeric result code into text. Request fields follow the same
 * resource-or-product choice on mProductId as the other payment classes.
 */
package com.telmerex.pay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.chinatelecom.bestpaylite.BestPayLiteCheck;
import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.pay.NetCmd.CmdYipaySubscribe;

public class YiPay extends AbsPay {

    /**
     * Request code passed to BestPayLiteCheck; public so result handling outside this class can
     * compare against it.
     */
    public static final int REQUEST_CODE = 1001;
    /**
     * Messages for result codes 1 to 7, filled once in the static block.
     */
    private static final SparseArray<String> ERROR_MSG;

    static {
        ERROR_MSG = new SparseArray<String>();
        ERROR_MSG.put(1, "支付情况未知");
        ERROR_MSG.put(2, "取消支付");
        ERROR_MSG.put(3, "订单验签失败");
        ERROR_MSG.put(4, "无法获取登录用户");
        ERROR_MSG.put(5, "付款用户非登录用户");
        ERROR_MSG.put(6, "商户订单号非法");
        ERROR_MSG.put(7, "业务管理平台订单号非法");
    }

    public YiPay(Context context, String productId, Handler handler, String fakeId) {
        super(context, productId, handler, fakeId);
        ((ImusicApplication) context.getApplicationContext()).setYiPay(this);
    }

    public YiPay(Context context, String source, int purchaseType, DownloadInfo downloadInfo, Handler handler) {
        super(context, source, purchaseType, downloadInfo, handler);
        ((ImusicApplication) context.getApplicationContext()).setYiPay(this);
    }

    public YiPay(Context context, String source, int purchaseType, PlayModel playModel, Handler handler) {
        super(context, source, purchaseType, playModel, handler);
        ((ImusicApplication) context.getApplicationContext()).setYiPay(this);
    }

    @Override
    protected void payMonery() {
        // Replaces the default dialog that pay() opened with a connecting message; showProgressDlg
        // closes the old one first.
        showProgressDlg("联网中，请稍候...");
        final CmdYipaySubscribe cmd = new CmdYipaySubscribe();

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
                // Only a CmdYipaySubscribe response starts the payment; any other element just
                // closes the dialog without calling payError, so the handler gets no message.
                if (element instanceof CmdYipaySubscribe) {
                    CmdYipaySubscribe.CmdYipaySubscribeResponse response = ((CmdYipaySubscribe) element).response;
                    // Arguments are positional: partnerid fills the merchant number and three
                    // further slots, and numeric fields go through String.valueOf, so an amount of
                    // 100 is passed as "100".
                    BestPayLiteCheck check = new BestPayLiteCheck(
                            response.partnerid, //商户号
                            response.partnername, //商户名称
                            response.partnerid,
                            response.partnerid,
                            response.partnerid,
                            "1111111111111111",
                            response.productno, //产品代码
                            response.partnerorderid, //订单号
                            response.orderid, //业务管理平台订单
                            String.valueOf(response.txnamount), //交易订单金额
                            String.valueOf(response.rating),//用户费率
                            response.goodsname, //商品名称
                            String.valueOf(response.goodscount),         //商品数量
                            response.sign, //签名
                            context,   //上下文环境
                            REQUEST_CODE,  //请求码
                            1);
                    check.checkVersion();
                }
                // Runs on both branches, after checkVersion returns.
                closeProgressDialog();
            }


            @Override
            protected void networkError(Object element, String errCode, String errMsg) {
                // An empty server message falls back to a fixed connection-failure text before the
                // base payError closes the dialog and posts false.
                payError(TextUtils.isEmpty(errMsg) ? "联网失败" : errMsg);
            }
        });
    }

    /**
     * Returns null for codes outside 1 to 7, such as 0.
     */
    public String getErrorMsg(int code) {
        return ERROR_MSG.get(code);
    }
}
