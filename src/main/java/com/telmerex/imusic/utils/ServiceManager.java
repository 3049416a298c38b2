/*
 * Wraps the app's colour-ring and ringtone operations behind one shared object. Each public method
 * checks its input, builds a command object and sends it through NetworkManager with a
 * QuietHandler whose networkEnd and networkError callbacks show toasts and dialogs, update local
 * tables through DefaultDAO and report back through an optional Handler. The only instance state
 * is lastPurchaseTime, which both purchase paths read as a 1000 ms window, while dialog keys live
 * in AtomicReference holders shared by each request's callbacks. Methods feed one another: the
 * purchaseCRBT and purchaseCRBTAuto overloads funnel into purchaseCRBTLocal, crbtAndRingtone and
 * crbtAndRingtong follow a colour-ring order or dialog with setDefaultRing, and setDefaultRing
 * calls itself once it has resolved a URL or found a local file. Handler codes differ by method:
 * colour-ring methods send 1 for success and 0 for failure, while the ringtone methods send 0 for
 * success and 1 for failure.
 */
package com.telmerex.imusic.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.globalLibrary.util.RingUtil;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.CRBTInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.Notification;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.Ring;
import com.telmerex.imusic.service.InformationService;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdEvaluateRing;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.CmdGetRingbox;
import com.telmerex.net.imusic.CmdReadNotify;
import com.telmerex.net.imusic.CmdResDownLoadNotify;
import com.telmerex.net.imusic.CmdResPurchaseLocal;
import com.telmerex.net.imusic.CmdSubscribeProduct;
import com.telmerex.net.imusic.CmdSubscribeXimalayaVip;
import com.telmerex.net.imusic.crbt.CmdCrDelete;
import com.telmerex.net.imusic.crbt.CmdCrPurchaseLocal;
import com.telmerex.net.imusic.crbt.CmdCrSetDefault;
import com.telmerex.net.imusic.crbt.CmdCrSetPlaymode;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.telmerex.net.imusic.element.RingInfo;
import com.telmerex.net.imusic.element.Song;
import com.fenberen.xjiting.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Service功能的统一管理，根据业务的不同，进行对应的业务请求
 * 将该管理类进行逻辑封装，供客户端调用
 */
public final class ServiceManager {
    /**
     * The single shared instance; since the constructor is private, every caller that goes through
     * getInstance shares the same lastPurchaseTime value.
     */
    private static ServiceManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ServiceManager getInstance() {
        if (instance == null)
            instance = new ServiceManager();

        return instance;
    }

    private ServiceManager() {
    }

    /**
     * Time in milliseconds that purchaseCRBTLocal and purchaseCRBTLocal2 compare against the clock
     * to drop calls that arrive within 1000 ms of it; it starts at 0 and is written only in the
     * branch that drops a call.
     */
    private long lastPurchaseTime;

