/*
 * Shows a full-screen now-playing page over the lock screen. It holds the song title, singer,
 * date, a scrolling lyric view, a background taken from the song's first picture, and buttons for
 * previous, play/pause, next and share. onCreate sets window flags, takes a partial wake lock and
 * binds views; the first onStart after that registers three listeners with the MusicPlayManager
 * singleton and fills the UI. onDestroy removes those listeners and releases the lock.
 * lyricHandler keeps the lyric view in step with playback while music plays, and headset key-ups
 * are grouped by a 500 ms timer so one press toggles playback and two skip ahead.
 */
package com.telmerex.imusic.lockScreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.telmerex.globalLibrary.util.BitmapUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.playerpage.lrc.LyricView;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.remotecontrolclient.RemoteControlHelper;
import com.telmerex.imusic.service.DeskLrcService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.AlwaysMarqueeTextView;
import com.telmerex.imusic.view.ScrollOutLayout;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.music.Status;
import com.fenberen.xjiting.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockActivity extends BaseActivity implements MusicPlayManager.PlayStatusChangeListener {
    /**
     * Singleton fetched in the first onStart; onDestroy removes this activity's listeners from it
     * and then sets the field back to null.
     */
    MusicPlayManager musicPlayManager;
    /**
     * Partial wake lock held from onCreate until onDestroy; null whenever no lock is held.
     */
    private PowerManager.WakeLock wakeLock = null;

    private LyricView lyricView;
    private TextView dateText;
    private AlwaysMarqueeTextView songNameText;
    private TextView songerText;
    private ImageView shareButton;
    private ImageView playPreButton, playPauseButton;
    private ScrollOutLayout scrollOutLayout;
    private SimpleDraweeView backgroundImage;

    /**
     * Device model string checked in onCreate to choose which lock-screen window flags to add.
     */
    private String deviceModel = Build.MODEL;
    /**
     * Set once onCreate has set the content view and cleared by the next onStart, so listener
     * registration and UI filling run once per created instance even though onStart runs on every
     * restart.
     */
    boolean initPending = false;
    /**
     * Redraws title, singer, lyrics and background whenever the player switches to another song
     * model.
     */
    MusicPlayManager.PlayModelChangeListener playModelListener = new MusicPlayManager.PlayModelChangeListener() {

        @Override
        public void playModelChange(PlayModel playModel) {
            updateSongInfo(playModel);
            updateLyric();
            loadSongerImage(playModel);
        }
    };
    /**
     * Reloads only the background when the current song's singer picture changes.
     */
    private MusicPlayManager.SongerImageChangeListener songerImageListener = new MusicPlayManager.SongerImageChangeListener() {

        @Override
        public void songerImageChange() {
            loadSongerImage(musicPlayManager.getPlayModel());
        }
    };

    /**
     * Each message pushes the player's current position into the lyric view and re-posts itself
     * 2200 ms later, so one message keeps the tick going until removeMessages(0) is called in
     * onPause, on pause, in updateLyric or in onDestroy.
     */
    private Handler lyricHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (lyricView != null) {
                int currentPostion = musicPlayManager.getCurrentPostion();
                lyricView.setMusicTime(currentPostion);
                lyricHandler.sendEmptyMessageDelayed(0, 2200);
            }
        }

    };

    /**
     * Time of the last tap on a player button; onPlayer drops taps that come less than 500 ms
     * after the previous one.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and setContentView,
        // since requestWindowFeature must come before any content is added. A failure here is only
        // logged, and the layout is still inflated below.
        try {
            // 设置为全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // These two models get only FLAG_SHOW_WHEN_LOCKED, leaving the keyguard in place;
            // MOT-XT788 also gets a no-title full-screen theme; every other model gets both
            // show-when-locked and dismiss-keyguard.
            if (deviceModel.equals("1105") || deviceModel.equals("R7005")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            } else if (deviceModel.equals("MOT-XT788")) {
                setTheme(R.style.Theme_NoTitleBar_FullScreen);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Held until releaseWakeLock runs in onDestroy.
            acquireWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.lock_screen_view);
            // Set only after the layout is in place, so onStart's one-time setup runs only when
            // the view lookups below had a layout to search.
            initPending = true;
            dateText = (TextView) this.findViewById(R.id.lock_date);
            songNameText = (AlwaysMarqueeTextView) findViewById(R.id.lock_song_name);
            songerText = (TextView) findViewById(R.id.lock_songer);
            playPreButton = (ImageView) findViewById(R.id.lock_btnPlayPre);
            playPauseButton = (ImageView) findViewById(R.id.lock_btnPlayOrPause);
            backgroundImage = (SimpleDraweeView) findViewById(R.id.lock_img_background);
            shareButton = (ImageView) findViewById(R.id.lock_share);
            lyricView = (LyricView) findViewById(R.id.lock_lrc);
            // The lyric view may be absent from the layout, so it is styled only when found.
            if (lyricView != null) {
                lyricView.setHighlightColor(0xffffffff);
                lyricView.setStyle(1);
            }
            // Marks the app as in the foreground; onStop and onDestroy recompute this flag from
            // the system.
            AppUtils.isAppAtBackground = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // Later onStart calls, after the activity comes back from the background, skip this block
        // and only call super.
        if (initPending) {
            initPending = false;
            musicPlayManager = MusicPlayManager.getInstance(this);
            musicPlayManager.addPlayModelChangeListener(playModelListener);
            musicPlayManager.addPlayStatusChangeListener(this);
            musicPlayManager.addSongerImageChangeListener(songerImageListener);
            // A separate inflation of the same layout is cast to ScrollOutLayout and attached to
            // this activity, so that layout's root must be a ScrollOutLayout or the cast throws.
            scrollOutLayout = (ScrollOutLayout) LayoutInflater.from(this).inflate(R.layout.lock_screen_view, null);
            scrollOutLayout.attachToActivity(this);
            initDateView();
            refreshUi();
            // Any value other than 110, including 100, leaves the previous button visible; an
            // exception leaves it as the layout defined it.
            try {
                // 上次播放器类型为 110 时隐藏上一首按钮
                int lastPlayer = AppUtils.getLastPlayer(this);
                if (lastPlayer == 100) {
                    playPreButton.setVisibility(View.VISIBLE);
                } else if (lastPlayer == 110) {
                    playPreButton.setVisibility(View.GONE);
                } else {
                    playPreButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStart();
    }

    /**
     * Full refresh from the player's current state, used once in onStart; the listener callbacks
     * refresh only the parts that changed.
     */
    private void refreshUi() {
        updateSongInfo(musicPlayManager.getPlayModel());
        updateLyric();
        updatePlayButton();
        loadSongerImage(musicPlayManager.getPlayModel());
    }

    /**
     * While playing, the lyric tick starts after only 50 ms so the lyrics catch up quickly.
     */
    private void updatePlayButton() {
        boolean isPlaying = musicPlayManager.isPlaying();
        if (isPlaying) {
            showPauseIcon();
            lyricHandler.sendEmptyMessageDelayed(0, 50);
        } else {
            showPlayIcon();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume and, if music is playing, restarts the lyric tick that onPause
        // removed.
        updatePlayButton();
        super.onResume();
    }

    /**
     * Used when a song has no picture or a network load fails; decode errors, including
     * out-of-memory, are logged and the previous image stays.
     */
    private void showDefaultBackground() {
        try {
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_default_bg)).getBitmap();
            backgroundImage.setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 歌手头像
     *
     * @param playModel
     */
    private void loadSongerImage(PlayModel playModel) {
        try {
            // A null model is only logged, and the current background is left as it is.
            if (playModel == null) {
                Log.e("LockActivity", ">>getSingerPic playModel is null");
            } else {
                // Only the first picture is used. An http or https URL goes through Fresco, a digits-only
                // string is a drawable resource id, and anything else is a local file path. A null
                // or empty list shows the default background.
                List<String> picInfos = playModel.picInfos;
                if (picInfos != null && (picInfos == null || picInfos.size() > 0)) {
                    String singerPic = picInfos.get(0);
                    // Passing the view's old controller lets Fresco reuse it instead of building a
                    // fresh one on every song change.
                    if (singerPic != null && (singerPic.startsWith("http:") || singerPic.startsWith("https:"))) {
                        try {
                            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    // On a failed download the background falls back to the
                                    // default image and the remote view's icon resets to the
                                    // default singer picture.
                                    showDefaultBackground();
                                    AppUtils.setRemoteView(LockActivity.this, R.id.icon, R.drawable.player_default_singer);
                                }

                                @Override
                                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                }
                            };

                            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setControllerListener(listener)
                                    .setUri(Uri.parse(singerPic))
                                    .setOldController(backgroundImage.getController())
                                    .build();
                            backgroundImage.setController(controller);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Bitmap bitmap = null;
                        // A string such as "12345" is parsed with Integer.valueOf and looked up as
                        // a drawable resource; the cast assumes that resource is a BitmapDrawable,
                        // and any other type throws and is logged.
                        if (TextUtils.isDigitsOnly(singerPic)) {
                            Drawable drawable = getResources().getDrawable(Integer.valueOf(singerPic));
                            if (drawable != null) {
                                bitmap = ((BitmapDrawable) drawable).getBitmap();
                            }
                        } else {
                            // The view's width times height is passed as the pixel budget, so a
                            // 720x1280 view asks for about 921600 pixels; a null result leaves the
                            // current image in place.
                            bitmap = BitmapUtil.comppressBitmap(singerPic, -1, backgroundImage.getWidth() * backgroundImage.getHeight());
                        }
                        if (bitmap != null) {
                            backgroundImage.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    showDefaultBackground();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {

        // Stops the lyric tick while the page is not in the foreground; onResume restarts it
        // through updatePlayButton.
        lyricHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Recomputes the background flag from the system each time the lock page leaves the
        // screen.
        AppUtils.isAppAtBackground = AppUtils.isApplicationAtBackground(getApplicationContext());
        super.onStop();
    }

    /**
     * 显示当前日期
     */
    private void initDateView() {
        // Formatted once during onStart's setup with the default locale, so the text shows the
        // month and day followed by two spaces and the weekday name.
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("M月d日  EEEE");
        String dateString = formatter.format(date);
        dateText.setText(dateString);

        // Attached here because this method runs once per created instance; a tap when no song is
        // loaded does nothing.
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayModel playModel = musicPlayManager.getPlayModel();
                if (playModel != null) {
                    showShareDialog(LockActivity.this, playModel);
                }
            }
        });
    }

    /****
     * 更新歌词
     */
    private void updateLyric() {
        try {
            if (lyricView != null) {
                // With no player, no model or no lyric, a fixed two-line LRC string is shown and
                // no tick is scheduled.
                if (musicPlayManager == null || musicPlayManager.getPlayModel() == null || musicPlayManager.getPlayModel().lrc == null) {
                    lyricView.setLyric("[00:00.00]暂无歌词[00:00.01]爱音乐，爱生活");
                } else {
                    lyricView.getLyricParser().setOffset(musicPlayManager.getPlayModelLrcOffset());
                    lyricView.setMusicTime(musicPlayManager.getCurrentPostion());
                    Object lrcObj = musicPlayManager.getPlayModel().lrc;
                    // lrc is either a File or any other object, whose toString text is parsed as
                    // lyrics.
                    if (lrcObj instanceof File) {
                        lyricView.setLyric((File) lrcObj);
                    } else {
                        lyricView.setLyric(lrcObj.toString());
                    }
                    // Any pending tick is removed first, so this call leaves a single pending
                    // message, which first fires 1500 ms later.
                    lyricHandler.removeMessages(0);
                    lyricHandler.sendEmptyMessageDelayed(0, 1500);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taps within 500 ms of the previous tap are ignored, and an ignored tap still moves
     * lastClickTime forward. For taps at 0, 300 and 700 ms only the first runs, since 300 − 0 and
     * 700 − 300 are both under 500.
     */
    public void onPlayer(View view) {
        if (System.currentTimeMillis() - lastClickTime < 500) {// 判断点击操作的连续执行
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();

        Status playStatus = musicPlayManager.getPlayStatus();
        PlayModel playModel = musicPlayManager.getPlayModel();
        switch (view.getId()) {
            case R.id.lock_btnPlayPre:
                // Previous and next run when playing or when any song model exists; a toast
                // appears only when there is neither.
                if (playStatus == Status.started || playModel != null) {
                    musicPlayManager.playPre(false);
                    showPauseIcon();
                } else {
                    Toast.makeText(LockActivity.this, "没有选择歌曲", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lock_btnPlayOrPause:
                // A started player is paused and the tick stopped. A paused one resumes, with the
                // tick restarting after 2000 ms. Any other status starts the current model from
                // the beginning and waits 3000 ms before the first lyric tick.
                if (playStatus == Status.started) {
                    showPlayIcon();
                    musicPlayManager.pause();
                    lyricHandler.removeMessages(0);
                } else if (playStatus == Status.paused) {
                    showPauseIcon();
                    musicPlayManager.rePlay();
                    lyricHandler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    if (playModel != null) {
                        showPauseIcon();
                        musicPlayManager.play(playModel);
                        lyricHandler.sendEmptyMessageDelayed(0, 3000);
                    } else {
                        Toast.makeText(LockActivity.this, "没有选择歌曲", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.lock_btnPlayNext:
                if (playStatus == Status.started || playModel != null) {
                    musicPlayManager.playNext(false);
                    showPlayIcon();
                } else {
                    Toast.makeText(LockActivity.this, "没有选择歌曲", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /****
     * 显示暂停键
     */
    private void showPauseIcon() {
        try {
            playPauseButton.setImageResource(R.drawable.player_pause_btn_selector);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    /****
     * 显示播放按键
     */
    private void showPlayIcon() {
        try {
            playPauseButton.setImageResource(R.drawable.player_play_btn_selector);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    private void updateSongInfo(PlayModel playModel) {
        if (playModel != null) {
            songNameText.setText(playModel.musicName);
            if (playModel.songerName != null) {
                songerText.setText(playModel.songerName);
            } else {
                songerText.setText("未知");
            }
        }
    }

    /**
     * Static, so the pending-press state is shared by all LockActivity instances. It is cleared
     * when a second press arrives or when the delayed single-press message is handled.
     */
    private static boolean headSetPending = false;

    /****
     * 监听是否按下耳机键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The first key-up opens a 500 ms window, and a second key-up inside it cancels the
        // single-press task. Presses at 0 and 300 ms skip to next, but only if playing. Presses at
        // 0 and 700 ms toggle playback at 500 ms, and the second press opens a new window.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (headSetPending) {
                if (headSetTask != null)
                    headSetTask.cancel();
                if (musicPlayManager.getPlayStatus() == Status.started)
                    musicPlayManager.playNext(false);
                headSetPending = false;
            } else {
                headSetTask = new HeadSetTask();
                headSetTimer.schedule(headSetTask, 500);
                headSetPending = true;
            }
        }
        // super still receives every key-up, including the headset ones handled above.
        return super.onKeyUp(keyCode, event);
    }

    /****
     * 音量键交给系统处理，其余按键在锁屏界面拦截
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return false so the system changes the volume; every other key-down is
        // consumed by the lock page.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Checked after super.onDestroy: the desktop lyric service starts only when the app is now
        // in the background and the desktop lyric setting is on.
        AppUtils.isAppAtBackground = AppUtils.isApplicationAtBackground(getApplicationContext());
        if (AppUtils.isAppAtBackground && SettingManager.getInstance().getDesktopLrcOpenCheck(LockActivity.this)) {
            startService(new Intent(this, DeskLrcService.class));
        }
        // The same two models that got only show-when-locked in onCreate send a local broadcast on
        // the way out.
        if (Build.MODEL.equals("1105") || Build.MODEL.equals("R7005")) {

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_UPDATE_WIN_FLAG));
        }
        // Handlers are emptied and nulled and the player listeners removed, so later callbacks do
        // not reach this finished activity.
        if (lyricHandler != null) {
            lyricHandler.removeMessages(0);
            lyricHandler = null;
        }
        if (musicPlayManager != null) {
            musicPlayManager.removePlayModelChangeListener(playModelListener);
            musicPlayManager.removePlayStatusChangeListener(this);
            musicPlayManager.removeSongerImageChangeListener(songerImageListener);
            musicPlayManager = null;
        }
        if (headSetHandler != null) {
            headSetHandler.removeMessages(0);
            headSetHandler = null;
        }

        // Cancels a single-press task that is still waiting in the 500 ms window.
        if (headSetTask != null) {
            headSetTask.cancel();
        }

        // Pairs with acquireWakeLock in onCreate.
        releaseWakeLock();
    }

    @Override
    public void playStatusChange(Status status) {
        // prepared leaves the icon unchanged; started shows the pause icon and every other status
        // shows the play icon.
        if (status == Status.started) {
            showPauseIcon();
        } else if (status != Status.prepared) {
            showPlayIcon();
        }
    }


    /**
     * Runs on the Timer's own thread and only posts message 0 to headSetHandler, so the playback
     * change runs on the thread that created that handler; exceptions, such as a handler already
     * nulled by onDestroy, are swallowed.
     */
    private class HeadSetTask extends TimerTask {

        @Override
        public void run() {
            try {

                headSetHandler.sendEmptyMessage(0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * One timer per activity, used only for the 500 ms headset window.
     */
    private Timer headSetTimer = new Timer();
    private HeadSetTask headSetTask = null;
    /**
     * Handles a single headset press once the window ends. started pauses, paused resumes, and any
     * status other than started, preparing or prepared starts the current model if one exists.
     * During preparing or prepared the press only clears the pending flag.
     */
    private Handler headSetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (musicPlayManager.getPlayStatus() == Status.started) {
                musicPlayManager.pause();
            } else if (musicPlayManager.getPlayStatus() == Status.paused) {
                musicPlayManager.rePlay();
            } else if (!Arrays.asList(Status.started, Status.preparing, Status.prepared).contains(musicPlayManager.getPlayStatus())) {
                if (musicPlayManager.getPlayModel() != null) {
                    musicPlayManager.play(musicPlayManager.getPlayModel());
                }
                // remoteFresh
                RemoteControlHelper.setRemoteControlClientState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
            headSetPending = false;
        }
    };
    ProgressDialog progressDialog = null;

    /**
     * Passes the song's resource id, type, name and singer to the shared share dialog.
     */
    private void showShareDialog(Context context, PlayModel playModel) {
        ShareManager.showShareDialog(context, playModel.resID, playModel.type, playModel.musicName, playModel.songerName);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leaves with no enter animation and loading_out as the exit animation.
        this.overridePendingTransition(0, R.anim.loading_out);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
    }

    /**
     * Creates at most one lock per activity; if newWakeLock returns null the field stays null and
     * nothing is acquired. A partial lock keeps the CPU running but not the screen.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "MY_WAKE_LOCK");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }


    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }
}
