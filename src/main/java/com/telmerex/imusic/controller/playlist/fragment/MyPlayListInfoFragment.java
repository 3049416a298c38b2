/*
 * Shows one of the user's own playlists: a parallax header with cover, blurred backdrop, creator
 * and counts, and below it the song list, an empty-state view and actions for playing, sharing,
 * commenting, batch editing and deleting. setData must supply the PlayList before the fragment
 * starts. onStart posts message 1, which fills the header and then loads songs either from a file
 * cache (when offline) or from the network. The results come back through the same Handler as
 * message 2 (songs) or 3 (error), so all view updates run on the thread that created it. The songs
 * list is the shared state that the adapter, play-all, batch edit, the info screen and deletion
 * all read.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.fragment.MusicListAdapter;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.controller.more.resComment.ResourcesComment;
import com.telmerex.imusic.controller.playlist.PlayListHead;
import com.telmerex.imusic.controller.playlist.PlaylistBuild;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.NoTouchableListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.model.FileManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.playlist.CmdGetPlaylistSong;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A PlaylistBuild screen for an editable playlist, which is also its own Handler.Callback for load
 * results and its own click listener for the empty-state views and the add-song button.
 */
public class MyPlayListInfoFragment extends PlaylistBuild implements android.os.Handler.Callback, View.OnClickListener {

    private Context context;
    private View rootView;
    private ListView listView;
    private MusicListAdapter adapter;
    /**
     * The playlist being shown. Set by setData and replaced by updateUI. Loading, deleting and
     * every action read resId or other fields from it, so it must be non-null before onStart's
     * delayed refresh runs.
     */
    private PlayList playList;

    private TextView descView2;
    /**
     * Comes first from the "parentPath" argument, and then from each loaded response. It is sent
     * with the song request and handed to the item menu so that deletions target the same folder.
     */
    private String parentPath;

    private PlayListHead headInfo;
    private TextView countText;

    /**
     * Set in createView so that only the first onStart after the view is created posts the
     * refresh. Later restarts keep the list already shown.
     */
    private boolean firstStart;
    /**
     * The songs currently shown. handleMessage refills it, deleteSong removes from it, and
     * play-all, batch edit and the info screen all read it.
     */
    private List<Ring> songs = new ArrayList<Ring>();
    private Handler handler = null;

    private LinearLayout emptyLayout;
    private TextView emptyDesc;
    private ImageView emptyImage;
    private TextView addSongButton;

    /**
     * Becomes true after the first successful song result. Until then, opening the playlist info
     * screen is refused with a toast.
     */
    private boolean loaded = false;

    /**
     * A view id given to the runtime-created add-song button so that onClick can tell it apart
     * from the XML empty-state views.
     */
    private final int addSongButtonId = 10010;

    private LinearLayout bodyLayout;

    /**
     * Must be called before the fragment is shown, because initTitleBar, initListData and the
     * click actions all dereference the playlist.
     */
    public void setData(PlayList playList){
        this.playList = playList;
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        // Falls back to the fixed title "我的歌单" when no playlist has been set yet.
        titleBar.setTitle(playList == null ? "我的歌单" : playList.resName);
    }

    @Override
    public void setTitle(String title) {
        // The argument is ignored; the title always comes from the playlist's resName, or from the
        // fixed fallback when there is no playlist.
        super.setTitle(playList == null ? "我的歌单" : playList.resName);

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        context = getActivity();
        // The Handler is bound to the thread running createView, which is where messages 1–3 will
        // run handleMessage.
        handler = new Handler(this);

        // bodyLayout must already be set (by onCreateBodyLayout) before initViews8 runs, because
        // initViews8 passes it to bindBatchLayout.
        rootView = super.createView(inflater,container,bundle);
        firstStart = true;
        initViews8();
        // Registered here and removed in onDestroyView, so the adapter is refreshed only while the
        // view exists.
        MusicPlayManager.getInstance(context).addPlayModelChangeListener(playModelListener);
        return rootView;
    }