    /**
     * 向除自己外的好友推荐某彩铃
     *
     * @param activity
     * @param item
     */
    public void commendCrbt(final Activity activity, final PlayModel item) {
        // The network check comes first and is handed the activity before the activity is tested
        // for null; a failed check ends the method quietly.
        if (!NetUnits.checkNetworkState(activity, 0)) {
            return;
        }
        if(activity ==null || item==null){
            return;
        }
        // A resource ID of 0 marks an item that is not a catalogue resource; such items, and items
        // whose flag forbids colour-ring listening, get a toast and go no further.
        if(item.resID==0 || !isCrbtAllowed(item)){
            Toast.makeText(activity, "当前资源不支持彩铃推荐", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * 判断当前彩铃是否允许推荐，无标志时默认允许
     *
     * @return
     */
    private boolean isCrbtAllowed(PlayModel item) {
        // TextUtils.isEmpty treats null and "" alike, so an item with no flag counts as allowed
        // and only a non-empty flag is passed to allowCRBTListen.
        if (!TextUtils.isEmpty(item.flag)) {
            return item.allowCRBTListen();
        }
        return true;
    }

    /**
     * 向除自己外的好友推荐某音乐或音乐盒
     *
     * @param activity
     * @param item
     */
    public void commendRes(final Activity activity, final PlayModel item, final boolean isExchange) {
        // Same guards as commendCrbt but without the flag test: only a zero resID is refused with
        // a toast.
        if (!NetUnits.checkNetworkState(activity, 0)) {
            return;
        }
        if(activity ==null || item==null){
            return;
        }
        if(item.resID == 0){
            Toast.makeText(activity, "当前资源不支持推荐", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * 彩铃、音乐盒删除
     *
     * @param context
     */
    public void delCrbt(final Context context, final PlayModel model, final Handler handler) {
        // Only models with musicType 2 are handled; any other type, or a null context or model,
        // returns without a dialog and without a handler message.
        if (context == null || model == null || model.musicType != 2)
            return;
        final String typeName;
        // Type 33 is labelled as a music box and every other type as a colour ring; the label is
        // captured in typeName so both the confirm prompt and the result toast use it.
        if (model.type == 33) {
            typeName = "音乐盒";
        } else {
            typeName = "彩铃";
        }
        String content = String.format("确定删除当前%s？", typeName);
        // Nothing is sent until the user confirms; the cancel button has a null listener, so
        // cancelling sends no request and no handler message.
        DialogManager.showAlertDialog(context, "提示", content, "确定", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog v, View target) {
                CmdCrDelete cmd = new CmdCrDelete();
                cmd.request.resId = model.resID;
                NetworkManager.getInstance().connector(context, cmd
                        , new QuietHandler(context) {
                            @Override
                            protected void networkEnd(Object result) {
                                if (result instanceof CmdCrDelete) {
                                    CmdCrDelete crb_result = (CmdCrDelete) result;
                                    String content = crb_result.response.resInfo;
                                    // A server message wins; only when resInfo is empty is a text
                                    // built from resCode, where "0" means success, e.g. resCode
                                    // "0" with empty resInfo on a type 33 item gives the success
                                    // text with the music box label.
                                    if (TextUtils.isEmpty(content)) {
                                        content = String.format("0".equals(crb_result.response.resCode) ?
                                                "删除%s成功" : "删除%s失败", typeName);
                                    }
                                    Toast.makeText(context, content, Toast.LENGTH_SHORT).show();

                                    // On success the local CRBTInfo row for this resID and the
                                    // device IMSI is removed, then InformationService is started
                                    // with 1; when no IMSI can be read, a fixed fallback string is
                                    // used, so the selection then matches rows whose imsi equals
                                    // that fallback.
                                    if ("0".equals(crb_result.response.resCode)) {
                                        String imsi = PhoneUtil.getInstance(context).getIMSI();
                                        if (TextUtils.isEmpty(imsi))
                                            imsi = "999999999999999";
                                        DefaultDAO dao = new DefaultDAO(context);
                                        dao.delete(CRBTInfo.class, "resID=? and imsi=?",
                                                new String[]{String.valueOf(model.resID), imsi});
                                        InformationService.start(context, 1);
                                    }
                                    // The handler gets what 1 when resCode is "0"; it gets 0 for
                                    // any other code, for a result of another type and on network
                                    // errors.
                                    if (handler != null) {
                                        handler.obtainMessage("0".equals(crb_result.response.resCode) ? 1 : 0).sendToTarget();
                                    }
                                } else {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }

                            @Override
                            protected void networkError(Object requestData, String msg, String networkStateMsg) {
                                Toast.makeText(context, networkStateMsg, Toast.LENGTH_SHORT).show();
                                if (handler != null) {
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        });
                return true;
            }
        }, "取消", null);
    }

    /**
     * 清空消息列表
     */
    public void clearNotification(Context context) {
        DefaultDAO dao = new DefaultDAO(context);

        if (dao.delete(Notification.class, null, null) > 0) {

        }
    }

    /**
     * 本地振铃删除
     *
     * @param context
     */
    public void delRingInfo(final Context context, final PlayModel model, final Handler handler) {
        // model is read at once without a null test, so it must not be null; the default-ring
        // answer is captured before the dialog opens so the click handler can use it after the row
        // and the media flag are gone.
        boolean isDefaultRing = RingUtil.isDefault(context, model.downloadUrl);
        final boolean isDefaultRingFinal = isDefaultRing;
        // The prompt warns separately when this ring is the default one, calling isDefault a
        // second time to choose the text.
        DialogManager.showAlertDialog(context, "提示",
                RingUtil.isDefault(context, model.downloadUrl) ? "该振铃为默认振铃，确定删除？" : "是否要删除当前振铃？",
                "确定", new DialogManager.IClickListener() {

                    @Override
                    public boolean click(Dialog v, View target) {
                        DefaultDAO dao = new DefaultDAO(context);
                        // Ring rows are matched on path, the same downloadUrl used for the
                        // MediaStore update below; ret counts deleted rows and decides whether the
                        // rest of the cleanup runs.
                        long ret = dao.delete(Ring.class, "path=?",
                                new String[]{model.downloadUrl});
                        if (ret > 0) {
                            ContentValues values = new ContentValues();
                            // Clearing IS_RINGTONE on the external audio row whose DATA column
                            // equals the path takes the file out of the system ringtone set; the
                            // file itself is not deleted here.
                            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                            String selection = MediaStore.Audio.AudioColumns.DATA + "=?";

                            int len = context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    values, selection, new String[]{model.downloadUrl});
                            LogUtil.d("imusic","delete "+len+" ring");
                            // MusicInfoManager reloads this path from the system database and,
                            // when it posts back, MusicInfoManager.update refreshes the app's
                            // music info; the new Handler binds to the looper of the thread
                            // running the click.
                            MusicInfoManager.updateFromSystemDB(context, model.downloadUrl, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    MusicInfoManager.update(context);
                                }
                            });
                            Toast.makeText(context, "振铃删除成功", Toast.LENGTH_SHORT).show();
                            // When the deleted ring was the default, the first entry in
                            // RingtoneManager's ringtone list becomes the new default phone
                            // ringtone; with an empty list or a null cursor the default is left as
                            // it was, and the cursor is closed whether it had entries or not.
                            if (isDefaultRingFinal) {
                                RingtoneManager mRingtoneManager = new RingtoneManager(context);

                                Cursor cursor = mRingtoneManager.getCursor();
                                if (cursor != null) {
                                    int count = cursor.getCount();
                                    if (count > 0) {
                                        Uri uri = mRingtoneManager.getRingtoneUri(0);

                                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                                                uri);
                                    }
                                    cursor.close();
                                }
                            }
                        } else {
                            Toast.makeText(context, "振铃删除失败", Toast.LENGTH_SHORT).show();
                        }
                        // what 1 when at least one Ring row was deleted, 0 when none matched the
                        // path.
                        if (handler != null) {
                            handler.obtainMessage(ret > 0 ? 1 : 0).sendToTarget();
                        }
                        return true;
                    }
                }, "取消", null);
    }

    /**
     * 彩铃购买,回调显示本地提示。
     *
     * @param context
     * @param resId
     * @param parentId
     * @param parentPath
     */
    public void purchaseCRBT(Context context, long resId, long parentId, String parentPath) {
        // Every purchaseCRBT overload calls purchaseCRBTLocal with isAutoShowBook true,
        // isNeedClose false, autoClose 0 (progress dialog shown, no auto-close timer) and no
        // callback; they differ only in where resId, parentId and parentPath come from and in the
        // order source, "SongList" unless one is given.
        purchaseCRBTLocal(context, resId, parentId, parentPath, true, false, 0, null,"SongList");
    }
    /**
     * model must not be null; its resID, parentId and parentPath are read directly.
     */
    public void purchaseCRBT(Context context, PlayModel model) {
        purchaseCRBTLocal(context, model.resID, model.parentId, model.parentPath, true, false, 0, null,"SongList");
    }

    /**
     * Takes the order source from the caller; crbtAndRingtone passes "Player".
     */
    public void purchaseCRBT(Activity context, PlayModel crbtInfo,String orderSource) {
        purchaseCRBTLocal(context, crbtInfo.resID, crbtInfo.parentId, crbtInfo.parentPath
                , true, false, 0, null,orderSource);
    }

    /**
     * Fills a ColorRing from the song with parentId 0 for the combined dialog; whichever way the
     * dialog ends, setDefaultRing is then called for the song. song_id is narrowed with intValue,
     * so the ID must fit in an int.
     */
    public void crbtAndRingtong(final Context context, final Song song) {

        ColorRing colorRing = new ColorRing();
        colorRing.resId = song.song_id.intValue();
        colorRing.singer = song.singer_name;
        colorRing.resName = song.song_name;
        colorRing.parentId = 0;
        DialogManager.showSetRing$CrbtDialog(context, colorRing,
                new DialogManager.LocalCallInterface() {

                    @Override
                    public void onFinished(String result) {
                        // After a finished order, a PlayModel carrying only the song's resID (no
                        // download URL is set here) goes to setDefaultRing with no handler, so the
                        // outcome of that step is only toasted.
                        PlayModel model = new PlayModel();
                        model.resID = song.song_id.intValue();
                        ServiceManager.getInstance().setDefaultRing(context, model, null);
                    }

                    @Override
                    public void onFailed() {
                        AppUtils.showToast(context, "彩铃订购未完成，正在为您设置振铃...");
                        // On failure the user is told ringtone setup follows, and the same
                        // setDefaultRing call runs 1500 ms later on a Handler bound to the current
                        // thread's looper.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                PlayModel model = new PlayModel();
                                model.resID = song.song_id.intValue();
                                setDefaultRing(context, model, null);
                            }
                        }, 1500);

                    }
                });
    }

