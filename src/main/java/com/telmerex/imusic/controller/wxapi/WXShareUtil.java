/*
 * Sends music, web pages, text and pictures to WeChat, either to a chat or to the timeline. One
 * shared IWXAPI is created on demand and registered under APP_ID before each share. For music and
 * album shares, the cover image is fetched first, and a Handler builds and sends the request once
 * the image arrives, while a progress dialog is shown. Thumbnails are shrunk, either by
 * recompressing with Bitmap2Bytes or by scaling to 100 by 100. Each request gets a unique
 * transaction built from its type and the current time.
 */
package com.telmerex.imusic.controller.wxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.HttpDownloader;
import com.telmerex.imusic.utils.NetworkDrawable;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetClientShareUrl;
import com.fenberen.xjiting.R;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 朋友圈分享工具
 */
public class WXShareUtil {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private static IWXAPI api;

    private static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Holds the callback Bundle given to setTransaction; getTransaction reads it back.
     */
    private static Bundle transaction;

    /**
     * Creates the shared api the first time it is called and returns the same instance afterwards.
     * The Context given on that first call is the one the api is built with.
     */
    public static IWXAPI getWXAPI(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        }
        return api;
    }


    /**
     * Makes sure the shared api exists, building it from the application context so that it does
     * not hold on to an activity. It then registers APP_ID on every call, even when the api
     * already existed.
     */
    public static void registerApp(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        }
        // 将该app注册到微信
        api.registerApp(APP_ID);
    }

    /**
     * Does nothing when no api has been created yet.
     */
    public static void unregisterApp() {
        // 取消注册
        if (api != null) {
            api.unregisterApp();
        }
    }

    /**
     * 分享音乐
     *
     * @param context
     * @param musicDataUrl 音乐流媒体地址(用于当用户点击信息内容时直接播放)
     * @param title
     * @param description
     * @param musicUrl     用于点击微信的item内容重新打开客户端到播放页面
     * @param scene
     */
    public static void shareMusic(Context context, final String musicDataUrl, final String title,
                                  final String description, final String musicUrl, final int scene, final String imgUrl) {
        // The api is made sure to exist, then unregistered and registered again, so the share
        // always starts from a fresh registration.
        getWXAPI(context);
        unregisterApp();
        registerApp(context);


        // The dialog is built on the application context instead of an activity, so it is given a
        // system alert window type in order to be shown.
        final ProgressDialog mProgress = new ProgressDialog(context.getApplicationContext());
        mProgress.setMessage("加载中,请稍后...");
        mProgress.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mProgress.show();
        // NetworkDrawable reports back to this handler. A what of 0 means msg.obj carries a
        // BitmapDrawable of the cover; any other value only dismisses the dialog.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                int flag = msg.what;
                try {
                    if (flag == 0) {
                        WXMusicObject music = new WXMusicObject();
                        // The marker is appended with '&', so musicUrl is expected to already
                        // carry a query string.
                        music.musicUrl = musicUrl + "&source=weixin";// 点击微信的item内容重新打开客户端到播放页面
                        music.musicDataUrl = musicDataUrl;
                        WXMediaMessage mediaMessage = new WXMediaMessage();
                        mediaMessage.mediaObject = music;
                        mediaMessage.title = title;
                        mediaMessage.description = description;
                        // PNG compression is chosen only when the image address contains ".png" or
                        // ".PNG"; every other address, or a null one, gets JPEG.
                        if(imgUrl!=null && (imgUrl.contains(".png") || imgUrl.contains(".PNG"))){
                            mediaMessage.thumbData = Bitmap2Bytes(((BitmapDrawable) msg.obj).getBitmap(), true);
                        }else{
                            mediaMessage.thumbData = Bitmap2Bytes(((BitmapDrawable) msg.obj).getBitmap(), false);
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = generateTransaction("music");
                        req.message = mediaMessage;
                        // A scene of 0 sends to the timeline, and any other value sends to a
                        // single chat. The other share methods map the scene the same way.
                        if(scene==0){
                            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享朋友圈
                        }else {
                            req.scene = SendMessageToWX.Req.WXSceneSession; // 分享好友
                        }
                        api.sendReq(req);

                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    } else if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }
            }
        };

        NetworkDrawable.getNetworkDrawable(context, imgUrl, handler);


    }

    /**
     * 将图片转化为Byte[]
     */
    public static byte[] Bitmap2Bytes(Bitmap bmp, boolean isPNG) {
        // Compresses at quality 90, and while the result is larger than 36 KB (36864 bytes) it
        // scales the bitmap to 3/4 of its width and tries again. For example, a 400-pixel-wide
        // image that compresses to 50 KB becomes 300 by 300, then 225 by 225, and so on, until it
        // fits. A null bitmap gives null.
        if (bmp == null) {
            return null;
        }
        Log.e("", "-=-=-=-=-=-=-=-=-=-=-=-=-=Bitmap2Bytes() isPNG="+isPNG);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (isPNG) {
            bmp.compress(Bitmap.CompressFormat.PNG, 90, baos);
        } else {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        }
        byte[] b = baos.toByteArray();
        try {
            // 超过36K时缩小后重新压缩
            if (b.length > 36 * 1024) {
                int w = bmp.getWidth() * 3/4;
                // The new bitmap is square, with both sides set from the width, so an image that
                // is not square gets stretched.
                Bitmap newBM = Bitmap.createScaledBitmap(bmp, w, w, true);
                // The bitmap passed in is recycled at this point, so a caller cannot use it after
                // an oversized result.
                bmp.recycle();
                return Bitmap2Bytes(newBM, isPNG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 构造一个用于请求的唯一标识
     *
     * @param type 用于区分不同类型的请求
     */
    private static String generateTransaction(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    /**
     *
     * @param context
     * @param playModel
     * @param scene 0: 朋友圈,1:分享给好友
     */
    public static void shareText(final Context context, PlayModel playModel, final int scene) {
        // 检测网络
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            AppUtils.showToast(context, "请检测网络！");
            return;
        }
        registerApp(context);
        String text;
        if (playModel == null) {
            CmdGetClientShareUrl req = new CmdGetClientShareUrl();
            req.request.source = "Weixin";
            NetworkManager.getInstance().connector(context, req, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object cmd) {
                    CmdGetClientShareUrl cmdGetClientShareUrl = (CmdGetClientShareUrl)cmd;

                    // When the server returns an empty title, a fixed app name is used instead.
                    final String title = !TextUtils.isEmpty(cmdGetClientShareUrl.response.shareClientTitle) ? cmdGetClientShareUrl.response.shareClientTitle : "爱听新疆";
                    final String description = cmdGetClientShareUrl.response.shareClientText;
                    final String webpageUrl = cmdGetClientShareUrl.response.shareWebUrl;
                    final String picUrl = cmdGetClientShareUrl.response.shareClientPic;

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webpageUrl;
                    final WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = webpage;
                    msg.title = title;
                    msg.description = description;

                    // The cover is downloaded with a file cache, and the request is sent only
                    // after the file is ready. A failed download shows a warning and sends
                    // nothing.
                    HttpDownloader.asyncDownWithExtraCache(context, picUrl, new HttpDownloader.DownFileListener(context) {
                        @Override
                        protected void onFinished(String url, String filePath) {
                            try {
                                Bitmap cover = BitmapFactory.decodeFile(filePath);

                                // The thumbnail format is chosen from the local file path, not
                                // from the download address.
                                if(filePath!=null&& (filePath.contains(".png") || filePath.contains(".PNG"))){
                                    msg.thumbData = Bitmap2Bytes(cover, true);
                                }else{
                                    msg.thumbData = Bitmap2Bytes(cover, false);
                                }

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = generateTransaction("webpage");
                                req.message = msg;
                                if(scene==0){
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享朋友圈
                                }else {
                                    req.scene = SendMessageToWX.Req.WXSceneSession; // 分享好友
                                }
                                api.sendReq(req);
                            } catch (OutOfMemoryError e) {
                                System.gc();
                                e.printStackTrace();
                            }catch (Exception e){
                                AppUtils.showToastWarn(context,"分享失败，请稍后重试");
                                e.printStackTrace();
                            }

                        }
                        @Override
                        protected boolean onProgress(String url, long total, long downed) {
                            return false;
                        }

                        @Override
                        protected void onError(String url, String reason) {
                            AppUtils.showToastWarn(context,"分享失败，请稍后重试");
                        }
                    });
                }

                @Override
                protected void networkError(Object cmd, String statusCode, String desc) {
                    super.networkError(cmd, statusCode, desc);
                    AppUtils.showToastWarn(context,desc);
                }
            });
        } else {
            text = ShareManager.getShareText(context, playModel);
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The text also goes into description, so the share has readable content along with
            // the text object.
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("text");
            req.message = msg;
            if(scene==0){
                req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享朋友圈
            }else {
                req.scene = SendMessageToWX.Req.WXSceneSession; // 分享好友
            }
            api.sendReq(req);
        }
    }

    /**
     * Shares a web page with a 100 by 100 cover thumbnail. The handler takes the downloaded image
     * when what is 0, or the app icon when what is 1.
     */
    public static void shareAlbum(final Context context, final String webpageUrl, final String title,
                                  final String description, final String imgUrl, final int scene) {
        registerApp(context);

        final ProgressDialog mProgress = new ProgressDialog(context.getApplicationContext());
        mProgress.setMessage("加载中,请稍后...");
        mProgress.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mProgress.show();

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    int flag = msg.what;
                    if (flag == 0) {
                        Bitmap original = ((BitmapDrawable) msg.obj).getBitmap();
                        Bitmap cover = Bitmap.createScaledBitmap(original, 100, 100, true);
                        // The full-size bitmap is recycled once the scaled copy exists, to free
                        // its memory before the request is sent.
                        original.recycle();
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = webpageUrl;
                        WXMediaMessage msg2 = new WXMediaMessage();
                        msg2.mediaObject = webpage;
                        msg2.title = title;
                        msg2.description = description;
                        msg2.setThumbImage(cover);

                        final SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = generateTransaction("webpage");
                        req.message = msg2;
                        if(scene==0){
                            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享朋友圈
                        }else {
                            req.scene = SendMessageToWX.Req.WXSceneSession; // 分享好友
                        }
                        // The dialog is closed before the request is sent, so it is gone by the
                        // time WeChat comes to the front.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        api.sendReq(req);
                    } else if (flag == 1) {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        Bitmap original = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                        Bitmap cover = Bitmap.createScaledBitmap(original, 100, 100, true);
                        original.recycle();
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = webpageUrl;
                        WXMediaMessage msg2 = new WXMediaMessage();
                        msg2.mediaObject = webpage;
                        msg2.title = title;
                        msg2.description = description;
                        msg2.setThumbImage(cover);

                        final SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = generateTransaction("webpage");
                        req.message = msg2;
                        if(scene==0){
                            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享朋友圈
                        }else {
                            req.scene = SendMessageToWX.Req.WXSceneSession; // 分享好友
                        }
                        api.sendReq(req);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        NetworkDrawable.getNetworkDrawable(context, imgUrl, handler);
    }

    /**
     * @param context
     * @param scene 0: 朋友圈,1:分享给好友
     */
    public static void sharePicture(final Context context, String path, final int scene) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                String tip = "图片不存在..." + path;
                AppUtils.showToast(context, tip);
            }
            registerApp(context);

            // 初始化一个WXImageObject对象
            WXImageObject imgObj = new WXImageObject();

            // 设置图片的路径
            imgObj.setImagePath(path);

            // 初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();

            msg.mediaObject = imgObj;

            // 设置缩略图
            Bitmap bmp = BitmapFactory.decodeFile(path);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
            bmp.recycle();
            msg.setThumbImage(thumbBmp);


            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("img");
            req.message = msg;

            if(scene==0){
                req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享朋友圈
            }else {
                req.scene = SendMessageToWX.Req.WXSceneSession; // 分享好友
            }

            // 调用api接口发送数据到微信
            api.sendReq(req);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置微信的回调 Bundle
     */
    public static void setTransaction(Bundle b) {
        transaction = b;
    }

    /**
     * 返回一个transaction
     */
    public static String getTransaction() {
        // Rebuilds a GetMessageFromWX request from the stored Bundle in order to read its
        // transaction field.
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(transaction);
        return req.transaction;
    }
    public interface IGetShareDataListener{
        /**
         * @return true：获取数据完成，将继续分享，false:停止分享
         */
        public boolean getDataDone();
    }

}