    // 1.歌单主体布局, 空状态视图会添加到这里
    @Override
    protected void onCreateBodyLayout(LinearLayout bodyLayout) {
        // Kept so that initViews8 can reach the same body layout later.
        this.bodyLayout = bodyLayout;
        bindBatchLayout(bodyLayout);
    }

    private void initViews8(){

        rootView.findViewById(R.id.title_more).setVisibility(View.GONE);

        listView = (NoTouchableListView) rootView.findViewById(R.id.listview);
        // The sticky header's minimum height is twice this dimension, plus the real status bar
        // height on KitKat and newer. For example, a 25px dimension and a 25px status bar give 25
        // + 25 + 25 = 75px.
        float statusBarHeight = getResources().getDimension(R.dimen.status_bar_height);
        int minHeadHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            minHeadHeight += AppUtils.getStatusBarHeight(context);
        }
        minHeadHeight += (int)statusBarHeight + (int)statusBarHeight;
        // Pins the R.id.header view above the list. As the list scrolls, the header shrinks no
        // lower than minHeadHeight, with the parallax effect from ParallaxStikkyAnimator.
        StikkyHeaderBuilder.stickTo(listView)
                .setHeader(R.id.header, rootView)
                .animator(new ParallaxStikkyAnimator())
                .minHeightHeader(minHeadHeight)
                .build();

        listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
        listView.setDividerHeight(1); //线条宽度
        listView.setFooterDividersEnabled(false);

        adapter = new MusicListAdapter(context);
        listView.setAdapter(adapter);
        // Item taps play the whole list, starting from the tapped song (see itemClickListener).
        listView.setOnItemClickListener(itemClickListener);

        adapter.setOnMenuListener(menuListener);
        bindBatchLayout(bodyLayout);