    /**
     * Decides from the server's ring list and colour-ring flag whether to order a colour ring, set
     * a ringtone or both; each ringtone step runs through Runnable r after a 1500 ms delay, and r
     * calls setDefaultRing with no handler.
     */
    public void crbtAndRingtone(final Activity activity, final PlayModel model) {
        if (model == null) {
            AppUtils.showToast(activity, "请选择歌曲");
            return;
        }
        final Runnable r = new Runnable() {

            @Override
            public void run() {
                ServiceManager.getInstance().setDefaultRing(activity, model, null);
            }
        };
        // 无资源ID，不可订购彩铃，直接设置振铃
        if (model.musicType == 1 && model.resID == 0) {
            AppUtils.showToast(activity, "此歌曲不支持彩铃订购,正为您设置振铃");
            new Handler().postDelayed(r, 1500);
            return;
        }
        if (!NetUnits.checkNetworkState(activity, 0)) {
            return;
        }
        // The progress key is captured for the callbacks; it is closed on a CmdGetRing result or a
        // network error, and stays open if networkEnd receives any other type.
        final String progressKey = DialogManager.showProgressDialog(activity,
                "正在加载彩振数据,请稍候...", null);
        CmdGetRing cmd = new CmdGetRing();
        cmd.request.resId = model.resID;
        cmd.request.parentPath = model.parentPath;
        // The request type comes from model.type, unlike setDefaultRing, which always asks with
        // resType 5 and kind 3.
        cmd.request.resType = model.type;
        NetworkManager.getInstance().connector(activity, cmd,
                new QuietHandler(activity) {
                    @Override
                    protected void networkEnd(Object result) {
                        if (result instanceof CmdGetRing) {
                            CmdGetRing crb_result = (CmdGetRing) result;
                            List<RingInfo> lstRingInfos = crb_result.response.rings;
                            DialogManager.closeDialog(progressKey);
                            // The server's parentPath overwrites the model's before purchaseCRBT
                            // reads it, so the order uses the path the server returned.
                            model.parentPath = crb_result.response.parentPath;
                            // With rings meaning at least one ring came back and crFlag 1 meaning
                            // a colour ring may be ordered: both give an order plus a ringtone;
                            // rings alone give a toast plus a ringtone; crFlag 1 alone gives an
                            // order, plus a ringtone for local tracks or a toast for others;
                            // neither gives a ringtone for local tracks and a warning for others.
                            if (lstRingInfos != null && lstRingInfos.size() > 0) {
                                // 可设置振铃,不可设置彩铃
                                if (crb_result.response.flag.crFlag != 1) {
                                    AppUtils.showToast(activity, "此歌曲不支持彩铃订购,正为您设置振铃");
                                } else {
                                    ServiceManager.getInstance()
                                            .purchaseCRBT(activity, model,"Player");
                                }
                                // r is posted through this callback's own postDelayed, so the
                                // ringtone step starts 1500 ms after the purchase flow has begun.
                                this.postDelayed(r, 1500);
                            } else {
                                if (crb_result.response.flag.crFlag == 1) {
                                    // 不可设置振铃,彩铃可用
                                    if (model.musicType == 1) {
                                        this.postDelayed(r, 1500);
                                    } else {
                                        AppUtils.showToast(context, "此歌曲不支持振铃设置,在为您设置彩铃");
                                    }
                                    ServiceManager.getInstance()
                                            .purchaseCRBT(activity, model,"Player");
                                } else {// 没有权限
                                    if (model.musicType == 1) {
                                        AppUtils.showToast(context, "此歌曲不支持彩铃订购,正为您设置振铃");
                                        this.postDelayed(r, 1500);
                                    } else {
                                        AppUtils.showToastWarn(context, "此歌曲不支持彩振合一");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void networkError(Object requestData,
                                             String msg, String networkStateMsg) {
                        // Only a String passed as requestData becomes the warning text; anything
                        // else, including null, falls back to a generic retry message.
                        String error = requestData instanceof String ? (String) requestData : "";
                        if (TextUtils.isEmpty(error)) {
                            error = "网络异常，请重试";
                        }
                        AppUtils.showToastWarn(context, error);
                        DialogManager.closeDialog(progressKey);
                    }
                });
    }

    /**
     * 彩铃订购,可回调进行业务逻辑操作
     *
     * @param context
     * @param callback       回调处理，可以为null
     */
    public void purchaseCRBTLocal(Context context, long resId, long parentId, String parentPath, boolean isAutoShowBook, int autoClose, DialogManager.LocalCallInterface callback) {
        // Shorthand that fixes isNeedClose to false and the order source to "SongList"; autoClose
        // and callback pass through unchanged, and a null callback is allowed.
        purchaseCRBTLocal(context, resId, parentId, parentPath, isAutoShowBook, false, autoClose, callback,"SongList");
    }

    /**
     * 彩铃订购,成功后发送彩铃更新广播
     *
     * @param context
     * @param attribute
     */
    public void purchaseCRBT2(Context context, MenuAttribute attribute) {
        // On a finished order, the "com.telmerex.iting.update.colorring" broadcast is sent so
        // listeners can refresh colour-ring state. A failure does nothing.
        purchaseCRBTLocal2(context, attribute, true, false, 0, new DialogManager.LocalCallInterface() {
            @Override
            public void onFinished(String result) {
                context.sendBroadcast(new Intent("com.telmerex.iting.update.colorring"));
            }

            @Override
            public void onFailed() {

            }
        },"SongList");
    }

    /**
     * 彩铃订购
     *
     * @param context
     * @param resId
     * @param parentPath
     */
    public void purchaseCRBT2(Context context, long resId, String parentPath) {
        // Builds a MenuAttribute with resType 4 and no parentId set, then orders with the same
        // defaults as purchaseCRBT, but the result dialog is drawn by showLocalDialog2 with this
        // attribute.
        MenuAttribute attribute = new MenuAttribute();
        attribute.resId = resId;
        attribute.parentPath = parentPath;
        attribute.resType = 4;
        purchaseCRBTLocal2(context, attribute, true, false, 0, null,"SongList");
    }

    /**
     * 彩铃订购
     *
     * @param context
     * @param resId
     * @param parentPath
     */
    public void purchaseCRBT3(Context context, long resId, String parentPath) {
        // Same as the resId overload of purchaseCRBT2, except it also sets musicType 0 on the
        // attribute that reaches showLocalDialog2.
        MenuAttribute attribute = new MenuAttribute();
        attribute.resId = resId;
        attribute.parentPath = parentPath;
        attribute.resType = 4;
        attribute.musicType = 0;
        purchaseCRBTLocal2(context, attribute, true, false, 0, null,"SongList");
    }

    /**
     * Twin of the nine-argument purchaseCRBTLocal: request building and dialog handling match,
     * except that a successful reply is drawn by showLocalDialog2 with the MenuAttribute, while an
     * error reply still uses showLocalDialog. resId, parentId and parentPath are read from the
     * attribute up front, so a null attribute throws before any check.
     */
    public void purchaseCRBTLocal2(Context context, final MenuAttribute attribute, boolean isAutoShowBook, final boolean isNeedClose,
                                  final int autoClose, final DialogManager.LocalCallInterface callback,String orderSource) {
        long resId = attribute.resId;
        long parentId = attribute.parentId;
        String parentPath = attribute.parentPath;
        // A call arriving within 1000 ms of lastPurchaseTime is dropped after refreshing the
        // timestamp; calls outside that window go on to the network check and do not write the
        // timestamp.
        if ((System.currentTimeMillis() - lastPurchaseTime) < 1000) {
            lastPurchaseTime = System.currentTimeMillis();
        } else if (NetUnits.checkNetworkState(context, 0)) {
            // A resource ID of zero or below cannot be ordered; the user gets a toast and no
            // request is sent.
            if (resId <= 0) {
                AppUtils.showToast(context, "该资源不支持彩铃订购！");
                return;
            }
            // The AtomicReference holders let the anonymous callbacks read and write dialog keys
            // that are set after the callbacks are created, since captured locals must be
            // effectively final.
            final AtomicReference<String> progressDialogId = new AtomicReference<String>();
            // With autoClose 0 a progress dialog, which also receives the callback, is shown and
            // its key stored; with autoClose above 0 no progress dialog appears and the key stays
            // null.
            if (autoClose == 0) {
                progressDialogId.set(DialogManager.showProgressDialog(context,
                        "正在加载彩铃数据,请您稍等...", callback));
            }
            final AtomicReference<String> dialogId = new AtomicReference<String>();
            CmdCrPurchaseLocal cmd = new CmdCrPurchaseLocal();
            cmd.request.resId = resId;
            cmd.request.parentId = parentId;
            cmd.request.parentPath = parentPath;
            cmd.request.source = orderSource;
            NetworkManager.getInstance().connector(context, cmd,
                    new QuietHandler(context) {
                        @Override
                        protected void networkEnd(Object result) {
                            // When a progress dialog was shown but is no longer showing, the reply
                            // is discarded: no result dialog, no callback and no closeDialog call.
                            if (autoClose == 0
                                    && !DialogManager.isProgressShowing(progressDialogId.get())) {
                                // 已被用户关闭
                                return;
                            }
                            // The reply is cast without an instanceof test, so networkEnd must
                            // receive a CmdCrPurchaseLocal here.
                            CmdCrPurchaseLocal crb_result = (CmdCrPurchaseLocal) result;
                            dialogId.set(DialogManager
                                    .showLocalDialog2(context, attribute, crb_result.response.result,
                                            false, isNeedClose,
                                            callback));
                            // With autoClose above 0, a main-looper Handler fires after autoClose
                            // seconds (5 gives 5000 ms) and closes the result dialog, unless its
                            // key is empty or the "controllerClicked" preference under "imusic" is
                            // true; the key is cleared after closing.
                            if (autoClose > 0) {// 自动关闭彩铃对话框
                                new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (TextUtils.isEmpty(dialogId.get())
                                                || SharedPreferencesUtil.getBooleanConfig(
                                                context, "imusic", "controllerClicked", false))
                                            return;

                                        DialogManager.closeDialog(dialogId.get());
                                        dialogId.set(null);
                                    }
                                }.sendEmptyMessageDelayed(0, autoClose * 1000);
                            }
                            // Reached on every path past the discard check, including autoClose
                            // above 0, where the key passed is null.
                            DialogManager.closeDialog(progressDialogId
                                    .get());
                        }

                        @Override
                        public void networkError(Object requestData,
                                                 String msg, String networkStateMsg) {
                            try {
                                if (autoClose == 0
                                        && !DialogManager.isProgressShowing(progressDialogId.get())) {
                                    // 已被用户关闭
                                    return;
                                }
                                // The request object may still carry a server result, so showing
                                // it is tried; an exception from the cast or the dialog becomes a
                                // toast with networkStateMsg, or a generic connection-failed text
                                // when that is empty.
                                CmdCrPurchaseLocal crb_result = (CmdCrPurchaseLocal) requestData;

                                dialogId.set(DialogManager.showLocalDialog(context,
                                        crb_result.response.result, false,
                                        isNeedClose, callback));
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showToast(context, TextUtils
                                        .isEmpty(networkStateMsg) ? "联网失败"
                                        : networkStateMsg);
                            }
                            // The progress dialog is closed whether the result dialog or the toast
                            // was shown.
                            DialogManager.closeDialog(progressDialogId.get());
                        }
                    });
        }

    }
    /**
     * 彩铃订购,可回调进行业务逻辑操作
     *
     * @param context
     * @param callback       回调处理，可以为null
     */
    public void purchaseCRBTLocal(Context context, long resId, long parentId, String parentPath, boolean isAutoShowBook,
                                  final boolean isNeedClose,
                                  final int autoClose, DialogManager.LocalCallInterface callback,String orderSource) {
        // Core colour-ring order behind every purchaseCRBT and purchaseCRBTAuto overload; the
        // throttle, the resId check, the progress and auto-close handling and the error fallback
        // match purchaseCRBTLocal2 step for step.
        if ((System.currentTimeMillis() - lastPurchaseTime) < 1000) {
            lastPurchaseTime = System.currentTimeMillis();
        } else if (NetUnits.checkNetworkState(context, 0)) {
            if (resId <= 0) {
                AppUtils.showToast(context, "该资源不支持彩铃订购！");
                return;
            }
            final AtomicReference<String> progressDialogId = new AtomicReference<String>();
            if (autoClose == 0) {
                progressDialogId.set(DialogManager.showProgressDialog(context,
                        "正在加载彩铃数据,请您稍等...", callback));
            }
            final AtomicReference<String> dialogId = new AtomicReference<String>();
            CmdCrPurchaseLocal cmd = new CmdCrPurchaseLocal();
            cmd.request.resId = resId;
            cmd.request.parentId = parentId;
            cmd.request.parentPath = parentPath;
            cmd.request.source = orderSource;
            NetworkManager.getInstance().connector(context, cmd,
                    new QuietHandler(context) {
                        @Override
                        protected void networkEnd(Object result) {
                            if (autoClose == 0
                                    && !DialogManager.isProgressShowing(progressDialogId.get())) {
                                // 已被用户关闭
                                return;
                            }
                            CmdCrPurchaseLocal crb_result = (CmdCrPurchaseLocal) result;
                            // showLocalDialog gets the server result, false, isNeedClose and
                            // callback; the key it returns is what the auto-close timer later
                            // closes.
                            dialogId.set(DialogManager
                                    .showLocalDialog(context, crb_result.response.result,
                                            false, isNeedClose,
                                            callback));
                            // Same timer as in purchaseCRBTLocal2: autoClose 3 closes the dialog
                            // after 3000 ms, unless the controllerClicked preference is set or the
                            // key was already cleared.
                            if (autoClose > 0) {// 自动关闭彩铃对话框
                                new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (TextUtils.isEmpty(dialogId.get())
                                                || SharedPreferencesUtil.getBooleanConfig(
                                                context, "imusic", "controllerClicked", false))
                                            return;

                                        DialogManager.closeDialog(dialogId.get());
                                        dialogId.set(null);
                                    }
                                }.sendEmptyMessageDelayed(0, autoClose * 1000);
                            }
                            DialogManager.closeDialog(progressDialogId
                                    .get());
                        }

                        @Override
                        public void networkError(Object requestData,
                                                 String msg, String networkStateMsg) {
                            try {
                                if (autoClose == 0
                                        && !DialogManager.isProgressShowing(progressDialogId.get())) {
                                    // 已被用户关闭
                                    return;
                                }
                                // Any exception here, such as a requestData of another type, is
                                // caught below and turned into a toast.
                                CmdCrPurchaseLocal crb_result = (CmdCrPurchaseLocal) requestData;
                                dialogId.set(DialogManager.showLocalDialog(context,
                                        crb_result.response.result, false,
                                        isNeedClose, callback));

                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showToast(context, TextUtils
                                        .isEmpty(networkStateMsg) ? "联网失败"
                                        : networkStateMsg);
                            }
                            DialogManager.closeDialog(progressDialogId.get());
                        }
                    });
        }

    }


    /**
     * 彩铃订购
     *
     * @param context
     * @param model
     */
    public void purchaseCRBTAuto(Activity context, PlayModel model,
                                 final boolean isNeedClose,
                                 final int autoClose) {
        // Delegates with order source "PlayingPopup" and no callback; an autoClose above 0
        // suppresses the progress dialog and starts the auto-close timer for the result dialog.
        purchaseCRBTLocal(context, model.resID, model.parentId, model.parentPath
                , isNeedClose, false, autoClose, null,"PlayingPopup");
    }

    /**
     * 彩铃订购,可回调进行业务逻辑操作
     *
     * @param context
     * @param callback       回调处理，可以为null
     */
    public void purchaseCRBTAuto(Activity context, PlayModel model,
                                 final boolean isNeedClose,
                                 final int autoClose,
                                 DialogManager.LocalCallInterface callback) {
        // Same as the other purchaseCRBTAuto, but the caller's callback reaches both the progress
        // dialog and the result dialog.
        purchaseCRBTLocal(context, model.resID, model.parentId, model.parentPath
                , isNeedClose, false, autoClose, callback,"PlayingPopup");
    }

    /**
     * 消息回复
     *
     * @param context
     * @param notifation
     */
    public void replyNotification(final Context context, Notification notifation) {
        // A null notification or context returns with no effect.
        if (notifation == null || context == null)
            return;
        // An unread notification is marked read in the local database first; only notifications
        // with a positive server ID also report the read to the server, with a null handler, so
        // the reply is not examined.
        if (!notifation.isRead) {
            notifation.isRead = true;
            DefaultDAO dao = new DefaultDAO(context);
            dao.updateByPrimaryKey(notifation);
            if (notifation.notificationId > 0) {
                CmdReadNotify cmd = new CmdReadNotify();
                cmd.request.id = String.valueOf(notifation.notificationId);
                NetworkManager.getInstance().connector(context, cmd, null);
            }
        }
        // item takes the notification's resource fields; its musicType is then chosen by kind.
        PlayModel item = new PlayModel();
        item.resID = notifation.resID;
        item.type = notifation.type;
        item.isPlaying = true;
        item.musicName = notifation.resName;
        item.musicUrl = notifation.url;
        // Kind mapping: 1 and 4 give musicType 2, 2 and 5 give 3, and 3, 6 and 8 give 0, while 9
        // and 10 fetch a ring box; any other kind leaves musicType as PlayModel sets it.
        switch (notifation.kind) {
            case 1:
            case 4:
                if (notifation.kind == 4) {
                    // Kind 4 also stores the colour ring locally, passing
                    // DefaultDAO.insertOrUpdate the columns resID, name and type together with a
                    // selection on resID, type and imsi.
                    CRBTInfo crbt = new CRBTInfo();
                    crbt.resID = notifation.resID;
                    crbt.type = notifation.type;
                    crbt.name = notifation.resName;
                    DefaultDAO dao = new DefaultDAO(context);
                    dao.insertOrUpdate(crbt, new String[]{
                                    "resID",
                                    "name",
                                    "type"
                            },
                            "resID=? and type=? and imsi=?",
                            new String[]{
                                    "resID",
                                    "type",
                                    "imsi"
                            });
                }
                item.musicType = 2;
                break;
            case 2:
            case 5:
                item.musicType = 3;
                break;
            case 3:
            case 6:
            case 8:
                item.musicType = 0;
                break;
            case 9:
            case 10:
                // For ring-box kinds the box is fetched by resID; when it is usable and has a
                // colour-ring list, each entry becomes a PlayModel with musicType 2, and only the
                // first one is flagged as playing.
                CmdGetRingbox cmd = new CmdGetRingbox();
                cmd.request.resId = item.resID;
                NetworkManager.getInstance().connector(
                        context,
                        cmd,
                        new QuietHandler(context) {

                            @Override
                            protected void networkEnd(Object result) {
                                if (result instanceof CmdGetRingbox) {
                                    CmdGetRingbox getresult = (CmdGetRingbox) result;
                                    RingBox ringBox = getresult.response.result;
                                    if (ringBox != null && ringBox.canUse && ringBox.colorRingList != null) {
                                        ArrayList<PlayModel> lstChild = new ArrayList<>();
                                        for (ColorRing colorRing : ringBox.colorRingList) {
                                            PlayModel item = new PlayModel();
                                            item.resID = colorRing.resId;
                                            item.type = colorRing.resType;
                                            item.musicName = colorRing.resName;
                                            item.songerName = colorRing.singer;
                                            item.price = colorRing.price;
                                            item.musicType = 2;
                                            if (lstChild.isEmpty()) {
                                                item.isPlaying = true;
                                            }
                                            lstChild.add(item);
                                        }
                                    }
                                }
                            }

                            @Override
                            protected void networkError(Object requestData,
                                                        String msg, String networkStateMsg) {
                                // After the base error handling runs, a non-empty networkStateMsg
                                // is also shown as a toast.
                                super.networkError(requestData, msg, networkStateMsg);
                                if (!TextUtils.isEmpty(networkStateMsg))
                                    AppUtils.showToast(context, networkStateMsg);
                            }
                        });
                break;
        }
    }

    /**
     * 彩铃设为默认,业务逻辑
     *
     * @param context
     * @param resId
     * @param parentPath
     * @param handler    resCode为0时发送消息1，否则发送消息0
     */
    public void setDefaultCRBT(final Context context, long resId, String parentPath,
                               int resType, final Handler handler) {
        // Sends only resId and parentPath; when the reply carries a non-empty nextHtml, neither a
        // toast nor a handler message follows, so a caller waiting on the handler hears nothing in
        // that case.
        CmdCrSetDefault cmd = new CmdCrSetDefault();
        cmd.request.resId = resId;
        cmd.request.parentPath = parentPath;
        NetworkManager.getInstance().connector(context, cmd,
                new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object result) {
                        if (result instanceof CmdCrSetDefault) {
                            CmdCrSetDefault crb_result = (CmdCrSetDefault) result;
                            if (TextUtils.isEmpty(crb_result.response.nextHtml)) {
                                String resInfo = crb_result.response.resInfo;
                                if (TextUtils.isEmpty(resInfo)) {
                                    // As in delCrbt, the server text has priority and resCode "0"
                                    // picks the success fallback; the handler gets 1 for "0" and 0
                                    // otherwise.
                                    resInfo = "0".equals(crb_result.response.resCode) ? "设置默认彩铃成功"
                                            : "设置默认彩铃失败";
                                }
                                AppUtils.showToast(context, resInfo);
                                if (handler != null) {
                                    handler.sendEmptyMessage("0".equals(crb_result.response.resCode) ? 1
                                            : 0);
                                }
                            }
                        }
                    }

                    @Override
                    protected void networkError(Object requestData, String msg,
                                                String networkStateMsg) {
                        // A network failure toasts networkStateMsg as given and always reports 0.
                        AppUtils.showToast(context, networkStateMsg);
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 彩铃删除
     *
     * @param handler
     * @param resId
     */
    public void deleteRing(final Context context, final long resId, final Handler handler) {
        // Unlike delCrbt, there is no confirmation, no musicType check and no local database
        // change; the reply is read from cmd itself rather than from result.
        final CmdCrDelete cmd = new CmdCrDelete();
        cmd.request.resId = resId;
        NetworkManager.getInstance().connector(context,
                cmd,
                new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object result) {
                        if (result instanceof CmdCrDelete) {
                            // The toast is shown only when a handler was given; the handler then
                            // gets 1 for resCode "0" and 0 otherwise.
                            if (handler != null) {
                                AppUtils.showToast(context, cmd.response.resInfo);
                                handler.sendEmptyMessage(
                                        "0".equals(cmd.response.resCode) ? 1 : 0
                                );
                            }
                        }
                    }

                    @Override
                    public void networkError(Object requestData, String msg, String networkStateMsg) {
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
        );
    }

    /**
     * 振铃设为默认,业务逻辑
     *
     * @param context
     * @param item
     * @param handler 成功发送消息0，失败发送消息1
     */
    public void setDefaultRing(final Context context, final PlayModel item, final Handler handler) {
        // Resolves a ring file in stages and calls itself on the updated item: an empty
        // downloadUrl is filled from musicUrl or the server, a network URL is mapped to a file
        // under the ring folder and downloaded if missing, and a local path is recorded and
        // applied through RingUtil; handler codes follow sendResultMessage.
        if (context == null || item == null)
            return;
        if (TextUtils.isEmpty(item.downloadUrl)) {
            // A local track (musicType 1) uses musicUrl as the ring source; an empty musicUrl ends
            // with a failure message, otherwise the method reruns with the filled-in URL.
            if (item.musicType == 1) {
                item.downloadUrl = item.musicUrl;
                if (TextUtils.isEmpty(item.downloadUrl)) {
                    AppUtils.showToastWarn(context, "振铃地址获取失败");
                    sendResultMessage(handler, false);
                } else {
                    setDefaultRing(context, item, handler);
                }
            } else if (item.musicType == 0) {// 在线自动指定当前资源
                // Online tracks (musicType 0) ask the server for a ring with resType 5 and kind 3
                // for this resID and parentPath; any other musicType returns with no toast and no
                // handler message.
                CmdGetRing getRing = new CmdGetRing();
                getRing.request.resId = item.resID;
                getRing.request.parentPath = item.parentPath;
                getRing.request.resType = 5;
                getRing.request.kind = 3;
                NetworkManager.getInstance().connector(context, getRing
                        , new QuietHandler(context) {
                            @Override
                            protected void networkEnd(Object result) {
                                if (result instanceof CmdGetRing) {
                                    CmdGetRing crb_result = (CmdGetRing) result;
                                    List<RingInfo> lstRingInfos = crb_result.response.rings;
                                    // Only the first ring is used; non-empty songer and singger
                                    // from the response fill musicName and songerName of a fresh
                                    // PlayModel, and its resID becomes the ring's ID.
                                    if (lstRingInfos != null && lstRingInfos.size() > 0) {
                                        PlayModel newitem = new PlayModel();
                                        if (!TextUtils.isEmpty(crb_result.response.songer)) {
                                            newitem.musicName = crb_result.response.songer;
                                        }
                                        if (!TextUtils.isEmpty(crb_result.response.singger)) {
                                            newitem.songerName = crb_result.response.singger;
                                        }
                                        RingInfo ringinfo = lstRingInfos.get(0);
                                        newitem.downloadUrl = ringinfo.ringUrl;
                                        newitem.resID = ringinfo.ringId;
                                        if (TextUtils.isEmpty(newitem.downloadUrl)) {
                                            AppUtils.showToastWarn(context, "振铃地址获取失败");
                                            sendResultMessage(handler, false);
                                            return;
                                        }
                                        // A usable ring is handed to the ring player dialog
                                        // instead of being set here, so on this path the handler
                                        // receives no success message.
                                        DialogManager.showRingPlayerDialog(context, newitem);
                                    } else {
                                        AppUtils.showToastWarn(context, "当前歌曲不支持设置振铃");
                                        sendResultMessage(handler, false);
                                    }
                                }
                            }

                            @Override
                            public void networkError(Object requestData,
                                                     String msg, String networkStateMsg) {
                                // A network error only warns; the handler is not notified.
                                AppUtils.showToastWarn(context, "网络异常，请稍后重试");
                            }
                        }
                );
            }
            // The empty-URL branch always returns; its outcome arrives through the recursion or
            // the network callback.
            return;
        }

        if (URLUtil.isNetworkUrl(item.downloadUrl)) {
            // A download is refused when PhoneUtil reports less available external memory than
            // 20971520, which is 20 × 1024 × 1024.
            if (PhoneUtil.getAvailableExternalMemorySize(context) < 20971520L) {
                AppUtils.showToastWarn(context, "存储卡内存不足,无法设置振铃");
                sendResultMessage(handler, false);
                return;
            }
            // 判断本地是否已经有文件了
            final String ringFolder = context.getResources()
                    .getString(R.string.ring_path)
                    .replaceAll("sdcard",
                            Environment.getExternalStorageDirectory().getPath());
            // The folder is the ring_path string resource with "sdcard" replaced by the external
            // storage path through replaceAll, and the file name joins musicName and songerName
            // with an underscore, e.g. "Song" and "Ann" give "<folder>/Song_Ann.mp3"; a null name
            // becomes the text "null".
            final String path = ringFolder
                    + "/" + item.musicName + "_" + item.songerName + ".mp3";
            // The names are joined into the path as they are, so the result is checked to stay
            // inside the ring folder; a musicName of "../x" resolves one level above the folder
            // and is refused with a failure message.
            if (!isInsideFolder(ringFolder, path)) {
                AppUtils.showToastWarn(context, "振铃设置失败");
                sendResultMessage(handler, false);
                return;
            }
            // An existing file is reused: downloadUrl switches to the local path and the recursion
            // takes the local-file branch, skipping the download.
            if (FileUtil.fileAvaliable(path)) {
                item.downloadUrl = path;
                setDefaultRing(context, item, handler);
            } else {
                // Otherwise the download dialog is given the URL and target path; its main-looper
                // handler, when it gets a message, notifies the server with resType 2, records the
                // ring and sets it as the default.
                DialogManager.showDownloadDlg(context, item.musicName,
                        item.downloadUrl, path, true, new Handler(
                                context.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // 触发保存下载
                                CmdResDownLoadNotify cmd = new CmdResDownLoadNotify();
                                cmd.request.resId = item.resID;
                                cmd.request.parentPath = item.parentPath;
                                cmd.request.resType = 2;
                                NetworkManager.getInstance().connector(
                                        context, cmd,
                                        null);
                                AppUtils.showToast(context, "振铃设置中...");
                                // The record is saved before RingUtil runs, so it stays even when
                                // setting the default fails.
                                saveRingRecord(context, item, path);
                                if (RingUtil.setDefaultRing(context, path, item)) {
                                    AppUtils.showToastOK(context, "振铃设置成功");
                                    sendResultMessage(handler, true);
                                } else {
                                    AppUtils.showToastWarn(context, "振铃设置失败");
                                    sendResultMessage(handler, false);
                                }
                            }
                        });
            }
        } else {
            // A downloadUrl that is not a network URL is treated as a local file path; a missing
            // file ends with a warning and a failure message.
            if (FileUtil.fileExists(item.downloadUrl)) {
                AppUtils.showToast(context, "振铃设置中...");
                saveRingRecord(context, item, item.downloadUrl);
                if (RingUtil.setDefaultRing(context, item.downloadUrl, item)) {
                    AppUtils.showToastOK(context, "振铃设置成功");
                    sendResultMessage(handler, true);
                } else {
                    AppUtils.showToastWarn(context, "振铃设置失败");
                    sendResultMessage(handler, false);
                }
            } else {
                AppUtils.showToastWarn(context, "振铃文件不存在");
                sendResultMessage(handler, false);
            }
        }
    }


    /**
     * 振铃设为默认,业务逻辑
     *
     * @param context
     * @param item
     * @param handler 成功发送消息0，失败发送消息1
     */
    public void setDefaultRing2(final Context context, final PlayModel item, final Handler handler) {
        // Variant of setDefaultRing that sends no parentPath to the server and, for an online
        // track, passes the fetched ring straight to setDefaultRing instead of opening the ring
        // player dialog; each recursive step calls setDefaultRing, not this method.
        if (context == null || item == null)
            return;
        if (TextUtils.isEmpty(item.downloadUrl)) {
            if (item.musicType == 1) {
                item.downloadUrl = item.musicUrl;
                if (TextUtils.isEmpty(item.downloadUrl)) {
                    AppUtils.showToastWarn(context, "振铃地址获取失败");
                    sendResultMessage(handler, false);
                } else {
                    setDefaultRing(context, item, handler);
                }
            } else if (item.musicType == 0) {// 在线自动指定当前资源
                CmdGetRing getRing = new CmdGetRing();
                getRing.request.resId = item.resID;
                getRing.request.resType = 5;
                getRing.request.kind = 3;
                NetworkManager.getInstance().connector(context, getRing
                        , new QuietHandler(context) {
                            @Override
                            protected void networkEnd(Object result) {
                                if (result instanceof CmdGetRing) {
                                    CmdGetRing crb_result = (CmdGetRing) result;
                                    List<RingInfo> lstRingInfos = crb_result.response.rings;
                                    if (lstRingInfos != null && lstRingInfos.size() > 0) {
                                        PlayModel newitem = new PlayModel();
                                        if (!TextUtils.isEmpty(crb_result.response.songer)) {
                                            newitem.musicName = crb_result.response.songer;
                                        }
                                        if (!TextUtils.isEmpty(crb_result.response.singger)) {
                                            newitem.songerName = crb_result.response.singger;
                                        }
                                        RingInfo ringinfo = lstRingInfos.get(0);
                                        newitem.downloadUrl = ringinfo.ringUrl;
                                        newitem.resID = ringinfo.ringId;
                                        if (TextUtils.isEmpty(newitem.downloadUrl)) {
                                            AppUtils.showToastWarn(context, "振铃地址获取失败");
                                            sendResultMessage(handler, false);
                                            return;
                                        }
                                        // The caller's handler is not passed on, so the outcome of
                                        // the actual setting is only toasted.
                                        setDefaultRing(context, newitem, null);
                                    } else {
                                        AppUtils.showToastWarn(context, "当前歌曲不支持设置振铃");
                                        sendResultMessage(handler, false);
                                    }
                                }
                            }

                            @Override
                            public void networkError(Object requestData,
                                                     String msg, String networkStateMsg) {
                                AppUtils.showToastWarn(context, "网络异常，请稍后重试");
                            }
                        }
                );
            }
            return;
        }
        // Same space check, folder mapping and containment check as setDefaultRing; the download
        // notification sent later carries no parentPath.
        if (URLUtil.isNetworkUrl(item.downloadUrl)) {
            if (PhoneUtil.getAvailableExternalMemorySize(context) < 20971520L) {
                AppUtils.showToastWarn(context, "存储卡内存不足,无法设置振铃");
                sendResultMessage(handler, false);
                return;
            }
            // 判断本地是否已经有文件了
            final String ringFolder = context.getResources()
                    .getString(R.string.ring_path)
                    .replaceAll("sdcard",
                            Environment.getExternalStorageDirectory().getPath());
            final String path = ringFolder
                    + "/" + item.musicName + "_" + item.songerName + ".mp3";
            if (!isInsideFolder(ringFolder, path)) {
                AppUtils.showToastWarn(context, "振铃设置失败");
                sendResultMessage(handler, false);
                return;
            }
            if (FileUtil.fileAvaliable(path)) {
                item.downloadUrl = path;
                setDefaultRing(context, item, handler);
            } else {
                DialogManager.showDownloadDlg(context, item.musicName,
                        item.downloadUrl, path, true, new Handler(
                                context.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // 触发保存下载
                                CmdResDownLoadNotify cmd = new CmdResDownLoadNotify();
                                cmd.request.resId = item.resID;
                                cmd.request.resType = 2;
                                NetworkManager.getInstance().connector(
                                        context, cmd,
                                        null);
                                AppUtils.showToast(context, "振铃设置中...");
                                saveRingRecord(context, item, path);
                                if (RingUtil.setDefaultRing(context, path, item)) {
                                    AppUtils.showToastOK(context, "振铃设置成功");
                                    sendResultMessage(handler, true);
                                } else {
                                    AppUtils.showToastWarn(context, "振铃设置失败");
                                    sendResultMessage(handler, false);
                                }
                            }
                        });
            }
        } else {
            // Local-file handling matches setDefaultRing: record first, then RingUtil decides the
            // success or failure message.
            if (FileUtil.fileExists(item.downloadUrl)) {
                AppUtils.showToast(context, "振铃设置中...");
                saveRingRecord(context, item, item.downloadUrl);
                if (RingUtil.setDefaultRing(context, item.downloadUrl, item)) {
                    AppUtils.showToastOK(context, "振铃设置成功");
                    sendResultMessage(handler, true);
                } else {
                    AppUtils.showToastWarn(context, "振铃设置失败");
                    sendResultMessage(handler, false);
                }
            } else {
                AppUtils.showToastWarn(context, "振铃文件不存在");
                sendResultMessage(handler, false);
            }
        }
    }

    /**
     * Inserts a Ring row of type 2 for path only when no row with that path exists, so setting one
     * file repeatedly keeps a single record; an existing row keeps its old names and resID.
     */
    private void saveRingRecord(Context context, PlayModel item, String path) {
        DefaultDAO dao = new DefaultDAO(context);
        boolean canAdd = true;// 通过数据库比较本地是否已经有可以使用了。
        List<Ring> lstRings = dao.queryToModel(Ring.class, true, "path=?",
                new String[]{path}, null);
        if (lstRings != null && lstRings.size() > 0) {
            canAdd = false;
        }
        if (canAdd) {
            Ring record = new Ring();
            record.resID = item.resID;
            record.type = 2;
            record.musicName = item.musicName;
            record.songerName = item.songerName;
            record.path = path;
            dao.insert(record);
        }
    }

    /**
     * 换取资源
     *
     * @param context
     * @param resId
     * @param parentId
     * @param resType
     * @param purchaseType
     */
    public void purchaseResLocal(final Context context, long resId, long parentId,
                                 int resType,
                                 int purchaseType) {
        // A progress dialog is always shown, and both callbacks act only while it is still
        // showing, so once the user dismisses it the reply is dropped entirely.
        final AtomicReference<String> progressDialogId = new AtomicReference<String>();
        progressDialogId.set(DialogManager.showProgressDialog(context,
                "正在请求数据,请您稍等...", null));
        final AtomicReference<String> dialogId = new AtomicReference<String>();
        CmdResPurchaseLocal cmd = new CmdResPurchaseLocal();
        cmd.request.resId = resId;
        cmd.request.parentId = parentId;
        cmd.request.resType = resType;
        cmd.request.purchaseType = purchaseType;
        NetworkManager.getInstance().connector(context, cmd,
                new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object result) {
                        if (DialogManager.isProgressShowing(progressDialogId.get())) {

                            CmdResPurchaseLocal linkResult = (CmdResPurchaseLocal) result;
                            // The result dialog gets a callback with empty bodies and isNeedClose
                            // true.
                            DialogManager.LocalCallInterface callback = new DialogManager.LocalCallInterface() {

                                @Override
                                public void onFailed() {

                                }

                                @Override
                                public void onFinished(String result) {
                                }
                            };
                            dialogId.set(DialogManager.showLocalDialog(context,
                                    linkResult.response.result, false, true,
                                    callback));

                            DialogManager.closeDialog(progressDialogId
                                    .get());
                        }
                    }

                    @Override
                    protected void networkError(Object requestData, String msg,
                                                String networkStateMsg) {
                        if (DialogManager.isProgressShowing(progressDialogId.get())) {
                            try {
                                // On error the request object's result is shown if possible; a
                                // failed cast or dialog falls back to a toast with
                                // networkStateMsg, or a generic request-failed text when that is
                                // empty.
                                CmdResPurchaseLocal linkResult = (CmdResPurchaseLocal) requestData;
                                dialogId.set(DialogManager.showLocalDialog(context,
                                        linkResult.response.result, false, true,
                                        null));
                            } catch (Exception e) {
                                AppUtils.showToast(context, TextUtils
                                        .isEmpty(networkStateMsg) ? "请求失败"
                                        : networkStateMsg);
                                e.printStackTrace();
                            }
                            DialogManager.closeDialog(progressDialogId
                                    .get());
                        }
                    }
                });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and adds a trailing
     * separator to the base before the prefix test, so "/a/ring2/x" does not count as inside
     * "/a/ring"; any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends what 0 on success and 1 on failure, the reverse of the 1-for-success codes used by
     * delCrbt, delRingInfo, setDefaultCRBT and deleteRing; a null handler gets nothing.
     */
    private void sendResultMessage(Handler handler, boolean isSuccess) {
        if (handler != null) {
            handler.obtainMessage(isSuccess ? 0 : 1).sendToTarget();
        }
    }

