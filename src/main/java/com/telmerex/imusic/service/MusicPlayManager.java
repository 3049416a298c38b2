/*
 * Drives audio playback for the app as one process-wide instance that wraps
 * MusicPlayerServiceManager and keeps the play queue both in memory and in the PlayModel database
 * table. A play request stops the current track and records the new model, and online songs are
 * first resolved through a CmdGetRing request that fills in URL, lyrics, pictures and flags.
 * Message 0 on the play handler then does the real start: it writes the playing flag, configures
 * and binds the player, and registers the broadcast receiver and the status handler. That status
 * handler reacts to playback completion by reporting the play to the server and choosing the next
 * track according to the persisted play mode. Model, mode, status and singer-image listeners, plus
 * the cover and blurred-background views, are held through weak references and refreshed through
 * posted runnables.
 */
package com.telmerex.imusic.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer.util.Util;
import com.telmerex.globalLibrary.database.DatabaseHelper;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.HeadsetUtil;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.app.ImagePipelineConfigFactory;
import com.telmerex.imusic.controller.privatefm.PrivateFmManager;
import com.telmerex.imusic.cr.CRPlayer;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.remotecontrolclient.RemoteControlHelper;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.URLUtils;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.iting.musiclib.cmd.cmd_get_privatefm_songs;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.music.Status;
import com.telmerex.music.imp.MusicPlayerConfig;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetAdvertiseRing;
import com.telmerex.net.imusic.CmdGetRadioInfo;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.CmdGetSinger;
import com.telmerex.net.imusic.CmdResPlayNotify;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.Notification;
import com.telmerex.net.imusic.element.PicInfo;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Singer;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 音频播放管理类
 */
public class MusicPlayManager {
    /**
     * Broadcast action handled by commandReceiver, which is registered each time message 0 starts
     * a track; with this action only a "command" extra equal to "pause" has any effect.
     */
    public static final String MUSIC_SERVICE_COMMAND = "com.android.music.musicservicecommand";
    public static final String MUSIC_SERVICE_COMMAND_PAUSE = "com.android.music.musicservicecommand.pause";
    /**
     * 列表循环
     */
    public static final int PLAY_MODE_LIST = 0;
    /**
     * 随机播放
     */
    public static final int PLAY_MODE_RANDOM = 1;
    /**
     * 单曲循环
     */
    public static final int PLAY_MODE_SINGLE = 2;

    /**
     * 歌曲详情change监听器
     */
    public interface PlayModelChangeListener {
        /**
         * Called by notifyPlayModelChanged from setPlayModel and showAdvertiseInfo, on the
         * caller's thread and while the listener list's lock is held.
         */
        public void playModelChange(PlayModel model);
    }

    /**
     * 播放模式change监听器
     */
    public interface PlayModeChangeListener {
        /**
         * Fired by setPlayMode only after the new mode has been committed to SharedPreferences, so
         * getPlayMode already returns it.
         */
        public void playModeChange();
    }

    /**
     * 歌曲状态change监听器
     */
    public interface PlayStatusChangeListener {
        /**
         * Fired from the status handler with the live status after each player status message, and
         * from message 0 with stopped when a local file is missing.
         */
        public void playStatusChange(Status newStatus);
    }

    /**
     * 歌手头像change监听器
     */
    public interface SongerImageChangeListener {
        /**
         * Fired only from getSingerInfo, after a singer picture with an http URL has been applied
         * to the cover views and stored in the model's picInfos.
         */
        public void songerImageChange();
    }

    /**
     * Created lazily by getInstance without synchronization; whichever context the first caller
     * passes decides the context kept for the life of the process.
     */
    private static MusicPlayManager instance;
    /**
     * Track that is currently playing or being prepared. getPlayModel restores it from the
     * database row flagged isPlaying, and the CmdGetRing reply compares against it by identity to
     * drop replies for a track that is no longer current.
     */
    private PlayModel currentPlayModel;
    private Context context;

    /**
     * In-memory queue of non-radio tracks. It is null until getPlayList or refreshPlayList loads
     * it from the database; setPlayListAndSave makes it refer to the caller's list, and
     * savePlayModelList makes it a shallow clone.
     */
    private List<PlayModel> playList;
    /**
     * Guard that keeps getNewRadio to one outstanding request; both network callbacks clear it, so
     * a request that never calls back blocks any later radio fetch.
     */
    private boolean isLoadingRadio = false;
    private boolean hasGetRandom = false;
    private boolean isDaySongsInserted = false;  //播放日推列表标记
    /**
     * Set to true whenever setPlayModel accepts a non-null model and back to false on every
     * stopPlayMusic call.
     */
    private boolean isPlayModelSet = false;     //是否已设置播放model
    /**
     * Binding returned by MusicPlayerServiceManager.bindService. While null, the next start binds
     * with the track URL; once set, later starts stop the bound service instead.
     * stopPlayMusic(true) unbinds it and resets it to null.
     */
    private ContextWrapper serviceConnection;
    private boolean hasTriedPlayNext = false;
    /**
     * True while an advertisement ring plays ahead of the real track. The status handler uses it
     * at completion to tell the ad apart from the song, and playProgressChecker does not report a
     * song play while it is set.
     */
    public boolean isPlayAdvertiseRing = false;
    /**
     * Set to "autoPlay" by the status handler after a completion-driven advance; message 0 reads
     * it to report an automatic or a manual start for online tracks and then resets it to "click".
     */
    public String playType = "click";
    /**
     * Listener lists hold weak references, so a registered screen is not kept alive by this
     * long-lived instance; cleared entries are purged on the next notify call.
     */
    private List<WeakReference<PlayModelChangeListener>> playModelChangeListeners = new ArrayList<WeakReference<PlayModelChangeListener>>();
    private List<WeakReference<PlayModeChangeListener>> playModeChangeListeners = new ArrayList<WeakReference<PlayModeChangeListener>>();
    private List<WeakReference<PlayStatusChangeListener>> playStatusChangeListeners = new ArrayList<WeakReference<PlayStatusChangeListener>>();
    private List<WeakReference<SongerImageChangeListener>> songerImageChangeListeners = new ArrayList<WeakReference<SongerImageChangeListener>>();
    /**
     * Cover views created on first addPicImageView; setPicForViews and resetMiniSingerPic walk
     * them, and the tag stored on each view records which picture it already shows.
     */
    private List<WeakReference<SimpleDraweeView>> picViews;    //封面图 加载视图
    /**
     * Blurred-background views; each one receives either the cached blurBitmap or the default
     * blurred image, and its tag records which.
     */
    private List<WeakReference<ImageView>> blurPicViews;    //模糊背景图 加载视图
    /**
     * Blurred cover shared by all blur views. refreshBlurPicViews replaces it when asked to blur a
     * new bitmap, and addBlurPicImageView puts the default blur here when no cover tag has been
     * recorded.
     */
    private Bitmap blurBitmap;    //模糊背景图， 缓存；
    private Handler playerStatusHandler;
    private Handler playHandler;
    private Handler privateFmHandler;    //私人FM Handler


    /**
     * Pauses playback for several system and alert broadcasts, but only when the player is
     * actually started, and sets pausedByInterrupt in that case. The alert-finish action resumes
     * only if the player is paused and that flag is set, so a pause the user made is never undone
     * by an alert ending.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MUSIC_SERVICE_COMMAND.equals(intent.getAction())) {
                System.out.println("===>>>musicservicecommand：pause");
                String command = intent.getStringExtra("command");
                // Other values of the "command" extra under this action are ignored.
                if ("pause".equals(command)) {
                    try {
                        if (getPlayStatus() == Status.started) {
                            pausedByInterrupt = true;
                            pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (MUSIC_SERVICE_COMMAND_PAUSE.equals(intent.getAction())) {
                try {
                    if (getPlayStatus() == Status.started) {
                        pausedByInterrupt = true;
                        pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("android.intent.action.EVENT_REMINDER_FIRED".equals(intent.getAction())) {
                System.out.println("===>>>EVENT_REMINDER_FIRED：pause");
                try {
                    if (getPlayStatus() == Status.started) {
                        pausedByInterrupt = true;
                        pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("yulong.alert.start".equals(intent.getAction())) {
                try {
                    if (getPlayStatus() == Status.started) {
                        pausedByInterrupt = true;
                        pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("yulong.alert.finish".equals(intent.getAction())) {
                try {
                    // Both conditions are needed: a paused state alone could be a user pause, and
                    // the flag alone could be stale after the user already resumed.
                    if (getPlayStatus() == Status.paused && pausedByInterrupt) {
                        rePlay();
                        pausedByInterrupt = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Keeps the application context when one is available, so the singleton does not hold an
     * activity. It registers the headset plug and media-button listeners and a content observer on
     * the PlayModel table URI, with descendants included; these registrations happen once, since
     * instances are created only through getInstance.
     */
    private MusicPlayManager(Context context) {
        if (this.context == null) {
            Context context2 = context.getApplicationContext();
            if (context2 != null)
                this.context = context2;
            else
                this.context = context;
            HeadsetUtil.registHeadsetStateListener(this.context, headsetStateListener);
            HeadsetUtil.registHeadsetMediaButtonClickListener(this.context, mediaButtonListener);
            // Any change to PlayModel rows, including the writes this class makes in message 0,
            // reaches playModelObserver, which debounces a playlist reload while a local track
            // plays.
            this.context.getContentResolver().registerContentObserver(DefaultDAO.getContentPresolverUri(this.context, PlayModel.class), true, playModelObserver);
        }
    }

    /**
     * Calls every live listener under the list's lock and collects cleared references in a side
     * list, removing them only after the loop, because removing during the for-each would make the
     * ArrayList iterator throw ConcurrentModificationException. A listener must not register or
     * unregister on this same list from inside its callback for the same reason.
     */
    private void notifyPlayModelChanged(PlayModel newModel) {
        synchronized (playModelChangeListeners) {
            List<WeakReference<PlayModelChangeListener>> nullList = new ArrayList<WeakReference<PlayModelChangeListener>>();
            for (WeakReference<PlayModelChangeListener> listener : playModelChangeListeners) {
                PlayModelChangeListener pl = listener.get();
                if (pl != null) {
                    pl.playModelChange(newModel);
                } else {
                    nullList.add(listener);
                }
            }
            if (nullList.size() > 0) {
                playModelChangeListeners.removeAll(nullList);
            }
        }
    }

    /**
     * Same collect-then-remove pattern as notifyPlayModelChanged; callbacks run under the
     * playModeChangeListeners lock.
     */
    private void notifyPlayModeChanged() {
        synchronized (playModeChangeListeners) {
            List<WeakReference<PlayModeChangeListener>> nullList = new ArrayList<WeakReference<PlayModeChangeListener>>();
            for (WeakReference<PlayModeChangeListener> listener : playModeChangeListeners) {
                PlayModeChangeListener pl = listener.get();
                if (pl != null) {
                    pl.playModeChange();
                } else {
                    nullList.add(listener);
                }
            }
            if (nullList.size() > 0) {
                playModeChangeListeners.removeAll(nullList);
            }
        }
    }

    /**
     * Same collect-then-remove pattern; it runs on the main looper when called from the status
     * handler, and the status is passed through unchanged.
     */
    private void notifyPlayStatusChanged(Status newStatus) {
        synchronized (playStatusChangeListeners) {
            List<WeakReference<PlayStatusChangeListener>> nullList = new ArrayList<WeakReference<PlayStatusChangeListener>>();
            for (WeakReference<PlayStatusChangeListener> listener : playStatusChangeListeners) {
                PlayStatusChangeListener pl = listener.get();
                if (pl != null) {
                    pl.playStatusChange(newStatus);
                } else {
                    nullList.add(listener);
                }
            }
            if (nullList.size() > 0) {
                playStatusChangeListeners.removeAll(nullList);
            }
        }
    }

    /**
     * Same collect-then-remove pattern; the callback carries no data, so listeners read the new
     * picture from getPlayModel().picInfos.
     */
    private void notifySongerImageChanged() {
        synchronized (songerImageChangeListeners) {
            List<WeakReference<SongerImageChangeListener>> nullList = new ArrayList<WeakReference<SongerImageChangeListener>>();
            for (WeakReference<SongerImageChangeListener> listener : songerImageChangeListeners) {
                SongerImageChangeListener pl = listener.get();
                if (pl != null) {
                    pl.songerImageChange();
                } else {
                    nullList.add(listener);
                }
            }
            if (nullList.size() > 0) {
                songerImageChangeListeners.removeAll(nullList);
            }
        }
    }


