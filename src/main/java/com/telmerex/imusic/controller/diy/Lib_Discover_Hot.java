/*
 * Builds one page of DIY ring tracks, either the hot list or the newest list as chosen by libType,
 * fetched ten rows per page and drawn by one of two inner adapters that share the Holder type and
 * one product list. Pull-to-refresh resets currentPage to 1, load-more advances it, and a failed
 * request rolls it back. Tapping a row expands it and presses its play button, which streams the
 * track through a single MediaPlayer under audio focus while crHander redraws progress every
 * second. Row buttons start ringback, call-ringtone or alarm setup, downloading on a worker thread
 * and reporting through handlers.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.util.BitmapUtil;
import com.telmerex.imusic.controller.diy.record.PTTJDownLoadUtil;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.tools.CircleImageView;
import com.telmerex.imusic.controller.diy.tools.DiyCompletedDialogHelper;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.dialog.MainDialog;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.FunctionUtil;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.view.RoundProgressBar;
import com.telmerex.imusic.controller.diy.view.XLListView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyGetHot;
import com.telmerex.net.imusic.CmdCrDiyGetNew;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * diy热门和最新首页界面
 *
 */
public class Lib_Discover_Hot extends LinearLayout implements View.OnClickListener, XLListView.IXListViewListener{
    /**
     * Pull-to-refresh list whose refresh and load-more gestures call back into onRefresh and
     * onLoadMore through IXListViewListener; item click positions run one ahead of diyList
     * indexes.
     */
    private XLListView xListView;
    /**
     * Spinning sandglass shown while the first page loads; its animation is cleared once the first
     * page arrives or any request fails.
     */
    private ImageView sandglassImg;
    /**
     * Loading panel covering the list until page 1 succeeds; networkError also hides it.
     */
    private LinearLayout productions_loading_ll;
    private ImageView ivShhake;
    private EditText etSearchBox;
    private RelativeLayout rlTopSearch;
    /**
     * Activity used for inflating, network calls, toasts, dialogs, analytics events and starting
     * other screens.
     */
    private Activity m_context;
    /**
     * The only player for this page; it is null when nothing is playing or preparing, is replaced
     * by play() and is released by stop() or by a second press on the playing row's button.
     */
    private MediaPlayer mediaPlayer;
    private QLAsyncImage asyncImage;
    private HotListAdapter mHotListAdapter;
    private NewListAdapter mNewListAdapter;
    /**
     * 1-based page sent with each list request; onRefresh sets it to 1, onLoadMore increments it,
     * and networkError decrements it when above 1 so a failed load-more asks for the same page
     * next time.
     */
    private int currentPage = 1;
    private PTTJDownLoadUtil downloadUtil;
    /**
     * Path of the last file reported by downloadHandler.
     */
    private String filePath = "";
    /**
     * Ringtone kind handed to DiyCompletedDialogHelper.setRingtone when a download finishes; the
     * row buttons store 1 for incoming calls and 4 for alarms just before setRing, and the value
     * present when the download ends is the one applied.
     */
    private int ringType = 4;
    /**
     * Host callbacks for a progress indicator; setRing, downloadFile and the result handlers call
     * it directly, so the host must supply it through setProgressImpl before any ring button is
     * pressed.
     */
    private ProgressImpl progressImpl;
    /**
     * Compared against libType everywhere the hot and newest paths diverge.
     */
    public static int HOT_TYPE = 1;//热门列表
    public static int NEW_TYPE = 2;//最新列表
    /**
     * Fixed at construction; every branch chooses mHotListAdapter or mNewListAdapter from this
     * value.
     */
    private int libType;//1是热门，2是最新
    /**
     * One list shared by reference with the active adapter through setData; pages are appended to
     * it, and the isPlaying and isLoading flags on its items decide which icon each row shows.
     */
    private List<DiyProduct> diyList;
    private AudioManager mAm;
    /**
     * False from the start of play() or stop() until onPrepared fires; timer ticks and buffering
     * callbacks read the player's position only while it is true, so they never query a player
     * that is preparing or being torn down.
     */
    private boolean isValid = true;
    /**
     * A short focus loss, duckable or not, stops playback; a permanent loss also gives the focus
     * request back; regaining focus does not restart anything.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    mAm.abandonAudioFocus(afChangeListener);
                    stop();
                    break;
            }
        }
    };

    /**
     * Order matters: initView inflates the layout and finds the views, initEvent then wires
     * listeners, creates diyList and gets the AudioManager, and only after that can getData build
     * the adapter and send the first request.
     */
    public Lib_Discover_Hot(Activity context,int libType) {
        super(context);
        this.m_context = context;
        this.libType = libType;
        initView(context);
        initEvent();
        getData();
    }

    /**
     * Calls only the superclass constructor, so no layout is inflated and diyList, mAm, the
     * adapters and listeners, which the other constructor creates, stay unset.
     */
    public Lib_Discover_Hot(Activity context, AttributeSet iAttributeSet) {
        super(context, iAttributeSet);
    }

    public ProgressImpl getProgressImpl() {
        return progressImpl;
    }

    public void setProgressImpl(ProgressImpl progressImpl) {
        this.progressImpl = progressImpl;
    }

    /**
     * Hook for the host's progress indicator: show is called before downloads with a message and a
     * flag, close when downloadHandler or setDiyHandler receives a result.
     */
    public interface ProgressImpl{
        void showPregressImpl(String message, boolean ALSA);
        void closePregressImpl();
    }