    /**
     * 设置彩铃播放模式
     */
    public void setCrbtPlayMode(final Activity activity, int playMode
            , final Handler handler) {
        // Reports through the handler with the server's resInfo as obj: what 1 when resCode is
        // "0", and 0 for any other code.
        CmdCrSetPlaymode cmd = new CmdCrSetPlaymode();
        cmd.request.playmode = playMode;
        NetworkManager.getInstance().connector(activity, cmd
                , new QuietHandler(activity) {
                    @Override
                    protected void networkEnd(Object result) {
                        if (result instanceof CmdCrSetPlaymode) {
                            CmdCrSetPlaymode crb_result = (CmdCrSetPlaymode) result;
                            if ("0".equals(crb_result.response.resCode)) {
                                if (handler != null) {
                                    handler.obtainMessage(1, crb_result.response.resInfo).sendToTarget();
                                }
                            } else {
                                if (handler != null) {
                                    handler.obtainMessage(0, crb_result.response.resInfo).sendToTarget();
                                }
                            }
                        }
                    }

                    @Override
                    public void networkError(Object requestData,
                                             String msg, String networkStateMsg) {
                        // On error, obj is the resInfo of the request object when it is a
                        // CmdCrSetPlaymode, and null otherwise.
                        String error = null;
                        if (requestData instanceof CmdCrSetPlaymode) {
                            error = ((CmdCrSetPlaymode) requestData).response.resInfo;
                        }
                        if (handler != null) {
                            handler.obtainMessage(0, error).sendToTarget();
                        }
                    }
                });
    }

