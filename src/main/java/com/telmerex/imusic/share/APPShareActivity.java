/*
 * Shows a share screen for a ring, an album, a curated item, a picture or the app itself, and
 * sends the item to a channel when one of its rows is tapped. The static show overloads pack
 * extras into an Intent. onCreate reads them in getIntentInfo, then initViewByInfo picks an init
 * routine by shareType; for rings and albums that routine first fetches the share URL, picture and
 * text from the server. Every init path ends in initViews, which binds clickListener to the
 * channel rows, and the listener routes each tap by shareType to a share method. The static
 * cachedBitmap is shared across instances and recycled on back press, and each onCreate installs a
 * fresh ShareManager.feedBackHandler that reports shares to the server.
 */
package com.telmerex.imusic.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.AppUtil;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.controller.wxapi.WXShareUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.share.weibo.ShareDialog;
import com.telmerex.imusic.share.weibo.SinaWeiboV2;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetAlbumShareUrl;
import com.telmerex.net.imusic.CmdGetRingShareUrl;
import com.telmerex.net.imusic.CmdShareFeedback;
import com.fenberen.xjiting.R;
import com.fenberen.xjiting.yxapi.YXShareUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享界面activity
 */
public class APPShareActivity extends ProgressBaseActivity {
    /**
     * Static, so the last decoded or downloaded image outlives this activity and is shown at once
     * by the next instance's initViewByInfo, until onBackPressed recycles it and sets it to null.
     */
    private static Bitmap cachedBitmap;

    /**
     * Defaults to 0 when the extra is absent, which both initViewByInfo and clickListener treat as
     * an app share; 4 has its own init branch but clickListener still routes it to
     * clickToShareApp.
     */
    private int shareType;// 分享类型: 1表示分享铃音；2表示分享专辑；3表示分享图片；5表示分享精品；其他表示分享应用
    private String musicUrl;
    private String picPath;
    /**
     * Link handed to the channel share calls: it comes from the server reply for rings and albums
     * and from webUrl for curated items, and stays null on the other paths.
     */
    private String shareUrl;
    /**
     * Share text; it may hold the placeholder #input#, which the Weibo dialog path replaces with
     * the user's typed text and the "more" row removes.
     */
    private String content;
    private String musicName;
    private String albumTitle;
    private String singerName;
    private String albumDesc;
    /**
     * Read from the "webUrl" extra, which none of the show overloads put; it is used as the link
     * for shareType 5.
     */
    private String webUrl;

    private ImageView shareImage;
    private TextView nameView;
    private TextView singerView;

    /**
     * Defaults to -1 when no extra is given; shareMusicToChannel treats any value of 0 or less as
     * having no resource and shares plain text instead of music.
     */
    private long resId;//id
    /**
     * Defaults to 5 when absent and is sent as the album type or ring type in the server requests.
     */
    private int resType;//铃音集合精品的type

    /**
     * Kept so the anonymous handlers and callbacks can pass this activity as a Context without
     * qualifying this.
     */
    private Activity activity;

    /**
     * The tapped view's id picks the channel and shareType picks the method; 2 and 5 share the
     * album path, and any unlisted type, including 0 and 4, takes the app path.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (shareType) {
                case 1://铃音
                    shareMusicToChannel(v.getId());
                    break;
                case 2://专辑
                case 5://精品
                    shareAlbumToChannel(v.getId());
                    break;
                case 3://图片
                    clickToSharePicture(v.getId());
                    break;
                default://应用
                    clickToShareApp(v.getId());
                    break;
            }

        }
    };

    //*****************************初始化*************************


    /**
     * 分享铃音,专辑
     */
    public static void show(Context context, int shareType, long resId, String musicName, String singerName, String musicUrl) {
        // Used for ring and album shares; no resType extra is put, so getIntentInfo falls back to
        // 5, and unlike the other overloads it adds no FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, APPShareActivity.class);
        intent.putExtra("musicName", musicName);
        intent.putExtra("singerName", singerName);
        intent.putExtra("resId", resId);
        intent.putExtra("shareType", shareType);
        intent.putExtra("musicUrl", musicUrl);
        context.startActivity(intent);
    }

