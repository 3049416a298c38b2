/*
 * Base class for the three payment flows. It records what is being bought, opens a progress
 * dialog, lets a subclass place the order through payMonery, and reports the outcome. A purchase
 * is described either by a resource (downloadInfo, source, purchaseType) or by a product id in
 * mProductId. paySuccess and the subclasses test mProductId for emptiness to pick which request
 * fields to fill. Callers start with pay(), which checks connectivity, opens the dialog and then
 * calls payMonery; subclasses end with paySuccess or payError, which close the dialog and post a
 * Boolean result with what 0 to the caller's Handler.
 */
package com.telmerex.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.pay.NetCmd.CmdPayFeedback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsPay {
    protected final Context mContext;
    protected final PlayModel playModel;
    protected DownloadInfo downloadInfo;
    protected String source;
    protected int purchaseType;
    private final Handler handler;
    /**
     * Key returned by DialogManager for the open progress dialog, or null when none is open;
     * closeProgressDialog resets it, so a second close does nothing.
     */
    private String progressDlgFlag;
    protected static final String PAY_ERROR_MSG = "支付失败，请重试";

    /**
     * Set only by the four-argument constructor when its last argument is non-empty; its emptiness
     * selects resource mode versus product mode in every request builder.
     */
    protected String mProductId;


    //支付开放平台产品id
    public AbsPay(Context context, String productId, Handler handler,String fakeId) {
        this.mContext = context;
        this.playModel = null;
        this.handler = handler;

        // With an empty fakeId, productId is parsed as JSON holding the resource fields plus
        // source and purchaseType; a parse failure is only printed, so downloadInfo stays null for
        // malformed JSON. Otherwise productId is ignored, fakeId becomes mProductId and
        // downloadInfo stays null.
        if(TextUtils.isEmpty(fakeId)){
            try {
                JSONObject jsonObject = new JSONObject(productId);
                downloadInfo = json2DownloadInfo(jsonObject);
                source = jsonObject.getString("source");
                purchaseType = jsonObject.getInt("purchaseType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            mProductId = fakeId;
        }
    }

    /**
     * Returns null only for a null object. Keys are read in order musicName, resId, parentId,
     * resType, artist, bit, so a missing or mistyped key stops the copy there and returns a partly
     * filled object; parentId is read through JSONUtil.getLong with a fallback of 0L.
     */
    private static DownloadInfo json2DownloadInfo(JSONObject jsonObject) {
        DownloadInfo downloadInfo = null;
        if (jsonObject != null) {
            downloadInfo = new DownloadInfo();
            try {
                downloadInfo.musicName = jsonObject.getString("musicName");
                downloadInfo.resID = jsonObject.getLong("resId");
                downloadInfo.parentId = JSONUtil.getLong(jsonObject, "parentId", 0L);
                downloadInfo.resType = jsonObject.getInt("resType");
                downloadInfo.artist = jsonObject.getString("artist");
                downloadInfo.bit = jsonObject.getInt("bit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return downloadInfo;
    }

    public AbsPay(Context context, String source, int purchaseType, DownloadInfo downloadInfo, Handler handler) {
        this.mContext = context;
        this.source = source;
        this.purchaseType = purchaseType;
        this.downloadInfo = downloadInfo;
        this.playModel = null;
        this.handler = handler;
    }

    /**
     * Copies the track's identifiers and names into a fresh DownloadInfo so the request builders
     * can read downloadInfo in this mode too; a null playModel throws NullPointerException here.
     */
    public AbsPay(Context context, String source, int purchaseType, PlayModel playModel, Handler handler) {
        this.mContext = context;
        this.source = source;
        this.purchaseType = purchaseType;
        this.downloadInfo = new DownloadInfo();
        this.downloadInfo.resID = playModel.resID;
        this.downloadInfo.resID = playModel.parentId;
        this.downloadInfo.resType = playModel.type;
        this.downloadInfo.musicName = playModel.musicName;
        this.downloadInfo.artist = playModel.songerName;
        this.downloadInfo.parentId = playModel.parentId;
        this.playModel = playModel;
        this.handler = handler;
    }

    /**
     * Without connectivity this only shows a toast and posts nothing to the handler; otherwise the
     * default dialog is opened before the subclass request so the user sees activity while the
     * order is placed.
     */
    public void pay() {
        if (!NetworkUtil.isNetworkConnectivity(mContext)) {
            Toast.makeText(mContext, "暂无网络，无法完成支付", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDlg(null);
            payMonery();
        }
    }

    protected abstract void payMonery();

    /**
     * Closes any open dialog first so only one key is tracked; a null or empty msg falls back to a
     * default loading text.
     */
    protected void showProgressDlg(String msg) {
        closeProgressDialog();

        if (TextUtils.isEmpty(msg)) {
            msg = "数据获取中，请稍候...";
        }
        progressDlgFlag = DialogManager.showProgressDialog(mContext, msg, null);
    }

    protected void closeProgressDialog() {
        if (progressDlgFlag != null && progressDlgFlag.length() > 0) {
            DialogManager.closeDialog(progressDlgFlag);
            progressDlgFlag = null;
        }
    }

    /**
     * Closes the dialog, posts false to the caller's handler, and toasts msg, or PAY_ERROR_MSG
     * when msg is empty.
     */
    public void payError(String msg) {
        closeProgressDialog();
        sendMessageToHandler(false);
        Toast.makeText(mContext, TextUtils.isEmpty(msg) ? PAY_ERROR_MSG : msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a message with what 0 and the Boolean success as obj; with a null handler nothing is
     * sent.
     */
    private void sendMessageToHandler(boolean success) {
        if (handler != null) {
            handler.obtainMessage(0, success).sendToTarget();
        }
    }

    /**
     * Reports a completed payment to the server, filling either the resource fields or the
     * account, product id and trade number, chosen by mProductId. The result posted to the handler
     * comes from this feedback request: a network error routes to payError and posts false even
     * though the payment itself went through.
     */
    public void paySuccess(String payType, String outTradeNo) {
        final CmdPayFeedback cmd = new CmdPayFeedback();
        cmd.request.payType = payType;
        if(TextUtils.isEmpty(mProductId)){
            cmd.request.resId = downloadInfo.resID;
            cmd.request.resType = downloadInfo.resType;
            cmd.request.parentId = downloadInfo.parentId;
            cmd.request.purchaseType = purchaseType;
            cmd.request.source = source;
        }else{
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
            if (userInfo != null && userInfo.loginAccountId > 0) {
                cmd.request.loginAccountId = userInfo.loginAccountId;
            }
            cmd.request.productId = mProductId;
            cmd.request.outTradeNo = outTradeNo;
        }
        NetworkManager.getInstance().connector(mContext, cmd, new QuietHandler(mContext) {
            @Override
            protected void networkError(Object element, String errCode, String errMsg) {
                payError(errMsg);
            }

            @Override
            protected void networkEnd(Object element) {
                // Posts true before closing the dialog, then shows the server's result text in a
                // local dialog whose callback picks a follow-up action.
                sendMessageToHandler(true);
                closeProgressDialog();
                if (element instanceof CmdPayFeedback) {
                    CmdPayFeedback cmd = (CmdPayFeedback) element;
                    DialogManager.showLocalDialog(mContext, cmd.response.result, true, false, new DialogManager.LocalCallInterface() {
                        @Override
                        public void onFinished(String extendsParam) {
                            // extendsParam is JSON with a type key. download starts a download of
                            // downloadInfo from url; download_and_openweb does the same and then
                            // opens the open_web link; order_vip finishes an Activity context and
                            // sets two config flags to 1. Unknown types do nothing, and a parse
                            // failure or missing open_web is swallowed.
                            try {
                                JSONObject jsonObject = new JSONObject(extendsParam);
                                String type = jsonObject.getString("type");
                                String downloadUrl = JSONUtil.getString(jsonObject, "url", null);
                                if ("download".equals(type)) {
                                    if (!TextUtils.isEmpty(downloadUrl)) {
                                        downloadInfo.downloadUrl = downloadUrl;
                                        DownloadManager.getInstance().download(mContext, downloadInfo);
                                    }
                                } else if ("download_and_openweb".equals(type)) {
                                    if (!TextUtils.isEmpty(downloadUrl)) {
                                        downloadInfo.downloadUrl = downloadUrl;
                                        DownloadManager.getInstance().download(mContext, downloadInfo);
                                    }
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("open_web"))));
                                } else if ("order_vip".equals(type)) {
                                    if (mContext instanceof Activity)
                                        ((Activity) mContext).finish();
                                    //更新内贴配置
                                    NetConfig.setConfig("subscribeInSideSwitch", 1, false);
                                    NetConfig.setConfig("itingVip", 1, false);
                                    UserInfoManager.getInstance().setUserInfo(UserInfoManager.getInstance().getUserInfo());
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }
        });
    }
}
