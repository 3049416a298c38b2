/*
 * Handles Yixin callbacks: the base activity uses the API from getIYXAPI to dispatch to onReq and
 * onResp. A send-message request shows its title as a toast. A send-message response maps its
 * error code to a toast, and the activity then closes.
 */
package com.fenberen.xjiting.yxapi;

import android.util.Log;
import android.widget.Toast;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YXEntryActivity extends BaseYXEntryActivity{ 
	  
    //开发者实现自己的IYXAPI实例创建方法,用于Yiap回调处理 
    @Override 
    protected IYXAPI getIYXAPI() { 
        // A new API instance is built on each call; the one cached in YXShareUtil is not reused.
        return YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID"); 
    } 
  
    //对Yiap发送的请求进行回调处理 
    @Override 
    public void onReq(BaseReq req) {  
        Log.i("YX-SDK-Client", "onReq called: transaction=" + req.transaction); 
  
        switch(req.getType()) { 
        case 1: 
            // The cast assumes that type 1 requests are SendMessageToYX requests.
            SendMessageToYX.Req sendMessageToYXReq = (SendMessageToYX.Req) req; 
            try {
            	Toast.makeText(this, sendMessageToYXReq.message.title, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
				e.printStackTrace();
			}
            break; 
  
        default: 
            break; 
        }
    } 
  
    //对Yiap发送消息进行应答的处理 
    @Override 
    public void onResp(BaseResp resp) { 
    	Log.i("Yixin.SDK.YXEntryActivity", "onResp called: errCode=" + resp.errCode + ",errStr=" + resp.errStr + ",transaction=" + resp.transaction);
		 switch (resp.getType()) {
		 case 1:
		 	int errCode = ((SendMessageToYX.Resp) resp).errCode;
		 	// Codes -3, -2, -1 and 0 show send failed, share cancelled, share failed and share
		 	// succeeded; any other code shows nothing.
		 	switch (errCode) {
		 		case -3: {
		        	Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
		 	    }
			 	break;
			 	case -2:
		        	Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
			 		break;
				case -1:
		        	Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
					break;
				case 0:
		        	Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
					break;
			 }
		 	break;
		 }
		 // finish runs for every response type, so the activity does not stay open after a reply.
		 finish();
    } 
}
