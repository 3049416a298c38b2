/*
 * Keeps every registered mini player view in step with whichever player was used last: the local
 * MusicPlayManager, or XmPlayerManager for the track and radio modes. A single handler serialises
 * the updates. Message 0 rewrites song text, message 1 sets the play or pause state, and message 2
 * pushes progress and re-posts itself. MusicPlayManager callbacks and the delayed work scheduled
 * when a view is created feed this handler. The XmPlayerManager listener updates views directly,
 * and only once initXmPlayerManager or initFmPlayerManager has attached it. The Xm and radio paths
 * also rebuild the status-bar notification through AppUtils and load its cover icon with Fresco.
 */
package com.telmerex.imusic.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telmerex.imusic.controller.fm.FMPlayerActivity;
import com.telmerex.imusic.controller.privatefm.PrivateFmActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.MiniPlayerView;
import com.telmerex.iting.musiclib.radio.RadioManager;
import com.telmerex.music.Status;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * 所有的MiniPlayer显示信息管理器
 *
 */
public class MiniPlayerManager {

    /**
     * Lazily created singleton returned by getInstance. It is built once, and later calls only
     * swap the stored context.
     */
    private static MiniPlayerManager instance;
    /**
     * Overwritten on every getInstance call, so the checks that test its type see the context from
     * the most recent caller.
     */
    private static Context appContext;
    //所有miniView集合
    private List<SoftReference<MiniPlayerView>> miniPlayerViews = new ArrayList<SoftReference<MiniPlayerView>>();
    /**
     * Created once by getXmPlayerStatusListener. Both init methods add it, and
     * unRegistMiniPlayerView removes it using this reference.
     */
    private IXmPlayerStatusListener xmPlayerStatusListener;
    private XmPlayerManager xmPlayerManager;  //喜马拉雅播放器
    private MusicPlayManager musicPlayManager; //音乐播放器管理器
    /**
     * Single Fresco holder for the notification cover icon. It is created and attached on the
     * first icon load and reused afterwards, so later controllers can replace the previous one
     * through setOldController.
     */
    private DraweeHolder<GenericDraweeHierarchy> iconHolder = null;

    /**
     * Field initializers (handler and both listeners) run before this body, so the listeners
     * registered in initMusicPlayManager are already non-null.
     */
    private MiniPlayerManager() {
        initMusicPlayManager();
    }

    public static MiniPlayerManager getInstance(Context context) {
        // Stored before construction because the constructor reads appContext to get the
        // MusicPlayManager, so the first caller's context is the one that manager is created with.
        appContext = context;
        if (instance == null) {
            instance = new MiniPlayerManager();
        }
        return instance;
    }

    /**
     * 注册miniView
     */
    public LinearLayout registMiniPlayerView() {
        // The view is returned at once, but its first content arrives later through the delayed
        // updates posted in createMiniPlayerView.
        MiniPlayerView miniView = createMiniPlayerView();
        return miniView;
    }

