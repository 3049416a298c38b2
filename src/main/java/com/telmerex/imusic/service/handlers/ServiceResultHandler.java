/*
 * Maps messages posted to its Looper onto three callbacks chosen by msg.what: success, failure and
 * start. A sender may put a ServiceResultMessageParams in msg.obj to pass a code, a text and a
 * payload. Subclasses implement the callbacks, which run on the looper's thread.
 */
package com.telmerex.imusic.service.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 用来回调Activity的消息处理类
 * 请与ServiceResultMessageParams配合使用
 */
public abstract class ServiceResultHandler extends Handler {

    //请求成功
    public static final int MSG_SUCCESSED = 0;
    public static final int MSG_FAILURED = 1;
    public static final int MSG_START = 2;

    public ServiceResultHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        String code = null;
        String msgStr = null;
        Object obj = null;
        // Any other obj, or none, leaves code, msgStr and obj null.
        if (msg.obj != null && msg.obj instanceof ServiceResultMessageParams) {
            ServiceResultMessageParams params = (ServiceResultMessageParams) msg.obj;
            code = params.resultCode;
            msgStr = params.resultMsg;
            obj = params.resultObj;
        }
        // Any other what value calls no callback and only reaches super.handleMessage.
        switch (msg.what) {
            case MSG_SUCCESSED:
                // A null or empty code defaults to "0" on success and "-1" on failure, so both
                // callbacks always get a non-empty code.
                if (code == null || code.length() == 0) {
                    code = "0";
                }
                onSuccessed(code, msgStr, obj);
                break;
            case MSG_FAILURED:
                if (code == null || code.length() == 0) {
                    code = "-1";
                }
                onError(code, msgStr, obj);
                break;
            case MSG_START:
                onStart();
                break;
        }
        super.handleMessage(msg);
    }

    //******************* 抽象方法 **************************

    public abstract void onSuccessed(String code, String msg, Object obj);

    public abstract void onError(String code, String msg, Object obj);

    public abstract void onStart();

}