    /**
     * Inflates discover_hot_lib into this LinearLayout, creates the image loader and download
     * helper, picks the red shake icon when DIYMainActivity.mTheme is 0 and the green one
     * otherwise, and starts the loading spinner.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.discover_hot_lib, this, true);
        asyncImage = new QLAsyncImage(m_context);
        downloadUtil = new PTTJDownLoadUtil(m_context);
        rlTopSearch = (RelativeLayout) findViewById(R.id.rl_top_search);

        ivShhake = (ImageView) findViewById(R.id.iv_shake);
        etSearchBox = (EditText) findViewById(R.id.et_search_box);
        xListView = (XLListView) findViewById(R.id.xListView);
        productions_loading_ll = (LinearLayout) findViewById(R.id.productions_loading_ll);
        sandglassImg = (ImageView) findViewById(R.id.sandglassImg);
        if(DIYMainActivity.mTheme==0){
            ivShhake.setImageResource(R.drawable.ic_shake_red);
        }else {
            ivShhake.setImageResource(R.drawable.ic_shake_green);
        }
        // One full turn about the view's own center every 1000 ms, repeated without end until a
        // network callback clears the animation.
        RotateAnimation rota = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rota.setRepeatCount(Animation.INFINITE);
        rota.setDuration(1000);
        sandglassImg.setAnimation(rota);
        rota.start();
    }

    /**
     * Wires the shake icon, the search box and list callbacks, enables load-more, fetches the
     * AudioManager and creates the empty shared product list that both adapters will display.
     */
    private void initEvent() {
        ivShhake.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard from opening; the box works only as a button that
        // opens the search screen from onClick.
        etSearchBox.setInputType(InputType.TYPE_NULL);
        etSearchBox.setOnClickListener(this);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        mAm = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
        diyList = new ArrayList<DiyProduct>();
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is dropped when EventHelper.isRubbish returns true for this key and 400.
                if(EventHelper.isRubbish(m_context, "diy_play_mini",400))
                    return;
                // Position 1 is diyList item 0, so position 0 and any position past the end are
                // ignored; with 10 items only positions 1 to 10 pass. A row whose track is still
                // preparing also ignores taps.
                if (diyList == null || position - 1 >= diyList.size() || position - 1 < 0 || diyList.get(position-1).isLoading)
                    return;
                if (libType == HOT_TYPE){
                    if (mHotListAdapter == null){
                        return;
                    }
                    // Tapping the expanded row again collapses it to -1; tapping any other row
                    // makes it the single expanded row.
                    if (mHotListAdapter.getOnclickPositon()==position-1){
                        mHotListAdapter.setOnclickPositon(-1);
                    }else {
                        mHotListAdapter.setOnclickPositon(position-1);
                    }
                    mHotListAdapter.notifyDataSetChanged();
                }else if (libType == NEW_TYPE){
                    if (mNewListAdapter == null){
                        return;
                    }
                    if (mNewListAdapter.getOnclickPositon()==position-1){
                        mNewListAdapter.setOnclickPositon(-1);
                    }else {
                        mNewListAdapter.setOnclickPositon(position-1);
                    }
                    mNewListAdapter.notifyDataSetChanged();
                }
                // Then presses the row's play button, so expanding or collapsing a row also runs
                // the play-or-stop logic that getView attached to that button.
                if(view != null && view.getTag() instanceof Holder){
                    Holder holder = (Holder)view.getTag();
                    if(holder.play_img_in != null){
                        holder.play_img_in.performClick();
                    }
                }
            }
        });
    }

    /**
     * Stops any playback, installs a fresh adapter for libType with the search bar shown, and
     * requests currentPage; the new adapter has no rows until the first response calls setData.
     */
    void getData() {
        stop();
        if (libType == HOT_TYPE) {
            mHotListAdapter = new HotListAdapter(m_context);
            xListView.setAdapter(mHotListAdapter);
            rlTopSearch.setVisibility(View.VISIBLE);
            getHotData();
        } else if (libType == NEW_TYPE) {
            mNewListAdapter = new NewListAdapter(m_context);
            xListView.setAdapter(mNewListAdapter);
            rlTopSearch.setVisibility(View.VISIBLE);
            getNewData();
        }
    }

    /**
     * Requests currentPage with the adapter already in place; used by both pull-to-refresh and
     * load-more after they adjust the page number.
     */
    void refreshData() {
        if (libType == HOT_TYPE) {
            getHotData();
        } else if (libType == NEW_TYPE) {
            getNewData();
        }
    }

    /**
     * Requests one page of the newest list, maxRows 10 at currentPage, and merges it into diyList
     * on the network callback.
     */
    private void getNewData() {
        CmdCrDiyGetNew ccdgn = new CmdCrDiyGetNew();
        ccdgn.request.pageNum = currentPage;
        ccdgn.request.maxRows = 10;
        NetworkManager.getInstance().connector(m_context, ccdgn, new QuietHandler(m_context) {
            @Override
            protected void networkEnd(Object data) {
                if(data instanceof CmdCrDiyGetNew) {
                    CmdCrDiyGetNew ccdgn = (CmdCrDiyGetNew) data;
                    if (ccdgn.response != null) {
                        // Page 1 replaces the old rows instead of appending, so a refresh never
                        // shows stale items above fresh ones.
                        if(currentPage==1) {
                            diyList.clear();
                        }
                        if (ccdgn.response.list != null && ccdgn.response.list.size() > 0) {
                            diyList.addAll(ccdgn.response.list);
                            xListView.setPullLoadEnable(true);
                        }
                        // The same list object is handed over each time, so appended items appear
                        // without any copy.
                        mNewListAdapter.setData(diyList);
                        mNewListAdapter.notifyDataSetChanged();
                        onLoad();
                        // Load-more is turned off once the server reports this page as the last;
                        // with totalPage 3 it stops after page 3 arrives.
                        if(ccdgn.response.totalPage == currentPage) {
                            xListView.setPullLoadEnable(false);
                        }
                        // Only the first page ends the initial loading screen; later pages leave
                        // it alone.
                        if (currentPage == 1) {
                            productions_loading_ll.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                            if (sandglassImg != null && sandglassImg.getAnimation() != null) {
                                try {
                                    sandglassImg.clearAnimation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            protected void networkError(Object data, String errorCode, String errorMessage) {
                if (sandglassImg.getAnimation() != null){
                    sandglassImg.clearAnimation();
                }
                productions_loading_ll.setVisibility(View.GONE);
                if (currentPage > 1) {
                    currentPage--;
                }
                onLoad();
                if(!TextUtils.isEmpty(errorCode) && errorCode.equals("-3")) {
                    if(Build.MANUFACTURER.contains("samsung")) {
                        AppUtils.showToast(m_context, "仅限WLAN联网");
                    } else {
                        AppUtils.showToast(m_context, "仅限Wi-Fi联网");
                    }
                } else {
                    AppUtils.showToast(m_context, "数据加载失败！");
                }
            }
        });
    }

    /**
     * Requests one page of the hot list; unlike the newest path it hands diyList to the adapter
     * only on page 1, before appending, and notifies only when the response carries rows.
     */
    private void getHotData() {
        CmdCrDiyGetHot hot = new CmdCrDiyGetHot();
        hot.request.pageNum = currentPage;
        hot.request.maxRows = 10;
        NetworkManager.getInstance().connector(m_context, hot, new QuietHandler(m_context){
            @Override
            protected void networkEnd(Object data) {
                if(data instanceof CmdCrDiyGetHot) {
                    CmdCrDiyGetHot hot = (CmdCrDiyGetHot) data;
                    if (hot.response != null) {
                        // Page 1 clears the shared list so refreshed results replace the old ones.
                        if(currentPage==1)
                            diyList.clear();
                        if (currentPage == 1) {
                            mHotListAdapter.setData(diyList);
                        }
                        if (hot.response.list != null && hot.response.list.size() > 0) {
                            diyList.addAll(hot.response.list);
                            mHotListAdapter.notifyDataSetChanged();
                            xListView.setPullLoadEnable(true);
                        }
                        if ((currentPage == 1) && hot.response.list != null && hot.response.list.size() == 0) {
                        }
                        onLoad();
                        // Same last-page rule as the newest list: equality with totalPage disables
                        // load-more.
                        if(hot.response.totalPage == currentPage) {
                            xListView.setPullLoadEnable(false);
                        }
                        if (currentPage == 1) {
                            productions_loading_ll.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                            if (sandglassImg != null && sandglassImg.getAnimation() != null) {
                                try {
                                    sandglassImg.clearAnimation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            protected void networkError(Object data, String errorCode, String errorMessage) {
                if (sandglassImg.getAnimation() != null){
                    sandglassImg.clearAnimation();
                }
                productions_loading_ll.setVisibility(View.GONE);
                if (currentPage > 1) {
                    currentPage--;
                }
                onLoad();
                if(!TextUtils.isEmpty(errorCode) && errorCode.equals("-3")) {
                    if(Build.MANUFACTURER.contains("samsung")) {
                        AppUtils.showToast(m_context, "仅限WLAN联网");
                    } else {
                        AppUtils.showToast(m_context, "仅限Wi-Fi联网");
                    }
                } else {
                    AppUtils.showToast(m_context, "数据加载失败！");
                }
            }
        });
    }

    /**
     * Ends both pull states so the header and footer indicators reset after every response or
     * error.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        stop();
        if(libType==HOT_TYPE) {
            mHotListAdapter.setOnclickPositon(-1);
        } else if(libType==NEW_TYPE) {
            mNewListAdapter.setOnclickPositon(-1);
        }
        refreshData();
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        refreshData();
    }

    /**
     * Asks for lasting focus on the music stream through afChangeListener and reports whether it
     * was granted.
     */
    private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Streams url for the row in holder, logging a play event first; it expects the caller, the
     * play button handler, to set the product's flags right after this returns.
     */
    void play(String url,final Holder holder,final DiyProduct product) {
        this.onUmengClickSongFeedBack(product.diyType,"播放");
        // Only one player exists, so the previous track is stopped and released before a new one
        // is built.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Blocks progress reads until the new player reports it is prepared.
        isValid = false;
        requestAudioFocus();
        mediaPlayer = new MediaPlayer();
        try {
            System.out.println("diyurl:"+url);
            mediaPlayer.setDataSource(url);
            // Preparation runs asynchronously; onPrepared later starts playback, swaps the loading
            // spinner for the stop background, clears isLoading, marks the product playing and
            // sends message 1 to begin the one-second progress ticks.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    isValid = true;
                    mp.start();
                    holder.playingpb_bg.setVisibility(View.VISIBLE);
                    holder.pb.setVisibility(View.GONE);
                    product.isLoading =  false;
                    product.isPlaying = true;
                    if(crHander != null) {
                        crHander.sendEmptyMessage(1);
                    }
                }
            });
            // When a track ends the player is torn down through stop(), focus is given back, the
            // row collapses and pending ticks are removed.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer arg0) {
                    System.out.println("onCompletion==");
                    stop();
                    mAm.abandonAudioFocus(afChangeListener);
                    if(libType==HOT_TYPE){
                        mHotListAdapter.setOnclickPositon(-1);
                        mHotListAdapter.notifyDataSetChanged();
                    }else if(libType==NEW_TYPE){
                        mNewListAdapter.setOnclickPositon(-1);
                        mNewListAdapter.notifyDataSetChanged();
                    }
                    if(crHander != null) {
                        crHander.removeMessages(1);
                    }
                }
            });
            // Buffering callbacks also refresh the progress ring while the player is valid,
            // between the one-second ticks.
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if(isValid) {
                        int currentPosition = mp.getCurrentPosition();
                        int totalDuration = mp.getDuration();
                        setPlayProgress(currentPosition, totalDuration);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // On an IOException the player is released and set to null, so later isPlaying checks
            // in getView see no player.
            mediaPlayer.release();
            mediaPlayer = null;
            e.printStackTrace();
        }
        // 统计听铃次数
        if(product != null && product.diyId != 0) {
            DIYManager.getInstance().listenDiy(m_context, product.diyId);
        }
    }

    /**
     * 开始计时
     */
    protected void updateTime() {
        // Each message 1 redraws progress and posts the next tick 1000 ms later; the loop ends
        // when stop() removes the messages, the player is null or isValid is false.
        if (crHander != null && mediaPlayer != null && isValid) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int totalDuration = mediaPlayer.getDuration();
            setPlayProgress(currentPosition, totalDuration);
            crHander.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Created with the constructing thread's looper, which for a view is the UI thread, so ticks
     * run where views and the player are touched; message 1 is the only one it acts on.
     */
    public Handler crHander = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    updateTime();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Turns milliseconds into a whole percent for the round bar, so 15000 of 60000 gives 25. A
     * zero duration or position returns early, which also avoids dividing by zero. The percent is
     * stored on the active adapter and all rows redraw, but only the playing row shows it.
     */
    private void setPlayProgress(int currentPosition, int totalDuration) {
        if (totalDuration == 0 || currentPosition == 0) {
            return;
        }
        int sumpositon = (currentPosition * 100) / totalDuration;
        if(libType == HOT_TYPE){
            mHotListAdapter.setPersent(sumpositon);
            mHotListAdapter.notifyDataSetChanged();
        }else if(libType == NEW_TYPE){
            mNewListAdapter.setPersent(sumpositon);
            mNewListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws hot-list rows with a rank badge for the first three, a VIP marker, listen count and
     * per-row ringback, call-ringtone and alarm buttons; persent and onclickPositon are shared by
     * all rows and set from the outer class.
     */
    class HotListAdapter extends BaseAdapter {
        Activity mContext;
        LayoutInflater inflate;
        List<DiyProduct> diyList;
        /**
         * Last playback percent, drawn on whichever row is currently playing.
         */
        private int persent = 0;
        /**
         * diyList index of the single expanded row, or -1 when all rows are collapsed.
         */
        private int onclickPositon = -1;
        /**
         * Collapsed row height, 70 dp turned into pixels once.
         */
        int iPxCommont = 0; //获得象素（非密度独立）
        /**
         * Expanded row height, 115 dp turned into pixels; at density 2.0 these become 140 and 230
         * px.
         */
        int iPxReHeight = 0; //获得象素（非密度独立）

        public HotListAdapter(Activity context) {
            super();
            this.mContext = context;
            this.inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            iPxCommont = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
            iPxReHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, getResources().getDisplayMetrics()));
        }

        public void setPersent(int persent) {
            this.persent = persent;
        }

        public int getOnclickPositon() {
            return onclickPositon;
        }

        public void setOnclickPositon(int onclickPositon) {
            this.onclickPositon = onclickPositon;
        }

        /**
         * Keeps the caller's list by reference, so items appended later show after
         * notifyDataSetChanged.
         */
        public void setData(List<DiyProduct> diyList) {
            this.diyList = diyList;
        }

        public int getCount() {
            return diyList == null ? 0 : diyList.size();
        }

        public Object getItem(int position) {
            return diyList == null ? null : diyList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vg = null;
            Holder holder = null;
            vg = convertView;
            final DiyProduct product = diyList.get(position);
            // A new row gets a Holder stored as its tag; a recycled row gets its Holder back from
            // the tag.
            if (vg == null || convertView==null) {
                holder = new Holder();
                vg = inflate.inflate(R.layout.lib_hot_item_ll, parent, false);
                getHolder(vg, holder);
                vg.setTag(holder);
                // The VIP image is made visible once per new row; later calls only swap its
                // picture.
                holder.diy_vip.setVisibility(View.VISIBLE);
            } else {
                holder = (Holder) vg.getTag();
            }
            if (product == null) {
                return vg;
            }
            // Height is reset on each bind because a recycled view keeps whatever height it had,
            // expanded or not.
            if (position == onclickPositon) {
                AbsListView.LayoutParams layoutParams =(AbsListView.LayoutParams) holder.root.getLayoutParams();
                layoutParams.height=iPxReHeight;
                holder.root.setLayoutParams(layoutParams);
            }else {
                AbsListView.LayoutParams layoutParams =(AbsListView.LayoutParams) holder.root.getLayoutParams();
                layoutParams.height=iPxCommont;
                holder.root.setLayoutParams(layoutParams);
            }
            if (product.userName != null) {
                holder.singerName.setText(product.userName);
            }
            if (product.diyName != null) {
                // Removes every ".mp3" and a leading "DIY-", so "DIY-rain.mp3" shows as "rain".
                if (product.diyName.startsWith("DIY-")) {
                    holder.songName.setText(product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""));
                } else {
                    holder.songName.setText(product.diyName.replace(".mp3", ""));
                }

            }
            // Positions 0, 1 and 2 get the first, second and third badges; later rows hide the
            // badge so recycled rows lose it.
            if (position<=2){
                holder.list_index.setVisibility(View.VISIBLE);
                if (position==0){
                    holder.list_index.setBackgroundResource(R.drawable.diy_icon_list_index_one);
                }else if (position==1){
                    holder.list_index.setBackgroundResource(R.drawable.diy_icon_list_index_two);
                }else {
                    holder.list_index.setBackgroundResource(R.drawable.diy_icon_list_index_three);
                }

            }else {
                holder.list_index.setVisibility(View.GONE);
            }
            // First pass from the product's flags: a preparing row shows only the spinner, an idle
            // row shows only the play icon.
            if (product.isLoading) {
                holder.pb.setVisibility(View.VISIBLE);
                holder.diy_play.setVisibility(View.GONE);
                holder.playingPb.setVisibility(View.GONE);
                holder.playingpb_bg.setVisibility(View.GONE);
            } else {
                holder.pb.setVisibility(View.GONE);
                holder.diy_play.setVisibility(View.VISIBLE);
                holder.playingPb.setVisibility(View.GONE);
                holder.playingpb_bg.setVisibility(View.GONE);
            }
            // The player's real state then overrides: the flagged row shows the progress ring at
            // persent while the player is playing, and an idle row returns to the play icon once
            // the player has stopped.
            if (mediaPlayer != null && mediaPlayer.isPlaying() && product.isPlaying) {
                holder.playingPb.setProgress(persent);
                holder.playingPb.setVisibility(View.VISIBLE);
                holder.playingpb_bg.setVisibility(View.VISIBLE);
                holder.diy_play.setVisibility(View.GONE);
            } else if (mediaPlayer != null && !mediaPlayer.isPlaying() && !product.isPlaying && !product.isLoading) {
                holder.playingPb.setVisibility(View.GONE);
                holder.playingpb_bg.setVisibility(View.GONE);
                holder.diy_play.setVisibility(View.VISIBLE);
            }
            final Holder holder2 = holder;
            final ProgressBar pb = holder.pb;
            // If this product is the one playing, the player is released directly and the row
            // reset; otherwise play() starts it, every product's flags are cleared, and this one
            // is marked playing and loading until onPrepared clears loading.
            holder.play_img_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && product.isPlaying) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        product.isPlaying = false;
                        product.isLoading  =  false;
                        pb.setVisibility(View.GONE);
                        holder2.diy_play.setVisibility(View.VISIBLE);
                        onUmengClickSongFeedBack(product.diyType,"停止");
                    } else {
                        play(product.diyUrl, holder2, product);
                        for (DiyProduct diy : diyList) {
                            diy.isPlaying = false;
                            diy.isLoading = false;
                        }
                        product.isPlaying = true;
                        product.isLoading = true;
                        pb.setVisibility(View.VISIBLE);
                        holder2.playingpb_bg.setVisibility(View.VISIBLE);
                        holder2.playingPb.setVisibility(View.VISIBLE);
                        holder2.diy_play.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            });
            // Counts of 10000 or more are shown in whole ten-thousands with integer division, so
            // 23456 shows 2 with the ten-thousand suffix; smaller counts appear in full.
            int time = product.listens;
            if(time >= 10000) {
                holder.play_times.setText("播放:" + (int)(time / 10000) + "万");
            } else {
                holder.play_times.setText("播放:" + time);
            }
            //设彩铃
            holder.setring_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (libType ==HOT_TYPE){
                        new FunctionUtil().functionDiyColouring(mContext,product,progressImpl,dialogHandler,setDiyHandler,"热门");

                    }else if (libType == NEW_TYPE){
                        new FunctionUtil().functionDiyColouring(mContext,product, progressImpl,dialogHandler,setDiyHandler,"最新");
                    }
                }
            });
            //设来电
            holder.setphone_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmengClickSongFeedBack(product.diyType,"设来电");
                    // ringType must be stored before setRing because downloadHandler reads it when
                    // the file arrives, possibly much later.
                    ringType = 1;
                    setRing(product.diyUrl, product.diyUrl, product.diyName);
                }
            });
            //设闹铃
            holder.setalarm_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmengClickSongFeedBack(product.diyType,"设闹钟");
                    // 4 makes the finished download become an alarm sound.
                    ringType = 4;
                    setRing(product.diyUrl, product.diyUrl, product.diyName);
                }
            });
            // Products with openCrDiyFlag get the VIP icon and a pink name; others get the plain
            // icon and a gray name.
            if (product.openCrDiyFlag == true) {
                holder.diy_vip.setImageResource(R.drawable.diy_icon_vip);
                holder.singerName.setTextColor(Color.rgb(255,0,102));
            } else {
                holder.diy_vip.setImageResource(R.drawable.diy_icon_no_vip);
                holder.singerName.setTextColor(Color.rgb(128,128,128));
            }
            // Only diyType 1 products offer ringback; without that button the alarm button is
            // centered instead of right-aligned.
            if(product.diyType == 1) {
                holder.setring_ll.setVisibility(View.VISIBLE);
                holder.setalarm_ll.setGravity(Gravity.RIGHT);
            } else {
                holder.setring_ll.setVisibility(View.GONE);
                holder.setalarm_ll.setGravity(Gravity.CENTER);
            }
            return vg;
        }
         /**
          * Finds the views in lib_hot_item_ll and colors icons, ring and play or stop backgrounds
          * red when DIYMainActivity.mTheme is 0, green otherwise; the Holder fields used only by
          * the newest layout stay null here.
          */
         void getHolder(View vg, Holder holder) {
            holder.list_index = (ImageView) vg.findViewById(R.id.list_index);
            holder.singerName = (TextView) vg.findViewById(R.id.singerName);
            holder.songName = (TextView) vg.findViewById(R.id.songName);
            holder.time = (TextView) vg.findViewById(R.id.time);
            holder.diy_play = (ImageView)vg.findViewById(R.id.diy_play);
            holder.layout_play = vg.findViewById(R.id.player_layout);
            holder.pb = (ProgressBar) vg.findViewById(R.id.progressbar);
            holder.play_times = (TextView) vg.findViewById(R.id.play_times);
            holder.playingPb = (RoundProgressBar) vg.findViewById(R.id.playingpb);
            holder.playingpb_bg = (ImageView) vg.findViewById(R.id.playingpb_bg);
            holder.root = (RelativeLayout) vg.findViewById(R.id.root);
            holder.setring_ll=(LinearLayout) vg.findViewById(R.id.setring_ll);
            holder.setphone_ll=(LinearLayout) vg.findViewById(R.id.setphone_ll);
            holder.setalarm_ll=(LinearLayout) vg.findViewById(R.id.setalarm_ll);
             holder.diy_vip=(ImageView) vg.findViewById(R.id.diy_vip);
             holder.play_img_in = (ImageView) vg.findViewById(R.id.play_img_in);
            holder.iv_setring=(ImageView)vg.findViewById(R.id.iv_setring);
            holder.iv_ring=(ImageView)vg.findViewById(R.id.iv_ring);
            holder.iv_alarm=(ImageView)vg.findViewById(R.id.iv_alarm);
             if(DIYMainActivity.mTheme==0){
                 holder.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_main_color));
                 holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_red);
                 holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_red);
                 holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_red);
                 holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_red);
                 holder.diy_play.setBackgroundResource(R.drawable.diy_play_red);

             }else {
                 holder.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_title_green_color));
                 holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_green);
                 holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_green);
                 holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_green);
                 holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_green);
                 holder.diy_play.setBackgroundResource(R.drawable.diy_play_green);

             }
        }
    }

    /**
     * Draws newest-list rows: author avatar and name linking to the author's profile, post date,
     * listen count, VIP badge and the same play and ring buttons as the hot list, with rows of 110
     * dp collapsed and 155 dp expanded.
     */
    class NewListAdapter extends BaseAdapter {
        List<DiyProduct> diyList;
        private int persent = 0;
        Bitmap defaultBitmap = null;
        private int onclickPositon = -1;
        int iPxCommont = 0; //获得象素（非密度独立）
        int iPxReHeight = 0; //获得象素（非密度独立）
        Activity mContext;
        LayoutInflater inflate;
        public NewListAdapter(Activity context) {
            this.mContext = context;
            // The default avatar is decoded once and scaled to 28 by 28 dp, then shared by every
            // row.
            defaultBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.diy_default_user_icon));
            defaultBitmap = BitmapUtil.zoomImg(defaultBitmap, BitmapUtil.dip2px(context, 28), BitmapUtil.dip2px(context, 28));
            inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            iPxCommont = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics()));
            iPxReHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics()));
        }

        public void setPersent(int persent) {
            this.persent = persent;
        }

        public int getOnclickPositon() {
            return onclickPositon;
        }

        public void setOnclickPositon(int onclickPositon) {
            this.onclickPositon = onclickPositon;
        }

        public void setData(List<DiyProduct> diyList) {
            this.diyList = diyList;
        }

        @Override
        public int getCount() {
            return diyList == null ? 0 : diyList.size();
        }

        @Override
        public Object getItem(int position) {
            return diyList == null ? null : diyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vg = null;
            Holder holder = null;
            vg = convertView;
            // Same recycling contract as the hot adapter: every field is rebound on each call.
            final DiyProduct product = diyList.get(position);
            if (vg == null || convertView==null) {
                holder = new Holder();
                vg = inflate.inflate(R.layout.lib_new_item_ll, parent, false);
                getHolder(vg, holder);
                vg.setTag(holder);
            } else {
                holder = (Holder) vg.getTag();
            }
            if (product == null) {
                return vg;
            }
            if (position == onclickPositon) {
                AbsListView.LayoutParams layoutParams =(AbsListView.LayoutParams) holder.root.getLayoutParams();
                layoutParams.height=iPxReHeight;
                holder.root.setLayoutParams(layoutParams);
            }else {
                AbsListView.LayoutParams layoutParams =(AbsListView.LayoutParams) holder.root.getLayoutParams();
                layoutParams.height=iPxCommont;
                holder.root.setLayoutParams(layoutParams);
            }
            // The default avatar is set first so a recycled row never shows the previous author's
            // picture while the remote one loads.
            holder.user_circleimageview.setImageBitmap(defaultBitmap);
            if (product.userImg != null && !product.userImg.equals("")) {
                final Holder holder2 = holder;
                // A loaded avatar is scaled to 28 dp and the list is redrawn; a null bitmap keeps
                // the default.
                asyncImage.loadImage(product.userImg, holder.user_circleimageview, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        if (bitmap != null) {
                            holder2.user_circleimageview.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(mContext, 28), BitmapUtil.dip2px(mContext, 28)));
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            if (product.diyName != null) {
                if (product.diyName.startsWith("DIY-")) {
                    holder.songName.setText(product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""));
                } else {
                    holder.songName.setText(product.diyName.replace(".mp3", ""));
                }
            }
            // Same first pass as the hot list, except a preparing row hides the play icon as
            // INVISIBLE, keeping its space.
            if (product.isLoading) {
                holder.pb.setVisibility(View.VISIBLE);
                holder.diy_play.setVisibility(View.INVISIBLE);
                holder.playingPb.setVisibility(View.GONE);
                holder.playingpb_bg.setVisibility(View.GONE);
            } else {
                holder.pb.setVisibility(View.GONE);
                holder.diy_play.setVisibility(View.VISIBLE);
                holder.playingPb.setVisibility(View.GONE);
                holder.playingpb_bg.setVisibility(View.GONE);
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying() && product.isPlaying) {
                holder.playingPb.setProgress(persent);
                holder.playingPb.setVisibility(View.VISIBLE);
                holder.playingpb_bg.setVisibility(View.VISIBLE);
                holder.diy_play.setVisibility(View.GONE);
            } else if (mediaPlayer != null && !mediaPlayer.isPlaying() && !product.isPlaying && !product.isLoading) {
                holder.playingPb.setVisibility(View.GONE);
                holder.playingpb_bg.setVisibility(View.GONE);
                holder.diy_play.setVisibility(View.VISIBLE);
            }
            final Holder holder2 = holder;
            final ProgressBar pb = holder.pb;
            // Same toggle as the hot list: stop and release when this product is playing,
            // otherwise play it and mark it as the only playing and loading item.
            holder.play_img_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && product.isPlaying) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        product.isPlaying = false;
                        product.isLoading  =  false;
                        pb.setVisibility(View.GONE);
                        holder2.diy_play.setVisibility(View.VISIBLE);
                        onUmengClickSongFeedBack(product.diyType,"停止");
                    } else {
                        play(product.diyUrl, holder2, product);
                        for (DiyProduct diy : diyList) {
                            diy.isPlaying = false;
                            diy.isLoading = false;
                        }
                        product.isPlaying = true;
                        product.isLoading = true;
                        pb.setVisibility(View.VISIBLE);
                        holder2.playingpb_bg.setVisibility(View.VISIBLE);
                        holder2.playingPb.setVisibility(View.VISIBLE);
                        holder2.diy_play.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            });
            // Opens the author's profile screen with the user id, VIP flag and name, marked as
            // another user's profile; taps are skipped while EventHelper.isRubbish returns true
            // for this key and 1000.
            holder.head_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!EventHelper.isRubbish(m_context, "diy_discover_start_user",1000)){
                        Intent intent = new Intent(m_context, DiyMyActivity.class);
                        intent.putExtra("USERID", product.userId);
                        intent.putExtra("IS_OTHER_USER", true);
                        intent.putExtra("IS_OPEN_CR_DIY", product.openCrDiyFlag);
                        intent.putExtra("USER_NAME", product.userName);
                        m_context.startActivity(intent);
                    };
                }
            });
            holder.username.setText(product.userName);

            // A fixed prefix is removed from the date text before display; a null date is passed
            // through as is.
            if (product.date != null) {
                holder.time.setText(product.date.replace("2015-", ""));
            } else {
                holder.time.setText(product.date);
            }
            //设彩铃
            holder.setring_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (libType ==HOT_TYPE){
                        new FunctionUtil().functionDiyColouring(mContext,product,progressImpl,dialogHandler,setDiyHandler,"热门");

                    }else if (libType == NEW_TYPE){
                        new FunctionUtil().functionDiyColouring(mContext,product, progressImpl,dialogHandler,setDiyHandler,"最新");
                    }
                }
            });
            //设来电
            holder.setphone_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   onUmengClickSongFeedBack(product.diyType,"设来电");
                    ringType = 1;
                    setRing( product.diyUrl, product.diyUrl,product.diyName);
                }
            });
            //设闹铃
            holder.setalarm_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmengClickSongFeedBack(product.diyType,"设闹钟");
                    ringType = 4;
                    setRing( product.diyUrl,product.diyUrl, product.diyName);
                }
            });
            //播放数
            int index = product.listens;
            if(index >= 10000) {
                holder.play_times.setText("播放:" + (int)(index / 10000) + "万");
            } else {
                holder.play_times.setText("播放:" + index);
            }
            //判断是不是VIP
            if (product.openCrDiyFlag == true) {
                holder.username.setTextColor(Color.rgb(255,0,102));
                holder.diy_vip.setVisibility(View.VISIBLE);
            } else {
                holder.username.setTextColor(Color.rgb(51,51,51));
                holder.diy_vip.setVisibility(View.GONE);
            }
            // Same ringback rule as the hot list: only diyType 1 shows it, otherwise the alarm
            // button is centered.
            if(product.diyType == 1){
                holder.setring_ll.setVisibility(View.VISIBLE);
                holder.setalarm_ll.setGravity(Gravity.RIGHT);
            }else{
                holder.setring_ll.setVisibility(View.GONE);
                holder.setalarm_ll.setGravity(Gravity.CENTER);
            }
            return vg;
        }

         /**
          * Finds the views in lib_new_item_ll and applies the red or green theme, including the
          * timeline dot; list_index and singerName are not looked up and stay null.
          */
         void getHolder(View vg, Holder holder) {
            holder.songName = (TextView) vg.findViewById(R.id.songName);
            holder.time = (TextView) vg.findViewById(R.id.time);
            holder.diy_play = (ImageView)vg.findViewById(R.id.diy_play);
             holder.layout_play = vg.findViewById(R.id.player_layout);
            holder.pb = (ProgressBar) vg.findViewById(R.id.progressbar);
            holder.play_times = (TextView) vg.findViewById(R.id.play_times);
            holder.playingPb = (RoundProgressBar) vg.findViewById(R.id.playingpb);
            holder.playingpb_bg = (ImageView) vg.findViewById(R.id.playingpb_bg);
            holder.point_dot_img = (ImageView) vg.findViewById(R.id.point_dot_img);
            holder.user_circleimageview = (CircleImageView)vg.findViewById(R.id.user_circleimageview);
            holder.username = (TextView)vg.findViewById(R.id.username);
            holder.root = (RelativeLayout) vg.findViewById(R.id.root);
            holder.head_rl=(RelativeLayout) vg.findViewById(R.id.head_rl);
            holder.setring_ll=(LinearLayout) vg.findViewById(R.id.setring_ll);
            holder.setphone_ll=(LinearLayout) vg.findViewById(R.id.setphone_ll);
            holder.setalarm_ll=(LinearLayout) vg.findViewById(R.id.setalarm_ll);
            holder.diy_vip=(ImageView) vg.findViewById(R.id.diy_vip);
            holder.play_img_in = (ImageView) vg.findViewById(R.id.play_img_in);
            holder.iv_setring=(ImageView)vg.findViewById(R.id.iv_setring);
            holder.iv_ring=(ImageView)vg.findViewById(R.id.iv_ring);
            holder.iv_alarm=(ImageView)vg.findViewById(R.id.iv_alarm);
            if(DIYMainActivity.mTheme==0){
                 holder.point_dot_img.setImageResource(R.drawable.diy_listview_timepoint_red);
                holder.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_main_color));
                holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_red);
                holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_red);
                holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_red);
                holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_red);
                holder.diy_play.setBackgroundResource(R.drawable.diy_play_red);

            }else {
                holder.point_dot_img.setImageResource(R.drawable.diy_listview_timepoint_green);
                holder.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_title_green_color));
                holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_green);
                holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_green);
                holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_green);
                holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_green);
                holder.diy_play.setBackgroundResource(R.drawable.diy_play_green);

            }
        }
    }

    /**
     * 清理资源
     */
    void stopAll() {
       // Full cleanup: cancels ticks, stops the player and returns focus if one exists, collapses
       // the expanded row and clears every product's flags.
       if(crHander != null) {
           crHander.removeMessages(1);
       }
        if (mediaPlayer != null) {
            stop();
            mAm.abandonAudioFocus(afChangeListener);
        }
        if(libType == HOT_TYPE){
            mHotListAdapter.setOnclickPositon(-1);
            mHotListAdapter.notifyDataSetChanged();
        }else if(libType == NEW_TYPE){
            mNewListAdapter.setOnclickPositon(-1);
            mNewListAdapter.notifyDataSetChanged();
        }
        for (DiyProduct diy : diyList) {
            diy.isPlaying = false;
            diy.isLoading = false;
        }
    }
    /**
     * 停止播放
     */
    void stop() {
        // isValid goes false first so a tick or buffering callback arriving during teardown will
        // not read the player.
        isValid = false;
        try {
            if(crHander != null) {
                crHander.removeMessages(1);
            }
            if (mediaPlayer != null){
                // A player that is not playing, such as one still preparing, is reset before
                // release; a playing one is stopped first. Player errors are caught so the flag
                // reset below always runs.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer=null;
                }else{
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer=null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing all flags and redrawing returns every row to the play icon; the null checks
        // cover calls made before an adapter exists.
        if (libType == HOT_TYPE) {
            if (diyList != null && mHotListAdapter != null) {
                for (DiyProduct diy : diyList) {
                    diy.isPlaying = false;
                    diy.isLoading = false;
                }
                mHotListAdapter.notifyDataSetChanged();
            }
        } else if (libType == NEW_TYPE) {
            if (diyList != null && mNewListAdapter != null) {
                for (DiyProduct diy : diyList) {
                    diy.isPlaying = false;
                    diy.isLoading = false;
                }
                mNewListAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * 这里的holder属性，供新录制和热门列表共用！
     */
    class Holder {
        /**
         * Each adapter's getHolder fills only the fields its layout contains; the rest stay null
         * for that adapter.
         */
        ImageView list_index;
        TextView singerName;
        TextView songName;
        TextView time;
        ImageView diy_play;
        ProgressBar pb;
        TextView play_times;
        RoundProgressBar playingPb;
        ImageView playingpb_bg;
        ImageView point_dot_img;
        CircleImageView user_circleimageview;
        TextView username;
        View layout_play;
        RelativeLayout root;
        RelativeLayout head_rl;
        LinearLayout setring_ll;
        LinearLayout setphone_ll;
        LinearLayout setalarm_ll;
        ImageView diy_vip;
        ImageView play_img_in;
        ImageView iv_setring;
        ImageView iv_ring;
        ImageView iv_alarm;
    }

    @Override
    public void onClick(View v) {
        // The shake icon opens ShakeActivity with the current theme; the search box opens
        // DIYSearchActivity with this class name as className; each sends its own analytics event
        // first.
        if (v.getId() == R.id.iv_shake) {
            MobclickAgent.onEvent(m_context, "activity_diy_shaking");
            Intent iShake = new Intent(m_context, ShakeActivity.class);
            iShake.putExtra("theme",DIYMainActivity.mTheme);
            m_context.startActivity(iShake);
        } else if (v.getId() == R.id.et_search_box) {
            MobclickAgent.onEvent(m_context, "activity_diy_search_edit");
            Intent iSearch = new Intent();
            iSearch.putExtra("className","Lib_Discover_Hot");
            iSearch.setClass(m_context, DIYSearchActivity.class);
            m_context.startActivity(iSearch);
        }
    }

    /**
     * Stop for the host screen: halts playback and gives up audio focus, but unlike stopAll it
     * leaves the expanded row as it is.
     */
    public void SetStopStatus(){
        stop();
        mAm.abandonAudioFocus(afChangeListener);
    }

    /**
     * 设置彩铃的方法
     */
    void setRing(String localPath,String url,String diyName) {
        if(url != null && url.contains("http://")) {
            try{
                // A file already at localPath skips the download and goes straight to the set-as
                // dialog.
                File file = new File(localPath);
                if(file.exists()) {
                    System.out.println("~~~~~file.path:" + file.getPath());
                    new DiyCompletedDialogHelper().setDiyTipDialog(m_context,file,"设置为");
                } else {
                    String formatName = "";
                    // The extension comes from the URL: ".mp3" when it contains that text, ".wav"
                    // otherwise.
                    if(url.contains(".mp3")) {
                        formatName = ".mp3";
                    } else {
                        formatName = ".wav";
                    }
                    if(formatName.equals(".wav")) {
                        // The target is the ringtone folder plus diyName plus extension;
                        // isInRingtoneFolder rejects a name whose canonical parent is not that
                        // folder, such as one containing separators or "..".
                        File file2 = new File(Settings.getRingtonePath(m_context)+ diyName +".wav");
                        if(!isInRingtoneFolder(Settings.getRingtonePath(m_context), file2)) {
                            AppUtils.showToast(m_context, "抱歉，铃音下载失败");
                            return;
                        }
                        // An old copy is deleted first so the download writes a fresh file; with
                        // or without one, the same progress message and download follow.
                        if(file2.isFile()){
                            file2.delete();
                            progressImpl.showPregressImpl("下载中，请稍等...",true);
                            downloadFile(url,".wav",downloadHandler,diyName);
                        }else{
                            progressImpl.showPregressImpl("下载中，请稍等...",true);
                            downloadFile(url,".wav",downloadHandler,diyName);
                        }
                    } else {
                        // Same steps as the wav branch, for an mp3 target.
                        File file2 = new File(Settings.getRingtonePath(m_context)+ diyName +".mp3");
                        if(!isInRingtoneFolder(Settings.getRingtonePath(m_context), file2)) {
                            AppUtils.showToast(m_context, "抱歉，铃音下载失败");
                            return;
                        }
                        if(file2.isFile()){
                            file2.delete();
                            progressImpl.showPregressImpl("下载中，请稍等...",true);
                            downloadFile(url,".mp3",downloadHandler,diyName);
                        }else{
                            progressImpl.showPregressImpl("下载中，请稍等...",true);
                            downloadFile(url,".mp3",downloadHandler,diyName);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here, including IOException from canonical path resolution, is
                // shown as a warning toast with its message.
                AppUtils.showToastWarn(m_context,e.getMessage());
            }
        }
    }

    /**
     * Appending "x" makes the canonical parent of folder plus "x" equal the folder itself when
     * folder ends with a separator: "/sdcard/ring/" gives "/sdcard/ring/x", whose parent is
     * "/sdcard/ring". Without the trailing separator the result is one level higher. The file
     * passes only when its canonical parent equals that directory.
     */
    private static boolean isInRingtoneFolder(String folder, File file) throws IOException {
        File dir = new File(folder + "x").getCanonicalFile().getParentFile();
        File parent = file.getCanonicalFile().getParentFile();
        return dir != null && dir.equals(parent);
    }

    /**
     * Shows a wait indicator, then runs the download on a new thread that reports through handler.
     */
    private void downloadFile(final String path, final String fix, final Handler handler ,final String diyName){
        progressImpl.showPregressImpl("请稍等...", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread its own Looper so the download helper can use one
                // there; loop() keeps the thread processing messages until its looper is quit.
                Looper.prepare();
                downloadUtil.downFiletoSDCard(path, Settings.getRingtonePath(m_context), diyName + fix, handler);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Created on the constructing thread's looper, so results from the worker thread are handled
     * on that thread. It always closes the progress indicator; what 0 means success, with obj
     * holding the saved path, which is set as the ringtone kind in ringType; any other value shows
     * a failure toast.
     */
    Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressImpl.closePregressImpl();
            if(msg.what == 0) {
                System.out.println("~~~~~~msg.obj:" + msg.obj);
                filePath = msg.obj.toString();
                File file  = new File(msg.obj.toString());
                new DiyCompletedDialogHelper();
                DiyCompletedDialogHelper.setRingtone(m_context, ringType, file);
            } else {
                AppUtils.showToast(m_context, "抱歉，铃音下载失败");
            }
        }
    };

    /**
     * Receives dialog requests from the ringback flow in FunctionUtil: what 0 carries a
     * DialogElement for the DIY dialog, any other value carries text shown in a simple dialog with
     * a back button.
     */
    Handler dialogHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                System.out.println("~~~~~~~~~~~" + msg.obj);
                DialogElement element = (DialogElement) msg.obj;
                // On success the returned text is shown in an alert whose two buttons both just
                // dismiss; on failure a toast reports that opening failed.
                DialogManager.showDIYDialog(m_context, element, false,true, new DialogManager.LocalCallInterface() {

                    @Override
                    public void onFinished(String msg) {
                        try {
                            DialogManager.showAlertDialog(m_context, "DIY提示", msg.toString(), "确定", new DialogManager.IClickListener() {
                                @Override
                                public boolean click(Dialog dialog, View which) {
                                    dialog.dismiss();
                                    return true;
                                }
                            }, "取消", new DialogManager.IClickListener() {
                                @Override
                                public boolean click(Dialog dialog, View which) {
                                    dialog.dismiss();
                                    return true;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed() {
                        AppUtils.showToast(m_context, "开通失败");
                    }
                });
            } else {
                System.out.println("~~~~~~~~~" + msg.obj.toString());
                MainDialog builder = DialogManager.createDialog(m_context);
                builder.setTitle("DIY提示");
                builder.setMessage(msg.obj.toString());
                builder.setCancelButton("返回", null);
                builder.show();
            }
        };
    };
    /**
     * Final result of the ringback flow: closes the progress indicator and toasts the text in obj,
     * so senders must put a non-null object there.
     */
    Handler setDiyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressImpl.closePregressImpl();
            AppUtils.showToast(m_context, msg.obj.toString());
        }
    };
    /**
     * 友盟统计：记录DIY作品的点击事件
     *
     * @param type DIY作品类型
     * @param clickBtn 点击的按钮
     */
    void onUmengClickSongFeedBack(int type, String clickBtn) {
        // Maps libType to the hot or newest label and the button label to an event id, then sends
        // the event with "list|method" for diyType 1, 2 or 3, naming the scissors, record or write
        // method; other types send nothing. A hot-list play of type 1 sends activity_diy_play with
        // the hot label and the scissors label.
        String ord = "";
        String activity = "";
        if (libType == HOT_TYPE) {
            ord = "热门";
        } else if (libType == NEW_TYPE) {
            ord = "最新";
        }
        if (clickBtn.equals("播放")) {
            activity = "activity_diy_play";
        } else if (clickBtn.equals("停止")) {
            activity = "activity_diy_stop";
        } else if (clickBtn.equals("设彩铃")) {
            activity = "activity_diy_set_rbt";
        } else if (clickBtn.equals("设来电")) {
            activity = "activity_diy_set_ringtone";
        } else if (clickBtn.equals("设闹钟")) {
            activity = "activity_diy_set_alarmtone";
        } else if (clickBtn.equals("设彩铃1")) {
            activity = "activity_diy_set_rbt_1";
        } else if (clickBtn.equals("设彩铃2")) {
            activity = "activity_diy_set_rbt_2_ok";
        }
        if (type == 1) {
            MobclickAgent.onEvent(m_context, activity, ord + "|小剪刀");
        } else if (type == 2) {
            MobclickAgent.onEvent(m_context, activity, ord + "|录一段");
        } else if (type == 3) {
            MobclickAgent.onEvent(m_context, activity, ord + "|写一段");
        }
    }
}
