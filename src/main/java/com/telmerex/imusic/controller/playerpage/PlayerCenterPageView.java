/*
 * Middle page of the player screen. It inflates player_page_center and hands its lyric views,
 * play/pause and mode buttons, seek bar and time labels to the hosting PlayerActivity, which also
 * receives the previous, next, play/pause, more and mode clicks. It handles the favourite,
 * ringback (CRBT), download, lyric search, lyric error and lyric offset buttons itself, and a tap
 * swaps the album area for the scroll lyrics and back. The singer image loads through Fresco when
 * a delayed message arrives, when MusicPlayManager reports a change, and on PlayModelChange.
 * onDestroy unregisters the listeners and drops references.
 */
package com.telmerex.imusic.controller.playerpage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.PlayerActivity;
import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.telmerex.imusic.controller.playerpage.lrc.MarqueeLyricView;
import com.telmerex.imusic.controller.playerpage.lrc.ScrollLyricView;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.imusic.view.scalableimageview.SquareScalableImageView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetLyric;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import javax.annotation.Nullable;

/**
 * 播放器中间页面的视图
 */
public class PlayerCenterPageView extends FrameLayout implements View.OnClickListener, PlayerPageBase {
    /**
     * Must be a PlayerActivity, because it is cast to one throughout. onDestroy sets it to null,
     * so no other method of this view should run after that.
     */
    private Context context;

    /** 彩铃按钮 */
    private ImageView coloringBtn;
    /** 收藏按钮 */
    private ImageView favBtn;
    /** 下载按钮 */
    private ImageView downloadBtn;

    /** 中间的专辑图片视图 */
    private SquareScalableImageView musicImg;
    /** 中间的歌词视图 */
    private MarqueeLyricView centerLyricView;

    /** 上一曲按钮 */
    private ImageView preBtn;
    /** 下一曲按钮 */
    private ImageView nextBtn;
    /** 播放/暂停按钮 */
    private ImageView playPauseBtn;
    /** 更多按钮 */
    private ImageView moreBtn;
    /** 播放模式按钮 */
    private ImageView modeBtn;

    /** 当前播放进度 */
    private TextView currentPositionView;
    /** 总时长 */
    private TextView durationView;
    /** 进度条 */
    private SeekBar seekBar;

    /** 右边的滚动歌词视图 */
    private ScrollLyricView scrollLyricView;

    /** 滚动歌词的布局容器 */
    private RelativeLayout lrcLayout;
    /** 专辑图片的布局容器. */
    private RelativeLayout imageLayout;
    /** 歌词视图的布局容器 */
    private LinearLayout centerLyricLayout;

    /** 搜索歌词按钮 */
    private View lyricSearchBtn;
    /** 纠正歌词按钮 */
    private View errorBtn;
    /** 纠正时间外面的布局 */
    private View lyricOffsetPanel;
    /** 减少0.5秒 */
    private View lyricOffsetReduce;
    /** 重置 */
    private View lyricOffsetReset;
    /** 增加0.5秒 */
    private View lyricOffsetPlus;
    /** 纠正时间 */
    private View lyricOffsetBtn;

    /**
     * The handler's only message code. It reloads the singer image for whatever PlayModel is
     * current when the message is handled, not when it was sent.
     */
    public static final int UPDATE_SINGER_IMAGE = 12;

    /**
     * Created in initHandler before bindListeners sends the first delayed message. onDestroy
     * removes any pending UPDATE_SINGER_IMAGE message.
     */
    private Handler handler;

    private String picUrl = null;
    /**
     * Created and attached on the first image load. Later loads only swap its controller, and
     * onDestroy detaches and clears it.
     */
    private DraweeHolder<GenericDraweeHierarchy> draweeHolder = null;

    public PlayerCenterPageView(Context context) {
        super(context);
        this.context = context;
        // The handler must exist before bindListeners sends UPDATE_SINGER_IMAGE, and inflate must
        // run before initViews looks up the children.
        initHandler();
        inflate(this.context, R.layout.player_page_center, this);
        initViews();
        // After the listeners are bound, the views found in initViews are passed to PlayerActivity
        // through its setters.
        bindListeners();
        ((PlayerActivity)this.context).setRightPageScrollLyricView(scrollLyricView);
        ((PlayerActivity)this.context).setCenterPageLyricView(centerLyricView);
        ((PlayerActivity)this.context).setPlayAndPauseBtn(playPauseBtn);
        ((PlayerActivity)this.context).setPlayModeBtn(modeBtn);
        ((PlayerActivity)this.context).setCurrentPositionTextView(currentPositionView);
        ((PlayerActivity)this.context).setDurationTextView(durationView);
        ((PlayerActivity)this.context).setSeekBar(seekBar);

        // Sets the starting favourite state. favChangeListener and refreshView cover later
        // changes.
        updateFavState();
    }