    /**
     * 顶 和 踩
     *
     * @param context
     * @param item
     * @param goodOrBad
     */
    public static void sendGoodOrBad(final Context context, final PlayModel item, final boolean goodOrBad) {
        // Static, so it does not touch the shared instance; a null item or a resID of 0 is refused
        // with a toast before any request.
        if (item == null) {
            AppUtils.showToast(context, "请选择歌曲");
            return;
        }
        if (item.resID == 0) {
            AppUtils.showToast(context, "此歌曲非曲库资源,无法完成”顶“操作");
            return;
        }
        CmdEvaluateRing cmd = new CmdEvaluateRing();
        cmd.request.resId = item.resID;
        cmd.request.resType = 5;
        // evaType is 1 when goodOrBad is true and 2 otherwise; resType is fixed at 5.
        cmd.request.evaType = goodOrBad ? 1 : 2;
        NetworkManager.getInstance().connector(context, cmd
                , new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object result) {
                        if (result instanceof CmdEvaluateRing) {
                            CmdEvaluateRing ring = (CmdEvaluateRing) result;
                            String txt = ring.response.resInfo;
                            if (TextUtils.isEmpty(txt)) {
                                txt = "0".equals(ring.response.resCode) ? "顶+1" : "顶操作失败";
                            }
                            // The server text wins over the fallback; resCode "0" shows the OK
                            // toast, and any other code shows the warning toast.
                            if ("0".equals(ring.response.resCode)) {
                                AppUtils.showToastOK(context, txt);
                            } else {
                                AppUtils.showToastWarn(context, txt);
                            }
                        }
                    }

                    @Override
                    protected void networkError(Object requestData, String msg,
                                                String networkStateMsg) {
                        String error = TextUtils.isEmpty(networkStateMsg) ? "联网失败" : networkStateMsg;
                        AppUtils.showToast(context, error);
                    }
                });
    }

    public static void subscribeProduct(final Context context, String productId, String source, boolean isNeedShowLoading, final DialogManager.LocalCallInterface callback) {
        // The loading dialog is optional; when it is not shown the key stays null and both
        // callbacks pass null to closeDialog.
        final AtomicReference<String> progressDialogId = new AtomicReference<String>();
        if (isNeedShowLoading) {
            progressDialogId.set(DialogManager.showProgressDialog(context,
                    "正在加载中, 请稍等...", null));
        }

        CmdSubscribeProduct cmd = new CmdSubscribeProduct();
        cmd.request.productId = productId;
        cmd.request.source = source;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object result) {
                DialogManager.closeDialog(progressDialogId.get());
                if (!(result instanceof CmdSubscribeProduct))
                    return;

                CmdSubscribeProduct deltaResult = (CmdSubscribeProduct) result;
                // Only the first button's url is read, so the reply must carry a result with at
                // least one button.
                String url = deltaResult.response.result.buttons.get(0).url;
                Log.d("subscribeProduct", url);
                // A url starting with "ssoapi" or "ssosdk" goes to callback.onFinished; any other
                // url shows the server result in a local dialog that receives the same callback.
                if (url.startsWith("ssoapi")) {
                    callback.onFinished(url);
                } else if (url.startsWith("ssosdk")) {
                    callback.onFinished(url);
                } else {
                    DialogManager
                            .showLocalDialog(context,
                                    deltaResult.response.result, false,
                                    false, callback);
                }
            }

            @Override
            protected void networkError(Object requestData, String msg, String networkStateMsg) {
                DialogManager.closeDialog(progressDialogId.get());
                // On error the loading dialog closes and networkStateMsg is toasted; the callback
                // is not called.
                AppUtils.showToast(context, networkStateMsg);
            }
        });
    }

    /**
     * Same flow as subscribeProduct, built around a CmdSubscribeXimalayaVip command.
     */
    public static void subscribeXimalayaVip(final Context context, String productId, String source, boolean isNeedShowLoading, final DialogManager.LocalCallInterface callback) {
        final AtomicReference<String> progressDialogId = new AtomicReference<String>();
        if (isNeedShowLoading) {
            progressDialogId.set(DialogManager.showProgressDialog(context,
                    "正在加载中, 请稍等...", null));
        }

        CmdSubscribeXimalayaVip cmd = new CmdSubscribeXimalayaVip();
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object result) {
                DialogManager.closeDialog(progressDialogId.get());
                if (!(result instanceof CmdSubscribeXimalayaVip))
                    return;

                CmdSubscribeXimalayaVip deltaResult = (CmdSubscribeXimalayaVip) result;
                // Same routing as subscribeProduct: a url with either prefix goes to
                // callback.onFinished, and any other url goes to a local dialog.
                String url = deltaResult.response.result.buttons.get(0).url;
                Log.d("subscribeProduct", url);
                if (url.startsWith("ssoapi")) {
                    callback.onFinished(url);
                } else if (url.startsWith("ssosdk")) {
                    callback.onFinished(url);
                } else {
                    DialogManager
                            .showLocalDialog(context,
                                    deltaResult.response.result, false,
                                    false, callback);
                }
            }

            @Override
            protected void networkError(Object requestData, String msg, String networkStateMsg) {
                DialogManager.closeDialog(progressDialogId.get());
                AppUtils.showToast(context, networkStateMsg);
            }
        });
    }
}
