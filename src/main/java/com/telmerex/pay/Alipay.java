/*
 * Alipay variant of AbsPay. payMonery asks the server for a signed order string, hands it to the
 * Alipay SDK's PayTask, and maps the returned status to paySuccess or payError. The request is
 * built in resource mode or product mode depending on whether mProductId is empty. PayTask.pay
 * blocks, so it runs on a new thread, and its result string is posted back to the main looper
 * before any dialog, toast or feedback request is made.
 */
package com.telmerex.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alipay.sdk.app.PayTask;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.pay.NetCmd.CmdAlipaySubscribe;

public class Alipay extends AbsPay {
    /**
     * Text for Alipay result codes other than 9000; handleMessage falls back to a generic failure
     * text for unlisted codes.
     */
    private static final SparseArray<String> RESULT_STATUS_MAP = new SparseArray<String>(4) {
        {
            put(8000, "正在处理中");
            put(4000, "订单支付失败");
            put(6001, "取消支付");
            put(6002, "网络连接出错");
        }
    };
    /**
     * Kept separately because PayTask is built from an Activity, while AbsPay holds only a
     * Context.
     */
    private Activity mActivity;

    public Alipay(Activity activity, String productId, Handler handler, String fakeProductId) {
        super(activity, productId, handler, fakeProductId);
        this.mActivity = activity;
    }

    public Alipay(Activity activity, String source, int purchaseType, DownloadInfo downloadInfo, Handler handler) {
        super(activity, source, purchaseType, downloadInfo, handler);
        this.mActivity = activity;
    }

    public Alipay(Activity activity, String source, int purchaseType, PlayModel playModel, Handler handler) {
        super(activity, source, purchaseType, playModel, handler);
        this.mActivity = activity;
    }

    @Override
    protected void payMonery() {
        final CmdAlipaySubscribe cmd = new CmdAlipaySubscribe();

        if (TextUtils.isEmpty(mProductId)) {
            cmd.request.resId = downloadInfo.resID;
            cmd.request.parentId = downloadInfo.parentId;
            cmd.request.resType = downloadInfo.resType;
            cmd.request.purchaseType = purchaseType;
            cmd.request.source = source;
        } else {
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
            if (userInfo != null && userInfo.loginAccountId > 0) {
                cmd.request.loginAccountId = userInfo.loginAccountId;
            }
            cmd.request.productId = mProductId;
        }

        NetworkManager.getInstance().connector(mContext, cmd, new QuietHandler(mContext) {
            @Override
            protected void networkError(Object element, String errCode, String errMsg) {
                payError(errMsg);
            }

            @Override
            protected void networkEnd(Object element) {
                // Closes the dialog before the SDK takes over; a response of any other type leaves
                // the handler without a message.
                closeProgressDialog();
                if (element instanceof CmdAlipaySubscribe) {
                    final CmdAlipaySubscribe alipaySubscribe = (CmdAlipaySubscribe) element;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(mActivity);
                            // 调用支付接口
                            String result = alipay.pay(alipaySubscribe.response.orderInfo);

                            // Created inside the worker thread but bound to the main looper, so
                            // handleMessage runs on the UI thread, where payError and paySuccess
                            // can touch dialogs and toasts.
                            Handler handler = new Handler(Looper.getMainLooper()) {
                                public void handleMessage(Message msg) {
                                    PayResult result = new PayResult((String) msg.obj);
                                    result.getResult();
                                    String resultStatus = result.getResultStatus();
                                    // Only status "9000" counts as success and triggers the server
                                    // feedback with the trade number from the order response; for
                                    // example, "6001" looks up its text in RESULT_STATUS_MAP
                                    // instead.
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        paySuccess("alipay", alipaySubscribe.response.outTradeNo);
                                    } else {
                                        String statusTips = null;
                                        try {
                                            // Integer.valueOf throws for a null or non-numeric
                                            // status; the exception is caught and statusTips stays
                                            // null, so payError falls back to PAY_ERROR_MSG.
                                            statusTips = RESULT_STATUS_MAP.get(Integer.valueOf(resultStatus), "支付宝支付失败，请稍后重试");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        payError(statusTips);
                                    }
                                }
                            };
                            handler.obtainMessage(0, result).sendToTarget();
                        }
                    });
                    thread.start();
                }
            }
        });
    }
}
