/*
 * Shows one Ximalaya album as a track list under a sticky parallax header. It pages the album's
 * tracks from the Ximalaya open SDK and plays a tapped track through XmPlayerManager, and tracks
 * in one VIP category are locked behind a paid subscription. createView builds the list and posts
 * a delayed message; handleMessage then adds the loading footer, fills the header from the
 * fragment arguments in loadAlbumInfo and requests page 1 in loadTracks. Scrolling to the bottom
 * raises pageIndex and appends the next page of 20 to trackList, which MusicAdapter reads
 * directly. The sort direction is stored per album in the private "mXimalaya" preferences and read
 * by the header, the loader and every row. Locked tracks lead to subscribeVip, which runs an
 * SMS-code or payment-SDK order and sets vipSubscribed when it succeeds.
 */
package com.telmerex.imusic.ximalaya;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.telmerex.iting.musiclib.model.CommonData;
import com.welravia.inapppaylib.EMPHelper;
import com.welravia.inapppaylib.bean.response.BaseResponse;
import com.welravia.inapppaylib.util.DeviceUtil;
import com.telmerex.globalLibrary.util.FormatTimeStampUtil;
import com.telmerex.imusic.controller.MiniPlayerManager;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.controller.playlist.PlayListHead;
import com.telmerex.imusic.controller.playlist.PlaylistBuild;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.DateUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.SizeUtils;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.imusic.view.NoTouchableListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCcgSubscribeXimalaya;
import com.telmerex.net.imusic.CmdGetSmsVerifycodeXimalaya;
import com.telmerex.net.imusic.CmdSubscribeFeedbackXimalayaVip;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.StikkyHeaderListView;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 播放列表
 */
