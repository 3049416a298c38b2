/*
 * Static helpers shared across the app, several of which keep process-wide state in static fields.
 * Toasts run on the main thread and each replaces the last. The player notification is built by
 * initNotification into static remoteViews and notification, filled through the setRemoteView
 * overloads, posted by showNotification and torn down by hideStatusBar, which clears both fields
 * so later updates do nothing until it is built again. The MV helpers request a bit-rate list,
 * parse its buttons into JSON choices and start VideoPlayerActivity while pausing music. exitApp
 * stops services, finishes the activities registered with addActivity and kills the process.
 */
package com.telmerex.imusic.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.PlayerActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.lockScreen.LockActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.mv.VideoPlayerActivity;
import com.telmerex.imusic.service.DeskLrcService;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetBitRateList;
import com.telmerex.net.imusic.CmdSendAdvise;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.ResBase;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用级的公共功能：提示、输入法、最近的播放器、状态栏播放通知、退出、MV 播放地址等
 */
public final class AppUtils {

    /* 播放器类型：100 歌曲，110 私人FM，120 喜马拉雅节目，122 喜马拉雅电台 */
    private static final int DEFAULT_PLAYER = 100;
    /**
     * Preferences file holding "last_player" and "last_page".
     */
    private static final String PREFS_NAME = "imusic";

    /**
     * 流量路径（parentPath）的根：我的、播放页
     */
    public static String homeRootPath = "100";
    /**
     * Root of the traffic path for flows started from the player page, next to homeRootPath for
     * the "我的" page.
     */
    public static String playerRootPath = "500";

    /**
     * 程序启动的时间
     */
    public static long app_online_time = 0;

    /**
     * 程序是否在后台，由界面的 onStart/onStop 更新
     */
    public static boolean isAppAtBackground = false;

    /**
     * 状态栏播放通知，initNotification 创建，hideStatusBar 后为 null
     */
    public static Notification notification;
    /**
     * True only after showNotification has posted the notification; hideStatusBar sets it back to
     * false.
     */
    public static boolean isShowingNotification = false;

    /**
     * One fixed id, so showNotification replaces rather than stacks the player notification and
     * hideStatusBar removes exactly it.
     */
    private static final int PLAYER_NOTIFICATION_ID = 10000;
    private static final String CHANNEL_ID = "imusic_player";
    /**
     * Fetched once from the application context by getNotificationManager and reused;
     * clearNotification does nothing until it has been fetched.
     */
    private static NotificationManager notificationManager;
    /**
     * Layout of the player notification; changes made through setRemoteView show once
     * showNotification posts the notification again.
     */
    private static RemoteViews remoteViews;