    /*
     *以resId,resType,shareType分享
     * @param musicName铃音 名称
     * @param singerName歌手名称
     */
    public static void show(Context context, int shareType, long resId, int resType, String musicName, String singerName) {
        Intent intent = new Intent(context, APPShareActivity.class);
        intent.putExtra("musicName", musicName);
        intent.putExtra("singerName", singerName);
        intent.putExtra("resId", resId);
        intent.putExtra("resType", resType);
        intent.putExtra("shareType", shareType);
        // The flag lets callers start the screen from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 分享图片  //shareType=3 muscName;singerName;picPath
     */
    public static void show(Context context, String muziceName, String singerName, String picPath) {
        // Returns before building the Intent when neither the YXShareUtil client nor the
        // WXShareUtil client is installed, so a picture share never opens in that case.
        if (!YXShareUtil.getAPI(context).isYXAppInstalled()
                && !WXShareUtil.getWXAPI(context).isWXAppInstalled()) {
            AppUtils.showToast(context, "请先安装易信或微信客户端！");
            return;
        }
        Intent intent = new Intent(context, APPShareActivity.class);
        // The fixed type 3 routes to initPictureShare and clickToSharePicture.
        intent.putExtra("shareType", 3);
        intent.putExtra("musicName", muziceName);
        intent.putExtra("singerName", singerName);
        intent.putExtra("picPath", picPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获得Intent的信息
     */
    protected void getIntentInfo() {
        // Missing extras give null strings, resId -1, resType 5 and shareType 0.
        Intent intent = getIntent();
        musicName = intent.getStringExtra("musicName");
        singerName = intent.getStringExtra("singerName");
        resId = intent.getLongExtra("resId", -1);
        resType = intent.getIntExtra("resType", 5);
        shareType = intent.getIntExtra("shareType", 0);
        picPath = intent.getStringExtra("picPath");
        content = intent.getStringExtra("content");
        webUrl = intent.getStringExtra("webUrl");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.share_pop_view);
        // Extras must be read before initViewByInfo, which branches on shareType and uses the
        // names and the ids.
        getIntentInfo();
        initViewByInfo();  //不同类型的类型分享
        // The handler reads resId and shareType from this instance when a message arrives, not
        // when it is created.
        initFeedBackHandler();
    }

    /**
     * 初始化反馈的Handler，发送反馈给服务器
     */
    protected void initFeedBackHandler() {
        // Replaces the static handler held by ShareManager, so a report sent later goes through
        // the most recently created share screen.
        ShareManager.feedBackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 1 triggers a report; the channel name is read from the message's data
                // bundle under "source".
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    CmdShareFeedback cmdShareFB = new CmdShareFeedback();
                    cmdShareFB.request.resId = resId;// 分享对象的id
                    cmdShareFB.request.albumId = shareType == 2 ? resId : 0;// 分享专辑时为专辑id，否则填0
                    cmdShareFB.request.source = bundle.getString("source");// 分享渠道
                    // The reply is ignored, since the QuietHandler body is empty.
                    NetworkManager.getInstance().connector(activity, cmdShareFB, new QuietHandler(activity) {
                        @Override
                        protected void networkEnd(Object result) {
                        }
                    });
                }
            }
        };
    }

    /**
     * 根据shareType初始化显示的内容<br>
     * 1.铃音<br>
     * 2.专辑<br>
     * 3.图片<br>
     * other 应用
     */
    protected void initViewByInfo() {
        shareImage = (ImageView) findViewById(R.id.share_img);
        // An image left in cachedBitmap by an earlier screen is shown right away, before the
        // type-specific init may replace it.
        if (cachedBitmap != null) {
            showCroppedBitmap(shareImage, cachedBitmap);
        }
        nameView = (TextView) findViewById(R.id.share_name);
        singerView = (TextView) findViewById(R.id.share_singer);

        switch (shareType) {
            case 1://铃音
                initRingShare();
                break;
            case 2://专辑
                initAlbumShare();
                break;
            case 3://图片
                initPictureShare();
                break;
            // Uses the configured client text and picture, and decodes the picture only when no
            // cached image exists, so an older cachedBitmap stays on screen.
            case 4:
                if (musicName != null)
                    nameView.setText(musicName);
                if (singerName != null)
                    singerView.setText(singerName);
                content = NetConfig.getStringConfig("shareClientText", "");
                picPath = NetConfig.getStringConfig("shareClientPic", "");
                if (cachedBitmap == null && picPath != null) {
                    cachedBitmap = BitmapFactory.decodeFile(picPath);
                    showCroppedBitmap(shareImage, cachedBitmap);
                }
                initViews();
                break;
            case 5://精品
                initContentShare();
                break;
            default://应用
                initAppShare();
                break;
        }
    }

    /**
     * For shareType 5 the item name becomes the title, the intent text becomes the description and
     * webUrl becomes the link.
     */
    private void initContentShare() {
        if (musicName != null)
            nameView.setText(musicName);
        if (content != null)
            singerView.setText(content);
        albumTitle = musicName;
        albumDesc = content;
        shareUrl = webUrl;
        // The literal path "shareClientPic" selects the configured local picture; any other value
        // is treated as an image URL and downloaded by LoadImage.
        if (picPath.equals("shareClientPic")) {
            picPath = NetConfig.getStringConfig("shareClientPic", "");
            if (picPath != null) {
                cachedBitmap = BitmapFactory.decodeFile(picPath);
                showCroppedBitmap(shareImage, cachedBitmap);
            }
        } else {
            new LoadImage(shareImage, picPath).execute();// 加载网路图片
        }
        initViews();
    }

    private void initAppShare() {
        if (shareType != 5) {
            // App shares take their text from the configured client text rather than from the
            // intent.
            content = NetConfig.getStringConfig("shareClientText", "");
        }
        // The configured client picture is decoded, replacing any image cached by an earlier share.
        picPath = NetConfig.getStringConfig("shareClientPic", "");
        if (picPath != null) {
            cachedBitmap = BitmapFactory.decodeFile(picPath);
            showCroppedBitmap(shareImage, cachedBitmap);
        }
        // The subtitle row is hidden because an app share has no singer.
        nameView.setText("爱听新疆");
        singerView.setVisibility(View.GONE);
        initViews();
    }

    private void initPictureShare() {
        // The local file named by the show overload is decoded and cached; the title and subtitle
        // come straight from the intent.
        if (picPath != null) {
            cachedBitmap = BitmapFactory.decodeFile(picPath);
            showCroppedBitmap(shareImage, cachedBitmap);
        }
        nameView.setText(musicName);
        singerView.setText(singerName);
        initViews();
    }

    private void initAlbumShare() {
        if (nameView != null && musicName != null)
            nameView.setText(musicName);
        if (singerView != null && singerName != null)
            singerView.setText(singerName);
        // The progress stays until one of the callbacks closes it; the rows get their listener
        // only in networkEnd, so taps before the reply do nothing.
        showPregress("正在加载中，请稍等...", true);
        CmdGetAlbumShareUrl cmdGetAlbumShareUrl = new CmdGetAlbumShareUrl();
        cmdGetAlbumShareUrl.request.albumId = resId;
        cmdGetAlbumShareUrl.request.albumType = resType;
        NetworkManager.getInstance().connector(activity, cmdGetAlbumShareUrl, new QuietHandler(activity) {
            @Override
            protected void networkEnd(Object result) {
                closePregress();
                CmdGetAlbumShareUrl cmdShareUrl = (CmdGetAlbumShareUrl) result;
                albumTitle = cmdShareUrl.response.album;
                albumDesc = cmdShareUrl.response.desc;
                // A null or blank description falls back to the album title; for example desc "  "
                // with album "X" gives "X".
                albumDesc = albumDesc == null || albumDesc.trim().length() <= 0 ? albumTitle : albumDesc;
                picPath = cmdShareUrl.response.pic;
                content = cmdShareUrl.response.content;
                shareUrl = cmdShareUrl.response.shareUrl;

                // 把“【心】”和“[心]”替换为“心”，并去掉空格
                if (albumTitle != null) {
                    albumTitle = albumTitle.replace("【心】", "心").replace("[心]", "心").replace(" ", "");
                }
                if (albumDesc != null) {
                    albumDesc = albumDesc.replace("【心】", "心").replace("[心]", "心").replace(" ", "");
                }
                // Keeps only the text from the first <br> on, then removes every <br>:
                // "intro<br>line1<br>line2" becomes "line1line2". A description with no <br>, or
                // whose first <br> ends the string, is kept unchanged.
                try {
                    if (albumDesc == null) {
                    } else if (albumDesc.indexOf("<br>") < 0) {
                    } else if (albumDesc.indexOf("<br>") + 4 >= albumDesc.length()) {
                    } else {
                        albumDesc = albumDesc.substring(albumDesc.indexOf("<br>"));
                        albumDesc = albumDesc.replace("<br>", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                nameView.setText(albumTitle);
                singerView.setText(albumDesc);
                // The server picture is downloaded asynchronously; the texts and rows are ready
                // before it arrives.
                new LoadImage(shareImage, picPath).execute();// 加载网路图片
                initViews();
            }

            @Override
            public void networkError(Object request, String msgCode, String msg) {
                closePregress();
                String errMsg = "出错啦,请稍后重试";
                // A non-empty server message replaces the default text only when the failed
                // request is this album command; the screen then closes because there is nothing
                // to share.
                if (request instanceof CmdGetAlbumShareUrl && msg != null && msg.length() > 0) {
                    errMsg = msg;
                }
                AppUtils.showToastWarn(APPShareActivity.this, errMsg);
                finish();
            }
        });
    }

    /**
     * 初始化铃音  : 对RelativeLayout设置监听事件
     */
    private void initRingShare() {
        // The intent names show at once and are overwritten on screen by the server's song and
        // singer when the reply arrives.
        nameView.setText(musicName);
        singerView.setText(singerName);
        showPregress("正在加载中,请稍等...", true);
        CmdGetRingShareUrl cmdGetRingShareUrl = new CmdGetRingShareUrl();
        cmdGetRingShareUrl.request.resId = resId;
        cmdGetRingShareUrl.request.resType = resType;
        NetworkManager.getInstance().connector(activity, cmdGetRingShareUrl, new QuietHandler(activity) {
            @Override
            protected void networkEnd(Object result) {
                closePregress();
                CmdGetRingShareUrl cmdShareUrl = (CmdGetRingShareUrl) result;
                // The reply fills every field the ring share path reads besides the names:
                // musicUrl, picPath, content and shareUrl.
                musicUrl = cmdShareUrl.response.musicUrl;
                picPath = cmdShareUrl.response.pic;
                content = cmdShareUrl.response.content;
                shareUrl = cmdShareUrl.response.shareUrl;
                // Only the views get the server's song and singer; musicName and singerName keep
                // the intent values, which are what shareMusicToChannel sends.
                nameView.setText(cmdShareUrl.response.song);
                singerView.setText(cmdShareUrl.response.singer);
                new LoadImage(shareImage, picPath).execute();// 加载网路图片
                initViews();
            }

            @Override
            protected void networkError(Object request, String msgCode, String msg) {
                super.networkError(request, msgCode, msg);
                closePregress();
                // A non-blank server message wins over this default text; the screen closes
                // because there is no share URL to use.
                String errMsg = "服务器繁忙 , 请稍后再试. ";
                if (msg != null && msg.trim().length() > 0) {
                    errMsg = msg;
                }
                AppUtils.showToastWarn(APPShareActivity.this, errMsg);
                finish();
            }
        });
    }

    /**
     * 对不同的RelativeLayout设置不同的监听器
     */
    void initViews() {
        // Read with default "1", so when the config is absent the client rows are shown whenever
        // their apps are installed.
        String isShareConfigure = NetConfig.getStringConfig("isShowShareConfigure", "1");
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);//微信
        // Listeners are set whether or not a row ends up visible.
        relativeLayout.setOnClickListener(clickListener);
        RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.RelativeLayout02);//微信朋友圈
        relativeLayout2.setOnClickListener(clickListener);
        // 根据配置判断微信是否显示
        if (WXShareUtil.getWXAPI(this).isWXAppInstalled() && isShareConfigure.equals("1")) {
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout2.setVisibility(View.VISIBLE);
        }

        RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.RelativeLayout06);
        RelativeLayout relativeLayout4 = (RelativeLayout) findViewById(R.id.RelativeLayout07);
        relativeLayout3.setOnClickListener(clickListener);
        relativeLayout4.setOnClickListener(clickListener);
        // 根据配置判断易信是否显示
        if (YXShareUtil.getAPI(this).isYXAppInstalled() && isShareConfigure.equals("1")) {
            relativeLayout3.setVisibility(View.VISIBLE);
            relativeLayout4.setVisibility(View.VISIBLE);
        }

        RelativeLayout relativeLayout5 = (RelativeLayout) findViewById(R.id.RelativeLayout04);
        relativeLayout5.setOnClickListener(clickListener);
        // Picture shares hide the "more" row, which calls AppUtil.share on the other paths,
        // because clickToSharePicture has no case for it.
        if (shareType != 3) {
            RelativeLayout relativeLayout6 = (RelativeLayout) findViewById(R.id.RelativeLayout05);
            relativeLayout6.setOnClickListener(clickListener);
        } else {
            RelativeLayout relativeLayout6 = (RelativeLayout) findViewById(R.id.RelativeLayout05);
            relativeLayout6.setVisibility(View.GONE);
        }
    }

    /**
     * Every YXShareUtil channel call is gated on this check; a missing client shows a toast and
     * returns false, so the caller skips both the share and its report.
     */
    private boolean ensureYixinInstalled() {
        // 1.易信分享
        if (!YXShareUtil.getAPI(this).isYXAppInstalled()) {
            AppUtils.showToast(this, "未安装易信客户端！");
            return false;
        }
        return true;
    }

    /**
     * Gates every WXShareUtil channel call the same way, with its own toast.
     */
    private boolean ensureWeixinInstalled() {
        // 2.微信分享
        if (!WXShareUtil.getWXAPI(this).isWXAppInstalled()) {
            AppUtils.showToast(this, "未安装微信客户端！");
            return false;
        }
        return true;
    }

    private void showWeiboShare(String musicName, String singerName, int type) {
        // Inside onShare the parameter content is the text typed in the dialog, while
        // APPShareActivity.this.content is the prepared share text.
        ShareDialog.show(this, "分享到新浪微博", musicName, singerName, type, picPath, cachedBitmap, new ShareDialog.OnShareListener() {
            @Override
            public void onShare(String content) {
                String shareContent = APPShareActivity.this.content;
                try { // 没有外链，则把链接带上
                    // A curated item whose text has no link gets webUrl appended: text "Listen"
                    // and webUrl "u" give "Listenu". A null content throws inside the try, and
                    // shareContent then stays null.
                    if (shareType == 5 && !APPShareActivity.this.content.contains("http")) {
                        shareContent = APPShareActivity.this.content + APPShareActivity.this.webUrl;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 没有分享文字时直接使用用户输入的内容
                String weiboContent = !TextUtils.isEmpty(shareContent)
                        ? shareContent.replace("#input#", content) : content;
                SinaWeiboV2.toShare(APPShareActivity.this, weiboContent, picPath);
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 应用的分享 点击界面图片<br>
     * 易信<br>
     * 易信朋友圈<br>
     * 微信<br>
     * 微信朋友圈<br>
     * 微博<br>
     * 更多(其他应用可以分享的列表)<br>
     */
    protected void clickToShareApp(int id) {
        // App shares need a network connection; the other share paths don't check for one here.
        if (!NetworkUtil.isNetworkConnectivity(this)) {
            AppUtils.showToastWarn(this, "网络未连接，请检查后尝试");
            return;
        }
        switch (id) {
            case R.id.RelativeLayout06:
                if (ensureYixinInstalled()) {
                    // The YXShareUtil rows pass 0 for RelativeLayout06 and 1 for RelativeLayout07,
                    // while the WXShareUtil rows pass 1 for RelativeLayout01 and 0 for
                    // RelativeLayout02; every share path here keeps that mapping.
                    YXShareUtil.shareText(activity, null, 0);
                }
                break;
            case R.id.RelativeLayout07:
                if (ensureYixinInstalled()) {
                    YXShareUtil.shareText(activity, null, 1);
                }
                break;
            case R.id.RelativeLayout01:
                if (ensureWeixinInstalled()) {
                    WXShareUtil.shareText(activity, null, 1);
                }
                break;
            case R.id.RelativeLayout02:
                if (ensureWeixinInstalled()) {
                    WXShareUtil.shareText(activity, null, 0);
                }
                break;
            case R.id.RelativeLayout04: // 分享到新浪微博客户端
                showWeiboShare("我要把爱听新疆分享给TA!", "", ShareDialog.TYPE_WEIBO_MUSIC);
                break;
            case R.id.RelativeLayout05:
                // Uses the configured client text, falling back to the share_app string resource;
                // on the app path this is the only row that sends a ShareManager report.
                AppUtil.share(activity,
                        NetConfig.getStringConfig("shareClientText",
                                activity.getResources().getString(R.string.share_app)));
                //分享到更多
                ShareManager.sendMessage("other");
                break;
        }
    }

    /**
     * 图片分享的点击事件
     */
    protected void clickToSharePicture(int id) {
        // Builds the text for the Weibo dialog: name "Song" and singer "未知" give
        // "Song-未知。#input#", and removing "-未知" leaves "Song。#input#". No case here sends a
        // ShareManager report.
        content = musicName + "-" + singerName + "。#input#";
        content = content.replace("-未知", "");
        switch (id) {
            case R.id.RelativeLayout06:
                if (ensureYixinInstalled()) {
                    YXShareUtil.sharePicture(activity, picPath, 0);
                }
                break;
            case R.id.RelativeLayout07:
                if (ensureYixinInstalled()) {
                    YXShareUtil.sharePicture(activity, picPath, 1);
                }
                break;
            case R.id.RelativeLayout01:
                if (ensureWeixinInstalled()) {
                    WXShareUtil.sharePicture(activity, picPath, 1);
                }
                break;
            case R.id.RelativeLayout02:
                if (ensureWeixinInstalled()) {
                    WXShareUtil.sharePicture(activity, picPath, 0);
                }
                break;
            case R.id.RelativeLayout04: // 分享到新浪微博客户端
                showWeiboShare(musicName, singerName, ShareDialog.TYPE_WEIBO_MUSIC);
                break;
        }
    }

    // 分享到渠道
    private void shareAlbumToChannel(int id) {
        // Each client row reports its source name only after its client check passes; the Weibo
        // row sends no report.
        switch (id) {
            case R.id.RelativeLayout06:
                if (ensureYixinInstalled()) {
                    YXShareUtil.shareAlbum(activity, shareUrl, albumTitle,
                            albumDesc, picPath, 0);
                    ShareManager.sendMessage("Yixin");
                }
                break;
            case R.id.RelativeLayout07:
                if (ensureYixinInstalled()) {
                    YXShareUtil.shareAlbum(activity, shareUrl, albumTitle,
                            albumDesc, picPath, 1);
                    ShareManager.sendMessage("Yixin");
                }
                break;
            case R.id.RelativeLayout01:
                if (ensureWeixinInstalled()) {
                    WXShareUtil.shareAlbum(activity, shareUrl, albumTitle,
                            albumDesc, picPath, 1);
                    ShareManager.sendMessage("Weixin");
                }
                break;
            case R.id.RelativeLayout02:
                if (ensureWeixinInstalled()) {
                    WXShareUtil.shareAlbum(activity, shareUrl, albumTitle,
                            albumDesc, picPath, 0);
                    ShareManager.sendMessage("Weixin");
                }
                break;
            case R.id.RelativeLayout04:
                // 分享到新浪微博客户端
                showWeiboShare(albumTitle, albumDesc, ShareDialog.TYPE_WEIBO_ABULM);
                break;
            case R.id.RelativeLayout05:
                // 调用系统分享，把分享文字发送出去
                if (shareType == 5) {
                    AppUtil.share(activity, content + ":" + webUrl);
                } else {
                    AppUtil.share(activity, TextUtils.isEmpty(content) ? "" : content
                            .replace("#input#", ""));
                }
                ShareManager.sendMessage("other");
                break;
        }
    }

    /**
     * 分享铃音的方法
     */
    private void shareMusicToChannel(int id) {
        // The PlayModel carries the intent's id, type and names and is what the text-share calls
        // receive when there is no resource id.
        PlayModel playModel = new PlayModel();
        playModel.resID = resId;
        playModel.type = resType;
        playModel.musicName = musicName;
        playModel.songerName = singerName;

        if (shareType == 4) {
            playModel.musicType = 4;
        }
        switch (id) {
            case R.id.RelativeLayout06:
                if (ensureYixinInstalled()) {
                    // A resId of 0 or less, including the -1 default, shares text built from the
                    // PlayModel; otherwise the music URL, link and picture from the server reply
                    // are shared.
                    if (playModel.resID <= 0) {
                        YXShareUtil.shareText(activity, playModel, 0);
                    } else {
                        YXShareUtil.shareMusic(activity, musicUrl, musicName, singerName,
                                shareUrl, 0, picPath);
                    }
                    ShareManager.sendMessage("Yixin");
                }
                break;
            case R.id.RelativeLayout07:
                if (ensureYixinInstalled()) {
                    if (playModel.resID <= 0) {
                        YXShareUtil.shareText(activity, playModel, 1);
                    } else {
                        YXShareUtil.shareMusic(activity, musicUrl, musicName, singerName,
                                shareUrl, 1, picPath);
                    }
                    ShareManager.sendMessage("Yixin");
                }
                break;
            case R.id.RelativeLayout01:
                if (ensureWeixinInstalled()) {
                    if (playModel.resID <= 0) {
                        WXShareUtil.shareText(activity, playModel, 1);
                    } else {
                        WXShareUtil.shareMusic(activity, musicUrl, musicName, singerName,
                                shareUrl, 1, picPath);
                    }
                    ShareManager.sendMessage("Weixin");
                }
                break;
            case R.id.RelativeLayout02:
                if (ensureWeixinInstalled()) {
                    if (playModel.resID <= 0) {
                        WXShareUtil.shareText(activity, playModel, 0);
                    } else {
                        WXShareUtil.shareMusic(activity, musicUrl, musicName, singerName,
                                shareUrl, 0, picPath);
                    }
                    ShareManager.sendMessage("Weixin");
                }
                break;
            case R.id.RelativeLayout04: // 分享到新浪微博客户端
                if (playModel == null) {
                    musicName = "我要把爱听新疆G分享给TA!";
                } else {
                    musicName = playModel.musicName;
                }
                singerName = playModel == null ? "" : playModel.songerName;
                showWeiboShare(musicName, singerName, ShareDialog.TYPE_WEIBO_MUSIC);
                break;
            case R.id.RelativeLayout05:
                // 调用系统分享，把分享文字发送出去
                AppUtil.share(activity, TextUtils.isEmpty(content) ? ShareManager
                        .getShareText(activity, playModel) : content
                        .replace("#input#", ""));
                ShareManager.sendMessage("other");
                break;
        }
    }

    /**
     * 把Bitmap居中裁剪为正方形后显示
     */
    private void showCroppedBitmap(ImageView img, Bitmap map) {
        // A null bitmap leaves the view unchanged.
        if (map != null) {
            int width = map.getWidth();
            int height = map.getHeight();
            if (width > height) {
                // Crops the centred square: a 400×300 image takes x from 50 to 350 with side 300,
                // and a 300×400 image takes y from 50 to 350; a square image is shown as is.
                Bitmap showBitmap = Bitmap.createBitmap(map, (width - height) / 2, 0, height, height);
                img.setImageBitmap(showBitmap);
            } else if (width < height) {
                Bitmap showBitmap = Bitmap.createBitmap(map, 0, (height - width) / 2, width, width);
                img.setImageBitmap(showBitmap);
            } else {
                img.setImageBitmap(map);
            }
        }
    }

    /**
     * Downloads an image URL off the main thread and, on success, stores it in the static
     * cachedBitmap and shows it cropped; a failure leaves the current image in place.
     */
    class LoadImage extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String url;

        public LoadImage(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            byte[] data = null;
            try {
                // A null or malformed url, a connect timeout of 5 s or a read error is caught,
                // which leaves data null and the result null.
                URL imgUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5 * 1000);
                InputStream inStream = conn.getInputStream();
                data = readInputStream(inStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // Runs on the main thread and replaces any previous cachedBitmap.
                cachedBitmap = result;
                showCroppedBitmap(imageView, cachedBitmap);
            }
            super.onPostExecute(result);
        }

        public byte[] readInputStream(InputStream inStream) throws Exception {
            // Copies the stream in chunks of up to 1024 bytes until read returns -1; with full
            // reads, a 3000-byte body takes reads of 1024, 1024 and 952.
            byte[] buffer = new byte[1024];
            int len = 0;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            byte[] data = outStream.toByteArray();
            return data;
        }

    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // The shared image is recycled only on back press, after super starts finishing; leaving
        // by another route keeps it for the next screen. Setting it to null stops a later screen
        // from drawing a recycled bitmap.
        try {
            super.onBackPressed();
            //把缓存的图片回收
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("分享");
    }
}