    /**
     * Looks up each child by id. Any id missing from the layout leaves its field null, and
     * bindListeners would then throw when it sets a listener.
     */
    private void initViews() {
        coloringBtn = (ImageView)findViewById(R.id.player_coloring_btn);
        favBtn = (ImageView)findViewById(R.id.player_fav_btn);
        downloadBtn = (ImageView)findViewById(R.id.player_download_btn);
        musicImg = (SquareScalableImageView)findViewById(R.id.player_music_img);
        centerLyricView = (MarqueeLyricView)findViewById(R.id.player_pager_center_lyricView);
        preBtn = (ImageView)findViewById(R.id.player_pre_btn);
        nextBtn = (ImageView)findViewById(R.id.player_next_btn);
        playPauseBtn = (ImageView)findViewById(R.id.player_play_pause_btn);

        scrollLyricView = (ScrollLyricView) findViewById(R.id.player_scrolllyricView);
        scrollLyricView.setLineSpacing(5f, 2f);
        lrcLayout = (RelativeLayout) findViewById(R.id.player_lrc_layout);
        imageLayout = (RelativeLayout) findViewById(R.id.player_image_layout);
        centerLyricLayout = (LinearLayout)findViewById(R.id.player_pager_center_lyricView_layout);

        moreBtn = (ImageView)findViewById(R.id.player_more_btn);
        modeBtn = (ImageView)findViewById(R.id.player_mode_btn);
        currentPositionView = (TextView)findViewById(R.id.player_current_position_textView);
        durationView = (TextView)findViewById(R.id.player_duration_textView);
        seekBar = (SeekBar)findViewById(R.id.player_seekbar);
        seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.player_seekbar));

        //歌词面板
        lyricSearchBtn = findViewById(R.id.player_lyricSearch_btn);
        errorBtn = findViewById(R.id.player_error_btn);
        lyricOffsetBtn = findViewById(R.id.player_lyricOffset_btn);
        lyricOffsetPanel = findViewById(R.id.player_lyricOffset_panel);
        lyricOffsetReduce = findViewById(R.id.lyric_offset_reduce);
        lyricOffsetReset = findViewById(R.id.lyric_offset_reset);
        lyricOffsetPlus = findViewById(R.id.lyric_offset_plus);
    }

    /**
     * The album image and the lyric line layout both open the scroll lyrics through this view's
     * onClick. The scroll lyric view closes itself through setOnClickListener2.
     */
    private void bindListeners() {
        coloringBtn.setOnClickListener(this);
        favBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        centerLyricLayout.setOnClickListener(this);
        scrollLyricView.setOnClickListener2(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same key and 500 value as onClick, so taps that open and close the
                // lyrics are filtered together by EventHelper.isRubbish. A true result drops the
                // tap.
                if (EventHelper.isRubbish(context, "player_center_page_click", 500)) {
                    Log.d("player_center_page", " ignore click in 500ms ");
                    return;
                }

                ((PlayerActivity) context).setIsScrollLyricViewVisible(false);
                // PlayerActivity's visibility flag is set first. The lyric layout is then hidden
                // at once, and the album layout animates in over 500 ms.
                lrcLayout.setVisibility(GONE);
                AlphaAnimation anim = new AlphaAnimation(0f, 2f);
                anim.setDuration(500);
                imageLayout.startAnimation(anim);
                imageLayout.setVisibility(VISIBLE);
            }
        });

        lyricSearchBtn.setOnClickListener(this);
        errorBtn.setOnClickListener(this);
        lyricOffsetBtn.setOnClickListener(this);
        lyricOffsetPlus.setOnClickListener(this);
        lyricOffsetReset.setOnClickListener(this);
        lyricOffsetReduce.setOnClickListener(this);


        // Tapping the album image opens the scroll lyrics, handled in onClick.
        musicImg.setOnClickListener(this);

        //以下是播放器Activity中的事件
        preBtn.setOnClickListener((PlayerActivity) context);
        // These buttons go straight to PlayerActivity's own OnClickListener and skip this view's
        // repeat filter and song checks.
        nextBtn.setOnClickListener((PlayerActivity) context);
        playPauseBtn.setOnClickListener((PlayerActivity) context);
        moreBtn.setOnClickListener((PlayerActivity) context);
        modeBtn.setOnClickListener((PlayerActivity) context);

        //更新界面
        handler.sendEmptyMessageDelayed(UPDATE_SINGER_IMAGE, 100);

        // 收藏变化监听.
        FavoriteManager.getInstance(context).setOnFavouriteChangeListener(favChangeListener);

        // 歌手图片变化监听.
        MusicPlayManager.getInstance(context).addSongerImageChangeListener(songerImageChangeListener);
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that builds the view.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE_SINGER_IMAGE) {
                    PlayModel playModel = MusicPlayManager.getInstance(context).getPlayModel();
                    // loadSingerImage accepts a null PlayModel and then takes its default-image
                    // branch.
                    loadSingerImage(playModel);
                }
            }
        };
    }


    /**
     * 收藏发生变化的监听器
     */
    private FavoriteManager.OnFavoriteChangeListener favChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
        @Override
        public void change() {
            updateFavState();
        }
    };
    /**
     * Reloads the singer image from the current PlayModel whenever MusicPlayManager calls back.
     * Removed and set to null in onDestroy.
     */
    private MusicPlayManager.SongerImageChangeListener songerImageChangeListener = new MusicPlayManager.SongerImageChangeListener() {
        @Override
        public void songerImageChange() {
            PlayModel playModel = MusicPlayManager.getInstance(context).getPlayModel();
            loadSingerImage(playModel);
        }
    };

    /**
     * 更新界面上收藏状态的显示.
     */
    void updateFavState( ) {
        PlayModel playModel = MusicPlayManager.getInstance(context).getPlayModel();
        // Returns without change when nothing is playing or before initViews has found favBtn.
        if (playModel == null || favBtn == null) {
            return;
        }

        boolean isFav = FavoriteManager.getInstance(context).playModelIsFav(playModel);
        favBtn.setSelected(isFav);
    }

    @Override
    public void onClick(View v) {
        // Every click routed here passes three checks in order before the id switch runs: the
        // repeat filter, a current song, and no advert.
        if (EventHelper.isRubbish(context, "player_center_page_click", 500)) {
            return;
        }

        //当前的播放歌曲
        PlayModel playModel = MusicPlayManager.getInstance(context).getPlayModel();
        // With no current song, a toast points the user to online music and nothing else happens.
        if (playModel == null) {
            AppUtils.showToast(context, "暂无歌曲，去在线音乐找找");
            return;
        }

        // 广告的情况下, 所有操作禁掉.
        if (playModel.hasAdvertise()) {
            AppUtils.showToast(context, "当前不可操作!");
            return;
        }

        //父路径
        playModel.parentPath = AppUtils.playerRootPath;

        // The shared PlayModel gets the player root path before any case runs, including the lyric
        // and offset buttons.
        switch (v.getId()) {
            case R.id.player_coloring_btn: //彩铃点击事件
                // Sound-radio sources are turned away before the analytics event, so no event is
                // recorded for them.
                if (playModel.isSoundRaido()) {
                    AppUtils.showToast(context, "有声电台音源不支持彩铃订购");
                    return;
                }
                MobclickAgent.onEvent(context, "activity_source_order", "音乐播放页");
                ((PlayerActivity) context).purchaseCRBT(playModel);
                break;
            case R.id.player_fav_btn: //收藏点击事件
                if (playModel.isSoundRaido()) {
                    AppUtils.showToast(context, "有声电台音源不支持收藏");
                    return;
                }

                if(playModel != null) {
                    // The button flips at once for quick feedback. toggleFavorite then sets it to
                    // the real outcome, so a failed request turns it back.
                    favBtn.setSelected(!favBtn.isSelected());
                    toggleFavorite(playModel);
                }
                break;
            case R.id.player_download_btn: //下载点击事件
                MobclickAgent.onEvent(context, "activity_source_download", "音乐播放页");
                ((PlayerActivity) context).download(playModel);
                break;

            // Both ids open the scroll lyrics. The album layout hides at once, and the lyric
            // layout fades from 0 to 1 alpha over 500 ms.
            case R.id.player_pager_center_lyricView_layout:
            case R.id.player_music_img: //允许点击缩略图，切换歌词
                ((PlayerActivity) context).setIsScrollLyricViewVisible(true);
                imageLayout.setVisibility(GONE);

                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(500);
                lrcLayout.startAnimation(anim);
                lrcLayout.setVisibility(VISIBLE);
                break;

            case R.id.player_lyricSearch_btn: // 歌词搜索事件
                // Passes the view's own context, so the dialog and its toasts use the
                // PlayerActivity.
                searchLyric(context);

                break;
            case R.id.player_error_btn: // 纠歌词错误事件
                AppUtils.showMusicErrorDialog(context);
                break;
            case R.id.player_lyricOffset_btn: // 纠歌词时间事件
                toggleLyricOffsetPanel();
                break;
            // The three offset buttons pass -500, 0 and 500, all with true. The values are
            // milliseconds, matching the half-second steps.
            case R.id.lyric_offset_reduce: // -0.5秒
                ((PlayerActivity) context).setOffsetTime(-500, true);
                break;
            case R.id.lyric_offset_reset: // 重置.
                ((PlayerActivity) context).setOffsetTime(0, true);
                break;
            case R.id.lyric_offset_plus: // +0.5秒
                ((PlayerActivity) context).setOffsetTime(500, true);
                break;
        }
    }

    private void toggleLyricOffsetPanel() {
        // Every state other than INVISIBLE, including GONE, counts as shown. The toggle therefore
        // moves between VISIBLE and INVISIBLE, and the panel keeps its space in the layout.
        if (lyricOffsetPanel.getVisibility() == INVISIBLE) {
            lyricOffsetPanel.setVisibility(VISIBLE);
        } else {
            lyricOffsetPanel.setVisibility(INVISIBLE);
        }
    }

    /**
     * 搜索歌词
     */
    public void searchLyric(final Context context) {
        // When NetUnits.checkNetworkState returns false for mode 2, no dialog is shown.
        if(!NetUnits.checkNetworkState(context, 2)){
            return;
        }

        // The fields start empty, so the dialog opens blank when nothing is playing. Otherwise
        // they are filled with the current song and singer.
        String songName = "";
        String songer = "";
        PlayModel p = MusicPlayManager.getInstance(context).getPlayModel();
        if (p != null) {
            songName = p.musicName;
            songer = p.songerName;
        }

        // 设置内容.
        View lyricLayout = SkinManager.getInstance().layoutInflate(context, R.layout.search_lyric);
        // Full width and content height, so the dialog body stretches across the dialog.
        lyricLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final EditText songNameEdit = (EditText)lyricLayout.findViewById(R.id.edtMusicName);
        songNameEdit.setBackgroundColor(context.getResources().getColor(R.color.dlg_edittext_bg));
        songNameEdit.setTextColor(context.getResources().getColor(R.color.dialogMsg));
        songNameEdit.setText(songName);
        songNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // The cursor goes to the end of the filled text, or to the start when that text is 50 or
        // more characters. For example, a 12-character name puts it at 12 and a 60-character one
        // at 0.
        if(!TextUtils.isEmpty(songName))
            songNameEdit.setSelection(songName.length() < 50 ? songName.length() : 0);
        final EditText singerNameEdit = (EditText)lyricLayout.findViewById(R.id.edtSingerName);
        singerNameEdit.setBackgroundColor(context.getResources().getColor(R.color.dlg_edittext_bg));
        singerNameEdit.setTextColor(context.getResources().getColor(R.color.dialogMsg));
        singerNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // Unlike the song name, which is always set, the singer is filled in only when it is not
        // empty.
        if(songer != null && songer.length() > 0) {
            singerNameEdit.setText(songer);
            singerNameEdit.setSelection(songer.length() < 50 ? songer.length() : 0);
        }


        DialogManager.showDialog(context, "搜索歌词", lyricLayout,
                "搜索", new DialogManager.IClickListener() {
                    @Override
                    public boolean click(Dialog dlg, View btn) {
                        // Both fields are required. An empty one shows a toast and returns false,
                        // and the request is sent only when both have text.
                        String keyword = songNameEdit.getText().toString();
                        String singer = singerNameEdit.getText().toString();
                        if(TextUtils.isEmpty(keyword)) {
                            AppUtils.showToast(context, "请输入歌曲名");
                        }else if(TextUtils.isEmpty(singer)) {
                            AppUtils.showToast(context, "请输入歌手名");
                        }else {
                            AppUtils.showToast(context, "歌词搜索中, 请稍候...");
                            // The typed song and singer go into the request unchanged, with no
                            // trimming.
                            CmdGetLyric getLyric = new CmdGetLyric();
                            getLyric.request.song_name = keyword;
                            getLyric.request.singer_name = singer;
                            // The request and the activity cast use the view's context field,
                            // while toasts use the parameter. Both are the same PlayerActivity
                            // when reached from onClick.
                            NetworkManager.getInstance().connector(PlayerCenterPageView.this.context, getLyric, new QuietHandler(PlayerCenterPageView.this.context) {
                                @Override
                                protected void networkEnd(Object o) {
                                    try {
                                        if(o instanceof CmdGetLyric) {
                                            CmdGetLyric cmdGetLyric = (CmdGetLyric) o;
                                            String lyric = cmdGetLyric.response.lyric;
                                            String resInfo = cmdGetLyric.response.resInfo;
                                            // An empty lyric counts as a miss. The server's
                                            // resInfo is shown, or a fixed apology when that is
                                            // empty too. A found lyric replaces the player's lyric
                                            // text, and PlayerActivity refreshes at once instead
                                            // of after the one-second delay used by the list tap.
                                            if(TextUtils.isEmpty(lyric)) {
                                                if(TextUtils.isEmpty(resInfo)) {
                                                    resInfo = "手气不好, 没有搜到, T_T";
                                                }
                                                AppUtils.showToast(context, resInfo);
                                            }else {
                                                MusicPlayManager.getInstance(context).setLyricString(lyric);
                                                ((PlayerActivity) PlayerCenterPageView.this.context).updateLyric();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                protected void networkError(Object req, String code, String message) {
                                    // A blank message or error code "3" is replaced with a general
                                    // search-failed text before the toast.
                                    if(TextUtils.isEmpty(message) || code.equals("3")) {
                                        message = "歌词搜索失败";
                                    }

                                    AppUtils.showToast(context, message);
                                }
                            });
                            // True is returned only on the path that sends a request. Validation
                            // failures fall through to false.
                            return true;
                        }
                        return false;
                    }
                }, "取消", null, null);
    }

    /**
     * Resume and pause do no work. State is kept current by the listeners and by PlayModelChange.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // The managers are reached through getInstance, so the listeners are removed to stop them
        // calling back into this view. Each is then set to null so a second onDestroy skips it.
        if(favChangeListener != null) {
            FavoriteManager.getInstance(context).removeFavoriteChangeListener(favChangeListener);
            favChangeListener = null;
        }
        if(songerImageChangeListener != null) {
            MusicPlayManager.getInstance(context).removeSongerImageChangeListener(songerImageChangeListener);
            songerImageChangeListener = null;
        }
        if(centerLyricView != null) {
            centerLyricView = null;
        }

        if(musicImg != null) {
            musicImg = null;
        }

        // Detaching releases the holder's current image before the reference is dropped.
        if(draweeHolder != null) {
            draweeHolder.onDetach();
            draweeHolder = null;
        }

        // Cancels a pending delayed image reload so it cannot run after teardown.
        if(handler != null) {
            handler.removeMessages(UPDATE_SINGER_IMAGE);
        }

        // Cleared last, because the calls above still use it to reach the managers.
        context = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void PlayModelChange(final PlayModel playModel) {
        // Callers may use any thread. Off the main thread, a one-shot Handler on the main looper
        // runs refreshView with the final playModel it captured.
        if(AppUtils.isMainThread()) {
            refreshView(playModel);
        }else {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    refreshView(playModel);
                }
            }.sendEmptyMessage(0);
        }
    }

    /**
     * Expects a non-null playModel, because hasAdvertise is called on it directly, whereas
     * loadSingerImage accepts null.
     */
    private void refreshView(PlayModel playModel) {
        //如果收藏了，就把收藏按钮设为选中状态
        boolean isFav = FavoriteManager.getInstance(context).playModelIsFav(playModel);
        favBtn.setSelected(isFav);

        //展示歌手图片
        loadSingerImage(playModel);

        // 广告的情况下禁用更多按钮.
        if(playModel.hasAdvertise()) {
            // The more button is disabled during adverts, in line with onClick refusing all other
            // actions then.
            moreBtn.setEnabled(false);
        }else {
            moreBtn.setEnabled(true);
        }
    }

    /**
     * 加载歌手图片
     */
    private void loadSingerImage(final PlayModel playModel) {
        try {
            // Only the first picInfos entry is used. With no pictures, the else branch may show
            // the default image.
            if (playModel != null && playModel.picInfos != null && playModel.picInfos.size() > 0) {
                picUrl = playModel.picInfos.get(0);
                if (!TextUtils.isEmpty(picUrl)) {
                    if (!picUrl.startsWith("http:") && !picUrl.startsWith("https:")) {
                        picUrl = "file://" + picUrl;
                    }
                    // A hierarchy with a 300 ms fade is built on every call but used only when the
                    // holder is first created.
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(300).build();
                    if (draweeHolder == null) {
                        draweeHolder = DraweeHolder.create(hierarchy, getContext());
                        draweeHolder.onAttach();
                    }
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(picUrl)).build();
                    // This separate DataSource is read only once the controller reports its final
                    // image. The finally block closes it together with its reference.
                    final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                            .fetchDecodedImage(request, this);

                    // Passing the holder's old controller lets Fresco reuse it for the new request
                    // instead of building a new one.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(draweeHolder.getController())
                            .setImageRequest(request)
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                    CloseableReference<CloseableImage> imageReference = null;
                                    try {
                                        // The bitmap is used only when the result is a static
                                        // bitmap that has not been recycled. It fills the centre
                                        // image and is passed, with picUrl, to
                                        // refreshBlurPicViews.
                                        imageReference = dataSource.getResult();
                                        Bitmap bitmap;
                                        if (imageReference != null) {
                                            CloseableImage image = imageReference.get();
                                            if (image != null && image instanceof CloseableStaticBitmap) {
                                                CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                                bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    if (musicImg != null) {
                                                        musicImg.setImageBitmap(bitmap);
                                                    }

                                                    if (bitmap != null) {
                                                        MusicPlayManager.getInstance(context).refreshBlurPicViews(bitmap, true, picUrl);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Both are closed whether or not a bitmap was used, and
                                        // also after an exception.
                                        dataSource.close();
                                        CloseableReference.closeSafely(imageReference);
                                    }
                                }
                            })
                            .setTapToRetryEnabled(true)
                            .build();
                    // Giving the holder the new controller starts the load that later calls
                    // onFinalImageSet.
                    draweeHolder.setController(controller);
                }
            } else {
                try {
                    // With no picture, the default singer drawable is shown only when the player
                    // or lock screen is on top or there is no network. Otherwise the current image
                    // stays.
                    if (AppUtils.isPlayerActivityAtTopStack(context) || AppUtils.isLockActivityAtTopStack(context)
                            || !NetworkUtil.isNetworkConnectivity(context)) {
                        // Both Exception and Error are caught, so a failed drawable load is only
                        // logged.
                        musicImg.setImageDrawable(context.getResources().getDrawable(R.drawable.player_default_singer));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取中间界面上的歌词控件
     */
    public MarqueeLyricView getLyricView() {
        // Returns null after onDestroy.
        return centerLyricView;
    }

    /**
     * Whether to remove or add is decided from FavoriteManager's stored state, not from the
     * button. Each callback sets the button to the outcome, so a failed removal leaves it
     * selected.
     */
    private void toggleFavorite(final PlayModel playModel) {
        if(playModel != null) {
            final FavoriteManager favManager = FavoriteManager.getInstance(context);
            if(favManager.playModelIsFav(playModel)) {
                MobclickAgent.onEvent(context, "activity_source_like_cancel", "音乐播放页");
                // The callbacks are bound to the calling thread's looper, which is the UI thread
                // when reached from a click, so they can update favBtn.
                favManager.delFavorite(playModel, new ServiceResultHandler(Looper.myLooper()) {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccessed(String sHttpCode, String sErrorCode, Object o) {
                        // The manager's message arrives in sErrorCode and is shown after success
                        // as well as after an error.
                        AppUtils.showToast(context, sErrorCode);
                        favBtn.setSelected(false);
                    }

                    @Override
                    public void onError(String sHttpCode, String sErrorCode, Object o) {
                        AppUtils.showToastWarn(context, sErrorCode);
                        favBtn.setSelected(true);
                    }
                });
            }else {
                MobclickAgent.onEvent(context, "activity_source_like", "音乐播放页");
                favManager.favoritePlayModel(playModel, new ServiceResultHandler(Looper.myLooper()) {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccessed(String sHttpCode, String sErrorCode, Object o) {
                        AppUtils.showToast(context, sErrorCode);
                        favBtn.setSelected(true);
                    }

                    @Override
                    public void onError(String sHttpCode, String sErrorCode, Object o) {
                        AppUtils.showToastWarn(context, sErrorCode);
                        favBtn.setSelected(false);
                    }
                });
            }
        }

    }
}
