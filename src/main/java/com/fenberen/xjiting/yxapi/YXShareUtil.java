/*
 * Builds Yixin share requests for music, plain text or web pages, albums and local images, and
 * sends them through one static API instance. Every share first checks connectivity and calls
 * registerApp, which creates that instance on first use, so the api field is set before any send.
 * Music and album shares load a cover image asynchronously behind a progress dialog, shrink it
 * with zoomBitmap and send from the handler callback. Each request gets a transaction id from
 * buildTransaction and a scene of 1 when the caller's flag is positive, otherwise 0.
 */
package com.fenberen.xjiting.yxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetworkDrawable;
import com.telmerex.net.NetConfig;
import com.fenberen.xjiting.R;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.io.File;

public class YXShareUtil{
	public static final String YX_APP_ID = "YOUR_YIXIN_APP_ID";
	/**
	 * Shared by every method and created lazily by getAPI or registerApp from whichever Context
	 * reaches it first.
	 */
	private static IYXAPI api;
	
	public static IYXAPI getAPI(Context context){
		if(api == null){
			api = YXAPIFactory.createYXAPI(context, YX_APP_ID);
		}
		return api;
	}

    public static void registerApp(Context context){
    	if(api == null){
    		api = YXAPIFactory.createYXAPI(context, YX_APP_ID);
    	}
    	// Registration runs on every call, even when the instance already exists.
    	api.registerApp();
    }
	