        // The optional "parentPath" argument seeds the first request. handleMessage later replaces
        // it with the value from the response.
        Bundle bundle = getArguments();
        if(bundle != null) {
            parentPath = bundle.getString("parentPath");
        }
    }

    /**
     * Each call inflates a fresh copy of the "nothing" layout and appends it, hidden, to the body.
     * removeView is given the just-inflated view, which has no parent yet. The empty-state fields
     * then point at the most recently added copy.
     */
    private void bindBatchLayout(LinearLayout bodyLayout) {
        // 空状态布局
        View allBox = LayoutInflater.from(context).inflate(R.layout.nothing_layout, null);
        bodyLayout.removeView(allBox);
        bodyLayout.addView(allBox);
        emptyLayout = (LinearLayout) allBox;
        emptyImage = (ImageView) allBox.findViewById(R.id.nothing_img);
        emptyDesc = (TextView) allBox.findViewById(R.id.nothing_desc);
        // Tapping the image or the text of the empty view reloads the data (see onClick).
        emptyImage.setOnClickListener(this);
        emptyDesc.setOnClickListener(this);
        emptyLayout.setVisibility(View.GONE);
    }

    // 2.播放全部布局回调
    @Override
    protected void onPlayAndBactLayout(TextView countText, ImageView batchImgBtn) {
        // The count label is only kept here. handleMessage and deleteSong fill it with text such
        // as "(12首)".
        this.countText = countText;
    }

    @Override
    public void onStart() {
        // The load is delayed 100ms and runs through message 1, so it does not run during onStart
        // itself.
        if(firstStart){
            firstStart = false;
            if(handler != null)
                handler.sendEmptyMessageDelayed(1, 100);
        }
        super.onStart();
    }

    /**
     * Message 1 reloads the header and songs. Message 2 carries a CmdGetPlaylistSong whose result
     * replaces the songs. Message 3 clears the list and shows the error view. Returning false lets
     * the Handler's own handleMessage run as well; the Handler built in createView does not
     * override it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1: {
                    refreshData();
                }
                break;
                case 2: {
                    CmdGetPlaylistSong cmddata = (CmdGetPlaylistSong) msg.obj;
                    List<Ring> data = cmddata.response.result;
                    // The response's parentPath is stored for later requests and for the delete
                    // menu.
                    parentPath = cmddata.response.parentPath;
                    songs.clear();
                    // The songs are copied into the field's list instead of keeping the response's
                    // list, so deleteSong and batch edit work on this fragment's own list.
                    for (Ring ring : data) {
                        songs.add(ring);
                    }
                    // An empty result shows the "add songs" prompt with its button. Any songs hide
                    // the empty view.
                    if(songs.size() < 1) {
                        showNoSongsState();
                    } else {
                        setEmptyVisible(false);
                    }
                    if (countText != null) {
                        countText.setText("(" + songs.size() + "首)");
                    }
                    adapter.setData(songs);
                    adapter.notifyDataSetChanged();
                    // Opening the info screen (view id 21) is allowed from now on.
                    loaded = true;
                }
                break;
                case 3: {
                    // On error the adapter is emptied, so no old songs stay under the error
                    // prompt.
                    songs.clear();
                    adapter.setData(songs);
                    showErrorState();
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The header is refreshed from the current playlist first, then the song request starts. Both
     * onStart's message 1 and taps on the error view lead here.
     */
    private void refreshData() {
        updateUI(playList);
        initListData();
    }

    /**
     * Gets the first page (pageNum 0) of songs. When offline, it uses the cached JSON if it
     * parses, and otherwise posts message 3. When online, it asks the network, rewrites the cache
     * on success and posts message 2. The cache key is "itingcache_fav_playlist" followed by
     * resId, so each playlist has its own cache file.
     */
    public void initListData(){
        try {
            // Becomes true once the cache has produced a result, which stops the network request
            // below.
            boolean ischcheFalse = false;
            // Puts the adapter into its loading display until message 2 or 3 arrives.
            adapter.setLoading();
            final CmdGetPlaylistSong cmdGetPlaylistSong = new CmdGetPlaylistSong();
            cmdGetPlaylistSong.request.resId = playList.resId;
            cmdGetPlaylistSong.request.parentPath = parentPath;
            cmdGetPlaylistSong.request.pageNum = 0;
            if(!NetworkUtil.isNetworkConnectivity(context)){
                //显示缓存内容
                String strData = FileManager.getFileData("itingcache_fav_playlist"+playList.resId);
                // The cache is read only when there is no connection. If there is no usable cache
                // and no connection, message 3 is posted so the error view offers a retry.
                if((strData != null) && (!TextUtils.isEmpty(strData))){
                    try {
                        JSONObject jsonObject = new JSONObject(strData);
                        if (jsonObject != null) {
                            // The cached JSON is parsed into the same command object that a
                            // network call would fill, so message 2 treats both sources the same
                            // way.
                            cmdGetPlaylistSong.response.fromJSON(jsonObject);

                            if(handler != null){
                                Message message=new Message();
                                message.what = 2;
                                message.obj = cmdGetPlaylistSong;
                                handler.sendMessage(message);
                            }

                            ischcheFalse = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(!ischcheFalse && handler != null){
                    handler.sendEmptyMessage(3);
                }
            }
            // The network request runs only when the cache did not produce a result and there is a
            // connection.
            if((!ischcheFalse)&&(NetworkUtil.isNetworkConnectivity(context))){
                NetworkManager.getInstance().connector(context, cmdGetPlaylistSong, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object cmd) {
                        if(cmd!=null&&cmd instanceof CmdGetPlaylistSong){
                            try {

                                FileManager.getFileData("itingcache_fav_playlist"+playList.resId);
                                // The old cache file is deleted before the new response JSON is
                                // written under the same key. A failure here is caught and logged,
                                // and the songs are still posted.
                                FileManager.delFile("itingcache_fav_playlist"+playList.resId);
                                FileManager.addFile("itingcache_fav_playlist"+playList.resId, ((CmdGetPlaylistSong)cmd).response.jsobject.toString());


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The command is handed to the Handler as message 2 so that the list
                            // is updated on the Handler's thread instead of in the network
                            // callback.
                            if(handler != null){
                                Message message=new Message();
                                message.what = 2;
                                message.obj = cmd;
                                handler.sendMessage(message);
                            }

                        }

                    }

                    @Override
                    protected void networkError(Object query, String code, String message) {
                        super.networkError(query, code, message);
                        // Message 3 shows the retry view. The toast uses the server's message, or
                        // "服务错误" when that is null.
                        if(handler != null){
                            handler.sendEmptyMessage(3);
                        }
                        AppUtils.showToastWarn(context, message == null ? "服务错误" : message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error state: the prompt "出错了,点击刷新" sits 10dp below the placeholder image. Tapping either one
     * calls refreshData. The add-song button is hidden if it was showing.
     */
    private void showErrorState() {
        setEmptyVisible(true);
        emptyDesc.setText("出错了,点击刷新");
        emptyDesc.setPadding(0, ViewUtil.dip2px(context, 10), 0, 0);
        emptyImage.setImageResource(R.drawable.hint_data_empty);
        if(addSongButton != null && addSongButton.getVisibility() == View.VISIBLE) {
            addSongButton.setVisibility(View.GONE);
        }
    }

    /**
     * No-songs state: the image is hidden, and the prompt sits 30dp down above the add-song
     * button, which is created on first use.
     */
    private void showNoSongsState() {
        setEmptyVisible(true);
        emptyImage.setVisibility(View.GONE);
        emptyDesc.setText("加点歌曲到本歌单吧~");
        emptyDesc.setPadding(0, ViewUtil.dip2px(context, 30), 0, 0);

        if(addSongButton == null) {
            createAddSongButton();
        }
        if(addSongButton != null) {
            addSongButton.setVisibility(View.VISIBLE);
            // Removing before adding keeps the button as one child at the end of the empty layout,
            // even when this state is shown again.
            emptyLayout.removeView(addSongButton);
            emptyLayout.addView(addSongButton);
        }
    }

    private void setEmptyVisible(boolean visible) {
        if(visible) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the button in code with wrap-content size, 16dp horizontal and 4dp vertical padding,
     * a top margin of twice the vertical padding (8dp), 18dp text and the addSongButtonId id that
     * onClick checks for.
     */
    private void createAddSongButton() {
        addSongButton = new TextView(context);
        addSongButton.setId(addSongButtonId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addSongButton.setLayoutParams(layoutParams);
        addSongButton.setText("添加歌曲");
        int paddingHorizontal = ViewUtil.dip2px(context, 16);
        int paddingVerticnal = ViewUtil.dip2px(context, 4);
        addSongButton.setPadding(paddingHorizontal, paddingVerticnal, paddingHorizontal, paddingVerticnal);
        ((LinearLayout.LayoutParams)addSongButton.getLayoutParams()).topMargin =  paddingVerticnal * 2;
        addSongButton.setTextColor(context.getResources().getColor(R.color.v6_deep_color));
        addSongButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        addSongButton.setBackgroundResource(R.drawable.btn_little_inner);
        addSongButton.setOnClickListener(this);
    }

    // 3.海报头部信息
    @Override
    protected void onTopInfo(PlayListHead head) {
        // The header views are kept so that updateUI can fill in the creator, cover, blurred
        // background and counts.
        headInfo = head;
    }

    // 4. 描述布局
    @Override
    protected void onDescView(TextView textView) {
        descView2 = textView;
    }

    /**
     * Does nothing for null. Otherwise it adopts the given playlist and fills the title, creator,
     * description, avatar, cover and counts. Text fields that are null keep their previous text.
     * The favourite image is always hidden on this screen.
     */
    public void updateUI(PlayList list) {
        if(list == null) return;
        playList = list;

        if(playList.resName != null) {
            setTitle(playList.resName);
        }

        if(playList.creator!=null){
            headInfo.userName.setText(playList.creator);
        }
        headInfo.favImg.setVisibility(View.GONE);
        if(playList.resDesc!=null) {
            descView2.setText(playList.resDesc);
        }
        if(!TextUtils.isEmpty(playList.creatorImage))
            headInfo.userPhoto.setImageURI(Uri.parse(playList.creatorImage));
        // Only the first picture's bigImage is used. If the picture list is null or empty, the
        // cover is left as it was.
        if(playList.picture!=null&&playList.picture.size()>0){
            final String path=playList.picture.get(0).bigImage;
            if(!TextUtils.isEmpty(path)){
                // "http:" URLs go through Fresco, local absolute paths are decoded directly, and
                // an empty path gets the default playlist image. Paths with any other prefix leave
                // the cover unchanged.
                if(path.startsWith("http:")) {
                    final BaseControllerListener<ImageInfo> controllerListener
                            = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo,
                                                    Animatable anim) {
                            // Once Fresco has set the cover, the same bitmap is read back from
                            // Fresco's in-memory bitmap cache, blurred with radius 80 and used as
                            // the header background. If the pipeline, the cached bitmap or the
                            // blurred result is missing, the background is left alone.
                            try {
                                ImagePipeline imagePipeline = null;
                                try {
                                    imagePipeline = Fresco.getImagePipeline();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                if (imagePipeline == null) {
                                    return;
                                }
                                ImageRequest imageRequest = ImageRequest.fromUri(path);


                                DataSource<CloseableReference<CloseableImage>> dataSource =
                                        imagePipeline.fetchImageFromBitmapCache(imageRequest, context);
                                CloseableReference<CloseableImage> imageReference = null;
                                try {
                                    imageReference = dataSource.getResult();
                                    if (imageReference != null) {
                                        // 注意，多数情况下dataSource.getResult()本身不会返回空值.
                                        // 当图片不在 bitmap 内存cache中时，有可能返回空值，所以一般都
                                        // 要做个非空判断。
                                        // 因为之前请求图片的ImageRequest中指定的是Bitmap类型,
                                        // 所以应当是CloseableBitmap的实例，进而获取Bitmap对象。
                                        final CloseableBitmap closeableBitmap = (CloseableBitmap) imageReference.get();
                                        if (closeableBitmap != null) {
                                            final Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
                                            if (bitmap != null && !bitmap.isRecycled()) {

                                                Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap, 80);
                                                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                                    headInfo.topBackgroundImg.setImageBitmap(blurBitmap);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    try {
                                        dataSource.close();
                                        CloseableReference.closeSafely(imageReference);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }


                    };
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(controllerListener)
                            .setUri(Uri.parse(path))
                            .setOldController(headInfo.topBg.getController())
                            .build();
                    headInfo.topBg.setController(controller);
                } else  if(path.startsWith("/")){
                    try {
                        // A local file is loaded into the cover and blurred into the background on
                        // the calling thread. Decode or cast failures are caught and logged.
                        Drawable drawable = BitmapDrawable.createFromPath(path);
                        headInfo.topBg.setImageDrawable(drawable);

                        final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {

                            Bitmap blurBitmap = BitmapUtils.fastblur(context, bitmap, 80);
                            if (blurBitmap != null) {
                                headInfo.topBackgroundImg.setImageBitmap(blurBitmap);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            else {
                headInfo.topBg.setImageResource(R.drawable.playlist_up_img);
            }
        }
        // The counts are concatenated to "" to turn the numbers into text.
        headInfo.favCount.setText(""+playList.faviorCount);
        headInfo.listenCount.setText(""+playList.listenCount);
    }

    /**
     * Hides the action button row that the base layout would otherwise show under the header.
     */
    protected void setActionLayout(LinearLayout linearLayout) {
        //歌单不需要下边的按钮布局
        linearLayout.setVisibility(View.GONE);
    }


    @Override
    protected void onClickListener(View v, int viewId) {
        try {
            switch (viewId) {
                case 24: {
                    ShareManager.showShareAlbumDialog(context, playList.resId,
                            3,
                            playList.resName, playList.resDesc);
                }
                break;
                case 23: {
                    ResourcesComment.show(context, playList.resId, playList.resType,
                            playList.resName, playList.creator);
                }
                break;
                case 21: {
                    if(loaded) {
                        openPlayListInfo();
                    } else {
                        AppUtils.showToast(context, "歌曲加载中, 请稍后!");
                    }
                }
                break;
                case 25: {
                    playAllMusic(0);
                }
                break;
                case 26: {
                    openBatchEdit();
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case addSongButtonId: {
                // The search fragment gets this fragment as its target and the playlist id under
                // "playlist_id", and is pushed through the hosting BaseActivity.
                PlaylistSearchFragment playlistSearchFragment = new PlaylistSearchFragment();
                playlistSearchFragment.setTargetFragment(this, 0);
                Bundle bundle = new Bundle();
                bundle.putLong("playlist_id", playList.resId);
                playlistSearchFragment.setArguments(bundle);
                ((BaseActivity) context).addFragment(playlistSearchFragment);
            }
            break;
            case R.id.nothing_img:
            // Both the placeholder image and its text retry the whole load.
            case R.id.nothing_desc: {
                refreshData();
            }

        }
    }

    /**
     * Batch edit needs at least one song. It gets the playlist and the live songs list, with this
     * fragment as its target.
     */
    private void openBatchEdit(){
        if(!(songs.size() >= 1)){
            AppUtils.showToast(context, "无歌曲可操作");
        } else {
            MyPlaylistInfoBatchFragment batchFragment =  new MyPlaylistInfoBatchFragment();
            batchFragment.setData(this.playList, this.songs);
            batchFragment.setTargetFragment(this, 0);
            FullActivity.startFullActivity(context, batchFragment);
        }
    }

    /**
     * The current songs are attached as the playlist's children before it is serialized to JSON.
     * The info screen therefore receives the list as it stands, and its result comes back in
     * onActivityResult.
     */
    private void openPlayListInfo() {
        ArrayList<ResBase> resBases = new ArrayList<ResBase>();
        resBases.addAll(songs);
        playList.childrens = resBases;
        Intent intent = new Intent(context,PlayListInfoActivity.class);
        intent.putExtra("PlayList", playList.toJSON(null).toString());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(resultCode == Activity.RESULT_OK) {
                // A RESULT_OK reply carries the edited playlist as JSON under the same "PlayList"
                // key. It is parsed into a new object and shown through updateUI. If parsing
                // fails, the partly filled object is still passed on.
                String playListStr = data.getStringExtra("PlayList");
                if (playListStr != null) {
                    PlayList playList = new PlayList();
                    try {
                        playList.fromJSON(new JSONObject(playListStr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateUI(playList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放歌单
    public void playAllMusic(int index) {
        List<PlayModel> playModels = new ArrayList<PlayModel>();
        for (Ring ring : songs) {
            playModels.add(DataConverter.RingToPlayModule(ring, 0, false));
        }
        if (playModels.size() == 0) {
            Toast.makeText(context, "没有可播放的歌曲!", 500).show();
            return;
        }
        // 如果点击的是item，则把该歌曲设声正在播放，默认为第0首歌曲正在播放
        if (playModels.size() > index && index >= 0) {
            playModels.get(index).isPlaying = true;
        }
        MusicPlayManager.getInstance(context).play(playModels);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position is shifted down by one before use. For example, tapping position
            // 3 marks song index 2, and position 0 gives -1, which marks no song.
            playAllMusic(position-1);
        }
    };

    /**
     * Opens a song's context menu with delete enabled and this playlist's id and parentPath. When
     * the menu closes, it sends 101 to the handler the adapter supplied.
     */
    MusicListAdapter.OnMenuListener menuListener =  new MusicListAdapter.OnMenuListener() {
        @Override
        public void show(Object obj, final Handler myhandler) {
            try {
                if (obj instanceof Ring) {
                    final Ring ring = (Ring) obj;
                    // 彈窗显示的控件
                    new MenuItemView(context, rootView) {

                        @Override
                        protected MenuAttribute initAttribute() {
                            MenuAttribute attribute = MenuConverter.getMenuAttribute(ring);
                            attribute.isShowDel = true;
                            attribute.playlistId = MyPlayListInfoFragment.this.playList.resId;
                            attribute.parentPath = MyPlayListInfoFragment.this.parentPath;
                            Log.i("AAA","========parentPath====="+MyPlayListInfoFragment.this.parentPath);
                            return attribute;

                        }

                        @Override
                        protected void onDelItem() {
                            super.onDelItem();
                            // After the menu's own delete handling, the song is removed from the
                            // server-side playlist through deleteSong.
                            deleteSong(ring);
                        }

                        @Override
                        protected void closeMenu() {
                            if (myhandler != null) {
                                myhandler.sendEmptyMessage(101);
                            }
                            super.closeMenu();
                        }

                    }.showMenu(false, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The list is redrawn whenever the playing item changes. The redraw is posted to the main
     * looper so that notifyDataSetChanged runs on the UI thread no matter which thread reports the
     * change.
     */
    private MusicPlayManager.PlayModelChangeListener playModelListener  =  new MusicPlayManager.PlayModelChangeListener(){

        @Override
        public void playModelChange(PlayModel playModel) {
            try {
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {

                        try {
                            adapter.notifyDataSetChanged();

                            super.handleMessage(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregisters the listener added in createView before the view is torn down.
        MusicPlayManager.getInstance(context).removePlayModelChangeListener(playModelListener);
        super.onDestroyView();
    }

    /**
     * Gives the header's R.id.header_gedan_layout block a vertical parallax while the list
     * scrolls.
     */
    private class ParallaxStikkyAnimator extends HeaderStikkyAnimator {

        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            View headerGedanLayout =  this.getHeader().findViewById(R.id.header_gedan_layout);
            return AnimatorBuilder.create().applyVerticalParallax(headerGedanLayout);
        }
    }

    /**
     * The playlist is re-issued to the server with its children set to a copy of the songs minus
     * this one (the first equal entry). The local list, the count and the empty state change only
     * in onSuccessed. On error or cancel, the progress dialog is closed and the message is shown,
     * and songs stays as it was. The handler is bound to the looper of the thread calling
     * deleteSong, so the callbacks run on that thread.
     */
    private void deleteSong(final Ring ring) {
        try {
            ArrayList<ResBase> list = new ArrayList<ResBase>();
            list.addAll(songs);
            list.remove(ring);
            playList.childrens = list;
            final String progressDialog = DialogManager.showProgressDialog(
                    context, "正在删除中...", null);

            PlayListManager.getInstacne(context).issueMyPlayList(playList, false, new PlayListManager.PlayListHandler(Looper.myLooper()) {
                @Override
                public void onSuccessed(Object object, String message) {
                    if (progressDialog != null) {
                        DialogManager.closeDialog(progressDialog);
                    }
                    songs.remove(ring);
                    adapter.notifyDataSetChanged();
                    if (countText != null && songs != null) {
                        countText.setText("(" + songs.size() + "首)");
                    }
                    AppUtils.showToastOK(context, "删除成功");
                    // Deleting the last song switches to the add-songs prompt, just as an empty
                    // load does.
                    if (songs.size() < 1) {
                        showNoSongsState();
                    } else {
                        setEmptyVisible(false);
                    }
                }

                @Override
                public void onError(Object object, String message) {
                    if (progressDialog != null) {
                        DialogManager.closeDialog(progressDialog);
                    }
                    AppUtils.showToast(context, message);
                }

                @Override
                public void onCanceled(Object object, String message) {
                    if (progressDialog != null) {
                        DialogManager.closeDialog(progressDialog);
                    }
                    AppUtils.showToast(context, message);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