    /**
     * Activities registered through addActivity, all finished by exitApp.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Last toast shown, kept so the next one can cancel it first.
     */
    private static Toast toast;
    /**
     * Posts work from other threads onto the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /* 提示 */

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Shows msg on the main thread, whatever thread calls; a new toast replaces the one showing.
     */
    public static void showToast(Context context, final String msg, final int duration) {
        // The application context is captured, so a toast posted later never keeps an activity
        // alive.
        final Context appContext = context.getApplicationContext();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(appContext, msg, duration);
                toast.show();
            }
        };
        // On the main thread the toast is shown at once; from any other thread it is queued on the
        // main looper.
        if (isMainThread()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    /**
     * 警告（失败）提示
     */
    public static void showToastWarn(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 成功提示
     */
    public static void showToastOK(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /* 输入法 */

    public static void hideInputKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view the decor view's window token is used, which still belongs to
            // the activity's window.
            view = activity.getWindow().getDecorView();
        }
        hideInputKeyboard(activity, view);
    }

    public static void hideInputKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openInputKeyboard(Context context, View view) {
        // Focus is requested first because the input method only shows for a focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /* 最近使用的播放器与页面 */

    /**
     * 最近使用的播放器：100 歌曲，110 私人FM，120 喜马拉雅节目，122 喜马拉雅电台；未设置时为 100
     */
    public static int getLastPlayer(Context context) {
        // Falls back to 100 (song player) when nothing was saved.
        return SharedPreferencesUtil.getIntConfig(context, PREFS_NAME, "last_player", DEFAULT_PLAYER);
    }

    public static void setLastPlayer(Context context, int player) {
        SharedPreferencesUtil.setConfig(context, PREFS_NAME, "last_player", player);
    }

    public static void setLastPage(Context context, int page) {
        SharedPreferencesUtil.setConfig(context, PREFS_NAME, "last_page", page);
    }

    /* 状态 */

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the system dimension by name; 0 when the platform has none.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isHaveSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False with no active network, with a network that is not connected, or with a mobile
        // connection.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是否在通话中（含来电响铃）
     */
    public static boolean isCalling(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        // Ringing counts as calling, so an incoming ring returns true before the call is answered.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION
                || mode == AudioManager.MODE_RINGTONE;
    }

    public static boolean isPackageExists(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isApplicationAtBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first process whose name equals the package name decides; processes with
                // other names never match.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // No process list or no match is treated as background.
        return true;
    }

    public static boolean isPlayerActivityAtTopStack(Context context) {
        return isActivityAtTopStack(context, PlayerActivity.class.getName());
    }

    public static boolean isLockActivityAtTopStack(Context context) {
        return isActivityAtTopStack(context, LockActivity.class.getName());
    }

    private static boolean isActivityAtTopStack(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is read; true when its top activity's class name equals className.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    /**
     * 隐藏手机号中间四位，如 138****5678；不是 11 位时原样返回
     */
    public static String getFormatPhone(String phone) {
        // Only 11-character input is masked, for example "13812345678" becomes "138****5678"; null
        // and other lengths come back unchanged.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void onUMengEvent(Context context, String eventId, String label) {
        // Records one Umeng analytics event with a label.
        MobclickAgent.onEvent(context, eventId, label);
    }

    /* 状态栏播放通知 */

    /**
     * Builds the player notification: track info, cover, and previous / play-pause / next /
     * close buttons that send IMusicMainActivity's status-bar broadcasts. Tapping it opens the
     * app. It shows on showNotification.
     */
    public static void initNotification(Context context) {
        Context appContext = context.getApplicationContext();
        // Each button gets a broadcast PendingIntent whose action is one of IMusicMainActivity's
        // status bar constants, so the receiver tells the buttons apart.
        NotificationManager manager = getNotificationManager(appContext);
        remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.statusbar);
        remoteViews.setOnClickPendingIntent(R.id.ib_prev, getBroadcast(appContext, IMusicMainActivity.StatuBarPrev));
        remoteViews.setOnClickPendingIntent(R.id.ib_pausePlay, getBroadcast(appContext, IMusicMainActivity.StatuBarPlayState));
        remoteViews.setOnClickPendingIntent(R.id.ib_next, getBroadcast(appContext, IMusicMainActivity.StatuBarNext));
        remoteViews.setOnClickPendingIntent(R.id.ib_close, getBroadcast(appContext, IMusicMainActivity.StatuBarRemove));

        Intent intent = new Intent(appContext, IMusicMainActivity.class);
        // NEW_TASK is needed to start an activity from a notification; SINGLE_TOP reuses the
        // activity when it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT refreshes an existing intent with the same identity.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        // From API 26 every notification needs a channel; it is created once, and
        // showNormalNotification posts to the same one.
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "播放控制",
                        NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        // Ongoing, so the user cannot swipe it away; it stays until hideStatusBar cancels it.
        // Building does not post it.
        notification = builder.setSmallIcon(R.drawable.icon)
                .setContent(remoteViews)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    private static PendingIntent getBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        // The package is set so only this app's receivers get the button broadcasts.
        intent.setPackage(context.getPackageName());
        // All buttons share request code 0; their different actions keep the PendingIntents
        // separate.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 设置通知中的图片（按钮图标）
     */
    public static void setRemoteView(Context context, int viewId, int drawableRes) {
        // A no-op before initNotification and after hideStatusBar.
        if (remoteViews != null) {
            remoteViews.setImageViewResource(viewId, drawableRes);
        }
    }

    /**
     * 设置通知中的封面，只接受位图
     */
    public static void setRemoteView(Context context, int viewId, Drawable drawable) {
        // Only a BitmapDrawable is used; any other drawable is ignored and the old cover stays.
        if (remoteViews != null && drawable instanceof BitmapDrawable) {
            remoteViews.setImageViewBitmap(viewId, ((BitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * 设置通知中的歌曲信息：PlayModel 显示 "歌名 - 歌手"，喜马拉雅节目显示标题，电台显示电台名
     */
    public static void setRemoteView(Context context, int viewId, Object info) {
        if (remoteViews == null || info == null) {
            return;
        }
        String text;
        if (info instanceof PlayModel) {
            PlayModel model = (PlayModel) info;
            // An empty singer gives just the song name, otherwise for example "Song - Singer".
            text = TextUtils.isEmpty(model.songerName) ? model.musicName : model.musicName + " - " + model.songerName;
        } else if (info instanceof Track) {
            text = ((Track) info).getTrackTitle();
        } else if (info instanceof Radio) {
            text = ((Radio) info).getRadioName();
        } else {
            // Any other object shows its toString text.
            text = info.toString();
        }
        remoteViews.setTextViewText(viewId, text);
    }

    public static void showNotification(Context context) {
        // Nothing is posted if initNotification has not run or hideStatusBar has cleared the
        // notification.
        if (notification != null) {
            getNotificationManager(context).notify(PLAYER_NOTIFICATION_ID, notification);
            isShowingNotification = true;
        }
    }

    /**
     * 移除状态栏播放通知
     */
    public static void hideStatusBar(Context context) {
        // Besides cancelling, the notification and its layout are dropped, so initNotification
        // must run again before the next showNotification.
        getNotificationManager(context).cancel(PLAYER_NOTIFICATION_ID);
        isShowingNotification = false;
        notification = null;
        remoteViews = null;
    }

    /**
     * 普通通知，点击执行 intent
     *
     * @param title 为 null 时用应用名
     */
    public static void showNormalNotification(Context context, PendingIntent intent, int icon, String title,
                                              String ticker, String content, int id) {
        Context appContext = context.getApplicationContext();
        // Shares the cached manager and the player channel with initNotification.
        NotificationManager manager = getNotificationManager(appContext);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "播放控制",
                        NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        // Also ongoing, so it stays until clearNotification is called with the same id.
        builder.setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title == null ? appContext.getString(R.string.app_name) : title)
                .setContentText(content)
                .setContentIntent(intent)
                .setOngoing(true);
        manager.notify(id, builder.build());
    }

    /**
     * 移除 showNormalNotification 显示的通知
     */
    public static void clearNotification(int id) {
        // Does nothing if no notification manager was fetched yet in this process.
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /* 界面与退出 */

    public static void addActivity(Activity activity) {
        // Duplicates are not checked; the same activity added twice is finished twice by exitApp.
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 退出程序：停止播放与下载，移除通知和桌面歌词，关闭界面，结束进程
     */
    public static void exitApp(Context context) {
        Context appContext = context.getApplicationContext();
        // Playback, downloads, the notification and the desktop lyric service are stopped first,
        // because killProcess ends the process without any further callbacks.
        MusicPlayManager.getInstance(appContext).stopPlayMusic(true);
        DownloadManager.getInstance().stop(appContext);
        hideStatusBar(appContext);
        appContext.stopService(new Intent(appContext, DeskLrcService.class));
        // A copy is walked, so removeActivity calls cannot change the list being iterated.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
        // The calling activity is finished too, whether or not it was registered.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // Ends this process, which also resets every static field above.
        Process.killProcess(Process.myPid());
    }

    /* 纠错 */

    private static final List<String> MUSIC_ERRORS = Arrays.asList("0;歌词错误", "1;歌词与歌曲不同步", "2;歌曲信息错误", "3;音质差", "4;无法播放");

    /**
     * 当前歌曲纠错：选择错误类型后作为意见反馈发送
     */
    public static void showMusicErrorDialog(final Context context) {
        // The song is taken when the dialog opens, so the report names it even if playback moves
        // on before the user picks.
        final PlayModel model = MusicPlayManager.getInstance(context).getPlayModel();
        if (model == null) {
            // With no current song no dialog is shown.
            showToast(context, "当前没有播放的歌曲");
            return;
        }
        DialogManager.showListDialog(context, "歌曲纠错", MUSIC_ERRORS, new DialogManager.IListItemClickListener() {
            @Override
            public boolean click(View view, int item_id, Object data, int index) {
                CmdSendAdvise cmd = new CmdSendAdvise();
                // The picked index selects an entry and the part after ";" becomes the label, for
                // example index 4 "4;无法播放" gives "无法播放"; name, singer and resID are appended.
                cmd.request.content = "纠错:" + MUSIC_ERRORS.get(index).split(";")[1] + ",歌曲:" + model.musicName
                        + ",歌手:" + model.songerName + ",resId:" + model.resID;
                NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object result) {
                        showToastOK(context, "感谢您的反馈");
                    }

                    @Override
                    protected void networkError(Object cmd, String code, String info) {
                        super.networkError(cmd, code, info);
                        showToastWarn(context, info == null ? "反馈失败" : info);
                    }
                });
                // Returns true as soon as the report is sent, before the server replies.
                return true;
            }
        });
    }

    /* MV */

    /**
     * MV 播放地址取得后的回调
     */
    public interface MvNetworkEndInterface {
        /**
         * Called on success only; on failure a toast is shown and onEnd is never called.
         */
        public void onEnd(String mvUrl);
    }

    /**
     * The MV type code of a definition, as VideoPlayerActivity's "type" extra has it:
     * 超清 (2) is type 1, 高清 (1) is type 2, 标清 (0) is type 0.
     */
    private static int getMvType(int definition) {
        // Trace: definition 2 gives type 1, definition 1 gives type 2, and 0 or any other value
        // gives type 0.
        if (definition == 2) {
            return 1;
        } else if (definition == 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Builds the bit-rate request for an MV resource; the type becomes configBitRate.
     */
    private static CmdGetBitRateList newMvBitRateList(long resId, long parentId, String parentPath, int type) {
        CmdGetBitRateList cmd = new CmdGetBitRateList();
        cmd.request.resId = resId;
        cmd.request.resType = ResBase.RES_TYPE_RING_VEDIO;
        cmd.request.parentId = parentId;
        cmd.request.parentPath = parentPath;
        cmd.request.configBitRate = type;
        return cmd;
    }

    /**
     * The MV choices of a bit-rate reply: each button's url is "msg://" and a JSON object with
     * "url" (the MV address) and "bit" (its type code). Buttons that are not so are left out.
     */
    private static List<JSONObject> getMvChoices(CmdGetBitRateList cmd) {
        List<JSONObject> choices = new ArrayList<JSONObject>();
        // A reply without a result or buttons yields an empty list rather than null.
        if (cmd.response.result == null || cmd.response.result.buttons == null) {
            return choices;
        }
        for (Object button : cmd.response.result.buttons) {
            // Each button is cast to DialogElement.Button; buttons whose url does not parse are
            // skipped.
            JSONObject choice = parseMvChoice(((DialogElement.Button) button).url);
            if (choice != null) {
                choices.add(choice);
            }
        }
        return choices;
    }

    private static JSONObject parseMvChoice(String msg) {
        if (msg == null) {
            return null;
        }
        try {
            JSONObject choice = new JSONObject(msg.replace("msg://", ""));
            return TextUtils.isEmpty(choice.optString("url")) ? null : choice;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取得 MV 在指定清晰度（0 标清，1 高清，2 超清）下的播放地址；没有该清晰度时用第一个
     */
    public static void getMvUrl(final Context context, long resId, long parentId, int definition,
                                final MvNetworkEndInterface callback) {
        // The same type is sent in the request and used below to pick the matching choice.
        final int type = getMvType(definition);
        // No parentPath is sent for this request, only "".
        NetworkManager.getInstance().connector(context, newMvBitRateList(resId, parentId, "", type),
                new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object result) {
                        List<JSONObject> choices = getMvChoices((CmdGetBitRateList) result);
                        if (choices.isEmpty()) {
                            showToastWarn(context, "未获取到MV播放地址");
                            return;
                        }
                        // The first choice is the fallback; the first whose "bit" equals type
                        // replaces it. Example: definition 1 gives type 2, so among bits [0, 2]
                        // the second is chosen.
                        JSONObject selected = choices.get(0);
                        for (JSONObject choice : choices) {
                            if (choice.optInt("bit", 0) == type) {
                                selected = choice;
                                break;
                            }
                        }
                        // callback must not be null; it receives the chosen URL, "" never reaches
                        // it because choices without a url were dropped.
                        callback.onEnd(selected.optString("url"));
                    }

                    @Override
                    protected void networkError(Object cmd, String code, String info) {
                        super.networkError(cmd, code, info);
                        showToastWarn(context, info == null ? "MV播放地址获取失败" : info);
                    }
                });
    }

    /**
     * 播放歌曲的 MV（标清）：取得地址后先交给 callback，再打开 MV 播放界面
     *
     * @param data resId、parentId、resName、singer
     * @param from 来源，如 "search"、"player"
     */
    public static void openMv(final Context context, final JSONObject data, String from,
                              final MvNetworkEndInterface callback) {
        // The source label is stored before the request.
        Umeng.source = from;
        final long resId = data.optLong("resId", 0);
        final long parentId = data.optLong("parentId", 0);
        // Always definition 0, so type 0 is both requested and matched.
        getMvUrl(context, resId, parentId, 0, new MvNetworkEndInterface() {
            @Override
            public void onEnd(String mvUrl) {
                // The caller's callback runs before the player opens, so callback must not be
                // null.
                callback.onEnd(mvUrl);
                // Name and singer come from data, empty when the keys are absent; the type is 0,
                // the one requested.
                startVideoPlayer(context, data.optString("resName"), data.optString("singer"), mvUrl,
                        getMvType(0), resId, parentId, null);
            }
        });
    }

    /**
     * 歌曲菜单的"播放MV"：取得 MV 的清晰度列表，showDialog 时让用户选择，否则播放第一个
     */
    public static void getMvBitRateList(final Context context, final long resId, final String parentPath,
                                        String from, final boolean showDialog) {
        Umeng.source = from;
        // The list is requested with type 0 and the given parentPath; parentId is 0.
        NetworkManager.getInstance().connector(context, newMvBitRateList(resId, 0, parentPath, getMvType(0)),
                new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object result) {
                        CmdGetBitRateList cmd = (CmdGetBitRateList) result;
                        if (showDialog && cmd.response.result != null) {
                            DialogManager.showLocalDialog(context, cmd.response.result, false, "取消", null, false,
                                    new DialogManager.LocalCallInterface() {
                                        @Override
                                        public void onFinished(String msg) {
                                            playMvChoice(context, parseMvChoice(msg), resId, parentPath);
                                        }

                                        @Override
                                        public void onFailed() {
                                        }
                                    });
                        } else {
                            // Without the dialog, or with a reply that has no result, the first
                            // valid choice plays.
                            List<JSONObject> choices = getMvChoices(cmd);
                            if (choices.isEmpty()) {
                                showToast(context, "此歌曲暂无MV资源");
                            } else {
                                playMvChoice(context, choices.get(0), resId, parentPath);
                            }
                        }
                    }

                    @Override
                    protected void networkError(Object cmd, String code, String info) {
                        super.networkError(cmd, code, info);
                        showToastWarn(context, info == null ? "MV播放地址获取失败" : info);
                    }
                });
    }

    private static void playMvChoice(Context context, JSONObject choice, long resId, String parentPath) {
        // A choice that did not parse is ignored without a message.
        if (choice == null) {
            return;
        }
        // Name and singer are read from the choice JSON, "" when it lacks them; the choice's own
        // "bit" becomes the player type and parentId is 0.
        startVideoPlayer(context, choice.optString("resName"), choice.optString("singer"),
                choice.optString("url"), choice.optInt("bit", 0), resId, 0, parentPath);
    }

    /**
     * 打开 MV 播放界面，并暂停正在播放的歌曲
     */
    private static void startVideoPlayer(Context context, String name, String singer, String url, int type,
                                         long resId, long parentId, String parentPath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("mvName", name);
        intent.putExtra("mvSinger", singer);
        intent.putExtra("mvPath", url);
        intent.putExtra("type", type);
        intent.putExtra("resId", resId);
        intent.putExtra("parentId", parentId);
        intent.putExtra("parentPath", parentPath);
        // A context that is not an activity needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Music is paused after the player is started, so MV audio does not mix with the song.
        MusicPlayManager.getInstance(context).pause();
    }

    /**
     * Static helpers only; no instances.
     */
    private AppUtils() {
    }
}