	/**
	 * 分享音乐到易信
	 * @param song
	 * @param singer
	 * @param shareURL
	 */
	@SuppressWarnings("unused")
	public static void shareMusic(final Context context,final String musicUrl, final String song, final String singer, final String shareURL,final int SceneTime, final String imageUrl) {
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context, "请检测网络！");
			return;
		}
		registerApp(context);
		// The dialog is built on the application context and given the system alert window type,
		// so it does not depend on an activity window.
		final ProgressDialog mpDialog = new ProgressDialog(context.getApplicationContext()); 
		mpDialog.setMessage("加载中,请稍后..."); 
		mpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
		mpDialog.show();
		// A what of 0 carries the downloaded BitmapDrawable in msg.obj; any other value only
		// dismisses the dialog and sends nothing.
		NetworkDrawable.getNetworkDrawable(context, imageUrl, new Handler() { public void handleMessage(Message msg) { try { 
			if (msg.what == 0) {
				Bitmap bitmap = zoomBitmap(((BitmapDrawable) msg.obj).getBitmap());
				YXMusicMessageData musicData = new YXMusicMessageData(); 
			    // The share URL gets &source=yixin appended, so shareURL is expected to already
			    // contain a query string.
			    musicData.musicUrl = shareURL+"&source=yixin"; 
			    musicData.musicDataUrl  = musicUrl;
			    YXMessage message = new YXMessage();
			    message.messageData = musicData;
				message.title = song;
				message.description = singer;
				message.thumbData = BitmapUtil.bmpToByteArray(bitmap, true);  // 设置缩略图

				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("music"); 
			    req.message = message; 
			    // Any positive SceneTime picks scene 1; zero or a negative value picks scene 0.
			    req.scene =  SceneTime > 0 ? 1 : 0; 
				api.sendRequest(req); 
				if(mpDialog !=null && mpDialog.isShowing() ){ mpDialog.dismiss(); } 
			} else if(mpDialog !=null && mpDialog.isShowing() ){ mpDialog.dismiss(); }

			} catch (Exception e) { e.printStackTrace(); } }});
	}

	/**
	 * Appends the current time in milliseconds to the type, so music and a clock of 1234 give
	 * music1234; a null type yields only the digits.
	 */
	private static String buildTransaction(final String type) {
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	} 
	
	public static void shareText(Context context,PlayModel model,int SceneFlag){
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context, "请检测网络！");
			return;
		}
		registerApp(context);
		/** 分享显示的网页 */
		if(model == null){
			// With no model, the text comes from the shareClientText config and the page link is
			// cut out of it.
			String shareContent = NetConfig.getStringConfig("shareClientText", "");
			if(shareContent == null || shareContent.length()<=0){
				AppUtils.showToastWarn(context, "分享内容错误！");
				return ;
			}
			String openUrl = "";
			// The link runs from the last http to the end, so text http1 http2 gives http2; with
			// no http the URL stays empty.
			int st = shareContent.lastIndexOf("http");
			if(st>=0){
				openUrl = shareContent.substring(st);
			}
			YXWebPageMessageData webPage = new YXWebPageMessageData();
			webPage.webPageUrl = openUrl;
			YXMessage message = new YXMessage(webPage);
			message.title = "爱听新疆";
			message.description = shareContent;
			// The thumbnail is the app icon resource rather than a downloaded image, so this
			// branch sends at once without a dialog.
			Bitmap bmp = com.telmerex.globalLibrary.util.BitmapUtil.readBitMap(context, R.drawable.icon);
			message.thumbData = BitmapUtil.bmpToByteArray(bmp, true);
			
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("webpage"); 
		    req.message = message; 
		    req.scene =  SceneFlag > 0 ? 1 : 0; 
			api.sendRequest(req); 
		}else{
			// With a model, ShareManager builds the text, and it is sent as plain text with no
			// title or thumbnail.
			String shareContent = ShareManager.getShareText(context, model);
			
			YXTextMessageData textData = new YXTextMessageData(); 
	        textData.text = shareContent; 
	        YXMessage message = new YXMessage();
	        message.messageData = textData; 
	        message.description = shareContent; 
	        SendMessageToYX.Req req = new SendMessageToYX.Req();
	        req.transaction = buildTransaction("text"); 
	        req.message = message; 
	        req.scene = SceneFlag > 0 ? 1 : 0; 
	        api.sendRequest(req); 
		}
	}
	
	/**
	 * 分享专辑到易信
	 */
	public static void shareAlbum(final Context context,final String shareURL,final String album,
			final String desc,final String imgUrl,final int SceneTime) {
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context, "请检测网络！");
			return;
		}
		registerApp(context);
		final ProgressDialog mpDialog = new ProgressDialog(context.getApplicationContext()); 
		mpDialog.setMessage("加载中,请稍后..."); 
		mpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
		mpDialog.show();
		NetworkDrawable.getNetworkDrawable(context, imgUrl, new Handler() { public void handleMessage(Message msg) { try { 
			// A what of 0 uses the downloaded cover; a what of 1 uses the app icon instead, so the
			// album is still shared.
			if (msg.what == 0) {
				/** 分享显示的网页 */
				Bitmap bitmap = zoomBitmap(((BitmapDrawable) msg.obj).getBitmap());
				YXWebPageMessageData webPage = new YXWebPageMessageData();
				webPage.webPageUrl = shareURL;
				YXMessage message = new YXMessage(webPage);
				message.title = album; 
				message.description = desc;
				message.thumbData = BitmapUtil.bmpToByteArray(bitmap, true);
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("webpage");
			    req.message = message; 
			    req.scene =  SceneTime > 0 ? 1 : 0;
			    // Here the dialog is dismissed before sending, while shareMusic dismisses it after
			    // sendRequest.
			    if(mpDialog !=null && mpDialog.isShowing() ){ mpDialog.dismiss(); } 
				api.sendRequest(req);
				
			}else if(msg.what == 1){
				if(mpDialog !=null && mpDialog.isShowing() ){ mpDialog.dismiss(); } 
				Bitmap bitmap = zoomBitmap((BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)));
				YXWebPageMessageData webPage = new YXWebPageMessageData();
				webPage.webPageUrl = shareURL;
				YXMessage message = new YXMessage(webPage);
				message.title = album; 
				message.description = desc;
				message.thumbData = BitmapUtil.bmpToByteArray(bitmap, true);
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("webpage");
			    req.message = message; 
			    req.scene =  SceneTime > 0 ? 1 : 0; 
				api.sendRequest(req);
			}
			
			} catch (Exception e) { e.printStackTrace(); } }});
	}

	/**
	 * Scales each side on its own to 210 pixels, ignoring the aspect ratio: a 420 by 105 bitmap
	 * gets sx 0.5 and sy 2.0.
	 */
	public static Bitmap zoomBitmap(Bitmap bm) {
		Bitmap resizeBmp =null;
		try {
			BitmapFactory.Options options= new BitmapFactory.Options();
			options.inJustDecodeBounds=false;
			int width = bm.getWidth();  
		    int height = bm.getHeight();  
		    // A bitmap that is already 210 by 210 is returned as is and is not recycled.
		    if(width==210&&height==210){
		    	return bm;
		    }
		    float sx = (float)210 / width;  
		    float sy = (float)210 / height;
		    Matrix matrix = new Matrix();  
		    matrix.postScale(sx, sy); // 长和宽放大缩小的比例  
		    resizeBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		    // The source is recycled, so the caller's bitmap can't be used afterwards; if an
		    // exception is caught, the method returns null unless the scaled copy was already
		    // made.
		    bm.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return resizeBmp;
	}

	/**
	 * 易信分享图片
	 * @param context
	 * @param imagePath
	 * @param sceneFlag
	 */
	public static void sharePicture(Context context,String imagePath,int sceneFlag){
		try {
			if(!NetworkUtil.isNetworkConnectivity(context)){
				AppUtils.showToast(context, "请检测网络！");
				return;
			}
			File file = new File(imagePath);
			// A missing file shows a toast with the path and sends nothing.
			if(!file.exists()) {
				AppUtils.showToast(context, "图片不存在..."+imagePath);
				return;
			}
			registerApp(context);

			//初始化一个YXImageMessageData对象
	        YXImageMessageData imgData = new YXImageMessageData(); 
	        //设置图片文件路径
	        imgData.imagePath = imagePath;
	        
	        YXMessage msg = new YXMessage();
	        msg.messageData = imgData;
	        //设置缩略图
	        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
	        // The thumbnail is a fixed 100 by 100 scale of the full decoded image, which is then
	        // freed; the full image itself is sent by path in imgData.
	        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
	        bmp.recycle();
	        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
	        
	        //构造一个Req
	        SendMessageToYX.Req req = new SendMessageToYX.Req();
	        req.transaction = buildTransaction("img");
	        req.message = msg;
	        req.scene =  sceneFlag > 0 ? 1 : 0;
	        
	        api.sendRequest(req); 
		} catch (Exception e) {
			// Any failure, including a file that can't be decoded, is only printed, and nothing is
			// shared.
			e.printStackTrace();
		}
	}

}
