package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.crdiy_0.MarkerView;
import com.telmerex.imusic.controller.diy.crdiy_0.SeekTest;
import com.telmerex.imusic.controller.diy.crdiy_0.SongMetadataReader;
import com.telmerex.imusic.controller.diy.crdiy_0.WaveformView;
import com.telmerex.imusic.controller.diy.crdiy_0.util.ResourceUtil;
import com.telmerex.imusic.controller.diy.db.DIYCoRing;
import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.lrc.DIYScrollLyricView;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.soundfile.CheapSoundFile;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.dialog.MainDialog;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.AutoParserCommand;
import com.telmerex.net.ICommand;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.CmdCrDiyEditSave;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.net.util.SecurityUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.URI;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Receives touch and key callbacks from WaveformView and the two MarkerViews through the listener
 * interfaces it implements; each callback edits the pixel fields below and then redraws through
 * updateDisplay.
 */
public class RingEditActivity extends Fragment
        implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    private DIYScrollLyricView lyricView;

    /**
     * Raw lyric text taken from the launching intent; when it is null or empty, updateLyric shows
     * a fixed placeholder line instead of parsing it.
     */
    private String lyric;

    /**
     * Screen density used to scale waveform heights and marker sizes; setData stores an int here,
     * and the decode thread in loadFromFile later replaces it with the display's real density.
     */
    private float mDensity;

    private String mExtension;
    /**
     * Decoded audio; null until the decode thread in loadFromFile finishes, and the touch handlers
     * that update time labels do nothing while it is null.
     */
    private CheapSoundFile mSoundFile;

    private WaveformView mWaveformView;
    private View mView;
    private MarkerView mStartMarker;
    private MarkerView mEndMarker;
    /**
     * Main-thread handler, created in onCreateView and again in redrawRingEdit; the worker threads
     * post every UI change through it.
     */
    private Handler mHandler;
    /**
     * Set while a marker is nudged by a key; waveformDraw then skips the easing redraw toward
     * mOffsetGoal until markerKeyUp or markerFocus clears it.
     */
    private boolean mKeyDown;
    private String mFilename;
    private String mMusicName;
    /**
     * Resource id of the song; onCreateView runs the CrDIYCut load only when it is not -1, and it
     * is copied into mDiyCoRing.resid and sent as "resid" when saving.
     */
    private int mResId;
    private DIYCoRing mDiyCoRing;
    /**
     * Track milliseconds where the last playback started, set by onPlay; the rewind button will
     * not seek before it.
     */
    private int mPlayStartMsec;
    /**
     * Track milliseconds where playback stops; updateDisplay pauses once the player position plus
     * mPlayStartOffset reaches it.
     */
    private int mPlayEndMsec;
    private long mLoadingStartTime;
    private long mLoadingLastUpdateTime;
    /**
     * Returned by the decode progress listener; cancelling the loading dialog sets it false, which
     * stops decoding and skips finishOpeningSoundFile.
     */
    private boolean mLoadingKeepGoing;
    private FullScreenTransProgressDlg mProgressDialog;
    private MediaPlayer mPlayer;
    private boolean mIsPlaying;
    private String mRecordingFilename;
    private Uri mRecordingUri;
    /**
     * True between a touch start and its end; while set, updateDisplay does not ease mOffset and
     * setOffsetGoalNoUpdate ignores new goals.
     */
    private boolean mTouchDragging;
    private float mTouchStart;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    private int mTouchInitialOffset;
    /**
     * Measured waveform width in pixels, refreshed on each waveformDraw and used for scroll bounds
     * and centring.
     */
    private int mWidth;
    /**
     * Largest pixel position at the current zoom; 0 until a sound file is set, and trap, the fling
     * bounds and the scroll clamps use it as the upper limit.
     */
    private int mMaxPos;
    /**
     * Start marker position in waveform pixels at the current zoom; the zoom listeners reread it
     * from the view because pixel values change with zoom.
     */
    private int mStartPos;
    private int mEndPos;
    private boolean mStartVisible;
    private boolean mEndVisible;
    private int mLastDisplayedStartPos;
    private int mLastDisplayedEndPos;
    /**
     * Pixel scroll of the waveform; mOffset + movePxLeft is the left edge of the 47-second window
     * that onPlay plays and saveRingtone writes.
     */
    private int mOffset;
    /**
     * Scroll target that updateDisplay eases mOffset toward, one tenth of the gap per call while
     * the gap exceeds 10 pixels.
     */
    private int mOffsetGoal;
    /**
     * Nonzero while a fling runs; updateDisplay then takes the offset from mWaveformScroller
     * instead of easing, and clears this once the scroller finishes.
     */
    private int mFlingVelocity;
    /**
     * Milliseconds added to MediaPlayer's position to get the track position: onPlay sets it to
     * mPlayStartMsec when only a byte range of the file was loaded, and to 0 otherwise.
     */
    private int mPlayStartOffset;
    /**
     * Chooses the output folder in makeRingtoneFilename and the MediaStore kind flags in
     * afterSavingRingtone: 1 alarm, 2 notification, 3 ringtone, 0 music.
     */
    private int mNewFileKind;
    private boolean mWasGetContentIntent;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private int mYear;
    private String mGenre;
    private Context context;
    private Display display;

    private TextView cutting_music;
    private TextView endText;
    private TextView startText;
    private TextView diy_title;
    private ImageView startTimeImg;
    private ImageView endTimeImg;

    private TextView startTime;
    private TextView endTime;

    private ImageButton mRewindButton;
    private ImageButton mFfwdButton;

    private ImageButton mZoomInButton;
    private ImageButton mZoomOutButton;

    private View setRingLayout;
    private ImageView setringimagview;
    private TextView addMusicLayout;
    private TextView diy_finish;
    private ImageButton mSaveButton;

    private long mWaveformTouchStartMsec;
    private int mMarkerLeftInset;
    private int mMarkerRightInset;
    private int mMarkerTopOffset;
    private int mMarkerBottomOffset;

    private Scroller mWaveformScroller;
    /**
     * Result of SeekTest, written by a background thread in loadFromFile; onPlay plays a byte
     * range of the file only when it is true.
     */
    private boolean mCanSeekAccurately;
    /**
     * Text summary of the loaded file (type, sample rate, bitrate, length) built in
     * finishOpeningSoundFile.
     */
    private String mCaption = "";

    public static final String EDIT = "com.ringdroid.action.EDIT";

    private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;
    private static final int REQUEST_CODE_RECORD = 1;
    private static final int CMD_SAVE = Menu.FIRST;
    private static final int CMD_RESET = Menu.FIRST + 1;
    private static final int CMD_ABOUT = Menu.FIRST + 2;
    /**
     * Static, so it outlives this fragment; mSaveListener takes a non-null value to mean a song
     * was chosen, and the broadcast receiver checks that it is a regular file.
     */
    public static File mFile;

    /**
     * Dismissed by HdlDownloadCompleted when a download completes while it is showing.
     */
    private Dialog mloadCancelDialog = null;

    private AudioManager mAm;

    /**
     * Transient loss of focus, including the duckable kind, pauses playback; regaining focus calls
     * onPlay from mStartPos, which pauses instead if playback is already running; a permanent loss
     * abandons focus and then pauses.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Pause playback
                handlePause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Resume playback
                onPlay(mStartPos);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mAm.abandonAudioFocus(afChangeListener);
                handlePause();
            }
        }
    };

    /**
     * Asks for permanent focus on the music stream with afChangeListener as the callback, and
     * reports true only when the request is granted.
     */
    private boolean requestAudioFocus() {
        int r = mAm.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        return (r == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Set when the CrDIYCut loading dialog is cancelled so a result arriving later is dropped;
     * mChangeMusicListener clears it before a new song is picked.
     */
    private boolean isCancelLoadingRing = false;
    /**
     * Set by the first waveform touch; waveformTouchMove only scrolls and waveformTouchEnd only
     * replays once it is true.
     */
    private boolean canMove = false;
    /**
     * True while the waveform is dragged, so updateDisplay drives the lyrics from the window
     * position instead of the player position.
     */
    private boolean isMoving = false;
    /**
     * Pixels from the screen's left edge to the start of the centred 47-second window, recomputed
     * in updateDisplay; a 1080-pixel display where 47 s spans 600 pixels gives (1080 - 600) / 2 =
     * 240.
     */
    private int movePxLeft;

    /**
     * Meant to be called before the view is created, since onCreateView normalizes the music name
     * and uses the resource id; the int density is only a first value until loadFromFile reads the
     * real one.
     */
    public void setData(String mFilename, String mMusicName, int mResId, int i) {
        this.mFilename = mFilename;
        this.mMusicName = mMusicName;
        this.mResId = mResId;
        mDensity = i;
    }

    public void setData(int mResId) {
        this.mResId = mResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        mRecordingFilename = null;
        mRecordingUri = null;
        mPlayer = null;
        mIsPlaying = false;
        mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        requestAudioFocus();
        // Gives the saved clip a name with an extension: an empty name becomes the current time in
        // milliseconds plus ".mp3", and "song" becomes "song.mp3", while "song.wav" is kept.
        if (mMusicName == null || mMusicName.length() == 0) {

            mMusicName = System.currentTimeMillis() + ".mp3";
        } else {
            if (!mMusicName.contains(".")) {
                mMusicName += ".mp3";
            }
        }

        mSoundFile = null;
        mFile = null;
        mKeyDown = false;
        mDiyCoRing = new DIYCoRing();
        mDiyCoRing.resid = mResId;

        // The handler and scroller must exist before loadGui, since loadGui calls updateDisplay,
        // which uses both.
        mHandler = new Handler();
        mWaveformScroller = new Scroller(context);
        loadGui();

        mHandler.postDelayed(mTimerRunnable, 100);
        Log.e("crdiy", "mFileName:" + mFilename);

        // The tip is shown only on the first run: the "isFirst" flag in the "diy_initial"
        // preferences starts true and is written false the first time through.
        SharedPreferences sp = context.getSharedPreferences("diy_initial", Context.MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("isFirst", true);
        if (isFirst) {
            mView.findViewById(R.id.first_tips).setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFirst", false);
            editor.commit();
        } else {
            mView.findViewById(R.id.first_tips).setVisibility(View.GONE);
        }

        // A resource id other than -1 loads the song through CrDIYCut behind a cancellable
        // spinner; the callback dismisses the spinner and redraws from the returned intent unless
        // the user cancelled.
        if (mResId != -1) {
            mView.findViewById(R.id.first_tips).setVisibility(View.GONE);
            if (mProgressDialog == null) {
                mProgressDialog = new FullScreenTransProgressDlg(context);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setTitle(R.string.progress_dialog_loading);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                isCancelLoadingRing = true;
                            }
                        });
            }

            mProgressDialog.show();
            CrDIYCutManager.CrDIYCut(context, mResId, 1, new CrDIYCutManager.CallBack() {

                @Override
                public void exec(Intent intent) {
                    try {
                        // The dismiss is skipped when the host activity is finishing, because
                        // dismissing a dialog of a finishing window can throw; the whole callback
                        // is also wrapped in a catch.
                        if (RingEditActivity.this != null && context != null && !((Activity) context).isFinishing()) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()
                                    && mProgressDialog.getContext() != null)
                                mProgressDialog.dismiss();
                        }
                        if (intent != null && !isCancelLoadingRing)
                            redrawRingEdit(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
        // The receiver toggles the set-ring control on this broadcast; onDestroy unregisters it,
        // so the two calls must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenberen.diy.isCRUser");
        context.registerReceiver(receiver, filter);

        getIntentDate();

        return mView;
    }

    /**
     * 得到列表传进来的intent
     */
    private void getIntentDate() {
        Intent activityIntent = getActivity().getIntent();
        String className = activityIntent.getStringExtra("className");
        if (className != null && className.equals("Lib_Discover_Hot")) {
            redrawRingEdit(activityIntent);
        }
    }

    /**
     * Returns true when the setting asks for Wi-Fi-only use and Wi-Fi is not connected, and in
     * that case shows a toast whose wording depends on the device manufacturer string.
     */
    private boolean isOnlyWifi() {
        boolean isOnlyWifi = false;
        if (SettingManager.getInstance().getNetworkCheck(context) && !NetworkUtil.isWifiConnectivity(context)) {
            isOnlyWifi = true;
            // The handler is bound to the main looper, so the toast is shown on the UI thread even
            // when this is called from a worker thread.
            Handler mhandy = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (android.os.Build.MANUFACTURER.contains("samsung"))
                        AppUtils.showToast(context, "仅WLAN可用.");
                    else AppUtils.showToast(context, "仅WIFI可用.");
                }
            };
            mhandy.sendEmptyMessage(0);
        }
        return isOnlyWifi;
    }

    @Override
    public void onDestroy() {
        Log.i("Ringdroid", "EditActivity OnDestroy");
        context.unregisterReceiver(receiver);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }

        mPlayer = null;

        // A failed delete or a SecurityException only shows an alert; teardown continues either
        // way.
        if (mRecordingFilename != null) {
            try {
                File f = new File(mRecordingFilename);
                if (!f.delete()) {
                    showFinalAlert(new Exception(), R.string.delete_tmp_error);
                }
                context.getContentResolver().delete(mRecordingUri, null, null);
            } catch (SecurityException e) {
                showFinalAlert(e, R.string.delete_tmp_error);
            }
        }
        mAm.abandonAudioFocus(afChangeListener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent dataIntent) {

        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>onActivityResult");
        mView.findViewById(R.id.first_tips).setVisibility(View.GONE);

        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && !isCancelLoadingRing) {
                redrawRingEdit(dataIntent);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_CONTACT) {

        } else if (requestCode == REQUEST_CODE_RECORD) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = dataIntent;
                if (intent != null) {
                    mRecordingUri = intent.getData();
                    mRecordingFilename = getFilenameFromUri(mRecordingUri);
                    mFilename = mRecordingFilename;
                    loadFromFile();
                }
            }
        }
    }

    /**
     * 重新加载
     */
    private void redrawRingEdit(Intent dataIntent) {
        mFilename = dataIntent.getData().toString();
        mMusicName = dataIntent.getStringExtra("musicName");
        // Same name rule as in onCreateView: empty gives "<millis>.mp3", a name without a dot gets
        // ".mp3" appended.
        if (mMusicName == null || mMusicName.length() == 0) {
            mMusicName = System.currentTimeMillis() + ".mp3";
        } else {
            if (!mMusicName.contains(".")) {
                mMusicName += ".mp3";
            }
        }
        mSoundFile = null;
        mKeyDown = false;

        lyric = dataIntent.getStringExtra("lyric");

        mPlayStartOffset = 0;
        mResId = dataIntent.getIntExtra("resId", 0);
        mDiyCoRing = new DIYCoRing();
        mDiyCoRing.resid = mResId;
        mHandler = new Handler();
        Log.e("crdiy", "mFileName:" + mFilename);
        // Dispatch on the path: empty or "record" loads nothing, a path containing "uri" or "http"
        // is downloaded first, and anything else is decoded from local storage.
        if (mFilename != null && !mFilename.equals("")) {
            if (!mFilename.equals("record")) {
                if (mFilename.contains("uri") || mFilename.contains("http")) {
                    loadFromNetwork();
                } else {
                    loadFromFile();
                }
            }
        }
    }

    /**
     * Feeds the lyric view: with lyrics, it reparses the text, sets the parser offset to mStartPos
     * and moves to mplayerCurrentPosition; without lyrics it shows a fixed "no lyrics" line.
     */
    public void updateLyric(int mplayerCurrentPosition, int mStartPos) {
        if (lyricView != null) {
            if (lyric != null && !"".equals(lyric)) {
                lyricView.setLyric(lyric.toString());
                lyricView.getLyricParser().setOffset(mStartPos);
                lyricView.setMusicTime(mplayerCurrentPosition);
            } else {
                lyricView.setLyric("[00:00.00]暂无歌词");
            }
        }
    }

    private boolean isDownloading;
    private ResourceUtil.DownloadData mDownloadData;

    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        // The zoom level is read before loadGui replaces mWaveformView, since the new view starts
        // at its default level.
        final int saveZoomLevel = mWaveformView.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        loadGui();
        enableZoomButtons();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    String titleLabel = mTitle;
                    if (mArtist != null && mArtist.length() > 0 && !mArtist.equalsIgnoreCase("<unknown>")) {
                        titleLabel += " - " + mArtist;
                    }

                    diy_title.setText(titleLabel);
                    mStartMarker.requestFocus();
                    markerFocus(mStartMarker);
                    mWaveformView.setZoomLevel(saveZoomLevel);
                    mWaveformView.recomputeHeights(mDensity);
                    updateDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    // WaveformListener
    public void waveformDraw() {

        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset && !mKeyDown)
            updateDisplay();
        else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * Begins a waveform drag: records the touch x and the current offset so waveformTouchMove can
     * scroll relative to them, and stops any fling.
     */
    public void waveformTouchStart(float x) {
        int startMarkerViewLocation[] = new int[2];
        mStartMarker.getLocationOnScreen(startMarkerViewLocation);
        int x1 = startMarkerViewLocation[0];
        int y1 = startMarkerViewLocation[1];
        int endMarkerViewLocation[] = new int[2];
        mEndMarker.getLocationOnScreen(endMarkerViewLocation);
        int x2 = endMarkerViewLocation[0];
        int y2 = endMarkerViewLocation[1];
        System.out.println("x1=" + x1 + " y1=" + y1 + " x=" + x
                + " mStartMarker.getWidth()=" + mStartMarker.getWidth());
        System.out.println("x2=" + x2 + " y2=" + y2 + " x=" + x);
        canMove = true;

        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = System.currentTimeMillis();
    }

    /**
     * Drags the song under the fixed window and rewrites the time labels to the window's start and
     * end as m:ss.
     */
    public void waveformTouchMove(float x) {
        if (canMove) {
            // Dragging left increases the offset; for example a drag from x = 500 to x = 400 with
            // a starting offset of 1000 gives 1100 before clamping.
            mOffset = waveScrollTrap((int) (mTouchInitialOffset + (mTouchStart - x)));
            updateDisplay();
        }
        if (mSoundFile != null) {
            // The window start in milliseconds is split into minutes and zero-padded seconds:
            // 75,300 ms gives 75 / 60 = 1 and 75 % 60 = 15, shown as "1:15".
            String m11 = (mWaveformView.pixelsToMillisecs(mOffset
                    + movePxLeft) / 1000 / 60) + "";
            String s11 = (mWaveformView.pixelsToMillisecs(mOffset
                    + movePxLeft) / 1000 % 60) + "";
            String sss = m11
                    + ":"
                    + ((mWaveformView.pixelsToMillisecs(mOffset
                    + movePxLeft) / 1000 % 60) < 10 ? "0" + s11
                    : s11);

            // The end label is the start plus 47,000 ms, so a start of 75,300 ms gives 122,300 ms,
            // shown as "2:02".
            String m2 = ((mWaveformView.pixelsToMillisecs(mOffset
                    + movePxLeft) + (47 * 1000)) / 1000 / 60)
                    + "";
            String s2 = ((mWaveformView.pixelsToMillisecs(mOffset
                    + movePxLeft) + (47 * 1000)) / 1000 % 60)
                    + "";
            String eee = m2
                    + ":"
                    + (((mWaveformView.pixelsToMillisecs(mOffset
                    + movePxLeft) + (47 * 1000)) / 1000 % 60) < 10 ? "0"
                    + s2 : s2);
            startTime.setText(sss);
            endTime.setText(eee);
            startText.setText(" " + startTime.getText());
            endText.setText(" " + endTime.getText());

            isMoving = true;
        }
    }

    /**
     * When a drag ends, the scroll goal is pinned to where it stopped and playback is restarted
     * from the new window start.
     */
    public void waveformTouchEnd() {
        if (canMove) {
            mTouchDragging = false;
            mOffsetGoal = mOffset;
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>end");
            // Pausing first matters because onPlay only toggles when already playing; without it
            // the call would stop playback instead of restarting it.
            if (mIsPlaying) {
                handlePause();
            }
            onPlay(mOffset + movePxLeft);
            isMoving = false;
        }
    }

    /**
     * Starts a fling animation with the opposite of the touch velocity and restarts playback from
     * the current window start.
     */
    public void waveformFling(float x) {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) (-x);
        if (mWaveformScroller != null) {
            mWaveformScroller = new Scroller(context);
        }
        mWaveformScroller.forceFinished(true);
        // Bounds let the window start run from pixel 0 (offset -movePxLeft) to movePxLeft +
        // mMaxPos - mWidth, matching waveScrollTrap.
        mWaveformScroller.fling(mOffset, 0, mFlingVelocity, 0, -movePxLeft, movePxLeft + (mMaxPos - mWidth), 0, 0);
        updateDisplay();
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>1");
        if (mIsPlaying) {
            handlePause();
        }
        onPlay(mOffset + movePxLeft);
    }

    // MarkerListener

    public void markerDraw() {
    }

    /**
     * Remembers both marker positions and the touch x so markerTouchMove applies the drag as a
     * delta, and shows the floating time labels.
     */
    public void markerTouchStart(MarkerView marker, float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;
        endText.setVisibility(View.VISIBLE);
        startText.setVisibility(View.VISIBLE);
    }

    /**
     * Moves one marker by the drag distance and pulls the other along so the span stays between 10
     * and 48 seconds, then clamps both to the track.
     */
    public void markerTouchMove(MarkerView marker, float x) {
        if (mSoundFile != null) {

            float delta = x - mTouchStart;
            int tStart = 0;
            int tEnd = 0;
            tStart = trap(mStartPos);
            tEnd = trap(mEndPos);
            if (marker == mStartMarker) {
                tStart = trap((int) (mTouchInitialStartPos + delta));

                // Span rule: if the start marker is dragged so that the gap is 60 s, the end is
                // moved to start plus the 48-second length; if the gap falls to 5 s, the end is
                // pushed to start plus 10 seconds.
                if ((mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart)) > (48 * 1000)) {
                    tEnd = tStart + mWaveformView.secondsToFramesCurrentScale(48);
                } else if ((mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart)) < (10 * 1000)) {
                    tEnd = tStart + mWaveformView.secondsToFramesCurrentScale(10);
                }
            } else {
                tEnd = trap((int) (mTouchInitialEndPos + delta));

                if ((mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart)) > (48 * 1000)) {
                    tStart = tEnd - mWaveformView.secondsToFramesCurrentScale(48);
                } else if ((mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart)) < (10 * 1000)) {
                    tStart = tEnd - mWaveformView.secondsToFramesCurrentScale(10);
                }
            }
            Log.d("crdiy", "tStart:" + tStart + " tEnd:" + tEnd);
            // At the track edges the moved marker is pinned to 0 or mMaxPos, and if that leaves
            // under 10 seconds, the other marker is pushed out again to keep the minimum.
            if (tStart <= 0) {
                tStart = 0;
                if ((marker == mEndMarker) && ((mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(0)) < (10 * 1000))) {
                    tEnd = 0 + mWaveformView.secondsToFramesCurrentScale(10);
                }
            } else if (tEnd >= mMaxPos) {
                tEnd = mMaxPos;
                if ((marker == mStartMarker) && ((mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart)) < (10 * 1000))) {
                    tStart = tEnd - mWaveformView.secondsToFramesCurrentScale(10);
                }
            }
            mStartPos = tStart;
            mEndPos = tEnd;

            if (mSoundFile != null) {
                // Labels show seconds with two decimals; 12,340 ms gives "12.34".
                String m1 = String.format("%.2f", ((mWaveformView.pixelsToMillisecs(mStartPos) / 1000.00))) + "";
                String m2 = String.format("%.2f", (mWaveformView.pixelsToMillisecs(mEndPos) / 1000.00)) + "";

                startTime.setText(m1 + "");
                endTime.setText(m2 + "");
                startText.setText(" " + startTime.getText());
                endText.setText(" " + endTime.getText());
            }

            updateDisplay();
        }
    }

    /**
     * Ends a marker drag by scrolling so the released marker is centred, and hides the floating
     * time labels.
     */
    public void markerTouchEnd(MarkerView marker) {
        mTouchDragging = false;
        if (marker == mStartMarker) {
            setOffsetGoalStart();
        } else {
            setOffsetGoalEnd();
        }
        endText.setVisibility(View.GONE);
        startText.setVisibility(View.GONE);
    }

    /**
     * Key nudge to the left: moving the start marker shifts the end marker by the same clamped
     * amount, keeping the span; the end marker moves alone unless both sit at the same position,
     * in which case both move.
     */
    public void markerLeft(MarkerView marker, int velocity) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mStartPos;
            mStartPos = trap(mStartPos - velocity);
            mEndPos = trap(mEndPos - (saveStart - mStartPos));
            setOffsetGoalStart();
        }

        if (marker == mEndMarker) {
            if (mEndPos == mStartPos) {
                mStartPos = trap(mStartPos - velocity);
                mEndPos = mStartPos;

            } else {
                mEndPos = trap(mEndPos - velocity);
            }

            setOffsetGoalEnd();
        }

        if (mSoundFile != null) {
            String m1 = String.format("%.2f", ((mWaveformView.pixelsToMillisecs(mStartPos) / 1000.00))) + "";
            String m2 = String.format("%.2f", (mWaveformView.pixelsToMillisecs(mEndPos) / 1000.00)) + "";
            startTime.setText(m1 + "");
            endTime.setText(m2 + "");
        }

        updateDisplay();
    }

    /**
     * Key nudge to the right: the start marker carries the end marker with it, and each position
     * is capped at mMaxPos.
     */
    public void markerRight(MarkerView marker, int velocity) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mStartPos;
            mStartPos += velocity;
            if (mStartPos > mMaxPos)
                mStartPos = mMaxPos;
            mEndPos += (mStartPos - saveStart);
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            setOffsetGoalStart();
        }

        if (marker == mEndMarker) {
            mEndPos += velocity;
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            setOffsetGoalEnd();
        }
        if (mSoundFile != null) {
            String m1 = String.format("%.2f", ((mWaveformView.pixelsToMillisecs(mStartPos) / 1000.00))) + "";
            String m2 = String.format("%.2f", (mWaveformView.pixelsToMillisecs(mEndPos) / 1000.00)) + "";
            startTime.setText(m1 + "");
            endTime.setText(m2 + "");

        }
        updateDisplay();
    }

    public void markerEnter(MarkerView marker) {
    }

    /**
     * Clears the key flag so waveformDraw resumes easing, and redraws.
     */
    public void markerKeyUp() {
        mKeyDown = false;
        updateDisplay();
    }

    /**
     * Sets the scroll goal to centre the focused marker without redrawing at once.
     */
    public void markerFocus(MarkerView marker) {
        mKeyDown = false;
        if (marker == mStartMarker) {
            setOffsetGoalStartNoUpdate();
        } else {
            setOffsetGoalEndNoUpdate();

        }

        // Delay updating the display because if this focus was in
        // response to a touch event, we want to receive the touch
        // event too before updating the display.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    updateDisplay();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadGui() {
        try {
            mView = LayoutInflater.from(context).inflate(R.layout.ring_editor, null);
            mRewindButton = (ImageButton) mView.findViewById(R.id.rew);
            mRewindButton.setOnClickListener(mRewindListener);
            mFfwdButton = (ImageButton) mView.findViewById(R.id.ffwd);
            mFfwdButton.setOnClickListener(mFfwdListener);

            mZoomInButton = (ImageButton) mView.findViewById(R.id.zoom_in);
            mZoomInButton.setOnClickListener(mZoomInListener);
            mZoomOutButton = (ImageButton) mView.findViewById(R.id.zoom_out);
            mZoomOutButton.setOnClickListener(mZoomOutListener);


            mSaveButton = (ImageButton) mView.findViewById(R.id.save);
            mSaveButton.setOnClickListener(mSaveListener);

            setRingLayout = mView.findViewById(R.id.setring_layout);
            setRingLayout.setOnClickListener(mSetRingListener);
            setringimagview = (ImageView) mView.findViewById(R.id.setring_imageview);
            startTimeImg = (ImageView) mView.findViewById(R.id.start_time_img);
            endTimeImg = (ImageView) mView.findViewById(R.id.end_time_img);

            addMusicLayout = (TextView) mView.findViewById(R.id.add_music_layout);
            addMusicLayout.setOnClickListener(mChangeMusicListener);

            startTime = (TextView) mView.findViewById(R.id.start_time);
            endTime = (TextView) mView.findViewById(R.id.end_time);
            endText = (TextView) mView.findViewById(R.id.endText);
            startText = (TextView) mView.findViewById(R.id.startText);
            diy_title = (TextView) mView.findViewById(R.id.title);
            cutting_music = (TextView) mView.findViewById(R.id.cutting_music);
            cutting_music.setText("选择歌曲");
            cutting_music.setOnClickListener(mChangeMusicListener);
            enableDisableButtons();

            mWaveformView = (WaveformView) mView.findViewById(R.id.waveform);
            mWaveformView.setListener(this);

            // Setting the last displayed positions to -1 makes them differ from any real position.
            mMaxPos = 0;
            mLastDisplayedStartPos = -1;
            mLastDisplayedEndPos = -1;

            // On a rebuild after a song was already decoded, the new waveform view gets the same
            // sound file and its heights are recomputed.
            if (mSoundFile != null) {
                mWaveformView.setSoundFile(mSoundFile);
                mWaveformView.recomputeHeights(mDensity);
                mMaxPos = mWaveformView.maxPos();
            }
            mStartMarker = (MarkerView) mView.findViewById(R.id.startmarker);
            mStartVisible = true;

            mEndMarker = (MarkerView) mView.findViewById(R.id.endmarker);
            mEndVisible = true;

            // The display width is used by updateDisplay to centre the 47-second window and by
            // finishOpeningSoundFile to pick an initial zoom.
            display = getActivity().getWindowManager().getDefaultDisplay();
            mWaveformView.displayMetrics(display.getWidth());

            lyricView = (DIYScrollLyricView) mView.findViewById(R.id.player_lyricView);
            lyricView.setLineSpacing(5, 2f);

            // Theme 0 selects the red drawables; any other value selects the green ones.
            if (DIYMainActivity.mTheme == 0) {
                addMusicLayout.setBackgroundResource(R.drawable.diy_cut_music_red);
                cutting_music.setBackgroundResource(R.drawable.diy_cut_music_red);
                startTimeImg.setBackgroundResource(R.drawable.left_red);
                endTimeImg.setBackgroundResource(R.drawable.right_red);
            } else {
                addMusicLayout.setBackgroundResource(R.drawable.diy_cut_music_green);
                cutting_music.setBackgroundResource(R.drawable.diy_cut_music_green);
                startTimeImg.setBackgroundResource(R.drawable.left_green);
                endTimeImg.setBackgroundResource(R.drawable.right_green);
            }

            updateDisplay();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the song behind a horizontal progress dialog and leaves decoding to
     * HdlDownloadCompleted, which calls loadFromFile with the local copy.
     */
    private void loadFromNetwork() {
        this.mView.findViewById(R.id.first_tips).setVisibility(View.GONE);
        mProgressDialog = new FullScreenTransProgressDlg(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(true);
        // The back key does not close the dialog directly: it asks for confirmation, and choosing
        // stop clears keepDownloading and dismisses the dialog, while the other choice keeps
        // downloading.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean b = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    DialogManager.showAlertDialog(context, "提示", "是否停止加载?",
                            "停止", new DialogManager.IClickListener() {

                                public boolean click(Dialog d, View v) {
                                    if (mDownloadData != null) {
                                        mDownloadData.keepDownloading = false;
                                    }
                                    mProgressDialog.dismiss();
                                    return true;
                                }
                            }, "继续", new DialogManager.IClickListener() {

                                public boolean click(Dialog d, View v) {
                                    d.dismiss();
                                    return true;
                                }
                            });
                    b = true;
                }
                return b;
            }
        });
        mProgressDialog.show();

        isDownloading = true;
        // The local file goes into a "shared" folder under the DIY root whose parent name depends
        // on the app's package name.
        String dirPath = Settings.getDIYRootPath(context);
        String strFilename = null;
        if ("com.fenberen.iting".equals(context.getPackageName())) {
            strFilename = dirPath + "iting/shared/" + mMusicName;
        } else if ("com.fenberen.xjiting".equals(context.getPackageName())) {
            strFilename = dirPath + "xjiting/shared/" + mMusicName;
        } else {
            strFilename = dirPath + "iMusicBox/shared/" + mMusicName;
        }
        HdlDownloadCompleted hdlDownloadCompleted = new HdlDownloadCompleted();
        String newuri = mFilename;
        // Spaces are replaced with underscores so URI.create accepts the address; for example "a
        // b.mp3" becomes "a_b.mp3".
        if (newuri.length() > 0)
            newuri = newuri.replaceAll(" ", "_");
        mDownloadData = ResourceUtil.DownloadData(context, URI.create(newuri), strFilename, hdlDownloadCompleted);
        Log.e("crdiy", "downloadData .uri:" + mDownloadData.inUri.toString() + " state:" + mDownloadData.outState);
        if (mDownloadData != null) {
            // Polls the download every 500 ms while it is preparing or loading and maps its size
            // to a percentage; 1,500,000 of 3,000,000 bytes gives 50, and a total of 0 is treated
            // as 1 to avoid dividing by zero.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        while (mDownloadData != null
                                && (mDownloadData.outState == ResourceUtil.DownloadData.STATE_PREPARE || mDownloadData.outState == ResourceUtil.DownloadData.STATE_LOADING)) {
                            mProgressDialog.setProgress((int) (((float) mDownloadData.outCurrentSize /
                                    (float) (mDownloadData.outTotalSize == 0 ? 1 : mDownloadData.outTotalSize)) * 100));
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }

    /**
     * Reads tags, then starts two threads: one runs the seek test and asks playerHandler to create
     * the MediaPlayer, the other decodes the file into mSoundFile and posts the UI update and
     * finishOpeningSoundFile to mHandler.
     */
    private void loadFromFile() {
        mFile = new File(mFilename);
        mExtension = getExtensionFromFilename(mFilename);

        SongMetadataReader metadataReader = new SongMetadataReader((Activity) context, mFilename);
        mTitle = metadataReader.mTitle;
        mArtist = metadataReader.mArtist;
        mAlbum = metadataReader.mAlbum;
        mYear = metadataReader.mYear;
        mGenre = metadataReader.mGenre;
        // The title shown is the music name without its extension, so "Song.mp3" gives "Song"; the
        // artist is appended unless it is empty or "<unknown>".
        if (mMusicName != null)
            mTitle = mMusicName.substring(0, mMusicName.lastIndexOf("."));
        String titleLabel = mTitle;
        if (mArtist != null && mArtist.length() > 0 && !mArtist.equalsIgnoreCase("<unknown>")) {
            titleLabel += " - " + mArtist;
        }
        diy_title.setText(titleLabel);

        mLoadingStartTime = System.currentTimeMillis();
        mLoadingLastUpdateTime = System.currentTimeMillis();
        mLoadingKeepGoing = true;
        mProgressDialog = new FullScreenTransProgressDlg(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mLoadingKeepGoing = false;
                    }
                });
        mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mProgressDialog.show();

        // Updates the bar at most once every 100 ms; a fraction of 0.42 with a maximum of 100 sets
        // 42. Returning mLoadingKeepGoing is how a cancelled dialog stops the decoder.
        final CheapSoundFile.ProgressListener listener =
                new CheapSoundFile.ProgressListener() {
                    public boolean reportProgress(double fractionComplete) {
                        long now = System.currentTimeMillis();
                        if (now - mLoadingLastUpdateTime > 100) {
                            mProgressDialog.setProgress(
                                    (int) (mProgressDialog.getMax() * fractionComplete));
                            mLoadingLastUpdateTime = now;
                        }
                        return mLoadingKeepGoing;
                    }
                };

        mCanSeekAccurately = false;
        // The seek test runs off the main thread; its result must be ready before onPlay chooses
        // between byte-range and full-file playback.
        new Thread() {
            public void run() {
                try {
                    mCanSeekAccurately = SeekTest.CanSeekAccurately(
                            context, ((Activity) context).getPreferences(Context.MODE_PRIVATE));
                    System.out.println("Seek test done, creating media player.");
                    playerHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Decodes on a worker thread; every view change from here is posted to mHandler because
        // views may only be touched on the main thread.
        new Thread() {
            public void run() {
                try {
                    mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), listener);


                    // A null result means the format was not recognised: a name without a dot
                    // gives the no-extension message, and "clip.xyz" gives the bad-extension
                    // message followed by "xyz".
                    if (mSoundFile == null) {
                        mProgressDialog.dismiss();
                        String name = mFile.getName().toLowerCase();
                        String[] components = name.split("\\.");
                        final String finalErr;
                        if (components.length < 2) {
                            finalErr = getResources().getString(
                                    R.string.no_extension_error);
                        } else {
                            finalErr = getResources().getString(
                                    R.string.bad_extension_error) + " " +
                                    components[components.length - 1];
                        }
                        Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    handleFatalError(
                                            "UnsupportedExtension",
                                            finalErr,
                                            new Exception());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mHandler.post(runnable);
                        return;
                    }

                    // Once decoded, the main thread sets the title, reads the real screen density
                    // and hands the sound file to the waveform view before redrawing.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {

                                String titleLabel = mTitle;
                                if (mArtist != null && mArtist.length() > 0 && !mArtist.equalsIgnoreCase("<unknown>")) {
                                    titleLabel += " - " + mArtist;
                                }
                                diy_title.setText(titleLabel);
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                ((Activity) context).getWindowManager()
                                        .getDefaultDisplay().getMetrics(displayMetrics);
                                mDensity = displayMetrics.density;

                                if (mSoundFile != null) {

                                    mWaveformView.setSoundFile(mSoundFile);
                                    mWaveformView.recomputeHeights(mDensity);
                                    mMaxPos = mWaveformView.maxPos();

                                }
                                enableZoomButtons();
                                int savedZoomLevel = mWaveformView.getZoomLevel();
                                mWaveformView.setZoomLevel(savedZoomLevel);
                                Log.e("crdiy", "mDensity:" + mDensity);
                                mWaveformView.recomputeHeights(mDensity);
                                updateDisplay();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                } catch (Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();

                    final Exception finalException = e;
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                handleFatalError(
                                        "ReadError",
                                        getResources().getText(R.string.read_error),
                                        finalException);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                    return;
                }
                // Finishing is skipped when the user cancelled the dialog during decoding.
                mProgressDialog.dismiss();
                if (mLoadingKeepGoing) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                finishOpeningSoundFile();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                }
            }
        }.start();
    }

    /**
     * Shows the editing controls, resets scroll and markers for the new file, builds the caption,
     * chooses a starting zoom, focuses the start marker and starts playback 500 ms later.
     */
    private void finishOpeningSoundFile() {

        System.out.println("finishOpeningSoundFile, creating media player.");
        cutting_music.setVisibility(View.VISIBLE);
        cutting_music.setText("更改");
        diy_title.setVisibility(View.VISIBLE);
        mSaveButton.setVisibility(View.VISIBLE);
        addMusicLayout.setVisibility(View.GONE);
        // The set-ring control is visible only for DIY users; it is made invisible, not gone, so
        // the layout keeps its space.
        if (CrDIYCutManager.isDiyUser)
            setRingLayout.setVisibility(View.VISIBLE);
        else
            setRingLayout.setVisibility(View.INVISIBLE);
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;
        mTouchDragging = false;
        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        // Markers start at 0 and 47 seconds; the end is clamped for songs shorter than 47 seconds.
        resetPositions();
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;

        mCaption =
                mSoundFile.getFiletype() + ", " +
                        mSoundFile.getSampleRate() + " Hz, " +
                        mSoundFile.getAvgBitrateKbps() + " kbps, " +
                        formatTime(mMaxPos) + " " +
                        getResources().getString(R.string.time_seconds);
        updateDisplay();

        // Wide screens over 720 pixels zoom in once and narrow ones under 540 pixels (720 * 3 / 4)
        // zoom out once.
        if (display.getWidth() > 720)
            mZoomInButton.performClick();
        if (display.getWidth() < (720 * 3 / 4))
            mZoomOutButton.performClick();
        mStartMarker.requestFocus();
        markerFocus(mStartMarker);

        // The delay gives the zoom and focus changes time to apply before onPlay reads mOffset and
        // movePxLeft.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    onPlay(mOffset + movePxLeft);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);


        if (mSoundFile != null) {

            try {
                // Same m:ss labels as in waveformTouchMove, for the window start and 47 seconds
                // later.
                String m11 = (mWaveformView.pixelsToMillisecs(mOffset
                        + movePxLeft) / 1000 / 60) + "";
                String s11 = (mWaveformView.pixelsToMillisecs(mOffset
                        + movePxLeft) / 1000 % 60) + "";
                String sss = m11
                        + ":"
                        + ((mWaveformView.pixelsToMillisecs(mOffset
                        + movePxLeft) / 1000 % 60) < 10 ? "0" + s11
                        : s11);

                String m2 = ((mWaveformView.pixelsToMillisecs(mOffset
                        + movePxLeft) + (47 * 1000)) / 1000 / 60)
                        + "";
                String s2 = ((mWaveformView.pixelsToMillisecs(mOffset
                        + movePxLeft) + (47 * 1000)) / 1000 % 60)
                        + "";
                String eee = m2
                        + ":"
                        + (((mWaveformView.pixelsToMillisecs(mOffset
                        + movePxLeft) + (47 * 1000)) / 1000 % 60) < 10 ? "0"
                        + s2 : s2);
                startTime.setText(sss);
                endTime.setText(eee);
                startText.setText(" " + startTime.getText());
                endText.setText(" " + endTime.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on the thread that created this fragment; replaces any old player with a new one
     * prepared on the whole file, first through a file descriptor and, if that throws, by path,
     * and only reports a read error if both attempts fail.
     */
    private Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                MediaPlayer ppp = new MediaPlayer();
                ppp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                ppp.setDataSource(new FileInputStream(mFile.getAbsolutePath()).getFD());
                ppp.prepare();
                mPlayer = ppp;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    MediaPlayer ppp = new MediaPlayer();
                    ppp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    ppp.setDataSource(mFile.getAbsolutePath());
                    ppp.prepare();
                    mPlayer = ppp;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    final Exception finalException = e1;
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                handleFatalError(
                                        "ReadError",
                                        getResources().getText(R.string.read_error),
                                        finalException);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Central redraw: advances the play cursor and pauses at the window end, moves the scroll by
     * fling or easing, redraws the waveform, updates lyrics, and lays out markers and labels for
     * the centred 47-second window.
     */
    private synchronized void updateDisplay() {
        if (mIsPlaying) {
            // The player position is relative to the loaded byte range, so mPlayStartOffset is
            // added back; with a range from 30,000 ms, a position of 2,000 means track time 32,000
            // ms.
            int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);

            if (now >= mPlayEndMsec) {
                handlePause();
            }
        }

        // Easing step: a gap of 250 pixels moves 25, a gap of 7 moves 1, a gap of -30 moves -3,
        // and -4 moves -1, so the offset approaches its goal in shrinking steps.
        if (!mTouchDragging) {
            int offsetDelta;

            if (mFlingVelocity != 0) {
                mWaveformScroller.computeScrollOffset();
                mOffset = mWaveformScroller.getCurrX();
                mOffsetGoal = mOffset;
                if (mWaveformScroller.isFinished()) {
                    mFlingVelocity = 0;
                }
            } else {
                offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;

                mOffset += offsetDelta;
            }
        }

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset, 0);
        mWaveformView.invalidate();
        System.out.println(">>>>>>>>>>>>>>>>>>>>>mOffset=" + mOffset);


        // While dragging, the lyrics follow the window start; otherwise they follow the player
        // position plus the range offset.
        if (lyric != null && !"".equals(lyric) && mPlayer != null && mWaveformView != null) {
            if (isMoving) {
                updateLyric(mWaveformView.pixelsToMillisecs(mOffset + movePxLeft), 0);
            } else {
                updateLyric(mPlayer.getCurrentPosition(), mPlayStartOffset);
            }

        } else
            updateLyric(0, 0);


        // The start marker counts as visible when any part of it lies right of the left edge;
        // visibility flags are set through a posted runnable, not inline.
        int startX = mStartPos - mOffset - mEndMarker.getWidth() / 2;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!mStartVisible) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        mStartVisible = true;
                    }
                };
                mHandler.postDelayed(runnable, 0);
            }
        } else {
            startX = 0;
        }

        int endX = mEndPos - mOffset - mEndMarker.getWidth() / 2;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!mEndVisible) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        mEndVisible = true;
                    }
                };
                mHandler.postDelayed(runnable, 0);
            }
        } else {
            endX = 0;
        }

        // Both markers are placed around the centred window; with a 1080-pixel display, 47 s
        // spanning 600 pixels and 100-pixel markers, they sit at x = 190 and x = 790, so their
        // centres are 600 pixels apart.
        try {
            int l = mWaveformView.millisecsToPixels(47 * 1000);
            mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (67 * mDensity), AbsoluteLayout.LayoutParams.FILL_PARENT, (display.getWidth() - l - mEndMarker.getWidth()) / 2, 0));
            mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (67 * mDensity), AbsoluteLayout.LayoutParams.FILL_PARENT, (l + display.getWidth() - mEndMarker.getWidth()) / 2, 0));

            // If 47 seconds at this zoom is wider than the display, movePxLeft goes negative and
            // the view zooms out.
            movePxLeft = (display.getWidth() - mWaveformView.millisecsToPixels(47 * 1000)) / 2;
            if (movePxLeft < 0)
                mZoomOutButton.performClick();

            // The negative shift of -movePxLeft lets the waveform be drawn so that pixel mOffset +
            // movePxLeft lines up under the start marker.
            mWaveformView.setParameters(mStartPos, mEndPos, mOffset, -(display.getWidth() - mWaveformView.millisecsToPixels(47 * 1000)) / 2);
            mWaveformView.invalidate();
        } catch (Exception e) {
        }


        // The floating time labels sit over the middle of each marker, nudged left by 20
        // density-scaled pixels.
        startText.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (50 * mDensity), (int) (30 * mDensity), startX
                + mStartMarker.getWidth() / 2 - (int) (20 * mDensity),
                mStartMarker.getHeight() / 2));
        endText.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (50 * mDensity), (int) (30 * mDensity), endX + mEndMarker.getWidth() / 2 - (int) (20 * mDensity),
                mEndMarker.getHeight() / 2));
    }

    private Runnable mTimerRunnable = new Runnable() {
        public void run() {
        }
    };

    private void enableDisableButtons() {
        if (mIsPlaying) {

        } else {

        }
    }

    /**
     * Puts the markers at 0 and 47 seconds in pixels at the current zoom.
     */
    private void resetPositions() {
        mStartPos = mWaveformView.secondsToPixels(0.0);
        mEndPos = mWaveformView.secondsToPixels(47.0);
    }

    /**
     * Clamps a pixel position to the range 0 to mMaxPos.
     */
    private int trap(int pos) {
        if (pos < 0)
            return 0;
        if (pos > mMaxPos)
            return mMaxPos;
        return pos;
    }

    /**
     * Clamps a scroll value so the window start stays between pixel 0 and the end of the track;
     * the lower limit -(displayWidth - l) / 2 equals -movePxLeft, for example -240, and if the
     * display is not yet available it returns 0.
     */
    private int waveScrollTrap(int pos) {
        if (pos < 0) {
            try {
                int l = mWaveformView.millisecsToPixels(47 * 1000);

                if (pos < -(display.getWidth() - l) / 2) {
                    return -(display.getWidth() - l) / 2;
                }
            } catch (Exception e) {

                return 0;
            }
        } else if (pos > (mMaxPos - mWidth + movePxLeft)) {
            return mMaxPos - mWidth + movePxLeft;
        }
        return pos;
    }

    /**
     * Scrolls so the start marker sits in the middle of the waveform.
     */
    private void setOffsetGoalStart() {
        setOffsetGoal(mStartPos - mWidth / 2);
    }

    private void setOffsetGoalStartNoUpdate() {
        setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
    }

    /**
     * Centres the end marker, except near the end of the track, where the scroll goal is mMaxPos -
     * mWidth.
     */
    private void setOffsetGoalEnd() {
        if ((mEndPos + mWidth / 2) > mMaxPos)
            setOffsetGoal(mMaxPos - mWidth);
        else
            setOffsetGoal(mEndPos - mWidth / 2);
    }

    private void setOffsetGoalEndNoUpdate() {
        if ((mEndPos + mWidth / 2) > mMaxPos)
            setOffsetGoal(mMaxPos - mWidth);
        else
            setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
    }

    private void setOffsetGoal(int offset) {
        setOffsetGoalNoUpdate(offset);
        updateDisplay();
    }

    /**
     * Ignored while a touch drag is in progress; otherwise it stores the goal clamped so it is not
     * negative and so that mOffsetGoal + mWidth / 2 stays within mMaxPos.
     */
    private void setOffsetGoalNoUpdate(int offset) {
        if (mTouchDragging) {
            return;
        }

        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    /**
     * Returns an empty string until the waveform view has data.
     */
    private String formatTime(int pixels) {
        if (mWaveformView != null && mWaveformView.isInitialized()) {
            return formatDecimal(mWaveformView.pixelsToSeconds(pixels));
        } else {
            return "";
        }
    }

    /**
     * Formats seconds with two rounded decimals: 2.5 gives "2.50", 1.05 gives "1.05", and 3.996
     * rounds its fraction to 100, which carries into the whole part and gives "4.00".
     */
    private String formatDecimal(double x) {
        int xWhole = (int) x;
        int xFrac = (int) (100 * (x - xWhole) + 0.5);

        if (xFrac >= 100) {
            xWhole++; //Round up
            xFrac -= 100; //Now we need the remainder after the round up
            if (xFrac < 10) {
                xFrac *= 10; //we need a fraction that is 2 digits long
            }
        }

        if (xFrac < 10) {
            return xWhole + ".0" + xFrac;
        } else {
            return xWhole + "." + xFrac;
        }
    }

    /**
     * Pauses the player if it is running, hides the play cursor with -1 and clears mIsPlaying;
     * safe to call when nothing plays.
     */
    public synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        enableDisableButtons();
    }

    /**
     * Toggles: if already playing it pauses and returns. Otherwise it plays the 47-second window
     * from startPosition, loading only that byte range when accurate seeking is possible, and
     * returns early when the player is not yet created.
     */
    private synchronized void onPlay(int startPosition) {

        if (mIsPlaying) {
            handlePause();
            return;
        }
        requestAudioFocus();
        if (mPlayer == null) {
            // Not initialized yet
            return;
        }

        try {
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }

            // The end is the window end, the pixel at mOffset + movePxLeft plus the pixel length
            // of 47 seconds.
            mPlayEndMsec = mWaveformView.pixelsToMillisecs(
                    mOffset + movePxLeft + mWaveformView.secondsToPixels(47));

            mPlayStartOffset = 0;

            // Millisecond bounds are turned into frame numbers and then into byte offsets in the
            // file; a negative offset rules out byte-range playback.
            int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
            int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
            int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
            int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

            // With a byte range the player's time starts at 0 at the window start, so
            // mPlayStartOffset records the start to map positions back to track time.
            if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
                try {
                    mPlayer.reset();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    FileInputStream subsetInputStream = new FileInputStream(
                            mFile.getAbsolutePath());
                    mPlayer.setDataSource(
                            subsetInputStream.getFD(), startByte, endByte - startByte);
                    mPlayer.prepare();
                    mPlayStartOffset = mPlayStartMsec;
                } catch (Exception e) {
                    System.out.println("Exception trying to play file subset");
                    mPlayer.reset();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setDataSource(mFile.getAbsolutePath());
                    mPlayer.prepare();
                    mPlayStartOffset = 0;
                }
            }

            // When the clip ends, focus is given up and the pause state is restored.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public synchronized void onCompletion(MediaPlayer arg0) {
                    mAm.abandonAudioFocus(afChangeListener);
                    handlePause();
                }
            });
            // Starts playback once prepared, if it is not already running, and syncs the lyrics
            // first.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (lyric != null && !"".equals(lyric) && mPlayer != null) {
                        updateLyric(mPlayer.getCurrentPosition(),
                                mPlayStartOffset);
                    }
                    if (!mp.isPlaying()) {
                        mp.start();
                    }

                }
            });
            mIsPlaying = true;

            // Only full-file playback needs a seek; range playback already begins at the window
            // start.
            if (mPlayStartOffset == 0) {
                mPlayer.seekTo(mPlayStartMsec);
            }
            mPlayer.start();
            updateDisplay();
            enableDisableButtons();
        } catch (Exception e) {
            showFinalAlert(e, R.string.play_error);
        }
    }

    /**
     * Logs and shows an alert with a failure title when an exception is given and a success title
     * when it is null; the only button just closes the alert.
     */
    private void showFinalAlert(Exception e, CharSequence message) {
        CharSequence title = "";
        if (e != null) {
            Log.e("Ringdroid", "Error: " + message);
            Log.e("Ringdroid", getStackTrace(e));
            title = getResources().getText(R.string.alert_title_failure);
        } else {
            Log.i("Ringdroid", "Success: " + message);
            title = getResources().getText(R.string.alert_title_success);
        }
        DialogManager.showAlertDialog(context, title.toString(), message.toString(), "确定", new DialogManager.IClickListener() {

            public boolean click(Dialog d, View v) {
                return true;
            }
        }, null, null);
    }

    private void showFinalAlert(Exception e, int messageResourceId) {
        showFinalAlert(e, getResources().getText(messageResourceId));
    }

    /**
     * Builds a unique output path: the folder depends on mNewFileKind, falling back to the DIY
     * root when it cannot be created, and the name keeps only letters, digits, '-' and '_' of the
     * title, so "DIY-My Song!" becomes "DIY-MySong".
     */
    private String makeRingtoneFilename(CharSequence title, String extension) {
        String parentdir;
        String dirPath = Settings.getDIYRootPath(context);
        switch (mNewFileKind) {
            default:
                if ("com.fenberen.xjiting".equals(context.getPackageName())) {
                    parentdir = dirPath + getResources().getString(R.string.file_xj_music_location);
                } else {
                    parentdir = dirPath + getResources().getString(R.string.file_music_location);
                }
                break;
            case 1:
                parentdir = dirPath + getResources().getString(R.string.file_alarm_location);
                break;

            case 2:
                parentdir = dirPath + getResources().getString(R.string.file_notification_location);
                break;
            case 3:
                parentdir = dirPath + getResources().getString(R.string.file_ringtone_location);
                break;
        }

        File parentDirFile = new File(parentdir);

        parentDirFile.mkdirs();
        if (!parentDirFile.isDirectory()) {
            parentdir = dirPath;
        }
        String filename = "";
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i)) || title.charAt(i) == '-' || title.charAt(i) == '_') {
                filename += title.charAt(i);
            }
        }

        // Try names with an increasing counter until one does not exist yet
        int index = 0;
        // Tries "name.ext", then "name1.ext", "name2.ext" and so on; a path that opens for reading
        // already exists, so the counter goes up, and the first path that fails to open is
        // returned.
        while (true) {
            String test;
            if (index > 0) {
                test = parentdir + "/" + filename + index + extension;
            } else {
                test = parentdir + "/" + filename + extension;
            }
            try {
                RandomAccessFile f = new RandomAccessFile(new File(test), "r");
                index++;
                if (index > 0) {
                    continue;
                }
                test = null;
            } catch (Exception e) {
                // Stores the chosen base name with its counter, for example "DIY-MySong2", which
                // onSave passes back in as the title.
                fileName = filename + (index > 0 ? index : "");
            }
            return test;
        }
    }

    private String mDstFilename;

    /**
     * Writes the current 47-second window to a new file on a worker thread, checks that it
     * decodes, records it in the local table and then continues in afterSavingRingtone on the main
     * thread.
     */
    private void saveRingtone(final CharSequence title) {
        final String outPath = makeRingtoneFilename(title, mExtension);
        if (outPath == null) {
            showFinalAlert(new Exception(), R.string.no_unique_filename);
            return;
        }
        mDstFilename = outPath;
        // The window start in pixels; 0 is bumped to 1.
        int startAdjust = (mOffset + movePxLeft);
        if (startAdjust == 0)
            startAdjust = 1;
        final double startTime = mWaveformView.pixelsToSeconds(startAdjust);
        // The end is always 47 seconds after the start, so duration rounds to 47.
        final double endTime = 47 + mWaveformView.pixelsToSeconds(startAdjust);
        final int startFrame = mWaveformView.secondsToFrames(startTime);
        final int endFrame = mWaveformView.secondsToFrames(endTime);
        final int duration = (int) (endTime - startTime + 0.5);

        mProgressDialog = new FullScreenTransProgressDlg(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();

        Thread saveThread = new Thread() {
            public void run() {
                final File outFile = new File(outPath);
                try {
                    // The written file is decoded again; an exception from either step is treated
                    // as a write failure.
                    mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                    CheapSoundFile.ProgressListener progressListener1 = new CheapSoundFile.ProgressListener() {

                        public boolean reportProgress(double frac) {
                            return true;
                        }
                    };
                    CheapSoundFile.create(outPath, progressListener1);
                } catch (final Exception e) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        CharSequence errorMessage;
                        Exception exception = e;
                        if ("No space left_green on device".equals(e.getMessage())) {
                            errorMessage = getResources().getText(R.string.no_space_error);
                            exception = null;
                        } else {
                            errorMessage = getResources().getText(R.string.write_error);
                        }
                        final CharSequence finalErrorMessage = errorMessage;
                        final Exception finalException = exception;
                        Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    handleFatalError("WriteError",
                                            finalErrorMessage,
                                            finalException);
                                    DialogManager.showAlertDialog(context, "提示", "保存失败！", "确定", null, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mHandler.post(runnable);
                    }
                    return;
                }
                // A dismissed dialog means the user cancelled, so the row is not stored and
                // nothing is uploaded.
                if (mProgressDialog.isShowing()) {
                    if (mDiyCoRing == null) {
                        mDiyCoRing = new DIYCoRing();
                        mDiyCoRing.resid = mResId;
                    }
                    mDiyCoRing.name = outFile.getName();
                    mDiyCoRing.begin = (int) startTime;
                    mDiyCoRing.end = (int) endTime;
                    mDiyCoRing.resurl = outFile.getAbsolutePath();
                    // Save time in 24-hour form, hour 1 to 24 ("kk").
                    mDiyCoRing.time = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date());
                    mDiyCoRing.setcoring = 0;
                    mDiyCoRing.setring = 0;
                    mDiyCoRing.ringStyle = 0;
                    System.out.println(outFile.getAbsolutePath());
                    try {
                        // A database error is only logged; the MediaStore step and upload still
                        // run.
                        DIYCoRingTable.insert(context, mDiyCoRing);
                    } catch (Exception e) {
                        Log.e("crdiy", "database error:insert diy coring");
                        e.printStackTrace();

                    }

                    final CharSequence finalTitle = title;
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                afterSavingRingtone(finalTitle, outPath, outFile, duration);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                }
            }
        };

        saveThread.start();
    }

    /**
     * Files of 512 bytes or less are deleted and reported as too small; larger ones are added to
     * MediaStore with their title, size, duration and kind flags, then uploaded on a new thread if
     * the dialog is still showing.
     */
    private void afterSavingRingtone(CharSequence title, String outPath, File outFile, int duration) {

        if (outFile.length() <= 512) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                outFile.delete();
                DialogManager.showAlertDialog(context, getResources().getString(R.string.alert_title_failure),
                        getResources().getString(R.string.too_small_error), "确定", null, null, null);

            }

        } else {
            long fileSize = outFile.length();
            String artist = "" + getResources().getText(R.string.artist_name);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outPath);
            values.put(MediaStore.MediaColumns.TITLE, title.toString());
            values.put(MediaStore.MediaColumns.SIZE, fileSize);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.DURATION, duration);

            // Exactly one kind flag is true, chosen by mNewFileKind.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, mNewFileKind == 3);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mNewFileKind == 2);
            values.put(MediaStore.Audio.Media.IS_ALARM, mNewFileKind == 1);
            values.put(MediaStore.Audio.Media.IS_MUSIC, mNewFileKind == 0);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
            context.getContentResolver().insert(uri, values);
            if (mProgressDialog.isShowing()) {
                new Thread() {
                    @Override
                    public void run() {
                        DiySave(mDiyCoRing);
                    }
                }.start();
            }
        }
    }

    /**
     * Id returned by the server after a successful upload; saveResultHandler parses it as a long,
     * and it is passed to DIYUserToOpen.
     */
    String diyId;

    /**
     * Posts the clip's name, resource id and start and end seconds as a URL-encoded form, then
     * reports the result to saveResultHandler; it blocks, so it must run off the main thread.
     */
    private void DiySave(DIYCoRing d) {
        CmdCrDiyEditSave request = new CmdCrDiyEditSave();
        ICommand netCommand = new AutoParserCommand(request);
        AutoParserCommand cmd = (AutoParserCommand) netCommand;

        // The URL comes from the command object; if it cannot be prepared, nothing is sent and no
        // result message is posted.
        if (!cmd.prepare()) {
            System.out.println("connector canceled, can't parser the command object.sssss");
        } else {
            String httpUrl = netCommand.getHttpUrl();
            HttpPost post = new HttpPost(httpUrl);
            post.addHeader("Content-Type", "application/x-www-form-urlencoded");
            if (!NetConfig.isInit()) {
                NetConfig.init(context);
            }
            String networkType = NetworkUtil.getNetworkType(context);
            int sid = NetConfig.getIntConfig("sid", 0);
            System.out.println(">>>>>>>> NetworkManager. append request params, command=" + netCommand.getMarkID() + " sessionId=" + NetConfig.getStringConfig("sessionId", "0"));
            SimpleDateFormat simDate = new SimpleDateFormat("yyyyMMddhhmmss");
            String date = simDate.format(new Timestamp(System.currentTimeMillis()));
            String imsi = NetConfig.getIMSI(context);
            // The signature is an HMAC-SHA1 over the app key, sid, timestamp and IMSI joined by
            // underscores, then hashed with MD5.
            String str = "YOUR_APP_KEY" + "_" + sid
                    + "_" + date + "_" + imsi;
            String key = "YOUR_HMAC_SECRET";
            String mac = SecurityUtil.getMD5String(SecurityUtil.hash_hmac("HmacSHA1", str, key));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("NetConfig.CONFIG_NETWORK_TYPE", networkType));
            params.add(new BasicNameValuePair("sid", "" + sid));
            params.add(new BasicNameValuePair("protocolCode", "2.0"));
            params.add(new BasicNameValuePair("sessionId", NetConfig.getStringConfig("sessionId", "0")));
            params.add(new BasicNameValuePair("sign", mac));
            params.add(new BasicNameValuePair("imsi", imsi));
            params.add(new BasicNameValuePair("timestamp", date));
            params.add(new BasicNameValuePair("method", "cr_diy_edit_save"));
            params.add(new BasicNameValuePair("format", "json"));

            // The name is sent without ".mp3", so "DIY-MySong.mp3" is sent as "DIY-MySong".
            params.add(new BasicNameValuePair("diyName", d.name.replace(".mp3", "")));
            params.add(new BasicNameValuePair("resid", d.resid + ""));
            params.add(new BasicNameValuePair("startTime", d.begin + ""));
            params.add(new BasicNameValuePair("endTime", d.end + ""));

            try {
                HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                post.setEntity(entity);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParams = httpClient.getParams();
                // Connecting waits 5 seconds, reading 60 seconds, and a failed request is retried
                // once.
                HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
                HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
                httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(1, true));
                HttpResponse httpResponse = httpClient.execute(post);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    System.out.println("---------------strResult-- " + strResult);
                    JSONObject jsobj = new JSONObject(strResult);
                    String resCode = jsobj.getString("resCode");
                    // resCode "0" sends message 1 with the server's info text; any other code
                    // sends message 0 with that text.
                    if (resCode.equals("0")) {
                        diyId = jsobj.getString("diyId");
                        String userName = jsobj.getString("userName");
                        String userId = jsobj.getString("userId");
                        String diyUrl = jsobj.getString("diyUrl");
                        Log.i("", "<<<>>>" + jsobj);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = jsobj.getString("resInfo");
                        saveResultHandler.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        msg.obj = jsobj.getString("resInfo");
                        saveResultHandler.sendMessage(msg);
                    }
                } else {
                    // A non-200 status or any exception sends an empty message 0, which shows the
                    // generic failure toast.
                    System.out.println("---------------Error Response-- " + EntityUtils.toString(httpResponse.getEntity()));
                    saveResultHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                saveResultHandler.sendEmptyMessage(0);
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on the main thread: dismisses the saving dialog, shows the server's text or a generic
     * failure, and on success, for DIY users with set-ring checked, applies the saved clip through
     * setDiyCustomConfig.
     */
    private Handler saveResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            if (msg != null && msg.obj != null) {
                AppUtils.showToast(context, msg.obj.toString());
            } else {
                AppUtils.showToast(context, "提交失败！");
            }
            if (msg.what == 1) {
                if (CrDIYCutManager.isDiyUser && isSetring) {
                    DIYManager.getInstance().setDiyCustomConfig(context, Long.parseLong(diyId), 1, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.obj != null)
                                AppUtils.showToast(context, msg.obj.toString());
                            if (msg.what == 0) {
                            }
                            super.handleMessage(msg);
                        }
                    });

                }
            }

            // Under one specific package name the editor closes after saving and opens that app's
            // own DIY list screen.
            if ("com.fenberen.ishang".equals(context.getPackageName())) {
                ((Activity) context).finish();
                Intent newintent = new Intent();
                newintent.setClassName(context, "com.fenberen.ishang.mine.diy.MineDiyActivity");
                startActivity(newintent);
            }
        }
    };

    /**
     * Logs and prints the stack trace only; nothing is shown to the user.
     */
    private void handleFatalError(
            CharSequence errorInfo,
            CharSequence details,
            Exception e) {
        Log.i("crRing", "handleFatalError:");
        e.printStackTrace();
    }

    /**
     * Base name chosen by the last makeRingtoneFilename call.
     */
    private String fileName = "";

    /**
     * Pauses playback, logs an analytics event and saves; makeRingtoneFilename is called here for
     * its effect on fileName, and saveRingtone then builds the path again from that name.
     */
    private void onSave() {
        if (mIsPlaying) {
            handlePause();
        }
        MobclickAgent.onEvent(context, "activity_diy_hotlist_cut_ok");

        // The title is "DIY-" plus the song title; the second lookup in saveRingtone normally
        // picks the same free path.
        makeRingtoneFilename("DIY-" + mTitle, mExtension);
        saveRingtone(fileName);
    }

    /**
     * Only warns with a toast once the text reaches 50 characters; it does not cut the text.
     */
    TextWatcher filterTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() >= 50) {
                AppUtils.showToast(context, "请把字数控制在50以内");
            }
        }


        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Enables each zoom button only when the waveform view can zoom further in that direction.
     */
    private void enableZoomButtons() {
        mZoomOutButton.setEnabled(mWaveformView.canZoomOut());
        mZoomInButton.setEnabled(mWaveformView.canZoomIn());
    }

    /**
     * Saving needs a chosen song and a logged-in user; depending on the account, it saves
     * directly, opens a membership screen, asks to bind a phone number, or goes through
     * DIYUserToOpen, which reports back to mSaveHandler.
     */
    private View.OnClickListener mSaveListener = new View.OnClickListener() {
        public void onClick(View sender) {

            if (mFile != null && !"".equals(RingEditActivity.mFile)) {
                MobclickAgent.onEvent(context, "activity_diy_do_save_cut");
                UserInfo info = UserInfoManager.getInstance().getUserInfo(context);
                Log.i("AAA", "=========info========" + info);
                if (info != null) {
                    long loginAccountId = info.loginAccountId;
                    String nickName = info.nickName;
                    String mobile = info.mobile;
                    int mobileSource = info.mobileSource;
                    Log.i("AAA", "=========info========" + loginAccountId + "  " + mobile + "  " + mobileSource);
                    // A logged-in account with mobileSource 0 and a mobile number of at least 11
                    // characters goes straight on to saving.
                    if (loginAccountId > 0 && mobileSource == 0 && mobile != null && mobile.length() >= 11) {
                        if ("com.fenberen.ishang".equals(context.getPackageName())) {
                            if (info.member == 1)
                                onSave();
                            else {
                                if (mPlayer != null && mPlayer.isPlaying()) {
                                    mPlayer.stop();

                                }
                                Intent newintent = new Intent();
                                newintent.setClassName(context, "com.fenberen.ishang.more.vip.VipActivity");
                                startActivity(newintent);
                            }
                        } else
                            CrDIYCutManager.DIYUserToOpen(context, diyId, true, isSetring, "小剪刀", mSaveHandler);
                    } else if ((mobile != null && mobile.length() >= 11) || UserInfoManager.getInstance().isLogin()) {
                        if ("com.fenberen.ishang".equals(context.getPackageName())) {
                            if (info.member == 1)
                                onSave();
                            else {
                                if (mPlayer != null && mPlayer.isPlaying()) {
                                    mPlayer.stop();

                                }
                                Intent newintent = new Intent();
                                newintent.setClassName(context, "com.fenberen.ishang.more.vip.VipActivity");
                                startActivity(newintent);
                            }
                        } else
                            CrDIYCutManager.DIYUserToOpen(context, diyId, true, isSetring, "小剪刀", mSaveHandler);
                    } else if (loginAccountId > 0 && mobileSource != 0) {
                        if (TextUtils.isEmpty(mobile)) {
                            AppUtils.showToast(context, "请先绑定手机号码");
                            Intent intent = new Intent();
                            intent.setClassName(context, "com.telmerex.imusic.controller.login.Verification");
                            context.startActivity(intent);
                        } else {
                            CrDIYCutManager.DIYUserToOpen(context, diyId, true, isSetring, "小剪刀", mSaveHandler);
                        }
                    } else {
                        Settings.jumpLogin(context);
                    }

                } else {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                    Settings.jumpLogin(context);
                }

            } else {
                AppUtils.showToast(context, "请先选择歌曲");
            }
        }
    };

    /**
     * Pauses playback and opens the song picker with request code 0, which onActivityResult
     * handles.
     */
    private View.OnClickListener mChangeMusicListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mIsPlaying) {
                handlePause();
            }
            mView.findViewById(R.id.first_tips).setVisibility(View.GONE);
            MobclickAgent.onEvent(context, "activity_diy_change");
            isCancelLoadingRing = false;
            startActivityForResult(new Intent(context, CuttingActivity.class), 0);
        }
    };
    /**
     * Asks for confirmation; both buttons only close the dialog.
     */
    private View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {

            DialogManager.showAlertDialog(context, "提示", "确定退出彩铃小剪刀?", "确定", new DialogManager.IClickListener() {

                public boolean click(Dialog d, View v) {
                    return true;
                }
            }, "取消", new DialogManager.IClickListener() {

                public boolean click(Dialog d, View v) {
                    return true;
                }
            });
        }
    };

    /**
     * Plays the window from its current start, or pauses if playback is running.
     */
    private View.OnClickListener mPlayListener = new View.OnClickListener() {
        public void onClick(View v) {
            requestAudioFocus();

            onPlay(mOffset + movePxLeft);
        }
    };

    /**
     * Whether the saved clip should also be set as the ring; toggled by mSetRingListener and read
     * by saveResultHandler and DIYUserToOpen.
     */
    private boolean isSetring = true;

    private View.OnClickListener mSetRingListener = new View.OnClickListener() {
        public void onClick(View v) {


            if (isSetring) {
                isSetring = false;
                setringimagview.setBackgroundResource(R.drawable.diy_cut_setring_unselect);
            } else {
                isSetring = true;
                setringimagview.setBackgroundResource(R.drawable.diy_cut_setring_select);
            }
        }
    };

    /**
     * Zooming changes pixel scale, so markers and max position are reread from the view and the
     * scroll is reset to 0.
     */
    private View.OnClickListener mZoomInListener = new View.OnClickListener() {
        public void onClick(View v) {
            mWaveformView.zoomIn();
            mStartPos = mWaveformView.getStart();
            mEndPos = mWaveformView.getEnd();
            mMaxPos = mWaveformView.maxPos();
            mOffset = 0;
            mOffsetGoal = mOffset;
            enableZoomButtons();
            updateDisplay();
        }
    };

    /**
     * Unlike zoom in, zoom out takes the view's own offset after the change.
     */
    private View.OnClickListener mZoomOutListener = new View.OnClickListener() {
        public void onClick(View v) {
            mWaveformView.zoomOut();
            mStartPos = mWaveformView.getStart();
            mEndPos = mWaveformView.getEnd();
            mMaxPos = mWaveformView.maxPos();
            mOffset = mWaveformView.getOffset();
            mOffsetGoal = mOffset;
            enableZoomButtons();
            updateDisplay();
        }
    };

    /**
     * While playing, seeks back 5 seconds but not before the playback start; otherwise focuses and
     * centres the start marker.
     */
    private View.OnClickListener mRewindListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mIsPlaying) {
                int newPos = mPlayer.getCurrentPosition() - 5000;
                if (newPos < mPlayStartMsec)
                    newPos = mPlayStartMsec;
                mPlayer.seekTo(newPos);
            } else {
                mStartMarker.requestFocus();
                markerFocus(mStartMarker);
            }
        }
    };

    /**
     * While playing, seeks forward 5 seconds but not past the playback end; otherwise focuses and
     * centres the end marker.
     */
    private View.OnClickListener mFfwdListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mIsPlaying) {
                int newPos = 5000 + mPlayer.getCurrentPosition();
                if (newPos > mPlayEndMsec)
                    newPos = mPlayEndMsec;
                mPlayer.seekTo(newPos);
            } else {
                mEndMarker.requestFocus();
                markerFocus(mEndMarker);
            }
        }
    };

    /**
     * Moves the start marker to the current track position, that is the player position plus
     * mPlayStartOffset.
     */
    private View.OnClickListener mMarkStartListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mIsPlaying) {
                mStartPos = mWaveformView.millisecsToPixels(
                        mPlayer.getCurrentPosition() + mPlayStartOffset);
                updateDisplay();
            }
        }
    };

    /**
     * Moves the end marker to the current track position and pauses.
     */
    private View.OnClickListener mMarkEndListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mIsPlaying) {
                mEndPos = mWaveformView.millisecsToPixels(
                        mPlayer.getCurrentPosition() + mPlayStartOffset);
                updateDisplay();
                handlePause();
            }
        }
    };

    /**
     * Messages 0 and 1 both start the save; any other value does nothing.
     */
    private Handler mSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            switch (response.what) {
                case 0:
                    onSave();
                    break;
                case 1:
                    onSave();
                    break;
                default:
                    break;
            }
            super.handleMessage(response);
        }
    };

    /**
     * Once a song file is loaded, shows the set-ring control for DIY users and hides it otherwise.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (mFile != null && mFile.isFile()) {
                if (CrDIYCutManager.isDiyUser)
                    setRingLayout.setVisibility(View.VISIBLE);
                else {
                    setRingLayout.setVisibility(View.INVISIBLE);

                }
            }
        }
    };


    /**
     * Handles download messages on the main thread: a completed download dismisses the dialogs and
     * decodes the local file, a cancelled one is ignored, and any other state shows a retry alert.
     */
    public class HdlDownloadCompleted extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ResourceUtil.HANDLE_MSG_COMPLETED) {
                // Messages whose payload is not download data are passed to the base handler.
                if (msg.obj == null || !(msg.obj instanceof ResourceUtil.DownloadData)) {
                    super.handleMessage(msg);
                    return;
                }

                try {
                    final ResourceUtil.DownloadData downloadData = (ResourceUtil.DownloadData) msg.obj;
                    if (downloadData.outState == ResourceUtil.DownloadData.STATE_COMPLETED) {
                        isDownloading = false;
                        mFilename = downloadData.inLocalLocation;
                        if (mProgressDialog != null && mProgressDialog.isShowing()
                                && mProgressDialog.getContext() != null) {
                            mProgressDialog.dismiss();
                        }
                        if (mloadCancelDialog != null && mloadCancelDialog.isShowing()
                                && mloadCancelDialog.getWindow() != null) {
                            mloadCancelDialog.dismiss();
                        }
                        loadFromFile();
                    } else if (downloadData.outState != ResourceUtil.DownloadData.STATE_CANCEL) {
                        DialogManager.showAlertDialog(context, "提示", "加载歌曲出现错误,请重试!", "确定", new DialogManager.IClickListener() {

                            public boolean click(Dialog d, View v) {
                                return true;
                            }
                        }, null, null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders the stack trace into a string for logging.
     */
    private String getStackTrace(Exception e) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(b, true));
        return b.toString();
    }

    /**
     * Returns the extension including its dot, from the last '.' to the end, so "music/song.mp3"
     * gives ".mp3".
     */
    private String getExtensionFromFilename(String filename) {
        return filename.substring(filename.lastIndexOf('.'),
                filename.length());
    }

    /**
     * Looks up the file path for a content URI from the DATA column of the first row, or returns
     * null when the query has no rows.
     */
    private String getFilenameFromUri(Uri uri) {
        String filename = null;
        Cursor c = ((Activity) context).managedQuery(uri, null, "", null, null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            filename = c.getString(
                    c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        }
        return filename;
    }

    /**
     * Returns a random id kept in the activity's preferences; a stored 0 counts as absent, so the
     * first call makes and saves one.
     */
    long getUniqueId() {
        SharedPreferences preferences = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
        long uniqueId = preferences.getLong(PREF_UNIQUE_ID, 0);
        if (uniqueId == 0) {
            uniqueId = (new Random()).nextLong();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(PREF_UNIQUE_ID, uniqueId);
            editor.commit();
        }
        return uniqueId;
    }

    /**
     * Preference keys and allowed-state values; PREF_UNIQUE_ID is used by getUniqueId.
     */
    public static final String PREF_UNIQUE_ID = "unique_id";
    public static final String PREF_SUCCESS_COUNT = "success_count";
    public static final String PREF_ERROR_COUNT = "error_count";
    public static final String PREF_STATS_SERVER_CHECK = "stats_server_check";
    public static final String PREF_ERR_SERVER_CHECK = "err_server_check";
    public static final String PREF_STATS_SERVER_ALLOWED = "stats_server_allowed";
    public static final String PREF_ERR_SERVER_ALLOWED = "err_server_allowed";
    public static final int SERVER_ALLOWED_UNKNOWN = 0;
    public static final int SERVER_ALLOWED_NO = 1;
    public static final int SERVER_ALLOWED_YES = 2;
    public static final String IS_DESC_SHOW_AGAIN_SETTING = "crdiyDescShowAgain";
    private static MainDialog OpenDialog = null;

    /**
     * Stores the opposite of the checkbox, so checking it saves false for showing the description
     * again.
     */
    private CompoundButton.OnCheckedChangeListener showAgainChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            context.getSharedPreferences("crdiy", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(IS_DESC_SHOW_AGAIN_SETTING, !isChecked)
                    .commit();
        }
    };

}
