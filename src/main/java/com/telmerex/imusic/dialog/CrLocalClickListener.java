/*
 * Lets a button on a server-described dialog either end the flow or lead to another dialog.
 * Closing the current dialog always comes first, before any callback. Every outcome goes through
 * the one LocalCallInterface passed in, which is handed on to any follow-up dialog. That way a
 * whole chain of server dialogs reports back to the caller that opened the first one. The http
 * path shares a progress dialog id between the two network handler methods, and each of them
 * closes it.
 */
package com.telmerex.imusic.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetDialog;
import com.telmerex.net.imusic.element.DialogElement;

/**
 * 彩铃对话框按钮的点击：关闭所在的对话框，再执行按钮的地址。
 * "msg://"后的参数交给回调的onFinished，"ssoapi"、"ssosdk"地址原样交给onFinished；
 * http地址向服务器请求，应答带对话框时显示下一个对话框，否则提示应答信息并回调onFinished；
 * 没有地址的按钮（如取消）回调onFailed。
 */
public class CrLocalClickListener implements View.OnClickListener {
    private Context context;
    private String dialogFlag;
    private DialogElement.Button button;
    private DialogManager.LocalCallInterface callback;
    private boolean isSystemWindow;

    public CrLocalClickListener(Context context, String dialogFlag, DialogElement.Button button,
                                DialogManager.LocalCallInterface callback, boolean isSystemWindow) {
        this.context = context;
        this.dialogFlag = dialogFlag;
        this.button = button;
        this.callback = callback;
        this.isSystemWindow = isSystemWindow;
    }

    @Override
    public void onClick(View view) {
        // Closing first means the dialog is gone before any callback runs or a following dialog
        // opens; a null flag skips this.
        if (dialogFlag != null) {
            DialogManager.closeDialog(dialogFlag);
        }
        // A null button is handled like one with no url, so it ends in onFailed.
        String url = button == null ? null : button.url;
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed();
            }
        } else if (url.startsWith("msg://")) {
            if (callback != null) {
                callback.onFinished(url.substring("msg://".length()));
            }
        } else if (url.startsWith("ssoapi") || url.startsWith("ssosdk")) {
            if (callback != null) {
                callback.onFinished(url);
            }
        } else if (url.startsWith("http")) {
            // startsWith("http") also takes https urls; a url matching none of the prefixes only
            // closes the dialog and calls no callback.
            requestDialog(url);
        }
    }

    private void requestDialog(String url) {
        // The returned id is the only handle for this progress dialog, so both handler methods
        // close it before anything else.
        final String progressId = DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null);
        CmdGetDialog cmd = new CmdGetDialog();
        cmd.httpUrl = url;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object data) {
                DialogManager.closeDialog(progressId);
                CmdGetDialog result = (CmdGetDialog) data;
                if (result.response.result != null) {
                    // The next dialog gets the same callback and system-window choice, so its
                    // buttons report to the original caller.
                    DialogManager.showLocalDialog(context, result.response.result, false, isSystemWindow, callback);
                } else {
                    if (!TextUtils.isEmpty(result.response.resInfo)) {
                        AppUtils.showToast(context, result.response.resInfo);
                    }
                    if (callback != null) {
                        // resInfo is passed on even when it is null or empty, so onFinished can
                        // receive either.
                        callback.onFinished(result.response.resInfo);
                    }
                }
            }

            @Override
            protected void networkError(Object data, String errorCode, String errorMessage) {
                DialogManager.closeDialog(progressId);
                CmdGetDialog result = (CmdGetDialog) data;
                if (result.response.result != null) {
                    // A dialog in the error response is still shown, but with a null callback; the
                    // caller hears only the onFailed below.
                    DialogManager.showLocalDialog(context, result.response.result, false, isSystemWindow, null);
                } else {
                    // Falls back to "联网失败" when the error carries no message.
                    AppUtils.showToast(context, TextUtils.isEmpty(errorMessage) ? "联网失败" : errorMessage);
                }
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }
}