public class XimalayaPlayListFragment extends PlaylistBuild implements Handler.Callback {
    /**
     * Message codes for handleMessage: 13 to 15 manage the loading footer, and XIMALAYA_VIP is
     * posted from loadAlbumInfo when the album belongs to the VIP category.
     */
    protected static final int UPDATE_MUSIC_LIST = 12;//更新音乐的列表
    protected static final int UI_ADD_LIST_FOOTER = 13;
    protected static final int UI_REMOVE_LIST_FOOTER = 14;
    protected static final int UI_FIRST_ADD_LIST_FOOTER = 15;
    protected static final int XIMALAYA_VIP = 20;
    /**
     * Set from getActivity in createView and used for every toast, preference, dialog and receiver
     * registration, including inside network and SDK callbacks.
     */
    private Context activityContext;
    private View rootView;
    private NoTouchableListView listView;
    private MusicAdapter adapter;
    int index = 0;
    private long lastId = 0;
    /**
     * Next page to request from the SDK. A value of 1 means the list is rebuilt from scratch, and
     * onBottom increments it before each further load.
     */
    private int pageIndex = 1;
    /**
     * Set once a page comes back empty, which stops further onBottom loads until the sort toggle
     * resets it to false.
     */
    private boolean noMoreData = false;
    /**
     * True from the start of a request until either SDK callback finishes, so onBottom cannot
     * start a second overlapping page load.
     */
    private boolean isLoading = false;
    private View footerView;
    private boolean flagT = false;
    private boolean flagU = false;
    private Guessyoulike shareInfo = new Guessyoulike();
    private boolean flagX = false;
    private LinearLayout topInfoLayout;
    private View descAndLabelLayout;
    private TextView extraText;
    private String pendingText = "";
    private boolean headerDividersReady = false;
    private Handler handler = null;
    /**
     * Starts true so ordinary albums play freely. loadAlbumInfo lowers it only for the VIP
     * category and tag, and a successful order raises it again.
     */
    private boolean vipSubscribed = true;
    private PlayListHead playListHead;
    private TextView descText;
    private TextView playView;
    private ImageView backImage;
    /**
     * Shared track store: loadTracks appends pages here, MusicAdapter renders it, and item clicks
     * hand the whole list to the SDK player together with the tapped index.
     */
    private List<Track> trackList = new ArrayList<>();
    private List<PlayModel> playModels = new ArrayList<>();
    /**
     * Plays playModels with the song carried in the clicked view's tag marked as current.
     */
    View.OnClickListener playAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MySong tag = (MySong) v.getTag();
            playAllMusic(tag);
        }
    };
    /**
     * Footer widgets captured by creatLoadMoreView. defaultFooterText is filled on the first
     * inflate and reused on later ones.
     */
    ProgressBar loadMoreProgress;
    TextView loadMoreText;
    String defaultFooterText = null;
    private int pageSize = 0;
    /**
     * Album fields read from the arguments bundle in loadAlbumInfo. albumId also keys the sort
     * preference, and albumTrackCount numbers rows in descending order.
     */
    private long albumId = 0;
    private long albumPlayCount = 0;
    private long albumTrackCount = 0;
    private String albumTitle = "";
    private String albumIntro = "";
    private String albumCoverUrl = "";
    /**
     * SDK sort parameter. loadTracks sets it to asc when the album's reverse preference is on and
     * to desc otherwise.
     */
    private String sortOrder = "desc";
    private long categoryId;
    private String tagName;
    private String albumTags = "";
    private boolean isReverse = false;
    private XmPlayerManager playerManager;
    /**
     * Only the track switch is handled: it refreshes the rows so the playing marker follows the
     * SDK player. All other player events are ignored, and onError returns false.
     */
    private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayPause() {

        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onSoundPlayComplete() {

        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            if (adapter != null) {
                adapter.updateListData();
            }
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int position) {

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {

        }

        @Override
        public boolean onError(XmPlayerException exception) {
            return false;
        }
    };

    /**
     * Redraws the rows and refreshes the adapter's cached current sound. An exception from the
     * adapter is printed and not passed on to callers such as the network callbacks.
     */
    private void refreshList() {
        try {
            if (adapter != null) {
                adapter.updateListData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty playModels list only shows a toast. Otherwise the first model is flagged as playing
     * when tag is null; when tag is given, each model is flagged by whether its resID equals
     * tag.resId. The list is then handed to MusicPlayManager.
     */
    public void playAllMusic(MySong tag) {
        if (playModels != null && playModels.size() == 0) {
            Toast.makeText(activityContext, "没有可播放的歌曲", 500).show();
        } else {
            if (playModels != null && playModels.size() > 0) {
                if (tag == null) {
                    playModels.get(0).isPlaying = true;
                } else {
                    for (PlayModel playModel : playModels) {
                        playModel.isPlaying = playModel.resID == tag.resId;
                    }
                }
            }
            MusicPlayManager.getInstance(getActivity()).play(playModels);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case UI_ADD_LIST_FOOTER:// 给listiew添加加载更多的view
                    listView.addFooterView(footerView);
                    refreshList();
                    break;
                case UI_REMOVE_LIST_FOOTER:// 给listiew移掉加载更多的view
                    listView.removeFooterView(footerView);
                    refreshList();
                    break;
                case UI_FIRST_ADD_LIST_FOOTER:// 第一次给listiew添加加载更多的view
                    footerView = creatLoadMoreView(null, true);
                    listView.addFooterView(footerView);
                    refreshList();
                    loadAlbumInfo();
                    loadTracks();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取专辑参数并填充头部信息
     */
    private void loadAlbumInfo() {
        try {
            // All header data comes from the arguments bundle. A missing bundle or key throws, the
            // exception is printed, and the fields keep their defaults while the header setup
            // below still runs.
            albumId = getArguments().getLong("albumId");
            albumPlayCount = getArguments().getLong("albumPlayCount");
            albumTitle = getArguments().getString("albumTitle");
            albumTags = getArguments().getString("albumTags");
            albumCoverUrl = getArguments().getString("albumCoverUrl");
            albumTrackCount = getArguments().getLong("albumTrackCount");
            albumIntro = getArguments().getString("albumIntro");
            categoryId = getArguments().getLong("category_id");
            tagName = getArguments().getString("tag_name");
            // The VIP album set is recognised by both category id and tag name. Playback starts
            // locked unless the saved config ximalaya_vip equals 1.
            if(categoryId == XimalayaMainFragment.VIP_CategoryId && tagName.equals(XimalayaMainFragment.VIP_TagName)) {//VIP
                vipSubscribed = false;
                String ximalaya_vip = NetConfig.getStringConfig("ximalaya_vip", "0");
                if("1".equals(ximalaya_vip)) {
                    vipSubscribed = true;
                }
                handler.sendEmptyMessage(XIMALAYA_VIP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts above 10000 are shown in units of 万 using integer division, e.g. 123456 becomes
        // 12万. The field itself is overwritten with the divided value.
        if (albumPlayCount > 10000) {
            albumPlayCount = albumPlayCount / 10000;
            playListHead.listenCount.setText(albumPlayCount + "万");
        } else {
            playListHead.listenCount.setText(albumPlayCount + "");
        }

        setTitle(albumTitle);
        descText.setText(albumIntro);
        // Only URLs starting with http are loaded. The drawee shows the cover; once its final
        // image is set, the same URL is looked up in Fresco's bitmap cache, blurred, and used as
        // the header background.
        if(albumCoverUrl!=null&&albumCoverUrl.startsWith("http")) {
            try {
                BaseControllerListener listener = new BaseControllerListener<ImageInfo>()
                {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable)
                    {
                        DataSource<CloseableReference<CloseableImage>> dataSource = null;
                        CloseableReference<CloseableImage> imageReference = null;
                        try {
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            if (imagePipeline == null) return;
                            ImageRequest imageRequest = ImageRequest.fromUri(albumCoverUrl);

                            // Only the decoded bitmap cache is queried, which the drawee has just
                            // filled, so no new fetch starts. A null result skips the blur.
                            dataSource = imagePipeline.fetchImageFromBitmapCache(imageRequest, activityContext);
                            imageReference = dataSource.getResult();
                            if (imageReference != null)
                            {
                                CloseableBitmap image = (CloseableBitmap) imageReference.get();
                                if (image != null) {
                                    Bitmap bitmap = image.getUnderlyingBitmap();
                                    if (bitmap != null && !bitmap.isRecycled())
                                    {
                                        // Blurs the cached cover with radius 80. The result is
                                        // checked again before it is put on the header background.
                                        bitmap = BitmapUtils.fastblur(activityContext, bitmap, 80);
                                        if(bitmap!=null && !bitmap.isRecycled()) {
                                            playListHead.topBackgroundImg.setImageBitmap(bitmap);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        } finally {
                            // The data source and the image reference are both released in the
                            // finally block so the cache entry is not held. closeSafely accepts a
                            // null reference.
                            if (dataSource != null) {
                                try {
                                    dataSource.close();
                                    CloseableReference.closeSafely(imageReference);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {}

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }
                };

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                        .setUri(Uri.parse(albumCoverUrl)).setOldController(playListHead.topBg.getController()).build();
                playListHead.topBg.setController(controller);
            } catch (
                    Exception e
                    ) {
                e.printStackTrace();
            }
        }
        // This album header hides the user avatar, user name and play/back controls of the shared
        // playlist header. It shows the tags, the period count and the sort toggle instead.
        playListHead.userPhoto.setVisibility(View.INVISIBLE);
        playListHead.userName.setVisibility(View.GONE);
        playListHead.tagTitle.setVisibility(View.VISIBLE);
        extraText.setVisibility(View.GONE);
        playView.setVisibility(View.INVISIBLE);
        periodText.setVisibility(View.VISIBLE);
        reverseText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(albumTags)) {
            playListHead.tagTitle.setTags(albumTags);
            // With commas, at most the first two tags are shown, e.g. "a,b,c" shows a and b. Two
            // or fewer are passed on as the split array.
            if(albumTags.contains(",")) {
                try {
                    String[] tags = albumTags.split(",");
                    if(tags!=null) {
                        if(tags.length > 2) {
                            playListHead.tagTitle.setTags(tags[0], tags[1]);
                        } else {
                            playListHead.tagTitle.setTags(tags);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (albumTrackCount > 0) {
            // For example, 120 tracks shows 共120期. A zero count leaves periodText as it is.
            periodText.setText("共" + albumTrackCount + "期");
        }

        // The per-album key isReverse<albumId> drives the toggle label and icon. A stored true
        // shows 顺序 with the up icon and false shows 逆序 with the down icon. onClickListener flips
        // the same key.
        isReverse = activityContext.getSharedPreferences("mXimalaya", Context.MODE_PRIVATE).getBoolean("isReverse" + albumId, false);
        if (isReverse) {
            reverseText.setText("顺序");
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.playlist_reverse_up);
            reverseText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            reverseText.setText("逆序");
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.playlist_reverse_down);
            reverseText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * 拉取tracks
     */
    private void loadTracks() {
        try {
            // Without a network only a toast is shown. isLoading and the footer are left
            // unchanged.
            if (!NetworkUtil.isNetworkConnectivity(activityContext)) {
                AppUtils.showToast(activityContext, "请检查网络连接");
                return;
            }

            // Page 1 means a fresh listing, so earlier tracks are dropped before the callback
            // appends the new ones.
            if (pageIndex == 1) {
                if (trackList == null) {
                    trackList = new ArrayList<>();
                }
                trackList.clear();
            }
            isLoading = true;
            // The preference is read again on every call, so a toggle in onClickListener takes
            // effect on the reload it triggers. A stored true maps to ascending order.
            isReverse = activityContext.getSharedPreferences("mXimalaya", Context.MODE_PRIVATE).getBoolean("isReverse" + albumId, false);
            if (isReverse) {
                sortOrder = "asc";
            } else {
                sortOrder = "desc";
            }
            Map<String, String> map = new HashMap<>();
            map.put("album_id", albumId + "");
            map.put("sort", sortOrder);
            // The page size is fixed at 20, and onBottom relies on it: it asks for more only once
            // at least 20 tracks are loaded.
            CommonRequest.getInstanse().setDefaultPagesize(20);
            map.put("page", pageIndex + "");


            CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

                @Override
                public void onSuccess(TrackList object) {
                    try {
                        // A non-empty page is appended. A null or empty page marks the end of the
                        // album, so onBottom stops paging and a toast says there is no more.
                        if (object != null && object.getTracks() != null && object.getTracks().size() > 0) {
                            if (trackList != null) {
                                trackList.addAll(object.getTracks());

                                refreshList();
                            }
                        } else {
                            noMoreData = true;
                            AppUtils.showToast(activityContext, "没有更多了");
                        }
                        // The footer is removed on both success and error. isLoading is cleared
                        // last so the next bottom scroll can load again.
                        listView.removeFooterView(footerView);
                        refreshList();
                        isLoading = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    try {
                        // A failure leaves noMoreData false, so reaching the bottom again can
                        // start another load.
                        listView.removeFooterView(footerView);
                        AppUtils.showToast(activityContext, "未获取到数据");
                        isLoading = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        activityContext = getActivity();
        handler = new Handler(this);
        rootView = super.createView(inflater, parent, savedInstanceState);

        listView = (NoTouchableListView) rootView.findViewById(R.id.listview);
        disableScrollMode(listView);
        float statusBarHeight = getResources().getDimension(R.dimen.status_bar_height);
        // Minimum collapsed header height is twice the status bar dimension, cast to int before
        // doubling. On API 19 and up the measured status bar height is added, e.g. a 25 px
        // dimension and a 25 px measured height give 75.
        int minHeight = (int) statusBarHeight * 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = AppUtils.getStatusBarHeight(activityContext);
            minHeight += statusBarHeight;
        }
        StikkyHeaderBuilder.stickTo(listView)
                .setHeader(R.id.header, rootView)
                .animator(new ParallaxStikkyAnimator()).minHeightHeader(minHeight).build().setOnBorderListener(new StikkyHeaderListView.OnBorderListener() {
            @Override
            public void onTop() {

            }

            @Override
            public void onBottom() {
                // Loads the next page only when no load is running, the network is up, the end has
                // not been reached and at least one full page of 20 exists. For example, an album
                // that returns 12 tracks never asks for page 2.
                try {
                    if (!isLoading && NetworkUtil.isNetworkConnectivity(activityContext)
                            && !noMoreData && trackList.size() >= 20) {
                        if (handler != null)
                            handler.sendEmptyMessage(UI_ADD_LIST_FOOTER);
                        pageIndex++;
                        loadTracks();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        if (SkinManager.getInstance().isExternalSkin()) {
            listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
        }
        //第一次不需要添加
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        initListView();

        // The listener added here refreshes rows on track switches. onDestroyView removes it so it
        // does not outlive the view.
        playerManager = XmPlayerManager.getInstance(activityContext);
        playerManager.init();

        playerManager.addPlayerStatusListener(playerStatusListener);
        // The header and the first page are loaded 100 ms after the view is returned, through
        // handleMessage.
        if (handler != null)
            handler.sendEmptyMessageDelayed(UI_FIRST_ADD_LIST_FOOTER, 100);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header dividers are turned off during creation and switched on once, at the first
        // resume.
        if (!headerDividersReady) {
            headerDividersReady = true;
            listView.setHeaderDividersEnabled(true);
        }
    }

    /**
     * Sets OVER_SCROLL_NEVER through reflection, reading the constant from the view's own class.
     * Every reflective failure is only printed, and the view keeps its default over-scroll mode.
     */
    public static void disableScrollMode(View table) {
        try {
            AbsListView.class.getMethod("setOverScrollMode", int.class)
                    .invoke(table, ((Integer) table.getClass().getField("OVER_SCROLL_NEVER").get(table)).intValue());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setTopInfoLayout(LinearLayout topInfoLayout) {
        this.topInfoLayout = topInfoLayout;
    }

    @SuppressLint("InflateParams")
    public View creatLoadMoreView(String footerText, boolean isShowProgress) {
        LinearLayout loadMoreView = (LinearLayout) LayoutInflater.from(activityContext).inflate(R.layout.list_load_more_view, null);
        final View progressView = loadMoreView.findViewById(R.id.list_load_more_progress);
        if (progressView != null) {
            loadMoreProgress = (ProgressBar) progressView;
            if (!isShowProgress && loadMoreProgress.getVisibility() == View.VISIBLE) {
                loadMoreProgress.setVisibility(View.GONE);
            } else if (loadMoreProgress.getVisibility() == View.GONE) {
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
        }
        final View footerTxt = loadMoreView.findViewById(R.id.list_load_more_txt);
        if (footerTxt != null) {
            loadMoreText = (TextView) footerTxt;
            String defText = null;
            if (defaultFooterText != null) {
                defText = defaultFooterText;
            } else {
                defaultFooterText = defText = "让音乐飞一会儿";
            }

            loadMoreText.setText(defText);
        }
        return loadMoreView;
    }

    @Override
    protected void onClickListener(View v, int id) {
        switch (id) {
            case 21: {//专辑信息
                try {
                    BaseFragment albumInfoFragment = new XimalayaAlbumInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("albumTitle", albumTitle);
                    bundle.putString("albumTags", albumTags);
                    bundle.putString("albumIntro", albumIntro);
                    bundle.putString("albumCoverUrl", albumCoverUrl);
                    bundle.putString("albumNickname", getArguments().getString("albumNickname"));
                    albumInfoFragment.setArguments(bundle);
                    ((BaseActivity) activityContext).addFragment(albumInfoFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case 27: {//逆序
                try {
                    // The current label decides the direction. 逆序 means descending is active, so
                    // the toggle switches to ascending and stores true; 顺序 does the reverse.
                    // commit writes synchronously, so loadTracks below reads the new value.
                    if (reverseText.getText().equals("逆序")) {
                        reverseText.setText("顺序");
                        SharedPreferences.Editor editor = activityContext.getSharedPreferences("mXimalaya", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("isReverse" + albumId, true);
                        editor.commit();
                        Drawable drawable = activityContext.getResources().getDrawable(R.drawable.playlist_reverse_up);
                        reverseText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } else if (reverseText.getText().equals("顺序")) {
                        reverseText.setText("逆序");
                        SharedPreferences.Editor editor = activityContext.getSharedPreferences("mXimalaya", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("isReverse" + albumId, false);
                        editor.commit();
                        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.playlist_reverse_down);
                        reverseText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    // Resets paging to page 1 and clears the end flag, then reattaches the footer
                    // before reloading, since the loader's callbacks remove it again. footerView
                    // must already exist from the first-footer message.
                    if (trackList != null) {
                        trackList.clear();
                        pageIndex = 1;
                        noMoreData = false;
                        isLoading = false;
                        if (adapter != null) {
                            adapter.updateListData();
                        }

                        listView.removeFooterView(footerView);
                        footerView.setBackgroundColor(activityContext.getResources().getColor(R.color.transparent));
                        listView.addFooterView(footerView);
                        loadTracks();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    protected void onCreateBodyLayout(LinearLayout body) {
    }

    @Override
    protected void setDescAndLabelLayout(LinearLayout labelAndDescLayout) {
        this.descAndLabelLayout = labelAndDescLayout;
    }

    @Override
    protected void onTopInfo(PlayListHead playListHead) {
        this.playListHead = playListHead;
    }

    @Override
    protected void onDescView(TextView descText) {
        this.descText = descText;
    }

    @Override
    protected void onPlayAndBactLayout(TextView playView, ImageView backImage) {
        this.playView = playView;
        this.backImage = backImage;
    }

    private TextView periodText;
    private TextView reverseText;

    @Override
    protected void onPlayAndBactLayout(TextView playView, ImageView backImage, TextView extraText, TextView periodText, TextView reverseText) {
        onPlayAndBactLayout(playView, backImage);
        this.extraText = extraText;
        this.periodText = periodText;
        this.reverseText = reverseText;
    }

    @Override
    protected void setMoreButton(ImageButton moreButton) {
        // Builds a popup with two entries. Only the share entry does work, logging an analytics
        // event with shareInfo.name. Any other index returns false, so the click counts as
        // unhandled.
        moreButton.setOnClickListener(new View.OnClickListener() {
            private DialogManager.PopupDialog popupDialog;
            private int statusBarHeight;

            @Override
            public void onClick(View v) {
                popupDialog = DialogManager.getPopuDialog((BaseActivity) getActivity(), new String[]{"评论", "分享"}, new DialogManager.IPopuClickListener() {
                    @Override
                    public boolean click(int menuIndex, View contentView) {
                        switch (menuIndex) {
                            case 0: {//评论
                            }
                            break;

                            case 1: {//分享
                                if (shareInfo != null) {
                                    MobclickAgent.onEvent(activityContext, "activity_list_share", shareInfo.name);
                                }
                            }
                            break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });

                // The status bar height is cached in the listener after the first click and used
                // as the popup's top offset, so the popup sits at the top right below the status
                // bar.
                if (statusBarHeight == 0) {
                    statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
                }
                popupDialog.setCanceledOnTouchOutside(true);
                popupDialog.show(Gravity.RIGHT | Gravity.TOP, 0, statusBarHeight);
            }
        });
    }

    @Override
    protected boolean isShowMenuIcon() {
        return false;
    }

    @Override
    protected boolean isShowFavIcon() {
        return false;
    }

    private void initListView() {
        adapter = new MusicAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A track tap first needs a network. For locked VIP content the user sees one
                    // of three dialogs instead of playback.
                    if (!NetworkUtil.isNetworkConnectivity(activityContext)) {
                        AppUtils.showToast(activityContext, "请检查网络连接");
                        return;
                    } else {
                        if(!vipSubscribed) {//没有订购
                            final UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                            // A null user, a missing mobile, a mobile that is not 11 characters
                            // long, or eleven zeros counts as not logged in, so the dialog offers
                            // LoginActivity.
                            if (userInfo == null || userInfo.mobile == null || userInfo.mobile.length()!=11 || userInfo.mobile.equals("00000000000")) {//手机号为空
                                TextView tipView = new TextView(activityContext);
                                tipView.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                                tipView.setGravity(Gravity.CENTER);
                                tipView.setText("需要登录后才能收听");
                                int padding = SizeUtils.getInstance(activityContext).getDip2Int(12);
                                tipView.setPadding(padding, padding, padding, padding);
                                DialogManager.showDialog(activityContext, "提示", tipView, "马上登录", new DialogManager.IClickListener() {
                                    @Override
                                    public boolean click(Dialog dialog, View view) {
                                        Intent intent = new Intent(activityContext, LoginActivity.class);
                                        activityContext.startActivity(intent);
                                        return true;
                                    }
                                }, "取消", null, null);
                            } else if (userInfo != null && userInfo.mobileSource != 0) {
                                TextView tipView = new TextView(activityContext);
                                tipView.setTextColor(activityContext.getResources().getColor(android.R.color.black));
                                tipView.setGravity(Gravity.CENTER);
                                tipView.setText("会员专区内容只限电信用户使用");
                                int padding = SizeUtils.getInstance(activityContext).getDip2Int(12);
                                tipView.setPadding(padding, padding, padding, padding);
                                DialogManager.showDialog(activityContext, "提示", tipView, "确定", new DialogManager.IClickListener() {
                                    @Override
                                    public boolean click(Dialog dialog, View view) {
                                        return true;
                                    }
                                }, null, null, null);

                            } else {
                                TextView tipView = new TextView(activityContext);
                                tipView.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                                tipView.setGravity(Gravity.CENTER);
                                tipView.setText("需先开通喜马拉雅会员才能收听\n(10元/月)");
                                int padding = SizeUtils.getInstance(activityContext).getDip2Int(12);
                                tipView.setPadding(padding, padding, padding, padding);
                                // Otherwise the user may order the VIP membership. The dialog's
                                // confirm button starts subscribeVip.
                                DialogManager.showDialog(activityContext, "提示", tipView, "前往开通", new DialogManager.IClickListener() {
                                    @Override
                                    public boolean click(Dialog dialog, View view) {
                                        subscribeVip();
                                        return true;
                                    }
                                }, "取消", null, null);
                            }
                        } else {
                            // The SDK receives the whole loaded list. position counts the list's
                            // header row, so one is subtracted to index trackList: the first
                            // track, at position 1, plays index 0. The last player is then
                            // recorded as Ximalaya for the mini player, and the app's own play
                            // list is cleared and stopped.
                            playerManager.playList(trackList, position - 1);
                            if(adapter != null) {
                                adapter.updateListData();
                            }
                            AppUtils.setLastPlayer(activityContext, CommonData.PLAYER_XIMALAYA);
                            MiniPlayerManager.getInstance(activityContext).initXmPlayerManager();
                            MusicPlayManager.getInstance(activityContext).clearPlayList();
                            MusicPlayManager.getInstance(activityContext).stopPlayMusic(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private EMPHelper payHelper;
    private String userMobile = "";

    /*订单支付*/
    private void payForOrder(String feeId) {
        // Requires an 11-digit mobile and a network before paying. Results arrive on payHandler.
        // When no user is logged in, userMobile keeps its earlier value.
        String appKey = "YOUR_APP_ID";
        String appSecret = "YOUR_APP_SECRET";
        payHelper = EMPHelper.getInstance(activityContext);
        payHelper.init(appKey, appSecret);

        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null && userInfo.mobile != null) {
            userMobile = userInfo.mobile;
        }
        if (!TextUtils.isEmpty(userMobile) && userMobile.length() == 11) {
            if (!DeviceUtil.hasNet(activityContext)) {
                AppUtils.showToast(activityContext, "请检查网络连接");
            } else {
                payHelper.pay(getActivity(), userMobile, feeId, payHandler, "hkajsd");
            }
        } else {
            AppUtils.showToast(activityContext, "请用本机手机号登录");
        }
    }

    /**
     * Receives EMPHelper pay results. What 292 is handled as success: it saves ximalaya_vip,
     * unlocks playback and sends feeId and productId from subscribeVip's ssosdk branch in a
     * feedback request. Codes 293 and 294 show the response message.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 292:
                    NetConfig.setConfig("ximalaya_vip", 1, true);
                    vipSubscribed = true;
                    BaseResponse response = (BaseResponse) msg.obj;
                    CmdSubscribeFeedbackXimalayaVip subscribeFeedbackXimalayaVip = new CmdSubscribeFeedbackXimalayaVip();
                    subscribeFeedbackXimalayaVip.request.feeId = feeId;
                    subscribeFeedbackXimalayaVip.request.productId = productId;
                    NetworkManager.getInstance().connector(activityContext, subscribeFeedbackXimalayaVip, new QuietHandler(activityContext){
                        @Override
                        protected void networkError(Object reqData, String errorCode, String errorMsg) {
                            AppUtils.showToast(context, "网络连接错误, 请稍后再试");
                        }
                        @Override
                        protected void networkEnd(Object reqData) {
                            AppUtils.showToast(context, "订购成功!");
                        }
                    });
                    break;

                case 293://查询失败
                    BaseResponse response1 = (BaseResponse) msg.obj;
                    AppUtils.showToast(activityContext, response1.getRes_message());
                    break;

                case 294:
                    BaseResponse response2 = (BaseResponse) msg.obj;
                    AppUtils.showToast(activityContext, response2.getRes_message());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Order details parsed in subscribeVip. feeId and productId go to the order and feedback
     * requests, while smsNumber and smsFormat let SmsRecevier pick the code out of incoming texts.
     */
    private String feeId = "";
    private String productId = "";
    private String smsNumber = "";
    private String smsFormat = "";

    private void subscribeVip() {
        // ServiceManager returns a string whose prefix selects the path: ssoapi opens the in-app
        // SMS-code dialog, ssosdk goes through payForOrder, and anything else is parsed as a plain
        // JSON result. A JSON error in any branch is printed and the flow stops there.
        ServiceManager.subscribeXimalayaVip(activityContext, "", "", true, new DialogManager.LocalCallInterface() {
            @Override
            public void onFinished(String beforeTxt) {
                try {
                    if (beforeTxt.startsWith("ssoapi")) {
                        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                        if (userInfo != null && userInfo.mobile != null) {
                            userMobile = userInfo.mobile;
                        }
                        if (!TextUtils.isEmpty(userMobile) && userMobile.length() == 11) {
                            // Both prefix forms are stripped so the rest parses as JSON. getString
                            // throws when a key is missing, so orderText, price and sendCode must
                            // be present or the dialog never opens.
                            beforeTxt = beforeTxt.replace("ssoapi://", "");
                            beforeTxt = beforeTxt.replace("ssosdk:", "");
                            JSONObject json = new JSONObject(beforeTxt);
                            json.getString("orderText");
                            final String orderType = json.getString("order_type");
                            json.getString("price");
                            json.getString("sendCode");
                            feeId = json.getString("feeId");
                            productId = json.getString("productId");
                            smsNumber = json.getString("smsNumber");
                            smsFormat = json.getString("smsFormat");

                            final Dialog dialog = DialogManager.createCustomDialog(activityContext, R.layout.ssoapi_dialog);
                            TextView detail = (TextView) dialog.findViewById(R.id.dialog_titleText);
                            smsCodeEdit = (EditText) dialog.findViewById(R.id.editSmsCode);
                            TextView smsCodeCountTime = (TextView) dialog.findViewById(R.id.smsCodeCountTime);
                            confirmButton = (Button) dialog.findViewById(R.id.dialog_single_btnOk);
                            ImageView cancelIcon = (ImageView) dialog.findViewById(R.id.dialog_imgCancel);
                            TextView phoneText = (TextView) dialog.findViewById(R.id.priceText);
                            detail.setText("开通喜马拉雅VIP会员");
                            phoneText.setText("手机号: " + AppUtils.getFormatPhone(userMobile));
                            // The back key is consumed, so the dialog closes only through the
                            // cancel icon or a successful order.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
                                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            smsCodeCountTime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(activityContext, "activity_vip_open", "");
                                    if (!NetworkUtil.isNetworkConnectivity(activityContext)) {
                                        AppUtils.showToast(activityContext, "请检查网络连接");
                                        return;
                                    }
                                    // An 80-second countdown starts before the request is sent. It
                                    // keeps the button disabled until it finishes, whether or not
                                    // the request succeeds.
                                    countTimer = new MyCountTimer(80 * 1000, 1000, smsCodeCountTime);
                                    countTimer.start();

                                    CmdGetSmsVerifycodeXimalaya getSmsVerifycodeXimalaya = new CmdGetSmsVerifycodeXimalaya();
                                    getSmsVerifycodeXimalaya.request.mobile = userMobile;
                                    getSmsVerifycodeXimalaya.request.product_id = productId;
                                    getSmsVerifycodeXimalaya.request.order_type = Integer.parseInt(orderType);

                                    NetworkManager.getInstance().connector(activityContext, getSmsVerifycodeXimalaya, new QuietHandler(activityContext) {
                                        @Override
                                        protected void networkError(Object reqData, String errorCode, String errorMsg) {
                                            if (reqData != null && reqData instanceof CmdGetSmsVerifycodeXimalaya) {
                                                AppUtils.showToast(context, TextUtils.isEmpty(errorMsg) ? "获取验证码失败" : errorMsg);
                                            }
                                        }

                                        @Override
                                        protected void networkEnd(Object reqData) {
                                            if (reqData != null && reqData instanceof CmdGetSmsVerifycodeXimalaya) {
                                                CmdGetSmsVerifycodeXimalaya response = (CmdGetSmsVerifycodeXimalaya) reqData;
                                                // Only a resCode of 0 registers the SMS receiver
                                                // that fills in the code. onDestroyView unregisters
                                                // it.
                                                if (response.response.resCode.equals("0")) {
                                                    try {
                                                        smsReceiver = new SmsRecevier();
                                                        smsFilter = new IntentFilter(SmsRecevier.ACTION);
                                                        activityContext.registerReceiver(smsReceiver, smsFilter);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    AppUtils.showToast(context, "短信验证码已发送, 请查收");
                                                } else {
                                                    AppUtils.showToast(context, (response.response.resInfo != null) ? response.response.resInfo : "短信验证码已发送");
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                            smsCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    try {
                                        // Enter from the editor submits through the confirm
                                        // button, so typed and auto-filled codes go through the
                                        // same checks.
                                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                                && confirmButton != null) {
                                            confirmButton.performClick();
                                            return true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });

                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(activityContext, "activity_vip_ok_api", "");
                                    String smsCode = smsCodeEdit.getText().toString();
                                    if (TextUtils.isEmpty(smsCode)) {
                                        AppUtils.showToast(activityContext, "请输入验证码");
                                        return;
                                    } else {
                                        // Codes must be 3 to 6 characters long. For example, 12 or
                                        // 1234567 is rejected before any request is sent.
                                        if (smsCode.length() < 3 || smsCode.length() > 6) {
                                            AppUtils.showToast(activityContext, "验证码输入有误!");
                                            return;
                                        }
                                    }
                                    if (!NetworkUtil.isNetworkConnectivity(activityContext)) {
                                        AppUtils.showToast(activityContext, "请检查网络连接");
                                    } else {
                                        AppUtils.hideInputKeyboard(activityContext, smsCodeEdit);
                                        final String progressDialogId = DialogManager.showProgressDialog(activityContext, "请稍候, 处理中...", null);
                                        CmdCcgSubscribeXimalaya ccgSubscribeXimalaya = new CmdCcgSubscribeXimalaya();
                                        ccgSubscribeXimalaya.request.mobile = userMobile;
                                        ccgSubscribeXimalaya.request.product_id = productId;
                                        ccgSubscribeXimalaya.request.verify_code = smsCodeEdit.getText().toString();
                                        NetworkManager.getInstance().connector(activityContext, ccgSubscribeXimalaya, new QuietHandler(activityContext) {
                                            @Override
                                            protected void networkError(Object reqData, String errorCode, String errorMsg) {
                                                // The progress dialog is closed in both callbacks.
                                                // An error also clears the entered code and restores
                                                // the hint, so a fresh code must be typed.
                                                if (progressDialogId != null)
                                                    DialogManager.closeDialog(progressDialogId);
                                                if (reqData != null && reqData instanceof CmdCcgSubscribeXimalaya) {
                                                    AppUtils.showToast(context, (errorMsg == null) ? "网络连接错误, 订购失败!" : errorMsg);
                                                    if (smsCodeEdit != null) {
                                                        if (smsCodeEdit.getText() != null && smsCodeEdit.getText().toString() != null && smsCodeEdit.getText().toString().length() > 0) {
                                                            smsCodeEdit.setText("");
                                                        }
                                                        smsCodeEdit.setHint("验证码");
                                                    }
                                                }
                                            }

                                            @Override
                                            protected void networkEnd(Object reqData) {
                                                if (progressDialogId != null)
                                                    DialogManager.closeDialog(progressDialogId);
                                                if (reqData != null && reqData instanceof CmdCcgSubscribeXimalaya) {
                                                    CmdCcgSubscribeXimalaya response = (CmdCcgSubscribeXimalaya) reqData;
                                                    // Success means resCode 0: the VIP flag is saved,
                                                    // playback is unlocked and the dialog is dismissed.
                                                    // Any other code keeps the dialog open. resInfo is
                                                    // shown in both cases, with the success phrase used
                                                    // when it is null.
                                                    if (response.response.resCode != null && response.response.resCode.equals("0")) {
                                                        NetConfig.setConfig("ximalaya_vip", 1, true);
                                                        vipSubscribed = true;
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                    AppUtils.showToast(context, (response.response.resInfo != null) ? response.response.resInfo : "订购成功!");
                                                    return;
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            cancelIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(activityContext, "activity_vip_cancel_api", "");
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            AppUtils.showToast(activityContext, "请用本机手机号登录");
                        }
                    } else if (beforeTxt.startsWith("ssosdk")) {
                        beforeTxt = beforeTxt.replace("ssosdk://", "");
                        beforeTxt = beforeTxt.replace("ssosdk:", "");
                        JSONObject json = new JSONObject(beforeTxt);
                        feeId = json.getString("feeId");
                        productId = json.getString("productId");
                        payForOrder(feeId);
                    } else {
                        // Plain JSON result: type finish sets the two config switches and stores
                        // the current user info again. resInfo is shown either way, as an empty
                        // string if it is missing.
                        JSONObject payRes = new JSONObject(beforeTxt);
                        String type = payRes.optString("type");
                        if ("finish".equals(type)) {
                            NetConfig.setConfig("subscribeInSideSwitch", 1, false);
                            NetConfig.setConfig("itingVip", 1, false);
                            UserInfoManager.getInstance().setUserInfo(UserInfoManager.getInstance().getUserInfo());
                        }
                        AppUtils.showToast(activityContext, payRes.optString("resInfo"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                // A failure from ServiceManager only shows a toast and changes no state.
                AppUtils.showToast(activityContext, "开通失败");
            }
        });
    }

    /**
     * Dialog widgets that SmsRecevier and MyCountTimer write into. They are set each time the
     * ssoapi dialog opens.
     */
    private EditText smsCodeEdit;
    private Button confirmButton;
    private SmsRecevier smsReceiver;
    private IntentFilter smsFilter;

    /**
     * Fills the SMS code field from texts sent by smsNumber. The span from the first to the last #
     * in smsFormat gives the code's position in the message body: a format with # at indexes 5
     * through 10 takes body characters 5 to 10. Only an all-digit result is used.
     */
    private class SmsRecevier extends BroadcastReceiver {
        public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null && ACTION.compareToIgnoreCase(intent.getAction()) == 0) {
                    // Each PDU is one message part, and all parts are decoded before the scan.
                    Object[] pduArray = (Object[]) intent.getExtras().get("pdus");
                    SmsMessage[] messages = new SmsMessage[pduArray.length];
                    for (int i = 0; i < pduArray.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pduArray[i]);
                    }
                    StringBuilder sb = new StringBuilder();
                    //处理短信内容
                    for (SmsMessage message : messages) {
                        if (smsCodeEdit != null && message.getDisplayOriginatingAddress().equals(smsNumber) && !TextUtils.isEmpty(smsFormat)) {
                            int startIndex = smsFormat.indexOf("#");
                            int endIndex = smsFormat.lastIndexOf("#") + 1;
                            if (startIndex >= 0 && startIndex <= endIndex && endIndex <= smsFormat.length()) {
                                // The substring throws if the body is shorter than the format
                                // span. The catch below then ends handling of the whole broadcast.
                                String smsTxt = message.getDisplayMessageBody().substring(startIndex, endIndex);
                                if (!TextUtils.isEmpty(smsTxt) && TextUtils.isDigitsOnly(smsTxt)) {
                                    smsCodeEdit.setText("");
                                    smsCodeEdit.setText(smsTxt);
                                    smsCodeEdit.setSelection(smsTxt.length());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MyCountTimer countTimer;

    /**
     * Counts down on the get-code button. Each tick disables it and shows whole seconds left, e.g.
     * 79500 ms shows 79秒. When it finishes, the button is enabled again with 重新获取 and any typed
     * code is cleared.
     */
    private class MyCountTimer extends CountDownTimer {
        private TextView textView;

        public MyCountTimer(long millisToFuture, long countDownInterval, TextView textView) {
            super(millisToFuture, countDownInterval);
            this.textView = textView;
        }

        @Override
        public void onFinish() {
            textView.setText("重新获取");
            if (smsCodeEdit != null) {
                if (smsCodeEdit.getText() != null && smsCodeEdit.getText().toString() != null && smsCodeEdit.getText().toString().length() > 0) {
                    smsCodeEdit.setText("");
                }
                smsCodeEdit.setHint("验证码");
            }
            textView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            textView.setClickable(false);
            textView.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * Cached row views. songText and txtsong are bound to the same view id.
     */
    public static class ViewHolder {
        TextView songText;
        View playingView;
        public ImageView imgmore;
        public SimpleDraweeView mini_singer_img;
        public ImageView playlist_item_down_icon;
        public ImageView playlist_item_hq_img;
        public ImageView playlist_item_mv_img;
        public RelativeLayout relcon;
        public TextView txt_play_count;
        public TextView txt_song_date;
        public TextView txt_song_time;
        public TextView txtorder;
        public TextView txtsinger;
        public TextView txtsong;
    }

    /**
     * Renders the fragment's trackList itself, so loadTracks and the sort toggle change what it
     * shows. updateListData must be called after each change for the rows and the playing marker
     * to update.
     */
    public class MusicAdapter extends BaseAdapter {
        private Activity activity;
        private PlayableModel currentSound = null;

        public MusicAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Returns zero after onDestroy sets trackList to null.
            return trackList == null ? 0 : trackList.size();
        }

        @Override
        public Object getItem(int position) {
            Track mySong = null;
            if (trackList != null && trackList.size() != 0) {
                if (position >= 0 && position < trackList.size()) {
                    if (trackList != null && trackList.size() > 0) {
                        mySong = trackList.get(position);
                    }
                }
            }
            return mySong;
        }

        /**
         * A null list keeps the current one but still refreshes the rows.
         */
        public void setData(List<Track> trackList) {
            if (trackList != null) {
                XimalayaPlayListFragment.this.trackList = trackList;
            }
            updateListData();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void updateListData() {

            // currentSound is cached here and compared in getView, so the playing marker changes
            // only after this runs. It needs playerManager, which createView sets.
            currentSound = playerManager.getCurrSound();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.music_item, null);
                viewHolder = new ViewHolder();
                viewHolder.songText = (TextView) convertView.findViewById(R.id.txtsong);
                viewHolder.imgmore = (ImageView) convertView.findViewById(R.id.imgmore);
                viewHolder.txtsong = (TextView) convertView.findViewById(R.id.txtsong);
                viewHolder.txtsinger = (TextView) convertView.findViewById(R.id.txtsinger);
                viewHolder.txtorder = (TextView) convertView.findViewById(R.id.txtorder);
                viewHolder.relcon = (RelativeLayout) convertView.findViewById(R.id.relcon);
                viewHolder.playingView = convertView.findViewById(R.id.local_playing_view);
                viewHolder.mini_singer_img = (SimpleDraweeView) convertView.findViewById(R.id.singer_img);
                viewHolder.playlist_item_hq_img = (ImageView) convertView.findViewById(R.id.playlist_item_hq_img);
                viewHolder.playlist_item_mv_img = (ImageView) convertView.findViewById(R.id.playlist_item_mv_img);
                viewHolder.playlist_item_down_icon = (ImageView) convertView.findViewById(R.id.local_down_icon);
                viewHolder.txt_song_time = (TextView) convertView.findViewById(R.id.txt_song_time);
                viewHolder.txt_play_count = (TextView) convertView.findViewById(R.id.txt_play_count);
                viewHolder.txt_song_date = (TextView) convertView.findViewById(R.id.txt_song_date);
                convertView.setTag(viewHolder);
            }
            final Track mySong = trackList.get(position);
            if (mySong != null) {
                viewHolder.imgmore.setOnClickListener(moreClickListener);
                viewHolder.imgmore.setTag(position);
                viewHolder.songText.setText(mySong.getTrackTitle());
                viewHolder.txtsinger.setVisibility(View.GONE);
                try {
                    viewHolder.imgmore.setVisibility(View.GONE);
                    viewHolder.mini_singer_img.setVisibility(View.GONE);
                    // Play counts of 10000 or more are shown in 万 units using integer division,
                    // e.g. 25000 shows 2万. A count of zero skips the label.
                    if (mySong.getPlayCount() > 0) {
                        viewHolder.txt_play_count.setVisibility(View.VISIBLE);
                        if (mySong.getPlayCount() >= 10000) {
                            int cnt = mySong.getPlayCount() / 10000;
                            viewHolder.txt_play_count.setText(cnt + "万");
                        } else {
                            viewHolder.txt_play_count.setText(mySong.getPlayCount() + "");
                        }
                    }
                    try {
                        if (mySong.getDuration() > 0) {
                            viewHolder.txt_song_time.setText(FormatTimeStampUtil.formatSoundRadioSongTime(mySong.getDuration()));
                            viewHolder.txt_song_time.setVisibility(View.VISIBLE);
                        }

                        // getUpdatedAt is treated as milliseconds since the epoch. The formatted
                        // string goes to DateUtils.getOnTime for display.
                        if (mySong.getUpdatedAt() > 0) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                            String time = format.format(new Date(mySong.getUpdatedAt()));
                            viewHolder.txt_song_date.setText(DateUtils.getOnTime(time));
                            viewHolder.txt_song_date.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Row numbers follow the stored sort. Ascending counts from 1, so position 0
                    // shows 1. Descending counts down from albumTrackCount: with 120 tracks,
                    // position 0 shows 120 and position 19 shows 101. A descending number is set
                    // only while albumTrackCount exceeds position.
                    boolean reverse = activityContext.getSharedPreferences("mXimalaya", Context.MODE_PRIVATE).getBoolean("isReverse" + albumId, false);
                    if (reverse) {//顺序
                        viewHolder.txtorder.setVisibility(View.VISIBLE);
                        viewHolder.txtorder.setText(String.valueOf(position + 1));
                        viewHolder.txtorder.setTextColor(SkinManager.getInstance().getColor(R.color.v6_gray_color));
                    } else {//逆序
                        if (albumTrackCount > position) {
                            viewHolder.txtorder.setVisibility(View.VISIBLE);

                            viewHolder.txtorder.setText(String.valueOf(albumTrackCount - position));
                            viewHolder.txtorder.setTextColor(SkinManager.getInstance().getColor(R.color.v6_gray_color));
                        }
                    }
                    // The playing row is found by equals against the sound cached in
                    // updateListData.
                    if (currentSound != null && currentSound.equals(mySong)) {
                        viewHolder.playingView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.playingView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

        View.OnClickListener moreClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Builds a PlayModel from the row's item for the shared item menu. The arrow icon
                // points up while the menu is open, and closeMenu sets it back down.
                MySong mySong = (MySong) getItem((Integer) v.getTag());
                if (mySong != null) {
                    Umeng.addDownPull(activityContext);
                    final PlayModel playModel = new PlayModel();
                    playModel.resID = mySong.resId;
                    playModel.parentId = mySong.parentId;
                    playModel.type = mySong.resType;
                    Flag f = new Flag();
                    f.mvFlag = mySong.mv_tag;
                    f.hqFlag = mySong.hq_tag;
                    f.surpassFlag = mySong.surpass_tag;
                    f.sqFlag = mySong.sq_tag;

                    // isRadioSong is parsed as an integer when present and taken as 0 otherwise.
                    f.soundRaidoFlag = mySong.isRadioSong != null ? Integer.parseInt(mySong.isRadioSong) : 0;


                    playModel.flag = f.toJSON(null).toString();
                    playModel.musicName = mySong.song_name;
                    playModel.songerName = mySong.singer_name;
                    // Uses the URL of the first quality entry, or an empty string when there is
                    // none.
                    playModel.musicUrl = mySong.m_qqlist.size() > 0 ? mySong.m_qqlist.get(0).url : "";
                    playModel.musicType = 0;
                    playModel.isPlaying = false;
                    playModel.jsonRes = mySong.toJSON(null).toString();
                    ((ImageView) v).setImageResource(R.drawable.icon_arrow_up_sign);
                    new MenuItemView((BaseActivity) activityContext) {
                        @Override
                        protected MenuAttribute initAttribute() {
                            return MenuConverter.getMenuAttribute(playModel);
                        }

                        @Override
                        protected void closeMenu() {
                            super.closeMenu();
                            ((ImageView) v).setImageResource(R.drawable.icon_arrow_down_sign);
                        }
                    }.showMenu(false, null);
                }
            }
        };
    }

    /**
     * Detaches from the SDK player and the SMS broadcast. The null check skips a receiver that was
     * never registered.
     */
    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            if (playerManager != null) {
                playerManager.removePlayerStatusListener(playerStatusListener);
            }
            if (smsReceiver != null) {
                activityContext.unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting handler and adapter to null makes later refreshes do nothing, through their null
     * checks. trackList is cleared and set to null, which getCount treats as empty.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null) {
                handler = null;
            }
            if (adapter != null) {
                adapter = null;
            }
            if (trackList != null) {
                trackList.clear();
                trackList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the header background layout with a vertical parallax as the list scrolls under the
     * sticky header.
     */
    private class ParallaxStikkyAnimator extends HeaderStikkyAnimator {

        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            View headerBg = getHeader().findViewById(R.id.header_gedan_layout);

            return AnimatorBuilder.create().applyVerticalParallax(headerBg);
        }

    }
}