    /**
     * Matches registered views by reference identity, so only the exact view object passed in is
     * removed.
     */
    public void unRegistMiniPlayerView(View miniView) {
        try {
            // Nothing registered means nothing to remove, and the listener cleanup below is
            // skipped as well.
            if (miniPlayerViews.size() < 1) {
                Log.e("MiniPlayerManager", "unRegistMiniPlayerView FAIL! miniViews size <1");
                return;
            }
            List<SoftReference<MiniPlayerView>> removeMiniViews = new ArrayList<SoftReference<MiniPlayerView>>();
            // Matches are collected first and removed afterwards, because removing during the
            // for-each loop would throw ConcurrentModificationException. Entries whose view was
            // already reclaimed are skipped, not pruned.
            for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                MiniPlayerView t = s.get();
                if (t != null) {
                    if (t == miniView) {
                        removeMiniViews.add(s);
                    }
                }
            }
            if (removeMiniViews.size() > 0) {
                miniPlayerViews.removeAll(removeMiniViews);
            }
            // Image views are cleared only when the most recent context passed to getInstance is
            // an IMusicMainActivity.
            if (musicPlayManager != null && appContext instanceof IMusicMainActivity) {
                musicPlayManager.removeAllPicImageView();
            }
            // The shared Xm listener is detached whenever any view is unregistered, so no view
            // gets Xm callbacks until an init method attaches it again.
            if (xmPlayerManager != null) {
                xmPlayerManager.removePlayerStatusListener(xmPlayerStatusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MiniPlayerView createMiniPlayerView() {
        // Built on the application context rather than the caller's, so the view holds no
        // reference to a particular activity.
        final MiniPlayerView miniView = new MiniPlayerView(appContext.getApplicationContext());
        try {
            miniView.setOnClickListener(miniPlayerClickListener);
            // The singer image is registered now and again in the delayed task below; a null
            // musicPlayManager makes this throw, and the catch leaves the view unregistered.
            musicPlayManager.addPicImageView(miniView.getSingerImg());
            miniPlayerViews.add(new SoftReference<MiniPlayerView>(miniView));
            // After 100 ms the first updates are scheduled: song info at about 110 ms, play state
            // at about 250 ms, and the progress loop from about 400 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleInitialUpdates();
                    musicPlayManager.addPicImageView(miniView.getSingerImg());
                }
            }, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return miniView;
    }


    /**
     * 初始化喜马拉雅播放器
     */
    public void initXmPlayerManager() {
        // Work is deferred 100 ms on the handler. If the last player is not code 120, nothing is
        // attached and the Xm path stays inactive.
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // AppUtils.getLastPlayer returns the player code that every branch in this
                        // class switches on.
                        int lastPlay = AppUtils.getLastPlayer(appContext);
                        //喜马拉雅
                        if (lastPlay == 120) {
                            xmPlayerManager = XmPlayerManager.getInstance(appContext);
                            // getXmPlayerStatusListener always returns the same cached instance,
                            // so repeated init calls register one object.
                            xmPlayerManager.addPlayerStatusListener(getXmPlayerStatusListener());
                            updateXmMusicInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMusicPlayManager() {
        try {
            // A failure here is only printed, leaving musicPlayManager null, and later calls on it
            // throw into their own catch blocks.
            musicPlayManager = MusicPlayManager.getInstance(appContext);
            musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
            musicPlayManager.addPlayStatusChangeListener(playStatusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A song change waits 300 ms before refreshing the text, which gives the manager time to
     * publish the new PlayModel.
     */
    private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
        @Override
        public void playModelChange(PlayModel model) {
            //歌曲切换
            handler.sendEmptyMessageDelayed(0, 300);
        }
    };

    /**
     * The new Status travels as the message object, so case 1 of the handler applies it without
     * asking the manager again.
     */
    private MusicPlayManager.PlayStatusChangeListener playStatusChangeListener = new MusicPlayManager.PlayStatusChangeListener() {
        @Override
        public void playStatusChange(Status status) {
            //播放状态切换
            handler.obtainMessage(1, status)
                    .sendToTarget();
        }
    };

    /**
     * Message 1 is sent here with no object, so the handler falls back to polling isPlaying.
     * Message 2 starts the self-repeating progress loop.
     */
    private void scheduleInitialUpdates() {
        try {
            handler.sendEmptyMessageDelayed(0, 10);
            handler.sendEmptyMessageDelayed(1, 150);
            handler.sendEmptyMessageDelayed(2, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so every
     * update below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //更新歌曲信息
                    updateLocalMusicInfo();
                    break;
                case 1: //更新播放状态
                    // Only a Status object is applied directly. A missing or other object polls
                    // the current state instead.
                    if (msg.obj != null && msg.obj instanceof Status) {
                        Status newStatus = (Status) msg.obj;
                        applyPlayStatus(newStatus);
                    } else {
                        refreshPlayingState();
                    }
                    break;
                case 2: //定时更新进度
                    updateMusicProgress();
                    // Re-posting after each run keeps progress updating every 700 ms indefinitely.
                    // Each call to scheduleInitialUpdates starts another such chain.
                    handler.sendEmptyMessageDelayed(2, 700);
                    break;
            }
        }
    };

    /**
     * 显示音乐播放器的歌曲信息
     */
    private void updateLocalMusicInfo() {
        // Reads the current PlayModel and writes the same song and singer text and player code
        // into every live view.
        try {
            if (miniPlayerViews.size() < 1) {
                Log.e("MiniPlayerManager", "updateMusicInfo FAIL! miniViews size < 1");
                return;
            }
            PlayModel model = musicPlayManager.getPlayModel();
            String songName = "未知";
            String singerName = "未知";
            int musicPlayerType = 0;
            // Empty fields keep the "未知" placeholder. For example, a model with a musicName but no
            // songerName shows that name with "未知" as singer.
            if (model != null) {
                //歌手
                if (!TextUtils.isEmpty(model.songerName)) {
                    singerName = model.songerName;
                }
                //歌曲名
                if (!TextUtils.isEmpty(model.musicName)) {
                    songName = model.musicName;
                }
                // The player code is taken only when a model exists. With no model it stays 0,
                // alongside the welcome text.
                musicPlayerType = AppUtils.getLastPlayer(appContext);
            } else {
                songName = "欢迎使用爱听";
                singerName = "爱听新疆";
                musicPlayerType = 0;
            }
            for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                MiniPlayerView t = s.get();
                if (t != null) {
                    t.setMusicInfo(songName, singerName);
                    t.setMusicPlayerType(musicPlayerType);
                }
            }
            // Progress is zeroed after a song change so the old song's position is not shown until
            // the next progress tick.
            resetProgressBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示喜马拉雅播放歌曲详情
     */
    private void updateXmMusicInfo() {
        try {
            if (miniPlayerViews.size() < 1) {
                Log.e("MiniPlayerManager", "updateMusicInfo FAIL! miniViews size < 1");
                return;
            }
            // The cast assumes a Track. Any other current sound throws ClassCastException, which
            // the outer catch absorbs, leaving all views unchanged.
            Track track = (Track) xmPlayerManager.getCurrSound();
            String songName = "未知";
            int musicPlayerType = 0;
            if (track != null) {
                if (!TextUtils.isEmpty(track.getTrackTitle())) {
                    track.getTrackTitle();
                }
                //歌曲名
                if (!TextUtils.isEmpty(track.getTrackTitle())) {
                    songName = track.getTrackTitle();
                }
                musicPlayerType = AppUtils.getLastPlayer(appContext);
            } else {
                songName = "欢迎使用爱听";
                musicPlayerType = 0;
            }
            // Xm tracks show only a title, so the singer line is set to an empty string.
            for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                MiniPlayerView t = s.get();
                if (t != null) {
                    t.setMusicInfo(songName, "");
                    t.setMusicPlayerType(musicPlayerType);
                    // The cover URL is stored as the image's tag next to the loaded image.
                    if (track != null && !TextUtils.isEmpty(track.getCoverUrlMiddle())) {
                        t.getSingerImg().setImageURI(Uri.parse(track.getCoverUrlMiddle()));
                        try {
                            t.getSingerImg().setTag(track.getCoverUrlMiddle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The notification gets the Track even when it is null; updateNotificationInfo ignores
            // null.
            updateNotificationInfo(track);
            resetProgressBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新通知栏的播放详情
     *
     * @param obj   传入的当前播放歌曲对象
     */
    private void updateNotificationInfo(Object obj) {
        // Accepts a Track or Radio. A null object leaves the notification untouched, and other
        // types update the text but get no icon URL.
        if (obj != null) {
            // The notification is built only if AppUtils reports it is not already showing, then
            // its track info is replaced and it is re-shown.
            if (!AppUtils.isShowingNotification) {
                AppUtils.initNotification(appContext);
            }
            AppUtils.setRemoteView(appContext, R.id.trackInfo, obj);
            AppUtils.showNotification(appContext);
            String imgUrl = "";
            // Track uses the middle-size cover, Radio the small one.
            if (obj instanceof Track) {
                imgUrl = ((Track) obj).getCoverUrlMiddle();
            } else if (obj instanceof Radio) {
                imgUrl = ((Radio) obj).getCoverUrlSmall();
            }
            try {
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (!imgUrl.startsWith("http:") && !imgUrl.startsWith("https:")) {
                        imgUrl = "file://" + imgUrl;
                    }
                    // The hierarchy is built on every call but only consumed when the holder is
                    // created the first time.
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(appContext.getResources())
                            .setFadeDuration(300)
                            .build();
                    // onAttach is needed once so the holder loads images for its controllers even
                    // though it is not in any view.
                    if (iconHolder == null) {
                        iconHolder = DraweeHolder.create(hierarchy, appContext);
                        iconHolder.onAttach();
                    }
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(imgUrl))
                            .build();
                    // A separate fetch of the same request whose decoded result is read in the
                    // listener below. Its own reference is closed there.
                    final DataSource<CloseableReference<CloseableImage>> dataSource =
                            Fresco.getImagePipeline().fetchDecodedImage(request, this);
                    // setOldController reuses the holder's previous controller, and the listener
                    // fires when the holder's image has been set.
                    PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = (PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(iconHolder.getController())).setImageRequest(request))
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                /**
                                 * 图片加载完成后，会自动触发该方法。
                                 * 对关闭该dataSource的关注.
                                 * @param imageInfo
                                 * @param animatable
                                 */
                                @Override
                                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                    CloseableReference<CloseableImage> imageReference = null;
                                    try {
                                        // If the separate fetch has not produced a result yet,
                                        // this is null and the icon stays as it was.
                                        imageReference = dataSource.getResult();
                                        if (imageReference != null) {
                                            CloseableImage image = imageReference.get();
                                            Bitmap bitmap = null;
                                            // Only static bitmaps are copied into the
                                            // notification. Animated or other image types leave
                                            // the icon unchanged, as does a recycled bitmap.
                                            if (image != null && image instanceof CloseableStaticBitmap) {
                                                bitmap = ((CloseableStaticBitmap) image).getUnderlyingBitmap();
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    AppUtils.setRemoteView(appContext, R.id.icon, new BitmapDrawable(bitmap));
                                                    AppUtils.showNotification(appContext);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Both the data source and the image reference are
                                        // released in every case, including when an exception
                                        // occurs, so the decoded image is not leaked.
                                        dataSource.close();
                                        CloseableReference.closeSafely(imageReference);
                                    }
                                }
                            })
                            .setTapToRetryEnabled(true);
                    AbstractDraweeController controller = pipelineDraweeControllerBuilder.build();
                    iconHolder.setController(controller);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置播放暂停状态
     * 直接从musicPlayManager获得
     */
    private void refreshPlayingState() {
        // Polls the manager rather than trusting a message. A null manager shows the paused state
        // in every view.
        try {
            if (miniPlayerViews.size() < 1) {
                Log.e("MiniPlayerManager", "updateMusicState FAIL! miniViews size < 1");
                return;
            }
            for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                MiniPlayerView t = s.get();
                if (t != null) {
                    if (musicPlayManager != null && musicPlayManager.isPlaying()) {
                        t.setPlayerStatus(true);
                    } else {
                        t.setPlayerStatus(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置播放暂停状态
     *
     * @param newStatus
     */
    private void applyPlayStatus(Status newStatus) {
        // Hands the player's Status straight to each view, which chooses its own display for that
        // state.
        try {
            if (miniPlayerViews.size() < 1) {
                Log.e("MiniPlayerManager", "updateMusicState FAIL! miniViews size < 1");
                return;
            }
            for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                MiniPlayerView t = s.get();
                if (t != null) {
                    t.setPlayerStatus(newStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置进度条
     */
    private void resetProgressBars() {
        // Zero duration and zero position, in the same (duration, position) order used by
        // updateMusicProgress.
        try {
            if (miniPlayerViews != null && miniPlayerViews.size() >= 1) {
                for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                    MiniPlayerView t = s.get();
                    if (t != null) {
                        t.setProgressBar(0, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新进度条
     */
    public void updateMusicProgress() {
        // Progress is pushed only while the local player is started. In any other state the bars
        // keep their last values.
        try {
            if (musicPlayManager != null && musicPlayManager.getPlayStatus() == Status.started) {
                if (miniPlayerViews.size() < 1) {
                    Log.e("MiniPlayerManager", "updateMusicProgress FAIL! miniViews size <1");
                    return;
                }
                // Both values come from the manager in one read and are shared by every view, so
                // all bars show the same position.
                int duration = musicPlayManager.getDuration();
                int currPosition = musicPlayManager.getCurrentPostion();
                for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                    MiniPlayerView t = s.get();
                    if (t != null) {
                        t.setProgressBar(duration, currPosition);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置播放暂停状态
     *
     * @param isPlaying   要设置的状态信息
     */
    private void applyPlayingFlag(boolean isPlaying) {
        // Boolean variant used by click handling and the Xm listener, where no local Status object
        // is available.
        try {
            if (miniPlayerViews.size() < 1) {
                Log.e("MiniPlayerManager", "setPlayerStatus FAIL! miniViews size <1");
                return;
            }
            for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                MiniPlayerView t = s.get();
                if (t != null) {
                    t.setPlayerStatus(isPlaying);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新通知栏播放，暂停按钮状态
     *
     * @param isPlaying 是否正在播放音频
     */
    private void updateNotificationPlayButton(boolean isPlaying) {
        // Skipped when AppUtils has no notification yet.
        if (AppUtils.notification != null) {
            // Playing shows the pause icon and paused shows the play icon, so the button offers
            // the opposite action.
            if (isPlaying) {
                AppUtils.setRemoteView(appContext, R.id.ib_pausePlay, R.drawable.statusbar_pause_button);
            } else {
                AppUtils.setRemoteView(appContext, R.id.ib_pausePlay, R.drawable.statusbar_play_button);
            }
            AppUtils.showNotification(appContext);
        }
    }

    /**
     * Codes 11, 12 and 13 select play/pause, next and open-details. Every branch first reads the
     * last-player code.
     */
    private MiniPlayerView.OnClickListener miniPlayerClickListener = new MiniPlayerView.OnClickListener() {
        @Override
        public void onClick(int what, View v) {
            try {
                int musicPlayerType = AppUtils.getLastPlayer(appContext);
                switch (what) {
                    case 11:// 播放
                        // Codes 120 and 122 are controlled through XmPlayerManager. Every other
                        // code uses the local MusicPlayManager.
                        if (musicPlayerType == 120 ||
                                musicPlayerType == 122) {
                            if (xmPlayerManager != null) {
                                // Status 3 is treated as playing and 5 as paused. Any other value,
                                // or a null xmPlayerManager, makes the tap do nothing.
                                int playerStatus = xmPlayerManager.getPlayerStatus();
                                if (playerStatus == 3) { //播放中
                                    xmPlayerManager.pause();
                                    applyPlayingFlag(false);
                                } else if (playerStatus == 5) { //暂停中
                                    xmPlayerManager.play();
                                    applyPlayingFlag(true);
                                }
                            }
                        } else {
                            // Read once into a local so each check in this branch uses the same
                            // state even if the player changes meanwhile.
                            final Status playStatus = musicPlayManager.getPlayStatus();
                            if (playStatus == Status.started) {
                                musicPlayManager.pause();
                                applyPlayingFlag(false);
                            } else if (playStatus == Status.paused) {
                                musicPlayManager.rePlay();
                                applyPlayingFlag(true);
                            } else {
                                // While preparing, taps are ignored so a second play request is
                                // not started.
                                if (playStatus != Status.preparing) {
                                    PlayModel model = musicPlayManager.getPlayModel();
                                    // With nothing chosen, a toast asks the user to pick a song
                                    // and nothing plays.
                                    if (model == null) {
                                        AppUtils.showToastWarn(appContext, "请选择歌曲");
                                        return;
                                    }
                                    // Code 110 starts the model through playPrivateFm. Every other
                                    // code uses plain play.
                                    if (musicPlayerType == 110) { //私人FM
                                        musicPlayManager.playPrivateFm(model);
                                    } else {
                                        musicPlayManager.play(model);  //直接播放
                                    }
                                }
                            }
                        }
                        break;
                    case 12: // 下一曲
                        try {
                            // Progress is zeroed before switching so the bar does not carry the
                            // previous item's position.
                            resetProgressBars();
                            // Here xmPlayerManager is used without a null check, and a null throws
                            // into the inner catch, so the tap does nothing.
                            if (musicPlayerType == 120) { //喜马拉雅
                                xmPlayerManager.playNext();
                            } else if (musicPlayerType == 122) { //喜马拉雅电台
                                // The current sound comes straight from the XmPlayerManager
                                // singleton, not the field, so this branch works before
                                // initFmPlayerManager has run.
                                Object obj = XmPlayerManager.getInstance(appContext).getCurrSound();
                                List<Radio> homeTabList = RadioManager.getInstance(appContext).getPlayRadioList();
                                if (homeTabList != null && homeTabList.size() > 0) {
                                    // Finds the current radio by equals and plays the one after
                                    // it. If the current sound is not in the list, nothing plays.
                                    for (int i = 0; i < homeTabList.size(); i++) {
                                        Radio itemObj = homeTabList.get(i);
                                        if (itemObj.equals(obj)) {
                                            // Wraps to the start: with 3 radios and the current
                                            // one at index 2, indx becomes 3, fails the bound
                                            // check, and index 0 plays.
                                            int indx = i + 1;
                                            if (!(indx < homeTabList.size())) {
                                                indx = 0;
                                            }
                                            // The chosen radio is also recorded as recent, so the
                                            // recent list follows next-button changes.
                                            XmPlayerManager.getInstance(appContext).playRadio(homeTabList.get(indx));
                                            RadioManager.getInstance(appContext).addToRecent(homeTabList.get(indx));
                                            break;
                                        }
                                    }
                                }
                            } else {
                                musicPlayManager.playNext(false);//播放下一首
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13:// 打开播放器详情
                        // Code 100 and unknown codes open PlayerActivity, 110 opens
                        // PrivateFmActivity, and 120 and 122 both open FMPlayerActivity.
                        if (musicPlayerType == 100) {
                            Intent playerIntent = new Intent(appContext, PlayerActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target
                            // activity in the task, closing any activities above it.
                            playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            appContext.startActivity(playerIntent);
                            // The slide animation is applied only when the stored context is an
                            // Activity, since only an Activity has overridePendingTransition.
                            if (appContext instanceof Activity) {
                                ((Activity) appContext).overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
                            }
                        } else if (musicPlayerType == 110) { //私人FM
                            Intent intent = new Intent(appContext, PrivateFmActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            appContext.startActivity(intent);
                            if (appContext instanceof Activity) {
                                ((Activity) appContext).overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
                            }
                        } else if (musicPlayerType == 120) { //喜马拉雅
                            Intent intent = new Intent(appContext, FMPlayerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            appContext.startActivity(intent);
                            if (appContext instanceof Activity) {
                                ((Activity) appContext).overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
                            }
                        } else if (musicPlayerType == 122) { //喜马拉雅电台
                            // Radio mode shares the same detail screen as Xm track mode.
                            Intent intent = new Intent(appContext, FMPlayerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            appContext.startActivity(intent);
                            if (appContext instanceof Activity) {
                                ((Activity) appContext).overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
                            }
                        } else {
                            // Fallback for any code not matched above, including 0.
                            Intent intent = new Intent(appContext, PlayerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            appContext.startActivity(intent);
                            if (appContext instanceof Activity) {
                                ((Activity) appContext).overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds the listener once and caches it in xmPlayerStatusListener, so add and remove calls
     * always refer to the same object.
     */
    private IXmPlayerStatusListener getXmPlayerStatusListener() {
        if (xmPlayerStatusListener == null) {
            xmPlayerStatusListener = new IXmPlayerStatusListener() {
                @Override
                public void onSoundPrepared() {

                }

                @Override
                public void onSoundSwitch(PlayableModel oldModel, PlayableModel newModel) {
                    // A switch is shown as a radio when the last player is 122, otherwise as an Xm
                    // track.
                    int musicPlayerType = AppUtils.getLastPlayer(appContext);
                    if (musicPlayerType == 122) { //喜马拉雅电台
                        updateRadioInfo();
                    } else {
                        updateXmMusicInfo(); //更新喜马拉雅歌曲信息
                    }
                }

                @Override
                public void onBufferingStart() {

                }

                @Override
                public void onBufferingStop() {

                }

                @Override
                public void onBufferProgress(int i) {

                }

                // Start, pause and error each update both the mini views and the notification
                // button, keeping the two in step.
                @Override
                public void onPlayStart() {
                    applyPlayingFlag(true);
                    updateNotificationPlayButton(true);
                }

                @Override
                public void onPlayPause() {
                    applyPlayingFlag(false);
                    updateNotificationPlayButton(false);
                }

                @Override
                public void onPlayStop() {

                }

                @Override
                public boolean onError(XmPlayerException e) {
                    // An error is shown as paused.
                    applyPlayingFlag(false);
                    updateNotificationPlayButton(false);
                    // Returns false, as the callback's return value.
                    return false;
                }

                @Override
                public void onSoundPlayComplete() {

                }

                /**
                 * 播放进度改变时调用此接口
                 * i:当前播放位置
                 * i1:总时长
                 */
                @Override
                public void onPlayProgress(int i, int i1) { //喜马拉雅电台无进度
                    // Here i is the position and i1 the total, passed as (i1, i) to match
                    // setProgressBar's (duration, position) order.
                    try {
                        int musicPlayerType = AppUtils.getLastPlayer(appContext);
                        // Radio mode has no progress, so its ticks are ignored.
                        if (musicPlayerType == 122) { //喜马拉雅电台
                            return;
                        }
                        // Updates only while XmPlayerManager reports status 3.
                        if (xmPlayerManager != null && xmPlayerManager.getPlayerStatus() == 3) { //播放中
                            if (miniPlayerViews.size() < 1) {
                                Log.e("MiniPlayerManager", "updateMusicProgress FAIL! miniViews size < 1");
                                return;
                            }
                            for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                                MiniPlayerView t = s.get();
                                if (t != null) {
                                    t.setProgressBar(i1, i);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return xmPlayerStatusListener;
    }

    public void initFmPlayerManager() {
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Radio counterpart of initXmPlayerManager: after a 100 ms delay it
                        // attaches the shared listener only when the last player code is 122.
                        int lastPlay = AppUtils.getLastPlayer(appContext);
                        //喜马拉雅电台
                        if (lastPlay == 122) {
                            // The manager field is shared with the track path, so whichever init
                            // method runs last decides nothing extra. Both store the same
                            // singleton.
                            xmPlayerManager = XmPlayerManager.getInstance(appContext);
                            xmPlayerManager.addPlayerStatusListener(getXmPlayerStatusListener());
                            updateRadioInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Radio counterpart of updateXmMusicInfo, showing the radio name with an empty second line and
     * the small cover.
     */
    private void updateRadioInfo() {
        try {
            if (miniPlayerViews.size() < 1) {
                Log.e("MiniPlayerManager", "updateMusicInfo FAIL! miniViews size < 1");
                return;
            }
            // The cast assumes a Radio. A Track or other current sound throws ClassCastException,
            // which the outer catch absorbs without updating any view.
            Radio radio = (Radio) xmPlayerManager.getCurrSound();
            String songName = "未知";
            int musicPlayerType = 0;
            if (radio != null) {
                if (!TextUtils.isEmpty(radio.getRadioName())) {
                    radio.getRadioName();
                }
                //电台名
                if (!TextUtils.isEmpty(radio.getRadioName())) {
                    songName = radio.getRadioName();
                }
                musicPlayerType = AppUtils.getLastPlayer(appContext);
            } else {
                songName = "欢迎使用爱听";
                musicPlayerType = 0;
            }
            for (SoftReference<MiniPlayerView> s : miniPlayerViews) {
                MiniPlayerView t = s.get();
                if (t != null) {
                    t.setMusicInfo(songName, "");
                    t.setMusicPlayerType(musicPlayerType);
                    // The cover is set only when the small URL is present, so a radio without one
                    // keeps the previous image.
                    if (radio != null && !TextUtils.isEmpty(radio.getCoverUrlSmall())) {
                        t.getSingerImg().setImageURI(Uri.parse(radio.getCoverUrlSmall()));
                        try {
                            t.getSingerImg().setTag(radio.getCoverUrlSmall());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The notification is updated before the bars are reset. A null radio leaves the
            // notification alone.
            updateNotificationInfo(radio);
            resetProgressBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