    /**
     * Handler created once on the given context's main looper and registered with
     * MusicPlayerServiceManager in message 0 and in playAdvertiseRing. Each message is a player
     * status change: it logs listening time for online tracks, handles completion (ad report then
     * real track, or song report then loop or advance), and finally pushes the live status to
     * listeners and the notification.
     */
    Handler getPlayerStatusHandler(final Context context) {
        if (playerStatusHandler == null) {
            playerStatusHandler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    try {
                        // Listening time is logged for every status that means playback has
                        // halted, not only for completion.
                        if (MusicPlayerServiceManager.getPlayerStatus() == Status.paused
                                || MusicPlayerServiceManager.getPlayerStatus() == Status.stopped
                                || MusicPlayerServiceManager.getPlayerStatus() == Status.playbackCompleted
                                || MusicPlayerServiceManager.getPlayerStatus() == Status.end) {// 暂停或者结束的时候
                            PlayModel currentModel = getCurrentPlayInfo(false);
                            if (currentModel != null && currentModel.musicType == 0) {// 判断是否是网络音频
                                // The label is resID, underscore, position in whole seconds; for
                                // resID 123 at 45678 ms it is "123_45".
                                Umeng.onLineTimes(MusicPlayManager.this.context, currentModel.resID + "_"
                                        + MusicPlayerServiceManager.getCurrentPostion() / 1000);
                            }
                        }

                        if (MusicPlayerServiceManager.getPlayerStatus() == Status.playbackCompleted) {
                            // With no model there is nothing to replay or advance from, and the
                            // listener and notification updates below are skipped as well.
                            if (getPlayModel() == null)
                                return;
                            // Completion of the ad is recognised by the finished URL matching the
                            // ad ring URL; playAdvertiseRing stores advertiseRing on the model
                            // before it sets isPlayAdvertiseRing.
                            if (isPlayAdvertiseRing && MusicPlayerServiceManager.getMusicUrl().equals(getPlayModel().advertiseRing.ringUrl)) {
                                isPlayAdvertiseRing = false;
                                try {//上报广告播放时长
                                    CmdResPlayNotify cmdResPlayNotify = new CmdResPlayNotify();
                                    cmdResPlayNotify.request.resId = currentPlayModel.advertiseRing.advertiseId;
                                    cmdResPlayNotify.request.parentPath = currentPlayModel.parentPath;
                                    cmdResPlayNotify.request.playTime = getCurrentPostion() / 1000;
                                    NetworkManager.getInstance().connector(MusicPlayManager.this.context, cmdResPlayNotify, new QuietHandler(MusicPlayManager.this.context) {
                                        @Override
                                        protected void networkEnd(Object iBindData) {
                                            // After the ad, the same model is started again
                                            // through play(PlayModel); both the success and the
                                            // error callbacks continue playback, so a failed ad
                                            // report never leaves the player idle.
                                            play(currentPlayModel);
                                            if (MusicPlayManager.this.context != null)
                                                MusicPlayManager.this.context.sendBroadcast(new Intent("com.telmerex.iting.update.userscore"));//告知用户中心更新账户积分
                                        }

                                        @Override
                                        protected void networkError(Object iBindData, String msg, String msgCode) {
                                            super.networkError(iBindData, msg, msgCode);
                                            play(currentPlayModel);
                                            if (MusicPlayManager.this.context != null)
                                                MusicPlayManager.this.context.sendBroadcast(new Intent("com.telmerex.iting.update.userscore"));//告知用户中心更新账户积分
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    play(getPlayModel());
                                }
                            } else {
                                // playProgressChecker may already have reported this track near
                                // its end; in that case the report is skipped and the code goes
                                // straight to looping or advancing.
                                if (!currentPlayModel.isSendPlaySuccessMsg) {
                                    currentPlayModel.isSendPlaySuccessMsg = true;
                                    try {//上报歌曲播放成功通知
                                        CmdResPlayNotify cmdResPlayNotify = new CmdResPlayNotify();
                                        cmdResPlayNotify.request.resId = currentPlayModel.resID;
                                        cmdResPlayNotify.request.parentPath = currentPlayModel.parentPath;
                                        cmdResPlayNotify.request.resType = currentPlayModel.type;
                                        cmdResPlayNotify.request.playTime = getCurrentPostion() / 1000;
                                        NetworkManager.getInstance().connector(MusicPlayManager.this.context, cmdResPlayNotify, new QuietHandler(MusicPlayManager.this.context) {
                                            @Override
                                            protected void networkEnd(Object iBindData) {
                                                if (MusicPlayManager.this.context != null && currentPlayModel != null) {
                                                    ListenHistoryService.getInstance(MusicPlayManager.this.context).syncAddListenHistory(currentPlayModel, null);
                                                }
                                                // The loop-or-advance decision runs inside the
                                                // network callback, so the next track starts only
                                                // after the report round trip has finished or
                                                // failed.
                                                if (getPlayMode() == MusicPlayManager.PLAY_MODE_SINGLE) {// 单曲循环
                                                    play(getPlayModel());
                                                } else {
                                                    playNext(false);
                                                }
                                                if (MusicPlayManager.this.context != null)
                                                    MusicPlayManager.this.context.sendBroadcast(new Intent("com.telmerex.iting.update.userscore"));//告知用户中心更新账户积分
                                            }

                                            @Override
                                            protected void networkError(Object iBindData, String msg, String msgCode) {
                                                super.networkError(iBindData, msg, msgCode);
                                                if (getPlayMode() == MusicPlayManager.PLAY_MODE_SINGLE) {// 单曲循环
                                                    play(getPlayModel());
                                                } else {
                                                    playNext(false);
                                                }
                                                if (MusicPlayManager.this.context != null)
                                                    MusicPlayManager.this.context.sendBroadcast(new Intent("com.telmerex.iting.update.userscore"));//告知用户中心更新账户积分
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (getPlayMode() == MusicPlayManager.PLAY_MODE_SINGLE) {//单曲循环
                                        play(getPlayModel());
                                    } else {
                                        playNext(false);
                                    }
                                }
                            }
                            // Message 0 reads this value when it runs for the track started above,
                            // so that start is reported as automatic.
                            playType = "autoPlay";
                        }
                        // Runs for every status, not only completion, so listeners and the
                        // notification button follow pauses, errors and starts as well.
                        notifyPlayStatusChanged(getPlayStatus());
                        updateNotificationState(getPlayStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return playerStatusHandler;
    }

    /**
     * Only stores the flag; nothing else in this class changes it.
     */
    public void setHasGetRundom(boolean has) {
        hasGetRandom = has;
    }

    /**
     * 获取MusicPlayManager实例
     *
     * @param context 建议传入Application的context
     */
    public static MusicPlayManager getInstance(Context context) {
        // No locking, so two threads racing on the first call could each build an instance; the
        // context argument is ignored once the instance exists.
        if (instance == null) {
            instance = new MusicPlayManager(context);
        }
        return instance;
    }

    /**
     * Falls back to the database row flagged isPlaying; setPlayModel ignores null, so this keeps
     * returning null until some row or call supplies a model.
     */
    public PlayModel getPlayModel() {
        if (currentPlayModel == null)
            setPlayModel(getCurrentPlayInfo(false));
        return currentPlayModel;
    }

    /**
     * A null argument leaves every field unchanged. A real model becomes current, resets the lyric
     * offset to 0 so offsets never carry over between tracks, and is pushed to listeners.
     */
    public void setPlayModel(PlayModel p) {
        if (p != null) {
            currentPlayModel = p;
            playModelLrcOffset = 0;
            if (!playModelChangeListeners.isEmpty())
                notifyPlayModelChanged(p);
            isPlayModelSet = true;
        }
    }

    /**
     * Offset for the current track only; setPlayModel resets it to 0 whenever a model is set,
     * including when the same model is set again.
     */
    public int getPlayModelLrcOffset() {
        return playModelLrcOffset;
    }

    /**
     * 歌词偏移量
     */
    public void setPlayModelLrcOffset(int playModelLrcOffset) {
        this.playModelLrcOffset = playModelLrcOffset;
    }

    /**
     * Plain flag with a getter and setter; no method in this class reads or writes it apart from
     * these two.
     */
    public boolean hasTryPlayNext() {
        return hasTriedPlayNext;
    }

    public void setHasTryPlayNext(boolean hasTryPlayNext) {
        this.hasTriedPlayNext = hasTryPlayNext;
    }

    /**
     * 添加歌曲详情改变监听
     */
    public void addPlayModelChangeListener(PlayModelChangeListener listener) {
        // Registers a listener once: an identity match among live references means it is already
        // present. A listener whose reference was cleared no longer counts, so it can be added
        // again.
        synchronized (playModelChangeListeners) {
            boolean isAdd = false;
            for (WeakReference<PlayModelChangeListener> listener1 : playModelChangeListeners) {
                PlayModelChangeListener pl = listener1.get();
                if (pl != null && pl == listener) {
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                playModelChangeListeners.add(new WeakReference<MusicPlayManager.PlayModelChangeListener>(listener));
            }
        }
    }

    /**
     * 添加播放模式改变监听
     */
    public void addPlayModeChangeListener(PlayModeChangeListener listener) {
        // Same identity-based de-duplication as addPlayModelChangeListener.
        synchronized (playModeChangeListeners) {
            boolean isAdd = false;
            for (WeakReference<PlayModeChangeListener> listener1 : playModeChangeListeners) {
                PlayModeChangeListener pl = listener1.get();
                if (pl != null && pl == listener) {
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                playModeChangeListeners.add(new WeakReference<MusicPlayManager.PlayModeChangeListener>(listener));
            }
        }
    }

    /**
     * 添加播放状态改变监听
     */
    public void addPlayStatusChangeListener(PlayStatusChangeListener listener) {
        // Same identity-based de-duplication; a registered listener then receives every status the
        // status handler sees.
        synchronized (playStatusChangeListeners) {
            boolean isAdd = false;
            for (WeakReference<PlayStatusChangeListener> listener1 : playStatusChangeListeners) {
                PlayStatusChangeListener pl = listener1.get();
                if (pl != null && pl == listener) {
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                playStatusChangeListeners.add(new WeakReference<MusicPlayManager.PlayStatusChangeListener>(listener));
            }
        }
    }

    /**
     * 添加歌手头像改变监听
     */
    public void addSongerImageChangeListener(SongerImageChangeListener listener) {
        // Same identity-based de-duplication as the other add methods.
        synchronized (songerImageChangeListeners) {
            boolean isAdd = false;
            for (WeakReference<SongerImageChangeListener> listener1 : songerImageChangeListeners) {
                SongerImageChangeListener pl = listener1.get();
                if (pl != null && pl == listener) {
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                songerImageChangeListeners.add(new WeakReference<MusicPlayManager.SongerImageChangeListener>(listener));
            }
        }
    }

    /**
     * 移除歌曲详情改变监听
     */
    public void removePlayModelChangeListener(PlayModelChangeListener listener) {
        // Removes the first live reference that is the same object, then breaks at once;
        // continuing the for-each after remove would throw ConcurrentModificationException.
        // Cleared references stay until the next notify purges them.
        synchronized (playModelChangeListeners) {
            for (WeakReference<PlayModelChangeListener> listenerTemp : playModelChangeListeners) {
                PlayModelChangeListener pl = listenerTemp.get();
                if (pl != null && pl == listener) {
                    playModelChangeListeners.remove(listenerTemp);
                    break;
                }
            }
        }
    }

    /**
     * 移除播放模式改变监听
     */
    public void removePlayModeChangeListener(PlayModeChangeListener listener) {
        // Same remove-then-break pattern as removePlayModelChangeListener.
        synchronized (playModeChangeListeners) {
            for (WeakReference<PlayModeChangeListener> listenerTemp : playModeChangeListeners) {
                PlayModeChangeListener pl = listenerTemp.get();
                if (pl != null && pl == listener) {
                    playModeChangeListeners.remove(listenerTemp);
                    break;
                }
            }
        }

    }

    /**
     * 移除播放状态改变监听
     */
    public void removePlayStatusChangeListener(PlayStatusChangeListener listener) {
        // Same remove-then-break pattern.
        synchronized (playStatusChangeListeners) {
            for (WeakReference<PlayStatusChangeListener> listenerTemp : playStatusChangeListeners) {
                PlayStatusChangeListener pl = listenerTemp.get();
                if (pl != null && pl == listener) {
                    playStatusChangeListeners.remove(listenerTemp);
                    break;
                }
            }
        }
    }

    /**
     * 移除歌手头像改变监听
     */
    public void removeSongerImageChangeListener(SongerImageChangeListener listener) {
        // Same remove-then-break pattern.
        synchronized (songerImageChangeListeners) {
            for (WeakReference<SongerImageChangeListener> listenerTemp : songerImageChangeListeners) {
                SongerImageChangeListener pl = listenerTemp.get();
                if (pl != null && pl == listener) {
                    songerImageChangeListeners.remove(listenerTemp);
                    break;
                }
            }
        }
    }

    /**
     * Reads the status straight from the player service manager; no status is cached in this
     * class.
     */
    public Status getPlayStatus() {
        return MusicPlayerServiceManager.getPlayerStatus();
    }

    /**
     * 添加歌手封面图片视图
     */
    public void addPicImageView(SimpleDraweeView view) {
        // Adds a cover view once, matching by equals, and then re-posts refreshPicRunnable so the
        // new view shows the current cover. Removing the pending post first leaves at most one
        // refresh queued. Unlike the remove methods, this does not lock picViews.
        if (picViews == null) {
            picViews = new ArrayList<WeakReference<SimpleDraweeView>>();
        }
        boolean isAdd = false;
        for (WeakReference<SimpleDraweeView> pic : picViews) {
            if (pic.get() != null && pic.get().equals(view)) {
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            WeakReference<SimpleDraweeView> pic = new WeakReference<SimpleDraweeView>(view);
            picViews.add(pic);
            getPlayHandler().removeCallbacks(refreshPicRunnable);
            getPlayHandler().post(refreshPicRunnable);
        }
    }

    /**
     * 添加模糊封面图片视图
     */
    public void addBlurPicImageView(ImageView view) {
        // Adds a blur view once, matching by equals. It does not draw into the view itself; when
        // no cover tag has been recorded it primes blurBitmap with the default blur and marks the
        // real background as not shown, so a later refresh paints the default.
        if (blurPicViews == null) {
            blurPicViews = new ArrayList<WeakReference<ImageView>>();
        }
        boolean isAdd = false;
        for (WeakReference<ImageView> pic : blurPicViews) {
            if (pic.get() != null && pic.get().equals(view)) {
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            WeakReference<ImageView> pic = new WeakReference<ImageView>(view);
            blurPicViews.add(pic);
            if (TextUtils.isEmpty(picTag)) {
                blurBitmap = getMusicBlurDef();
                picTag = "default";
                isBlurBackgroundShown = false;
            }

        }
    }


    /**
     * 移除所有封面图片视图
     */
    public void removeAllPicImageView() {
        // Locks the list while clearing it; the views keep whatever picture they already display.
        if (picViews != null) {
            synchronized (picViews) {
                picViews.clear();
            }
        }
    }

    /**
     * Accepts any ImageView but matches by equals against the stored SimpleDraweeView entries,
     * removing the first match and breaking before the iterator could fail.
     */
    public void removePicImageView(ImageView view) {
        if (picViews != null) {
            synchronized (picViews) {
                for (WeakReference<SimpleDraweeView> pic : picViews) {
                    if (pic.get() != null && pic.get().equals(view)) {
                        picViews.remove(pic);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same first-match-then-break removal as removePicImageView.
     */
    public void removeBlurPicImageView(ImageView view) {
        if (blurPicViews != null) {
            synchronized (blurPicViews) {
                for (WeakReference<ImageView> pic : blurPicViews) {
                    if (pic.get() != null && pic.get().equals(view)) {
                        blurPicViews.remove(pic);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        // Only the started status counts; preparing, prepared and paused all return false.
        return MusicPlayerServiceManager.getPlayerStatus() == Status.started;
    }

    /**
     * 停止播放音频
     * @param isClearData 是否解绑播放服务并注销广播接收
     */
    public void stopPlayMusic(boolean isClearData) {
        // Every play variant calls this with false first, so the previous track stops while the
        // service binding stays. With true and an existing binding, it also unbinds and
        // unregisters commandReceiver, so the next start binds anew.
        MusicPlayerServiceManager.stop();
        CRPlayer.getInstance().releaseFromPlayer();
        isPlayModelSet = false;
        if (isClearData) {
            if (serviceConnection != null) {
                MusicPlayerServiceManager.unbindService(serviceConnection);
                serviceConnection = null;
                if (context != null && commandReceiver != null)
                    context.unregisterReceiver(commandReceiver);
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // During a call, isInCall shows a warning toast and the pause request is dropped.
        if (!isInCall()) {
            MusicPlayerServiceManager.pause();
        }
    }

    /**
     * 继续播放
     */
    public void rePlay() {
        if (!isInCall()) {
            // Releases the CRPlayer before resuming the service player, so the two do not play at
            // the same time.
            CRPlayer.getInstance().releaseFromPlayer();
            MusicPlayerServiceManager.rePlay();
        }
    }

    /**
     * 开始播放指定位置的歌曲
     */
    public void play(int position) {
        // Out-of-range or empty input does nothing. Otherwise only the chosen entry is flagged
        // isPlaying in memory, and message 0 later writes that flag to the database. For a list of
        // 4 and position 2, entries 0, 1 and 3 are cleared and entry 2 is played.
        if (playList != null && playList.size() > 0 && playList.size() > position && position >= 0) {
            int count = playList.size();
            for (int i = 0; i < count; i++) {
                PlayModel p = playList.get(i);
                if (i == position)
                    p.isPlaying = true;
                else
                    p.isPlaying = false;
            }
            play(playList.get(position));
        }
    }

    /**
     * 开始播放指定歌曲
     */
    public void play(final PlayModel playModel) {
        // Stops first, so a null model or an active call leaves playback stopped. The radio reset
        // is delayed 550 ms so it runs after the new model is set; it puts default pictures on the
        // mini and blur views and the notification, marks the main player as last used, and stops
        // the XmPlayer. Online tracks then wait on CmdGetRing; local ones go straight to message
        // 0.
        stopPlayMusic(false);
        if (playModel == null) {
            AppUtils.showToastWarn(context, "歌曲不存在 ");
            return;
        }

        if (isInCall()) {
            return;
        }

        try {
            isBlurBackgroundShown = false;
            getPlayHandler().postDelayed(radioResetRunnable, 550);
            setPlayModel(playModel);
            loadAndPlay(playModel, false, getPlayHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始播放指定歌曲
     * @param playModel 播放数据model
     * @param isChangeSoundQuality 是否动过音质
     */
    public void play(final PlayModel playModel, boolean isChangeSoundQuality) {
        // Same as play(PlayModel) but without the delayed radio reset and without catching
        // exceptions. A true flag makes loadAndPlay request bit rate 2 and start through the
        // "isChangeSQ" variant of message 0.
        stopPlayMusic(false);
        if (playModel == null) {
            AppUtils.showToastWarn(context, "歌曲不存在 ");
            return;
        }

        if (isInCall()) {
            return;
        }

        isBlurBackgroundShown = false;
        setPlayModel(playModel);
        loadAndPlay(playModel, isChangeSoundQuality, getPlayHandler());
    }

    /**
     * 开始播放立即听类型歌曲
     */
    public void playSoundRadio(final PlayModel playModel) {
        // Skips loadAndPlay and sends message 0 directly, so the model must already carry a
        // playable musicUrl. The radio reset is posted at once instead of after a delay.
        stopPlayMusic(false);
        if (playModel == null) {
            AppUtils.showToastWarn(context, "歌曲不存在 ");
            return;
        }

        if (isInCall()) {
            return;
        }

        try {
            isBlurBackgroundShown = false;
            getPlayHandler().post(radioResetRunnable);
            setPlayModel(playModel);
            getPlayHandler().sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放私人FM歌曲
     */
    public void playPrivateFm(final PlayModel playModel) {
        // Records private FM as the last player before any check, so a null model falls into
        // playNext(false), which routes by that record. The private FM reset runs 200 ms later,
        // after the model has been set.
        stopPlayMusic(false);
        AppUtils.setLastPlayer(context, CommonData.PLAYER_PRIVATE_FM);

        if (playModel == null) {
            playNext(false);
            return;
        }

        if (isInCall()) {
            return;
        }

        try {
            isBlurBackgroundShown = false;
            getPlayHandler().postDelayed(privateFmResetRunnable, 200);
            setPlayModel(playModel);
            loadAndPlay(playModel, false, getPlayHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始播放私人FM列表
     */
    public void playPrivateFm(List<PlayModel> list) {
        // The list must be an ArrayList because it is cast for savePlayModelList. The table is
        // rewritten synchronously and playList is reloaded from it; the caller's list is then
        // scanned for the flagged entry, and its first element is used when none is flagged.
        if (list != null && list.size() > 0) {
            savePlayModelList((ArrayList<PlayModel>) list);
            refreshPlayList();
            boolean hasPlay = false;
            for (PlayModel p : list) {
                if (p.isPlaying) {
                    hasPlay = true;
                    playPrivateFm(p);
                    break;
                }
            }

            if (!hasPlay) {
                playPrivateFm(list.get(0));
            }
        }
    }

    /**
     * Handler created on the looper of the first calling thread. Message 0 carries the private FM
     * song reply: a non-null response rebuilds playList from its songs and plays it, while a null
     * reply replays whatever playList already holds.
     */
    private Handler getPrivateFmHandler() {
        if (privateFmHandler == null) {
            privateFmHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case 0:
                                cmd_get_privatefm_songs fmSongs = (cmd_get_privatefm_songs) msg.obj;
                                if (fmSongs != null && fmSongs.response != null) {
                                    List<MySong> songs = fmSongs.response.songs;
                                    if (playList == null) {
                                        playList = new ArrayList<PlayModel>();
                                    }
                                    // The list is cleared even when the reply has no songs, which
                                    // leaves it empty; playPrivateFm(List) then does nothing.
                                    playList.clear();
                                    if (songs != null && songs.size() > 0) {
                                        for (MySong song : songs) {
                                            addSongToPlayList(song);
                                        }
                                    }
                                }
                                playPrivateFm(playList);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return privateFmHandler;
    }

    /**
     * 添加私人FM模式歌曲到播放列表
     */
    private void addSongToPlayList(MySong song) {
        // Maps one private FM song onto a new PlayModel and appends it to playList, which the
        // caller must already have created. A song already downloaded becomes musicType 1, so
        // loadAndPlay plays it from disk without a CmdGetRing request. Any exception skips just
        // that song.
        try {
            PlayModel model = new PlayModel();
            model.resID = song.resId;
            model.parentId = song.parentId;
            model.type = song.resType;
            Flag flag = new Flag();
            flag.mvFlag = song.mv_tag;
            flag.hqFlag = song.hq_tag;
            flag.sqFlag = song.sq_tag;
            flag.surpassFlag = song.surpass_tag;
            flag.contentId = song.content_id;
            model.flag = flag.toJSON(null).toString();
            model.musicName = song.song_name;
            model.songerName = song.singer_name;
            model.parentPath = "200";//私人FM源的流量标识
            if (DownloadManager.getInstance().isDoenload(context, song.song_name, song.singer_name)) {
                model.musicType = 1;
            } else {
                model.musicType = 0;
            }
            String url = song.getUrl(context);
            model.musicUrl = url;
            model.isPlaying = false;
            playList.add(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lyric offset for the current track, read by getPlayModelLrcOffset and reset by setPlayModel.
     */
    private int playModelLrcOffset = 0;
    /**
     * Handler on the looper of the first thread that calls this. Message 0 starts the current
     * model: it picks a local file when one exists, writes the playing flag to the database,
     * configures and starts the player, and sets up receivers, checks and analytics. Message 1
     * resets the cover and radio state after a failed lookup, and message 2 re-arms the progress
     * check and cover refresh after a quality switch.
     */
    private Handler getPlayHandler() {
        if (playHandler == null) {
            playHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case 0:
                            PlayModel playModel = getPlayModel();

                            if (playModel == null)
                                return;

                            // Only loadAndPlay's quality-change path sends message 0 with the
                            // "isChangeSQ" string; every other sender leaves obj null.
                            boolean isChangeSQ = false;
                            if (msg.obj != null && msg.obj instanceof String)
                                isChangeSQ = "isChangeSQ".equals((String) msg.obj);
                            String filePath = null;
                            // For online tracks a downloaded copy is preferred, except on a
                            // quality change whose URL is already a network URL, which keeps that
                            // URL. For example, an ordinary start of an online song that was
                            // downloaded before plays the local file.
                            if (playModel.musicType == 0) {
                                if (!URLUtil.isNetworkUrl(playModel.musicUrl) || !isChangeSQ) {
                                    filePath = DownloadManager.getInstance().getMusicLocalFilePath(context, playModel);
                                    String musicCacheDir = FileUtils.getMusicCachePath(context);
                                    File cacheDir = new File(musicCacheDir);
                                    if (!cacheDir.exists())
                                        cacheDir.mkdir();
                                    if (!TextUtils.isEmpty(filePath)) {
                                        System.out.println("===>>>hasDownload setPath:" + filePath);
                                    } else {
                                        filePath = null;
                                    }
                                }
                            } else if (playModel.musicType == 1) {
                                // Covers a local entry still pointing at its server http URL: if
                                // the resource has been downloaded, the file path is played
                                // instead.
                                if (playModel.musicUrl != null && playModel.musicUrl.startsWith("http://")) {//处理本地歌曲绑定服务器资源的下载情况
                                    String bindMusicPath = DownloadManager.getInstance().getMusicLocalFilePath(context, playModel);
                                    if (!TextUtils.isEmpty(bindMusicPath)) {
                                        filePath = bindMusicPath;
                                    }

                                }
                            }

                            if (!TextUtils.isEmpty(filePath)) {
                                playModel.musicUrl = filePath;
                                // Offline, the lyric and picture info is taken from files on disk,
                                // because the CmdGetRing details could not be fetched.
                                if (!NetworkUtil.isNetworkConnectivity(context)) {//无网络，就刷新下本地歌曲信息
                                    refreshLocalMusicInfo(playModel);
                                }
                            }

                            // Clears isPlaying on every row of the table and then writes this
                            // model with isPlaying true, so getCurrentPlayInfo later finds this
                            // track and no other row stays flagged. The model's lock serialises
                            // this with other writes that use the same model object.
                            synchronized (playModel) {
                                playModel.isPlaying = true;
                                DefaultDAO dao = new DefaultDAO(context);
                                StringBuilder builder = new StringBuilder();
                                builder.append("update ");
                                builder.append(DatabaseHelper.getTableName(playModel.getClass()));
                                builder.append(" set  ");
                                builder.append("isPlaying=0 ");
                                String sql = builder.toString();
                                dao.executeSQL(sql);
                                if (playModel.musicType == 1 && !TextUtils.isEmpty(playModel.musicUrl)) {
                                    // A local track with a server id may exist as several files
                                    // that differ only in format. Rows with the same resID and
                                    // type are compared by audio suffix: a matching row is
                                    // updated, otherwise a new row is inserted. For example, an
                                    // existing .mp3 row and a new .flac file leave two rows.
                                    if (playModel.resID != 0) {
                                        /*
                                        * 本地歌曲是服务器歌曲时，处理潜在格式不同但内容相同的冗余数据
                                        * */
                                        List<PlayModel> playModelList = dao.queryToModel(PlayModel.class, true,
                                                "resID=? and type=? and isRadio=0 and musicType=1", new String[]{String.valueOf(playModel.resID), String.valueOf(playModel.type)}, "id asc");
                                        if (playModelList == null || playModelList.size() <= 0) {
                                            dao.insertOrUpdate(playModel, null, "resID=? and type=? and musicType=1", new String[]{String.valueOf(playModel.resID), String.valueOf(playModel.type)});
                                        } else {
                                            //判断列表是否存在和此资源有相同后缀名的已下载歌曲,有就修改，没有新增一条此歌曲数据
                                            boolean isUpdated = false;
                                            String currentSuffix = getAudioSuffix(playModel.musicUrl);
                                            for (PlayModel pm : playModelList) {
                                                String prevSuffix = getAudioSuffix(pm.musicUrl);
                                                // Two URLs with no recognised suffix both yield an
                                                // empty suffix, so they match and the first such row
                                                // is updated.
                                                if (currentSuffix.equals(prevSuffix)) {
                                                    try {
                                                        int effectNum = dao.update(playModel, null, "id=?", new String[]{String.valueOf(pm.id)});
                                                        Log.d("MusicPlayManager", "Database PlayModel is Update >>>>" + effectNum);
                                                        isUpdated = true;
                                                        break;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            if (!isUpdated) {
                                                try {
                                                    dao.insert(playModel);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        // A local file with no server id is keyed by its path.
                                        dao.insertOrUpdate(playModel, new String[]{"isPlaying"}, "musicUrl=? and musicType=1", new String[]{playModel.musicUrl});
                                    }
                                    // Local tracks enter listen history as soon as they start;
                                    // online tracks are added only after the play report succeeds,
                                    // either in the status handler or in playProgressChecker.
                                    ListenHistoryService.getInstance(context).syncAddListenHistory(playModel, null);
                                } else if (playModel.musicType == 0) {
                                    // Online rows are keyed by resID and type.
                                    dao.insertOrUpdate(playModel, null, "resID=? and type=? and musicType=0", new String[]{String.valueOf(playModel.resID), String.valueOf(playModel.type)});
                                }

                            }

                            // Player mode comes from the remote config keys cardPlayModel and
                            // noCardPlayModel, both defaulting to "online", and one fixed device
                            // model string is always set to online. Buffer size is 5, and a fixed
                            // maximum buffer is used unless the device model is in the
                            // not_set_fixed_maxbuffer array or the config value isSetFixedBuffer
                            // is 0.
                            MusicPlayerConfig.initConfig(context);
                            if ("Full AOSP on godbox".equalsIgnoreCase(android.os.Build.MODEL))
                                MusicPlayerConfig.setConfig("onlinemusic", "online");
                            else {
                                if (PhoneUtil.isHaveSDCard()) {
                                    String cardPlayModel = NetConfig.getStringConfig("cardPlayModel", "online");

                                    if (cardPlayModel.equals("online"))
                                        MusicPlayerConfig.setConfig("onlinemusic", "online");
                                    else
                                        MusicPlayerConfig.setConfig("onlinemusic", "download");
                                } else {
                                    String noCardPlayModel = NetConfig.getStringConfig("noCardPlayModel", "online");
                                    if (noCardPlayModel.equals("online"))
                                        MusicPlayerConfig.setConfig("onlinemusic", "online");
                                    else
                                        MusicPlayerConfig.setConfig("onlinemusic", "online");
                                }
                            }

                            MusicPlayerConfig.setConfig("bufferSize", "5");
                            List<String> notSetMaxBufferList = Arrays.asList(context.getResources().getStringArray(R.array.not_set_fixed_maxbuffer));
                            if (!notSetMaxBufferList.contains(android.os.Build.MODEL) && NetConfig.getIntConfig("isSetFixedBuffer", 1) != 0) {
                                MusicPlayerConfig.setConfig("setFixedMaxBuffer", "true");
                            } else {
                                MusicPlayerConfig.setConfig("setFixedMaxBuffer", "false");
                            }

                            // With no URL the reason is shown and the next track is tried while
                            // retryCount is at most maxRetryCount. For example, with maxRetryCount
                            // 3, the first three consecutive failures advance and the fourth stops
                            // advancing and marks the notification as an error. retryCount returns
                            // to 0 only when a start succeeds.
                            if (TextUtils.isEmpty(playModel.musicUrl)) {
                                //播放地址为空
                                if (playModel.musicType == 0) {//网络歌曲
                                    if (!playModel.allowMusicListen()) {
                                        AppUtils.showToastWarn(context, "该歌曲资源不支持试听");
                                    } else if (!NetworkUtil.isNetworkConnectivity(context)) {
                                        AppUtils.showToastWarn(context, "网络连接失败，无法播放在线歌曲");
                                    }
                                } else {
                                    AppUtils.showToast(context, "歌曲播放地址获取失败");
                                }
                                retryCount++;
                                if (retryCount <= maxRetryCount) {
                                    playNext(false);
                                    break;
                                }
                                updateNotificationState(Status.error);
                            } else {
                                // An online URL while mobile data is not allowed shows the error
                                // state and ends the message without starting playback.
                                if (URLUtil.isNetworkUrl(playModel.musicUrl) && !checkNetworkAllowed(context, true)) {
                                    updateNotificationState(Status.error);
                                    break;
                                }
                                // A missing local file counts against the same retry budget as an
                                // empty URL.
                                if (!URLUtil.isNetworkUrl(playModel.musicUrl) && !FileUtil.fileExists(playModel.musicUrl)) {
                                    AppUtils.showToastWarn(context, "歌曲不存在");
                                    updateNotificationState(Status.error);
                                    notifyPlayStatusChanged(Status.stopped);
                                    retryCount++;
                                    if (retryCount <= maxRetryCount) {
                                        playNext(false);
                                        break;
                                    }
                                } else {
                                    if (URLUtil.isNetworkUrl(playModel.musicUrl) && !NetworkUtil.isNetworkConnectivity(context)) {
                                        AppUtils.showToast(context, "您的网络有点问题");
                                    }

                                    if (playModel != null && playModel.musicUrl != null) {
                                        System.out.println("===>>>MusicPlayerService url=" + playModel.musicUrl);
                                    }

                                    // The first start binds the service with the URL and the
                                    // player type chosen by getPlayerType; later starts stop the
                                    // bound service before the play call below.
                                    if (serviceConnection == null) {
                                        System.out.println("===>>>MusicPlayerService cw==null");
                                        serviceConnection = MusicPlayerServiceManager.bindService(context, playModel.musicUrl, getPlayerType(playModel));

                                    } else {
                                        MusicPlayerServiceManager.stop();
                                    }
                                    retryCount = 0;
                                }
                            }
                            // Setting the model again pushes details filled in since the first
                            // setPlayModel, such as name and pictures from the CmdGetRing reply,
                            // to listeners.
                            setPlayModel(playModel);
                            MusicPlayerServiceManager.play(playModel.musicUrl);
                            AppUtils.initNotification(context);
                            updateNotificationState(Status.idle);
                            AppUtils.setRemoteView(context, R.id.trackInfo, playModel);
                            // The receiver and status handler are registered on every start, which
                            // is also how playAdvertiseRing's completion path gets back to this
                            // class.
                            IntentFilter commandFilter = new IntentFilter(MUSIC_SERVICE_COMMAND);

                            commandFilter.addAction("yulong.alert.start");
                            commandFilter.addAction("yulong.alert.finish");
                            commandFilter.addAction("android.intent.action.EVENT_REMINDER_FIRED");
                            commandFilter.addAction(MUSIC_SERVICE_COMMAND_PAUSE);
                            context.registerReceiver(commandReceiver, commandFilter);
                            MusicPlayerServiceManager.registerPlayerStatusChangeHandler(getPlayerStatusHandler(context));
                            // Removing the pending check first keeps one progress check queued;
                            // the first check runs 3 s after the start.
                            getPlayerStatusHandler(context).removeCallbacks(playProgressChecker);
                            getPlayerStatusHandler(context).postDelayed(playProgressChecker, 3000);
                            // Called without a qualifier, these act on this play handler, where
                            // refreshPicRunnable is posted.
                            removeCallbacks(refreshPicRunnable);

                            if (URLUtil.isNetworkUrl(playModel.musicUrl))
                                postDelayed(refreshPicRunnable, 3000);
                            else//本地资源封面直接刷新
                                post(refreshPicRunnable);

                            AppUtils.showNotification(context);

                            // Analytics for online tracks only: the mode label falls back to list
                            // loop for unknown values. playType is reset afterwards so the next
                            // start counts as manual unless completion sets it again.
                            if (playModel.musicType == 0) { // 判断是否是在线音频
                                String playMode = "";
                                switch (getPlayMode()) {
                                    case MusicPlayManager.PLAY_MODE_LIST:
                                        playMode = "列表循环";
                                        break;
                                    case MusicPlayManager.PLAY_MODE_RANDOM:
                                        playMode = "随机播放";
                                        break;
                                    case MusicPlayManager.PLAY_MODE_SINGLE:
                                        playMode = "单曲循环";
                                        break;
                                    default:
                                        playMode = "列表循环";
                                        break;
                                }
                                Umeng.onLineMode(context, playModel.resID + "_" + playMode);
                                if (playType.equals("autoPlay")) {
                                    Umeng.onLineType(context, "自动");// 自动或主动
                                } else {
                                    Umeng.onLineType(context, "主动");// 自动或主动
                                }
                                playType = "click";
                            }
                            break;
                        case 1:
                            // Drops any pending cover refresh and re-posts the radio reset to run
                            // right away, so default pictures replace a cover that never loaded.
                            removeCallbacks(refreshPicRunnable);
                            removeCallbacks(radioResetRunnable);
                            post(radioResetRunnable);
                            break;
                        case 2:
                            // After an in-place quality switch no new start happens, so only the
                            // progress check and the cover refresh are re-armed, 1.5 s later.
                            getPlayerStatusHandler(context).postDelayed(playProgressChecker, 1500);
                            postDelayed(refreshPicRunnable, 1500);
                            break;
                    }
                }
            };
        }
        return playHandler;
    }

    /**
     * 开始播放指定列表
     */
    public void play(List<PlayModel> list) {
        // The list becomes playList and is saved in the background. The first entry flagged
        // isPlaying is played, or the first entry when none is flagged; for five entries with the
        // third flagged, the third plays. Null or empty input does nothing.
        if (list != null && list.size() > 0) {
            setPlayListAndSave(list, false);
            boolean hasPlay = false;
            Iterator<PlayModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                PlayModel p = iterator.next();
                if (p.isPlaying) {
                    hasPlay = true;
                    play(p);
                    break;
                }
            }

            if (!hasPlay) {
                play(list.get(0));
            }
        }
    }

    /**
     * 随机播放
     * @param list 播放列表
     */
    public void playRandom(List<PlayModel> list) {
        // Flags exactly one randomly chosen entry, persists random mode and notifies mode
        // listeners, then play(list) starts the flagged entry.
        if (list == null || list.size() == 0)
            AppUtils.showToastWarn(context, "没有歌曲");
        else {
            Random r = new Random();
            int index = r.nextInt(list.size());
            for (int i = 0; i < list.size(); i++) {
                if (i == index)
                    list.get(index).isPlaying = true;
                else
                    list.get(i).isPlaying = false;
            }
            setPlayMode(PLAY_MODE_RANDOM);
            play(list);
        }
    }

    /**
     * 全部播放指定列表
     * @param list 播放列表
     */
    public void playAll(List<PlayModel> list) {
        // Persists list mode and flags only the first entry, so play(list) starts at index 0. The
        // list must not be null; an empty list starts nothing.
        setPlayMode(PLAY_MODE_LIST);
        for (int i = 0; i < list.size(); i++) {
            if (i == 0)
                list.get(i).isPlaying = true;
            else
                list.get(i).isPlaying = false;
        }
        play(list);
    }

    /**
     * 全部播放指定列表
     * @param list 播放列表
     * @param isClearPlaying 是否清除歌曲播放状态  false 清除  true 不清除
     */
    public void playAll(List<PlayModel> list, boolean isClearPlaying) {
        // With true, existing flags are kept and play(list) starts at the first flagged entry, or
        // index 0 if none is flagged.
        setPlayMode(PLAY_MODE_LIST);
        if (!isClearPlaying) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0)
                    list.get(i).isPlaying = true;
                else
                    list.get(i).isPlaying = false;
            }
        }
        play(list);
    }

    public void play(Uri uri) {

        if (uri == null || context == null)
            return;

        try {

            PlayModel p = new PlayModel();
            p.songerName = "未知";
            p.musicName = uri.getPath();

            System.out.println("===>>>the file Scheme<" + uri.getScheme());
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                File file = new File(uri.getPath());
                p.musicName = file.getName();
                p.musicUrl = uri.getPath();
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        if (cursor.getColumnName(i).equals("_data")) {
                            p.musicUrl = cursor.getString(i);
                            File file2 = new File(p.musicUrl);
                            if (file2.exists()) {
                                p.musicName = file2.getName();
                            }
                            break;
                        }
                    }
                }
            } else {
                p.musicUrl = uri.toString();
            }

            // The extension is cut at the last dot; a content path such as
            // /external/audio/media/12 has no dot and keeps its whole path as the name.
            if (p.musicName.lastIndexOf(".") >= 0)
                p.musicName = p.musicName.substring(0, p.musicName.lastIndexOf("."));
            p.musicType = 1;
            // The entry is added only to the in-memory queue here; message 0 writes it to the
            // database when it starts.
            getPlayList().add(p);
            if (isInCall()) {
                return;
            }
            play(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches an ad ring and plays its first result before the real track. isPlayAdvertiseRing is
     * set before the play call so the status handler recognises the ad's completion, then reports
     * it and restarts the real model. Any failure while handling the reply, including an empty
     * result list, advances with playNext(false). Network errors use QuietHandler's default
     * handling.
     */
    public void playAdvertiseRing(final PlayModel currentPlayModel) {
        CmdGetAdvertiseRing cmdGetAdvertiseRing = new CmdGetAdvertiseRing();
        NetworkManager.getInstance().connector(context, cmdGetAdvertiseRing, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object iBindData) {
                try {
                    currentPlayModel.advertiseRing = ((CmdGetAdvertiseRing) iBindData).response.result.get(0);
                    if (serviceConnection == null) {
                        serviceConnection = MusicPlayerServiceManager.bindService(MusicPlayManager.this.context, currentPlayModel.advertiseRing.ringUrl);
                    } else {
                        MusicPlayerServiceManager.stop();
                    }
                    isPlayAdvertiseRing = true;
                    MusicPlayerServiceManager.play(currentPlayModel.advertiseRing.ringUrl);
                    MusicPlayerServiceManager.registerPlayerStatusChangeHandler(getPlayerStatusHandler(MusicPlayManager.this.context));
                    showAdvertiseInfo(currentPlayModel);
                } catch (SecurityException e) {
                    playNext(false);
                    e.printStackTrace();
                } catch (Exception e) {
                    playNext(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加音频到 下一首播放
     */
    public void addToNextPlay(PlayModel playModel) {
        // Inserts the model right after the current track. The current index is found by equals
        // against getPlayModel(), or else the last entry flagged isPlaying, or else 0. For [A, B,
        // C] with B current, X gives [A, B, X, C]. An empty queue plays the model at once. In both
        // cases a broadcast and a toast follow.
        if (playModel != null) {
            List<PlayModel> playList = getPlayList();
            if (playList.size() > 0) {
                List<PlayModel> tempList = new ArrayList<PlayModel>();
                List<PlayModel> tempList1 = new ArrayList<PlayModel>();
                PlayModel currentPlayModel = getPlayModel();
                int currentPlayModelIndex = 0;
                if (currentPlayModel != null) {
                    for (int i = 0; i < playList.size(); i++) {
                        if (playList.get(i).equals(currentPlayModel)) {
                            currentPlayModelIndex = i;

                            break;
                        }
                    }
                } else {
                    // No break here, so the last flagged entry decides the index.
                    for (int i = 0; i < playList.size(); i++) {
                        if (playList.get(i).isPlaying) {
                            currentPlayModelIndex = i;
                        }
                    }
                }
                playModel.isAddByNextPlay = true;
                playModel.addTime = System.currentTimeMillis();
                tempList1.add(playModel);
                for (int i = 0; i < playList.size(); i++) {
                    // The queue is rebuilt from two halves and then saved, replacing the database
                    // rows in the background.
                    if (i <= currentPlayModelIndex) {
                        tempList.add(playList.get(i));
                    } else {
                        tempList1.add(playList.get(i));
                    }
                }
                playList.clear();
                playList.addAll(tempList);
                playList.addAll(tempList1);
                tempList.clear();
                tempList1.clear();
                setPlayListAndSave(playList, false);
            } else {
                List<PlayModel> tempList = new ArrayList<PlayModel>();
                playModel.isPlaying = true;
                playModel.isAddByNextPlay = true;
                playModel.addTime = System.currentTimeMillis();
                tempList.add(playModel);
                play(tempList);
            }

            if (context != null)
                try {
                    Intent intent = new Intent("action_add_to_next_play");
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            AppUtils.showToast(context, "已加入下一首播放");
        }
    }

    /**
     * 播放下一首
     * @param hasTriedPlayNext 是否从电台列表中取下一首
     */
    public void playNext(boolean hasTriedPlayNext) {
        // Routes by the last-player value: 100 and any value other than 110 play the computed next
        // track. The argument is passed to getNextPlayInfo as its radio flag, so true draws from
        // the radio rows. For 110, a next track that is in playList and is not its first entry
        // plays as private FM and a notify is sent; otherwise one new private FM song is requested
        // and played through getPrivateFmHandler.
        try {
            if (isInCall()) {
                return;
            }

            if (isPlaying())
                MusicPlayerServiceManager.stop();

            int currentService = AppUtils.getLastPlayer(context);

            if (currentService == 100) {
                play(getNextPlayInfo(true, hasTriedPlayNext));
            } else if (currentService == 110) {
                PlayModel model = getNextPlayInfo(true, hasTriedPlayNext);
                if (model != null && playList != null && playList.size() > 0 && !model.equals(playList.get(0))
                        && playList.contains(model)) {
                    playPrivateFm(model);//网络音频
                    PlayModel currPlayModel = getCurrentPlayInfo(false);
                    if (currPlayModel != null) {
                        // The notify carries the content id of the model currently flagged in the
                        // database and the player duration in whole seconds.
                        long sid = NetConfig.getIntConfig("sid", 0);
                        long playtime = MusicPlayManager.getInstance(context).getDuration() / 1000;
                        long contentId = currPlayModel.getContentId();
                        PrivateFmManager.getInstance().getPrivateFmNotify(context, "200", sid, 5, contentId, playtime, null);
                    }
                } else {
                    //获取一首私人FM歌曲，并立刻播放
                    PrivateFmManager.getInstance().getPrivateFmSongs(context, "privatefm_5", "200", 1, 1, getPrivateFmHandler());
                }
            } else {
                play(getNextPlayInfo(true, hasTriedPlayNext));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放上一首
     * @param hasTriedPlayNext 同playNext()方法
     */
    public void playPre(boolean hasTriedPlayNext) {
        // Stops before choosing, unlike playNext, without checking for a call first; play then
        // applies the call check and shows its warning.
        MusicPlayerServiceManager.stop();
        play(getNextPlayInfo(false, hasTriedPlayNext));
    }

    /**
     * 获取当前歌曲播放的位置
     */
    public int getCurrentPostion() {
        // Value in milliseconds, as its callers show by dividing by 1000 to get seconds.
        return MusicPlayerServiceManager.getCurrentPostion();
    }

    /**
     * 获取当前歌曲播放的时长
     */
    public int getDuration() {
        // Milliseconds, as with getCurrentPostion.
        return MusicPlayerServiceManager.getDuration();
    }

    /**
     * 获取缓冲进度
     */
    public int getBuffer() {
        // Passed through unchanged from the player service manager.
        return MusicPlayerServiceManager.getBuffer();
    }

    /**
     * 跳转到指定位置播放歌曲
     */
    public void seekTo(int progress) {
        // Takes a position in the same unit as getCurrentPostion.
        MusicPlayerServiceManager.seekTo(progress);
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change the queue
     * directly; addToNextPlay and play(Uri) rely on this.
     */
    public List<PlayModel> getPlayList() {
        if (playList == null)
            playList = new DefaultDAO(context).queryToModel(PlayModel.class, true, "isRadio=0", null, "id asc");
        return playList;
    }

    /**
     * Replaces the field with a fresh query, so earlier references held by callers keep the old
     * list.
     */
    public void refreshPlayList() {
        playList = new DefaultDAO(context).queryToModel(PlayModel.class, true, "isRadio=0", null, "id asc");
    }

    /**
     * Stores a shallow clone as playList, so the model objects are shared with the caller. The
     * table is rewritten synchronously on the calling thread while holding the list's lock; null
     * or empty input changes nothing.
     */
    public void savePlayModelList(final ArrayList<PlayModel> list) {
        if (list == null || list.isEmpty())
            return;
        playList = (List<PlayModel>) list.clone();
        if (context != null) {
            synchronized (list) {
                DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
                dao.delete(PlayModel.class, null, null);
                dao.insertList(list);
            }
        }
    }

    /**
     * 设置播放list 并保存到数据库
     */
    private void setPlayListAndSave(final List<PlayModel> list, boolean hasInsertDaysongs) {
        // playList now refers to the caller's list itself, not a copy. The database rewrite runs
        // on a new thread from a copy of playList taken before the thread starts.
        if (list == null || list.isEmpty())
            return;

        if (playList == null)
            playList = new ArrayList<PlayModel>();
        playList = list;
        // Runs only when no current model exists; the last flagged entry in the list becomes
        // current.
        if (getPlayModel() == null) {
            Iterator<PlayModel> iterator = playList.iterator();
            while (iterator.hasNext()) {
                PlayModel p = iterator.next();
                if (p.isPlaying) {
                    setPlayModel(p);
                }
            }
        }

        if (context != null) {
            synchronized (list) {
                final ArrayList<PlayModel> saveList = new ArrayList<PlayModel>(playList);
                new Thread() {
                    @Override
                    public void run() {
                        // Background saves started here are serialised on the class lock, so the
                        // delete and insert of one save do not interleave with another save
                        // started here.
                        synchronized (MusicPlayManager.class) {
                            DefaultDAO dao = new DefaultDAO(context);
                            dao.delete(PlayModel.class, null, null);
                            dao.insertList(saveList);
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * Deletes every row, radio rows included, but leaves the in-memory playList as it is.
     */
    public void clearPlayList() {
        new DefaultDAO(context).delete(PlayModel.class, null, null);
    }

    /**
     * Radio entries are the rows with a non-zero isRadio, ordered by id.
     */
    public List<PlayModel> getRadioList() {
        return new DefaultDAO(context).queryToModel(PlayModel.class, true, "isRadio<>0", null, "id asc");
    }

    /**
     * 设置播放模式
     */
    public void setPlayMode(int playMode) {
        // commit writes synchronously, so listeners notified next read the new mode.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putInt("PLAY_MODE", playMode).commit();
        notifyPlayModeChanged();
    }

    /**
     * List loop is the default when no mode has been stored.
     */
    public int getPlayMode() {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int playMode = sp.getInt("PLAY_MODE", PLAY_MODE_LIST);
        return playMode;
    }

    /**
     * Returns the first row flagged isPlaying among non-radio or radio rows; the query gives no
     * ordering. Any error is logged and null is returned.
     */
    public PlayModel getCurrentPlayInfo(boolean isRadio) {
        try {
            DefaultDAO dao = new DefaultDAO(context);
            String selection = "isPlaying<>0 and isRadio=0";
            if (isRadio)
                selection = "isPlaying<>0 and isRadio<>0";
            List<PlayModel> list = dao.queryToModel(PlayModel.class, true, selection, null, null);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Retry budget for message 0; getNextPlayInfo sets it to the list size for lists longer than
     * 3, and to 3 otherwise.
     */
    private int maxRetryCount = 3;
    private int retryCount = 0;

    /**
     * The second argument selects the radio list and forces list mode. Random mode picks an index
     * and re-picks once if it equals the current track, so a repeat is still possible. List mode
     * steps one forward or back with wrap-around: for size 4, the step after index 3 is 0 and the
     * step before 0 is 3. If the current track is null or not in the list, the result is null, and
     * play reports the song as missing.
     */
    public PlayModel getNextPlayInfo(boolean isNext, boolean isRadio) {
        PlayModel next = null;
        try {
            int playMode = 0;
            if (!isRadio)
                playMode = getPlayMode();

            PlayModel current = getPlayModel();

            List<PlayModel> list = null;

            if (isRadio) {
                list = getRadioList();
            } else {
                list = getPlayList();
            }

            // For example, a queue of 10 lets up to 10 consecutive failed starts advance before
            // message 0 stops trying.
            if (list != null && list.size() > 3)
                maxRetryCount = list.size();
            else
                maxRetryCount = 3;

            if (playMode == PLAY_MODE_RANDOM && list != null && list.size() > 0) {
                Random random = new Random();
                next = list.get(random.nextInt(list.size()));
                if (current != null && next != null && current.equals(next)) {
                    next = list.get(random.nextInt(list.size()));
                }
            } else {
                if (current != null) {
                    int currentIndex = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (current.equals(list.get(i))) {
                            currentIndex = i;
                            break;
                        }
                    }

                    if (currentIndex >= 0) {
                        if (isNext) {
                            currentIndex++;
                        } else {
                            currentIndex--;
                        }
                        if (currentIndex >= list.size() || currentIndex < 0) {
                            if (isNext && currentIndex >= list.size()) {
                                currentIndex = 0;
                            } else if (!isNext && currentIndex < 0) {
                                currentIndex = list.size() - 1;
                            }
                        }
                        next = list.get(currentIndex);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return next;
    }

    /**
     * 获取电台歌曲，存入数据库后通过handler回传
     */
    public void getNewRadio(int radioId, final Handler handler) {
        // Requests page 1 with up to 20 rows for the radio. The reply's rings become radio
        // PlayModels, which are upserted by resID and type with their flag updated, and the
        // handler gets message 1 with the list. An empty or unexpected reply, or an error, sends
        // message 0.
        if (isLoadingRadio)
            return;
        isLoadingRadio = true;
        CmdGetRadioInfo cmdGetRadioInfo = new CmdGetRadioInfo();
        cmdGetRadioInfo.request.page = 1;
        cmdGetRadioInfo.request.maxRows = 20;
        cmdGetRadioInfo.request.radioId = radioId;
        NetworkManager.getInstance().connector(context, cmdGetRadioInfo, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object iBindData) {
                if (iBindData instanceof CmdGetRadioInfo) {
                    List<Ring> result = ((CmdGetRadioInfo) iBindData).response.result;
                    if (result != null && !result.isEmpty()) {
                        List<PlayModel> list = new ArrayList<PlayModel>();
                        for (Ring ring : result) {
                            PlayModel p = new PlayModel();
                            p.resID = ring.resId;
                            p.type = ring.resType;
                            p.musicName = ring.resName;
                            p.songerName = ring.singer;
                            if (ring.flag != null)
                                p.flag = ring.flag.toJSON(null).toString();
                            p.isRadio = true;
                            list.add(p);
                        }
                        new DefaultDAO(context).insertOrUpdateByField(list, new String[]{"flag"}, "resID=? and type=?", new String[]{"resID", "type"});
                        if (handler != null)
                            handler.obtainMessage(1, list).sendToTarget();
                    } else if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                } else if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                isLoadingRadio = false;
            }

            @Override
            protected void networkError(Object iBindData, String msg, String msgCode) {
                isLoadingRadio = false;
                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Writes to the current model only; with no current model, the lyric is dropped.
     */
    public void setLyricString(String lyricString) {
        if (getPlayModel() != null) {
            getPlayModel().lrc = lyricString;
        }
    }

    /**
     * Runs once per instance, and only once some day notifications exist. They become online
     * PlayModels placed ahead of the queue, and entries already present by equals are skipped. For
     * [A, B] and day items [B, C], the queue becomes [C, A, B]. An empty queue is replaced, with
     * its first entry flagged. The result is then saved in the background.
     */
    public void inSertDayModelToPlayList() {
        if (isDaySongsInserted)
            return;
        List<Notification> list = SystemMsgManager.getInstance().getDayNotifies();
        if (list != null && list.size() > 0) {
            List<PlayModel> pList = new ArrayList<PlayModel>();
            Iterator<Notification> iterator = list.iterator();
            while (iterator.hasNext()) {
                Notification n = iterator.next();
                PlayModel p = new PlayModel();
                p.resID = n.resId;
                p.musicName = n.resName;
                p.musicType = 0;
                p.musicUrl = n.url;
                pList.add(p);
            }
            if (getPlayList() == null || getPlayList().size() == 0) {
                pList.get(0).isPlaying = true;
                playList = pList;
            } else {
                Iterator<PlayModel> itPlayList = pList.iterator();
                while (itPlayList.hasNext()) {
                    PlayModel p = itPlayList.next();
                    if (playList.contains(p)) {
                        itPlayList.remove();
                    }
                }
                if (pList.size() > 0) {
                    pList.addAll(playList);
                    playList.clear();
                    playList.addAll(pList);
                }
            }
            setPlayListAndSave(playList, false);
            isDaySongsInserted = true;
        }
    }

    /**
     * 检查网络连接，仅允许Wi-Fi时移动网络下返回false
     */
    private boolean checkNetworkAllowed(Context context, boolean isShowToast) {
        // Restrictive only when the config value mobileNetworkEnable is false and the active
        // network is mobile; no active network counts as allowed. The toast wording depends on
        // whether the manufacturer string contains "samsung", and any exception answers false.
        try {
            boolean isMobileNetworkEnable = NetConfig.getBooleanConfig("mobileNetworkEnable", true);
            if (!isMobileNetworkEnable) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    boolean isMobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
                    if (isMobile) {
                        if (isShowToast) {
                            if (Build.MANUFACTURER.contains("samsung"))
                                AppUtils.showToast(context, "仅限WLAN联网");
                            else
                                AppUtils.showToast(context, "仅限Wi-Fi联网");
                        }
                        return false;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * True when loadAndPlay has already sent message 0 before the CmdGetRing reply arrives; the
     * reply then keeps the URL and sends message 2 instead of restarting.
     */
    private boolean isSwitchingQuality = false;
    /**
     * URL of the most recent picture download started by the listen-save thread; the download
     * callback cancels it by this URL.
     */
    private String downloadingPicUrl = null;
    /**
     * Local tracks reload on-disk lyrics and pictures and start through message 0. Online tracks
     * can use a downloaded file when mobile data is not allowed, and sound radio starts from its
     * own URL. Otherwise a usable URL starts playback early while CmdGetRing still refreshes
     * details. The reply then leads to a purchase, an ad, or a start or refresh of the track.
     */
    private void loadAndPlay(final PlayModel playModel, final boolean isChangeSQ, final Handler handler) {
        isSwitchingQuality = false;

        if (playModel.musicType == 0) {//网络歌曲
            // Offline, a notification already on screen is updated with this track's info, since
            // no reply will come to fill it.
            if (!NetworkUtil.isNetworkConnectivity(context)) {//无网络连接时，notification要显示歌曲信息
                if (AppUtils.isShowingNotification) {
                    AppUtils.initNotification(context);
                    AppUtils.setRemoteView(context, R.id.trackInfo, playModel);
                }

            }
            if (!checkNetworkAllowed(context, false) && !playModel.isSoundRaido()) {
                try {
                    String path = DownloadManager.getInstance().getMusicLocalFilePath(context, playModel);
                    if (TextUtils.isEmpty(path)) {
                        // Message 1 resets the cover and radio state, because no download exists
                        // to play.
                        handler.sendEmptyMessage(1);
                        if (NetworkUtil.isNetworkConnectivity(context)) {
                            boolean isContinue = checkNetworkAllowed(context, true);
                            if (!isContinue)
                                return;
                        }
                        AppUtils.showToast(context, "无可用网络连接");
                        return;
                    } else {
                        // The model now points at the downloaded file, and message 0's local
                        // lookup later resolves to the same path.
                        playModel.musicUrl = path;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                    if (NetworkUtil.isNetworkConnectivity(context)) {
                        boolean isContinue = checkNetworkAllowed(context, true);
                        if (!isContinue)
                            return;
                    }
                    AppUtils.showToast(context, "无可用网络连接");
                    return;
                }
            }

            // Sound radio with a URL starts directly; a network URL while mobile data is not
            // allowed stops here with a toast.
            if (playModel.isSoundRaido() && playModel.musicUrl != null) {
                if ((playModel.musicUrl == null || URLUtil.isNetworkUrl(playModel.musicUrl)) && !checkNetworkAllowed(context, true))
                    return;
                getPlayHandler().sendEmptyMessage(0);
            } else {
                // A URL longer than four characters counts as usable for an early start.
                if (playModel.musicUrl != null && !playModel.musicUrl.equals(null) && playModel.musicUrl.length() > 4) {
                    if (isChangeSQ) {
                        String path = DownloadManager.getInstance().getMusicLocalFilePath(context, playModel);
                        // && binds tighter than ||, so the test reads: (URL present and not a
                        // network URL) or network allowed. The downloaded file must also be SQ or
                        // lossless.
                        if (DownloadManager.getInstance().isSQOrLosslessMusic(path)
                                && (playModel.musicUrl != null && !URLUtil.isNetworkUrl(playModel.musicUrl) || checkNetworkAllowed(context, false))) {
                            getPlayHandler().sendEmptyMessage(0);
                            isSwitchingQuality = true;
                        }
                    } else {
                        if (playModel.musicUrl != null && !URLUtil.isNetworkUrl(playModel.musicUrl) || checkNetworkAllowed(context, false)) {
                            getPlayHandler().sendEmptyMessage(0);
                            isSwitchingQuality = true;
                        }
                    }
                }
                // After an early start, details are fetched only when online and allowed. Without
                // an early start, the request is still blocked on mobile data when that is not
                // allowed, with a toast.
                if (isSwitchingQuality) {
                    if (NetworkUtil.isNetworkConnectivity(context)) {
                        if (!checkNetworkAllowed(context, false))
                            return;
                    } else {
                        return;
                    }

                } else {
                    if (!checkNetworkAllowed(context, true))
                        return;
                }


                CmdGetRing cmdGetRing = new CmdGetRing();
                cmdGetRing.request.kind = 4;
                cmdGetRing.request.resId = playModel.resID;
                cmdGetRing.request.resType = 5;
                cmdGetRing.request.parentId = playModel.parentId;
                cmdGetRing.request.parentPath = playModel.parentPath;
                // Bit rate 2 on a quality change; otherwise Wi-Fi or 4G uses the Wi-Fi quality
                // setting and other networks the mobile setting.
                int bitRate;
                if (isChangeSQ)
                    bitRate = 2;
                else {
                    if ("wifi".equals(NetworkUtil.getNetworkType(context)) || NetworkUtil.is4GConnectivity(context))
                        bitRate = SettingManager.getInstance().getWifiListenSoundQuality(context);
                    else
                        bitRate = SettingManager.getInstance().getMobListenSoundQuality(context);
                }
                cmdGetRing.request.bitRate = bitRate;
                NetworkManager.getInstance().connector(context, cmdGetRing, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object obj) {
                        // A reply for a song that is no longer the current one (another was chosen meanwhile) is
                        // dropped: it would bring the old song back.
                        if (playModel != currentPlayModel)
                            return;
                        // A null reply sends message 1 to reset the cover and radio state.
                        if (obj == null) {
                            handler.sendEmptyMessage(1);
                        } else {

                            final CmdGetRing cmdGetRing = (CmdGetRing) obj;
                            playModel.musicName = cmdGetRing.response.songer;
                            playModel.songerName = cmdGetRing.response.singger;
                            playModel.lrc = cmdGetRing.response.lyric;

                            // An early start is already playing this URL, so replacing it here
                            // would not change playback anyway.
                            if (!isSwitchingQuality) {//切换音质不覆盖url
                                playModel.musicUrl = cmdGetRing.response.fullListUrl;
                            }

                            playModel.finishTime = cmdGetRing.response.finishTime;
                            try {
                                // popupMode defaults to 1 when the reply omits it.
                                playModel.popupMode = (cmdGetRing.response.popupMode == null ? 1 : cmdGetRing.response.popupMode.intValue());
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            // Ids are overwritten only with positive values, so a zero in the
                            // reply keeps the existing id.
                            if (cmdGetRing.response.albumId > 0)
                                playModel.albumId = cmdGetRing.response.albumId;
                            playModel.album = cmdGetRing.response.album;
                            playModel.albumPic = cmdGetRing.response.albumPic;
                            if (cmdGetRing.response.singerId > 0)
                                playModel.singerId = cmdGetRing.response.singerId;
                            playModel.singerPic = cmdGetRing.response.singerPic;
                            if (cmdGetRing.response.listenHq != null)
                                playModel.isShowListenHq = cmdGetRing.response.listenHq.intValue() == 1;
                            if (cmdGetRing.response.isSubscribeHQ != null)
                                playModel.isSubscribeHQ = cmdGetRing.response.isSubscribeHQ.intValue() == 1;
                            if (cmdGetRing.response.flag != null)
                                playModel.flag = cmdGetRing.response.flag.toJSON(null).toString();

							// A price check takes precedence over an ad, and an ad takes
							// precedence over normal playback; the purchase path does not start
							// playback here.
							if(playModel.flag!=null && playModel.needListenPriceCheck()){
								//定价模式优先处理
								ServiceManager.getInstance().purchaseResLocal(MusicPlayManager.this.context, playModel.resID, playModel.parentId, 5, 1);
							}else if (playModel.flag != null && playModel.hasAdvertise()) {
                                playAdvertiseRing(playModel);
                            } else {
                                isPlayAdvertiseRing = false;
                                // With listen-and-save on, a background thread writes the lyric
                                // next to two base paths and downloads each picture into the
                                // song's folder, unless that folder already has files.
                                if (SettingManager.getInstance().getListensaveCheck(MusicPlayManager.this.context)) {//开始了边听边存功能
                                    final String dir = DownloadManager.getInstance().getMusicDowanloadPath(MusicPlayManager.this.context, playModel.resID, playModel.musicName, playModel.songerName);
                                    final String dir1 = FileUtils.getMusicDownloadPathDetailNoSuffix(MusicPlayManager.this.context, playModel);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            String path = dir + ".lrc";
                                            File lrcFile = new File(dir);
                                            if (lrcFile != null && !lrcFile.exists() && !TextUtils.isEmpty(cmdGetRing.response.lyric)) {
                                                FileUtil.createFile(path, cmdGetRing.response.lyric);
                                            }
                                            String detailPath = dir1 + ".lrc";
                                            File detailLrcFile = new File(dir1);
                                            if (detailLrcFile != null && !detailLrcFile.exists() && !TextUtils.isEmpty(cmdGetRing.response.lyric)) {
                                                FileUtil.createFile(detailPath, cmdGetRing.response.lyric);
                                            }

                                            File tempFile = new File(dir);
                                            if (tempFile.exists() && tempFile.isDirectory() && tempFile.list().length > 0) {
                                                //如果已经下过歌词or图片,也不保存
                                                return;
                                            }

                                            if (cmdGetRing.response.pics != null) {
                                                //下载歌手图片
                                                for (PicInfo picInfo : cmdGetRing.response.pics) {
                                                    if (!TextUtils.isEmpty(picInfo.picUrl)) {
                                                        // Each callback runs on the main looper; message 1
                                                        // cancels the task for whichever picture URL was
                                                        // started last.
                                                        downloadingPicUrl = DownloadFileUtil.download(context, picInfo.picUrl, dir + "/" + System.currentTimeMillis(), new Handler(Looper.getMainLooper()) {
                                                            @Override
                                                            public void handleMessage(Message msg) {
                                                                if (msg.what == 1 && downloadingPicUrl != null) {
                                                                    DownloadFileUtil.cancelDownloadTaskByUrl(downloadingPicUrl);
                                                                    downloadingPicUrl = null;
                                                                }
                                                            }
                                                        });
                                                    }


                                                }
                                            }
                                        }
                                    }.start();
                                }
                                // picInfos is replaced only when the reply carries pictures, so
                                // earlier ones survive a reply without any.
                                List<String> pics = null;
                                if (cmdGetRing.response.pics != null) {
                                    for (PicInfo picInfo : cmdGetRing.response.pics) {
                                        if (pics == null)
                                            pics = new ArrayList<String>();
                                        pics.add(picInfo.picUrl);
                                    }
                                }

                                if (pics != null)
                                    playModel.picInfos = pics;

                                // Early start: update listeners and send message 2, with no
                                // restart. Quality change without an early start: message 0 tagged
                                // "isChangeSQ" followed by message 2. Otherwise an ordinary
                                // message 0 start.
                                if (isSwitchingQuality) {
                                    setPlayModel(playModel);
                                    handler.sendEmptyMessage(2);
                                    isSwitchingQuality = false;
                                } else {
                                    if (isChangeSQ) {
                                        Message message = new Message();
                                        message.what = 0;
                                        message.obj = "isChangeSQ";
                                        getPlayHandler().sendMessage(message);
                                        setPlayModel(playModel);
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void networkError(Object obj, String errCode, String msg) {
                        // The server message is shown, and message 1 resets the cover and radio
                        // state.
                        super.networkError(obj, errCode, msg);
                        AppUtils.showToast(MusicPlayManager.this.context, msg);
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        } else {
            // Local tracks never play an ad, so the flag is cleared before the start.
            isPlayAdvertiseRing = false;
            refreshLocalMusicInfo(playModel);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Chooses the cover in order: the first picture URL; for sound radio, the singer picture
     * appended to an existing picInfos list; for a local track without a server id, a singer
     * lookup by name; otherwise the default picture.
     */
    private void updatePlayPic(PlayModel playModel) {
        if (playModel != null && playModel.picInfos != null && playModel.picInfos.size() > 0 && !TextUtils.isEmpty(playModel.picInfos.get(0))) {
            setPicForViews(null, playModel.picInfos.get(0));
        } else if (playModel != null && playModel.isSoundRaido() && !TextUtils.isEmpty(playModel.singerPic)) {
            if (playModel.picInfos != null) {
                playModel.picInfos.add(playModel.singerPic);
                if (playModel.picInfos.size() > 0) {
                    setPlayModel(playModel);
                    setPicForViews(null, playModel.picInfos.get(0));
                }

            }
        } else if (playModel != null && playModel.resID == 0 && playModel.musicType == 1 && !TextUtils.isEmpty(playModel.songerName)) {
            getSingerInfo(playModel);
        } else {
            setDefaultPic();
        }
    }

    /**
     * 默认背景
     */
    private void setDefaultPic() {
        // Passes the default drawable so setPicForViews only resets the mini views; blur views and
        // the notification icon get their defaults separately.
        setPicForViews(getMusicNoPicDef(), "default");
        refreshDefBlurPicViews();
        setNotificationPic(context.getResources().getDrawable(R.drawable.music_no_pic_def));
    }

    /**
     * Looks up a singer picture by resource id and singer name. An http picture is applied to the
     * views, stored as the model's only picInfo and announced to singer-image listeners; anything
     * else, including errors, falls back to the default picture.
     */
    public void getSingerInfo(final PlayModel playModel) {
        try {
            CmdGetSinger cmdGetSinger = new CmdGetSinger();
            cmdGetSinger.request.resid = playModel.resID;
            cmdGetSinger.request.singerName = playModel.songerName;
            cmdGetSinger.request.parentId = 0;
            NetworkManager.getInstance().connector(context, cmdGetSinger, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object iBindData) {
                    try {
                        if (iBindData instanceof CmdGetSinger) {
                            CmdGetSinger cgs = (CmdGetSinger) iBindData;
                            if (cgs.response != null && cgs.response.result != null) {
                                Singer singer = cgs.response.result;
                                if (!TextUtils.isEmpty(singer.resPic) && URLUtils.isHttpUrl(singer.resPic)) {
                                    setPicForViews(null, singer.resPic);
                                    List<String> list = new ArrayList<String>();
                                    list.add(singer.resPic);
                                    playModel.picInfos = list;
                                    notifySongerImageChanged();
                                } else {
                                    setDefaultPic();
                                }
                            } else {
                                setDefaultPic();
                            }
                        }
                    } catch (Exception e) {
                        setDefaultPic();
                        e.printStackTrace();
                    }
                }

                @Override
                protected void networkError(Object iBindData, String errorCode, String errorMessage) {
                    try {
                        setDefaultPic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            setDefaultPic();
        }
    }


    /**
     * ColorDrawables are ignored, which includes the transparent fallback the default getters
     * return after running out of memory. Nothing happens while no notification exists.
     */
    private void setNotificationPic(Drawable pic) {
        try {
            if(!(pic instanceof ColorDrawable)) {
                if (AppUtils.notification == null) {
                    System.out.println("===>>>notification is null when setRemotePicView");
                } else {
                    AppUtils.setRemoteView(context, R.id.icon, pic);
                    AppUtils.showNotification(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the started status shows the pause button; every other status, idle and error included,
     * shows the play button.
     */
    private void updateNotificationState(Status status) {
        if (AppUtils.notification != null) {
            if (status == Status.started) {
                AppUtils.setRemoteView(context, R.id.ib_pausePlay, R.drawable.statusbar_pause_button);
            } else {
                AppUtils.setRemoteView(context, R.id.ib_pausePlay, R.drawable.statusbar_play_button);
            }

            AppUtils.showNotification(context);
        }

    }


    /**
     * Soft references let the decoded default images be reclaimed under memory pressure; the
     * getters reload them on demand.
     */
    private SoftReference<Drawable> musicNoPicDefRef = null;
    private SoftReference<Drawable> miniNoPicDefRef = null;
    private SoftReference<Bitmap> blurDefRef = null;

    /**
     * After an OutOfMemoryError, a transparent ColorDrawable is returned without caching, so the
     * next call tries decoding again.
     */
    public Drawable getMusicNoPicDef() {
        if (musicNoPicDefRef == null || musicNoPicDefRef.get() == null) {
            try {
                musicNoPicDefRef = new SoftReference<Drawable>(context.getResources().getDrawable(R.drawable.player_default_bg));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                musicNoPicDefRef = null;
                return new ColorDrawable(Color.TRANSPARENT);
            }

        }
        return musicNoPicDefRef.get();
    }

    /**
     * Blurs player_default_bg with radius 80 and caches the result softly, regenerating it once
     * reclaimed or recycled; an OutOfMemoryError returns null.
     */
    public Bitmap getMusicBlurDef() {
        if (blurDefRef == null || blurDefRef.get() == null || blurDefRef.get().isRecycled()) {
            try {
                Drawable drawable = getMusicNoPicDef();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap blurBitmap = BitmapUtils.fastblur(context, bd.getBitmap(), 80);
                    blurDefRef = new SoftReference<Bitmap>(blurBitmap);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                musicNoPicDefRef = null;
                return null;
            }

        }
        return blurDefRef.get();
    }

    /**
     * Same lazy soft caching as getMusicNoPicDef, using album_default_bg.
     */
    public Drawable getMiniMusicNoPicDef() {
        if (miniNoPicDefRef == null || miniNoPicDefRef.get() == null) {
            try {
                miniNoPicDefRef = new SoftReference<Drawable>(context.getResources().getDrawable(R.drawable.album_default_bg));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                miniNoPicDefRef = null;
                return new ColorDrawable(Color.TRANSPARENT);
            }

        }
        return miniNoPicDefRef.get();
    }

    /**
     * Last picture tag requested for the cover views; setPicForViews compares it with each view's
     * tag to skip views already showing it.
     */
    String picTag = "default";
    /**
     * Records the tag and cancels a pending radio reset so it cannot overwrite the new cover. Each
     * live view is skipped when its tag is the same object; the default drawable only resets the
     * mini views; an all-digit tag loads a resource by id; anything else is loaded through Fresco.
     */
    void setPicForViews(Drawable drawable, String tag) {
        picTag = tag;
        if (picViews != null) {
            getPlayHandler().removeCallbacks(radioResetRunnable);
            java.util.Iterator<WeakReference<SimpleDraweeView>> its = picViews.iterator();
            SimpleDraweeView view;
            while (its.hasNext()) {
                final WeakReference<SimpleDraweeView> pic = its.next();
                if (pic.get() != null) {
                    view = pic.get();
                    if(view==null)
                        continue;
                    if(view.getTag() == picTag)
                        continue;
                    if (drawable != null && drawable.equals(getMusicNoPicDef())) {
                        resetMiniSingerPic();
                        continue;
                    }
                    if (TextUtils.isDigitsOnly(picTag)) {
                        Drawable d = context.getResources().getDrawable(Integer.valueOf(picTag));
                        view.setImageDrawable(d);
                        setNotificationPic(d);
                    } else {
                        try {
                            if (!picTag.startsWith("http:") && !picTag.startsWith("https:")) {
                                picTag = "file://" + picTag;
                            }
                            AbstractDraweeController controller = null;

                            // Only the mini player view gets a listener, which copies the decoded
                            // bitmap into the notification icon and uses the default icon on
                            // failure.
                            if (view.getId() == R.id.mini_player_singer_img) {

                                BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {

                                    @Override
                                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        try {
                                            setNotificationPic(context.getResources().getDrawable(R.drawable.music_no_pic_def));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                        DataSource<CloseableReference<CloseableImage>> dataSource = null;
                                        CloseableReference<CloseableImage> imageReference = null;
                                        try {
                                            try {
                                                // Initialises Fresco if its pipeline is unavailable,
                                                // then reads the bitmap for the current tag from the
                                                // bitmap memory cache; the data source and reference
                                                // are closed in finally whatever happens.
                                                if(Fresco.getImagePipelineFactory()==null||Fresco.getDraweeControllerBuilderSupplier()==null){
                                                    Fresco.initialize(context.getApplicationContext(), ImagePipelineConfigFactory.getImagePipelineConfig(context.getApplicationContext()));
                                                }
                                            }catch (NullPointerException npe){//Fresco未初始化时重新初始化
                                                Fresco.initialize(context.getApplicationContext(), ImagePipelineConfigFactory.getImagePipelineConfig(context.getApplicationContext()));
                                            }
                                            ImageRequest imageRequest = ImageRequest.fromUri(picTag);
                                            dataSource = Fresco.getImagePipeline().fetchImageFromBitmapCache(imageRequest, context);
                                            if(dataSource!=null){
                                                imageReference = dataSource.getResult();
                                                if (imageReference != null) {
                                                    CloseableImage closeableImage = imageReference.get();
                                                    if (closeableImage != null && closeableImage instanceof CloseableBitmap) {
                                                        Bitmap bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                                                        if (bitmap != null && !bitmap.isRecycled()) {
                                                            setNotificationPic(new BitmapDrawable(bitmap));
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (final Exception e) {
                                            e.printStackTrace();
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                            System.gc();
                                        } finally {
                                            if (dataSource != null) {
                                                dataSource.close();
                                            }
                                            CloseableReference.closeSafely(imageReference);
                                        }
                                    }
                                };
                                controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(picTag)).setControllerListener(controllerListener).setOldController(view.getController()).build();
                            } else {
                                controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(picTag)).setOldController(view.getController()).build();
                            }
                            if (controller != null) {
                                view.setController(controller);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    view.setTag(picTag);
                }
            }
        }
    }

    /**
     * True once a real blurred cover reached player_background_img; the default blur runnable
     * leaves that view alone while it is set. Every play start resets it.
     */
    private boolean isBlurBackgroundShown = false;
    /**
     * A null bitmap or the "default" tag shows the default blur. Otherwise, on the main looper,
     * true blurs the given bitmap with radius 80 into the cache, while false reuses whatever is
     * already cached; each view then gets the bitmap and tag through its own post.
     */
    public void refreshBlurPicViews(final Bitmap blurBitmap, final boolean isBoolean, final String tag) {

        if (blurBitmap == null || "default".equals(tag)) {
            refreshDefBlurPicViews();
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    if (blurPicViews != null && blurBitmap != null) {
                        if (isBoolean)
                            MusicPlayManager.this.blurBitmap = BitmapUtils.fastblur(context, blurBitmap, 80);
                        java.util.Iterator<WeakReference<ImageView>> its = blurPicViews.iterator();
                        while (its.hasNext()) {
                            WeakReference<ImageView> pic = its.next();
                            if (pic.get() != null) {
                                final ImageView view = pic.get();
                                if (view == null) {
                                    System.out.println("===>>>the tag is same when refreshBlurPicViews by tag:" + tag);
                                    continue;
                                }
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (MusicPlayManager.this.blurBitmap != null && !MusicPlayManager.this.blurBitmap.isRecycled()) {
                                                view.setImageBitmap(MusicPlayManager.this.blurBitmap);
                                                view.setTag(tag);
                                                if (view.getId() == R.id.player_background_img)
                                                    MusicPlayManager.this.isBlurBackgroundShown = true;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(r);
    }

    /**
     * Gives every blur view not already tagged default the default blur, except the player
     * background once a real blur has been shown there.
     */
    Runnable refreshDefBlurRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (blurPicViews != null && getMusicBlurDef() != null) {
                    java.util.Iterator<WeakReference<ImageView>> its = blurPicViews.iterator();
                    while (its.hasNext()) {
                        WeakReference<ImageView> pic = its.next();
                        if (pic.get() != null) {
                            final ImageView view = pic.get();
                            if (view != null && !"default".equals(view.getTag())) {
                                view.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            if (!isBlurBackgroundShown || view.getId() != R.id.player_background_img) {
                                                view.setImageBitmap(getMusicBlurDef());
                                                view.setTag("default");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                continue;
                            }
                            System.out.println("===>>>the tag is same when  refreshDefBlurPicViews :");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts to the main looper, so callers on any thread can use it.
     */
    void refreshDefBlurPicViews() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(refreshDefBlurRunnable);
    }

    /**
     * Posted on the play handler; reads the current model when it runs, not when it was posted.
     */
    Runnable refreshPicRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlayPic(getPlayModel());
        }
    };

    /**
     * For an online, non-ad track not yet reported: it reports when the position is within the
     * last second and no finishTime is set, or once the position passes finishTime seconds. For
     * example, 199400 of 200000 ms is within 1000, and finishTime 30 triggers at 30000 ms.
     * Otherwise it checks again after 5 s, and it stops polling for local or missing models.
     */
    Runnable playProgressChecker = new Runnable() {

        @Override
        public void run() {
            try {
                if (currentPlayModel != null && currentPlayModel.musicType == 0) {
                    if ((!isPlayAdvertiseRing && isPlaying() && !currentPlayModel.isSendPlaySuccessMsg) && ((currentPlayModel.finishTime <= 0 && getCurrentPostion() > 0 && getDuration() - getCurrentPostion() <= 1000 && getDuration() - getCurrentPostion() >= 0) || (currentPlayModel.finishTime > 0 && getCurrentPostion() >= currentPlayModel.finishTime * 1000))) {
                        currentPlayModel.isSendPlaySuccessMsg = true;
                        CmdResPlayNotify cmdResPlayNotify = new CmdResPlayNotify();
                        cmdResPlayNotify.request.parentPath = currentPlayModel.parentPath;
                        cmdResPlayNotify.request.resId = currentPlayModel.resID;
                        cmdResPlayNotify.request.resType = currentPlayModel.type;
                        cmdResPlayNotify.request.playTime = getDuration() / 1000;
                        NetworkManager.getInstance().connector(context, cmdResPlayNotify, null);
                        ListenHistoryService.getInstance(context).syncAddListenHistory(currentPlayModel, null);
                        playerStatusHandler.removeCallbacks(playProgressChecker);

                    } else {
                        playerStatusHandler.postDelayed(playProgressChecker, 5000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Resets the mini cover, blur views and notification icon to defaults, marks the main player
     * as last used, and stops and releases the XmPlayer; errors from that player are caught so the
     * rest still runs.
     */
    private Runnable radioResetRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (picViews != null) {
                    resetMiniSingerPic();
                    refreshDefBlurPicViews();
                    setNotificationPic(context.getResources().getDrawable(R.drawable.music_no_pic_def));
                }
                AppUtils.setLastPlayer(context, CommonData.PLAYER_MAIN);
                try {
                    XmPlayerManager.getInstance(context).init();
                    XmPlayerManager.getInstance(context).stop();
                    XmPlayerManager.getInstance(context).release();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same reset as radioResetRunnable, but it marks private FM as the last player.
     */
    private Runnable privateFmResetRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (picViews != null) {
                    resetMiniSingerPic();
                    refreshDefBlurPicViews();
                    setNotificationPic(context.getResources().getDrawable(R.drawable.music_no_pic_def));
                }
                AppUtils.setLastPlayer(context, CommonData.PLAYER_PRIVATE_FM);
                try {
                    XmPlayerManager.getInstance(context).init();
                    XmPlayerManager.getInstance(context).stop();
                    XmPlayerManager.getInstance(context).release();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Touches only the mini player view. The tag is set to "default" right away, and the drawable
     * is set on the view's thread only if the tag is still that literal when the post runs, so a
     * cover set in between keeps its picture.
     */
    private void resetMiniSingerPic(){
        if (picViews != null) {
            java.util.Iterator<WeakReference<SimpleDraweeView>> its = picViews.iterator();
            while (its.hasNext()) {
                final WeakReference<SimpleDraweeView> pic = its.next();
                if (pic.get() != null) {
                    final SimpleDraweeView view = pic.get();
                    if(view==null)
                        continue;
                    if("default" == view.getTag()){
                        continue;
                    }else if(view.getId() != R.id.mini_player_singer_img){
                        continue;
                    }
                    view.setTag("default");
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if(view.getTag() == "default") {
                                view.setImageDrawable(getMiniMusicNoPicDef());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the cached blurred cover, which can be null before any blur is made.
     */
    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }


    /**
     * Built without a Handler, so the reload is moved onto playHandler and debounced: each change
     * pushes it 2 s later. It acts only for local tracks and only after playHandler exists.
     */
    private final ContentObserver playModelObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            /*
            * 播放本地歌曲时，播放列表数据变化后刷新列表
            * */
            if (playHandler != null) {
                if (currentPlayModel != null && currentPlayModel.musicType == 1) {
                    playHandler.removeCallbacks(refreshPlayListRunnable);
                    playHandler.postDelayed(refreshPlayListRunnable, 2000);
                }
            }
        }
    };

    /**
     * Reloads playList from the database, so references held elsewhere keep the old list.
     */
    Runnable refreshPlayListRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPlayList();
        }
    };

    /**
     * Set when a broadcast paused playback, and cleared when the alert-finish broadcast resumes
     * it.
     */
    boolean pausedByInterrupt;

    /**
     * On plug-in, playback resumes only if paused and the service flags headphones, and the flag
     * is then cleared. On unplug, the out-pause setting pauses a playing track; otherwise a
     * handler on the current thread's looper resumes a paused track 200 ms later.
     */
    private final HeadsetUtil.IHeadsetState headsetStateListener = new HeadsetUtil.IHeadsetState() {
        @Override
        public void headsetPlug(String action, boolean intentMicrophone) {
            if (getPlayStatus() == Status.paused && MusicPlayerService.getInstance().getHeadphoneIsOn()) {
                rePlay();
                MusicPlayerService.getInstance().setHeadphoneIsOn(false);
            }
        }

        @Override
        public void headsetPull(String action, boolean intentMicrophone) {
            if (SettingManager.getInstance().getOutPaseCheck(context)) {
                if (getPlayStatus() == Status.started)
                    MusicPlayManager.this.pause();
            } else {
                new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        if (getPlayStatus() == Status.paused) {
                            rePlay();
                        }
                        super.handleMessage(msg);
                    }
                }.sendEmptyMessageDelayed(0, 200);
            }
        }
    };


    /**
     * Acts on key-up only, and only when the line-control setting is on. Play/pause toggles
     * between started and paused; any status other than started, preparing or prepared restarts
     * the current model. Next and previous are debounced for 1000 ms under the key "preOrNext".
     */
    private final HeadsetUtil.IHeadsetMediaButton mediaButtonListener = new HeadsetUtil.IHeadsetMediaButton() {
        @Override
        public void mediaButtonClick(KeyEvent event) {
            try {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Status status = MusicPlayerServiceManager.getPlayerStatus();
                    if (SettingManager.getInstance().getLinecontroCheck(context)) {
                        PlayModel playModel = getPlayModel();

                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                if (status == Status.started) {
                                    pause();
                                } else if (status == Status.paused) {
                                    rePlay();
                                } else if (!Arrays.asList(new Status[]{Status.started, Status.preparing, Status.prepared}).contains(status)) {
                                    if (playModel != null)
                                        play(playModel);
                                    RemoteControlHelper.setRemoteControlClientState(3);
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                if (!EventHelper.isRubbish(context, "preOrNext", 1000)) {
                                    playNext(false);
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                if (status == Status.paused) {
                                    MusicPlayManager.this.rePlay();
                                } else if (!Arrays.asList(new Status[]{Status.started, Status.preparing, Status.prepared}).contains(status)) {
                                    if (playModel != null)
                                        play(playModel);
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                MusicPlayManager.this.pause();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                if (!EventHelper.isRubbish(context, "preOrNext", 1000)) {
                                    playPre(false);
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void mediaButtonDoubleClick(KeyEvent event) {
            // A double press advances only while playing; other keys and states are ignored.
            try {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Status status = MusicPlayerServiceManager.getPlayerStatus();
                    if (SettingManager.getInstance().getLinecontroCheck(context)) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                if (status == Status.started) {
                                    playNext(false);
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Shows the warning each time it returns true, so every blocked action gives the user
     * feedback.
     */
    boolean isInCall() {
        if (context != null && AppUtils.isCalling(context)) {
            AppUtils.showToastWarn(context, "正在通话中，请稍后尝试");
            return true;
        }
        return false;
    }

    /**
     * .ape or .flac anywhere in the URL selects the FFmpeg player. .mp3 selects ExoPlayer on SDK
     * 16 or higher when the kernel version string compares at least "3.004" character by
     * character: "3.4.0" passes because '4' > '0', "2.6.35" does not. Everything else uses the
     * native player.
     */
    private String getPlayerType(PlayModel model) {
        String playerName = "MEDIA_PLAYER";//默认原生播放器
        if (model != null && model.musicUrl != null && (model.musicUrl.toLowerCase().contains(".ape") || model.musicUrl.toLowerCase().contains(".flac"))) {
            playerName = "FFMPEG_PLAYER";
        } else if (model != null && model.musicUrl != null && Util.SDK_INT >= 16 && Util.getKernelVersion()!=null && Util.getKernelVersion().compareTo("3.004") >= 0 && model.musicUrl.toLowerCase().contains(".mp3")) {
            Log.d("MusicPlayerService", "MusicPlayerService KernelVersion=" + Util.getKernelVersion() + ", SDK_INT=" + Util.SDK_INT);
            playerName = "MusicExoPlayer";
        }
        return playerName;
    }

    /**
     * Uses the ad's big picture as the cover after 3 s and its name as the title with the singer
     * blanked. It then refreshes the notification and notifies model listeners; advertiseRing must
     * be set.
     */
    private void showAdvertiseInfo(PlayModel playModel) {
        if (playModel.hasAdvertise() && playModel.advertiseRing != null) {
            List<String> list = new ArrayList<String>();
            list.add(playModel.advertiseRing.bigPic);
            playModel.picInfos = list;
            getPlayHandler().removeCallbacks(refreshPicRunnable);
            getPlayHandler().postDelayed(refreshPicRunnable, 3000);
        }

        if (!TextUtils.isEmpty(playModel.advertiseRing.advertiseName)) {
            playModel.musicName = playModel.advertiseRing.advertiseName;
            playModel.songerName = "";
        }
        AppUtils.initNotification(context);
        updateNotificationState(Status.idle);
        AppUtils.setRemoteView(context, R.id.trackInfo, playModel);
        notifyPlayModelChanged(playModel);
    }

    /**
     * Finds the lyric next to the audio file by swapping the extension, for example "/music/a.mp3"
     * to "/music/a.lrc". Without a path it looks for "name-singer.lrc" in the music folder.
     * Pictures are the .png or extension-less files in the folder "name-singer"; any exception is
     * logged and leaves the model partly updated.
     */
    public void refreshLocalMusicInfo(PlayModel playModel) {
        if (playModel == null)
            return;
        try {
            String path = playModel.musicUrl == null ? "" : playModel.musicUrl;
            String name = playModel.musicName == null ? "" : playModel.musicName;
            String singer = playModel.songerName == null ? "" : playModel.songerName;
            String songLRcdouwnloadpath = null;
            if (path.length() > 0) {
                if (path.contains(".")) {
                    songLRcdouwnloadpath = path.substring(0, path.lastIndexOf(".")) + ".lrc";
                } else if (!path.trim().equals("")) {
                    songLRcdouwnloadpath = path.trim() + ".lrc";
                }
            }
            String music_folder = FileUtils.getMusicDownloadPath(context);
            if (songLRcdouwnloadpath != null) {
                File file = new File(songLRcdouwnloadpath);
                if (file.exists() && file.isFile()) {
                    playModel.lrc = file;
                }
            } else {
                String temPath = music_folder + "/" + name + "-" + singer + ".lrc";
                File file = new File(temPath);
                if (file.exists() && file.isFile()) {
                    playModel.lrc = file;
                }

            }

            File dir = new File(music_folder + "/" + name + "-" + singer);
            if (dir.exists() && dir.isDirectory()) {
                File[] listFiles = dir.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename != null) {
                            if (!filename.contains(".") || (filename.lastIndexOf(".") != -1 && "png".equals(filename.substring(filename.lastIndexOf(".") + 1)))) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                List<String> pics = new ArrayList<String>();
                for (File file : listFiles) {
                    pics.add(file.toString());
                }
                playModel.picInfos = pics;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Substring match in a fixed order, mp3 then flac, ape and wav, so "x.flac?y" gives ".flac";
     * empty input or no match gives "".
     */
    private String getAudioSuffix(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        else {
            if (url.contains(".mp3"))
                return ".mp3";
            else if (url.contains(".flac"))
                return ".flac";
            else if (url.contains(".ape"))
                return ".ape";
            else if (url.contains(".wav"))
                return ".wav";
            else
                return "";
        }
    }
}
