/*
 * Shows a full-screen player for XmPlayerManager, in track mode or radio mode as reported by
 * AppUtils.getLastPlayer. onCreate binds the views and wires the click and seek listeners.
 * initPlayer then sets up the cover ViewPager, swaps in a slower scroller, registers the player
 * and ad listeners, and fills in the title, buttons and cover for the current sound. After that,
 * the player's callbacks keep the play button, seek bar, time labels, page and cover in step,
 * while onClick turns button taps into player calls, with radio skipping and favourites going
 * through RadioManager's radio list. Covers load through Fresco and are drawn onto the pager page
 * at currentPageIndex, and onDestroy unregisters both listeners.
 */
package com.telmerex.imusic.controller.fm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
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
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.view.scalableimageview.ScalableType;
import com.telmerex.imusic.view.scalableimageview.SquareScalableImageView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.radio.RadioManager;
import com.telmerex.music.imp.MusicPlayer;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class FMPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before any other setup runs; the listeners, runnables and
     * page adapter all use it.
     */
    private Context context;
    private ImageView fm_back_btn;
    private ImageView fm_playlist_btn;
    private ImageView fm_time_btn;
    private ImageView fm_previous_btn;
    private ImageView fm_play_pause;
    private ImageView fm_next_btn;
    private ImageView fm_fav_btn;
    private LinearLayout fm_seekbar_layout;
    private RelativeLayout fm_player_parent;

    private TextView fm_songname_textview;
    private TextView fm_singer_textview;
    private DisableTouchViewPager fm_viewpager;
    private DisableTouchPageAdapter pageAdapter;

    /**
     * Replaces the pager's own scroller through reflection in initPlayer, and stays null if that
     * step throws.
     */
    private FixedSpeedScroller scroller = null;

    /**
     * Pager page whose view receives the cover bitmap. It is set from the player's current index
     * on start and on each track switch, and from onPageSelected whenever a page settles.
     */
    private int currentPageIndex = 0;

    /**
     * Looked up in initPlayer, and also read directly by VolumeSeekBarListener in this package to
     * set the music-stream volume.
     */
    AudioManager am;
    private List<Track> trackList = new ArrayList<Track>();
    private List<PlayModel> playModelList = new ArrayList<PlayModel>();
    private XmPlayerManager playerManager;

    /**
     * Created in initPlayer on the main thread and null until then, which is why every post to it
     * is guarded.
     */
    private Handler handler;

    private TextView fm_current_position_textView;
    private TextView fm_duration_textView;
    private SeekBar fm_seekbar;
    /**
     * False while the user drags the seek bar, so onPlayProgress does not move the thumb under the
     * finger; seekBarListener clears it on touch and sets it again after seeking.
     */
    private boolean updateProgress = true;

    /**
     * Keeps the controls in step with the player: the seek bar is enabled only when not buffering,
     * the time labels and progress change on each tick, and the button icon changes on start,
     * pause and stop.
     */
    private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onSoundPlayComplete() {

        }

        @Override
        public void onSoundPrepared() {
            fm_seekbar.setEnabled(true);
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel currModel) {
            // Reads the mode afresh on each switch. The track branch updates the title and page,
            // while the radio branch only refreshes the cover.
            int player = AppUtils.getLastPlayer(context);
            // 120: track player, 122: radio player
            if(player == 120){
                showTrackTitle((Track)playerManager.getCurrSound());
                currentPageIndex = playerManager.getCurrentIndex();
                // Moving the pager animates over the FixedSpeedScroller duration when the
                // reflection swap in initPlayer succeeded.
                fm_viewpager.setCurrentItem(currentPageIndex);
                if(handler != null){
                    // Posting makes the cover load run after this callback returns, on the
                    // handler's thread.
                    handler.post(trackCoverRunnable);
                }
            }else if(player == 122){
                if(handler != null){
                    handler.post(radioCoverRunnable);
                }
            }
        }

        @Override
        public void onBufferingStart() {
            fm_seekbar.setEnabled(false);
        }

        @Override
        public void onBufferingStop() {
            fm_seekbar.setEnabled(true);
        }

        @Override
        public void onBufferProgress(int i) {
            fm_seekbar.setSecondaryProgress(i);
        }

        @Override
        public void onPlayProgress(int currentPosition, int duration) {
            try{
                fm_current_position_textView.setText(MusicPlayer.musicTimeFormat(currentPosition));
                fm_duration_textView.setText(MusicPlayer.musicTimeFormat(duration));
                // Progress is a 0 to 100 percentage: at 45000 of 180000 ms, 45000 * 100 / 180000.0
                // gives 25. A zero duration leaves the bar untouched.
                if(updateProgress && duration != 0){
                    fm_seekbar.setProgress((int)(currentPosition * 100 / (float)duration));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // On any player error, restarts playback if it is not already playing; a failure of that
        // retry is only printed.
        @Override
        public boolean onError(XmPlayerException e) {
            try{
                if(!playerManager.isPlaying()){
                    playerManager.play();
                }
            }catch (Exception ee){
                ee.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPlayPause() {
            showPlayButton();
        }

        @Override
        public void onPlayStart() {
            showPauseButton();
        }

        @Override
        public void onPlayStop() {
            showPlayButton();
        }
    };

    private IXmAdsStatusListener adsStatusListener = new IXmAdsStatusListener() {
        @Override
        public void onStartGetAdsInfo() {
            // Play/pause and seeking stay disabled while ads are fetched and played.
            // onCompletePlayAds or onError enables them again.
            fm_play_pause.setEnabled(false);
            fm_seekbar.setEnabled(false);
        }

        @Override
        public void onGetAdsInfo(AdvertisList advertisList) {

        }

        @Override
        public void onAdsStartBuffering() {

        }

        @Override
        public void onAdsStopBuffering() {

        }

        @Override
        public void onStartPlayAds(Advertis advertis, int i) {

        }

        @Override
        public void onCompletePlayAds() {
            fm_play_pause.setEnabled(true);
            fm_seekbar.setEnabled(true);
        }

        @Override
        public void onError(int i, int i1) {
            fm_play_pause.setEnabled(true);
            fm_seekbar.setEnabled(true);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            updateProgress = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            // Seeks by the fraction of the bar's maximum, so progress 25 on a max of 100 seeks to
            // 0.25; playback ticks then drive the bar again.
            playerManager.seekToByPercent((float) seekbar.getProgress() / (float) seekbar.getMax());
            updateProgress = true;
        }
    };

    @Override
    public void initTitleBar(TitleBar bar) {
    }

    /**
     * initPlayer must come after initViews and bindListeners, because it writes to the views and
     * the listeners it registers touch fm_seekbar and fm_play_pause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_player_activity);
        context = this;
        initViews();
        bindListeners();
        initPlayer();
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    private void initViews() {
        fm_back_btn = (ImageView)findViewById(R.id.fm_back_btn);
        fm_playlist_btn = (ImageView)findViewById(R.id.fm_playlist_btn);
        fm_fav_btn = (ImageView)findViewById(R.id.fm_fav_btn);
        fm_time_btn = (ImageView)findViewById(R.id.fm_time_btn);
        fm_previous_btn = (ImageView)findViewById(R.id.fm_previous_btn);
        fm_play_pause = (ImageView)findViewById(R.id.fm_play_pause);
        fm_next_btn = (ImageView)findViewById(R.id.fm_next_btn);
        fm_songname_textview = (TextView)findViewById(R.id.fm_songname_textview);
        fm_singer_textview = (TextView)findViewById(R.id.fm_singer_textview);
        fm_viewpager = (DisableTouchViewPager)findViewById(R.id.fm_viewpager);
        fm_seekbar_layout = (LinearLayout)findViewById(R.id.fm_seekbar_layout);
        fm_player_parent = (RelativeLayout)findViewById(R.id.fm_player_parent);
        // From KitKat on, the top padding equals the status bar height, so the player content
        // starts below the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fm_player_parent.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
        }

        fm_current_position_textView = (TextView)findViewById(R.id.fm_current_position_textView);
        fm_duration_textView = (TextView)findViewById(R.id.fm_duration_textView);
        fm_seekbar = (SeekBar)findViewById(R.id.fm_seekbar);
    }

    private void bindListeners() {
        fm_back_btn.setOnClickListener(this);
        fm_playlist_btn.setOnClickListener(this);
        fm_time_btn.setOnClickListener(this);
        fm_previous_btn.setOnClickListener(this);
        fm_play_pause.setOnClickListener(this);
        fm_next_btn.setOnClickListener(this);
        fm_fav_btn.setOnClickListener(this);
        fm_seekbar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Any exception during setup is printed and ends setup at that point, so the later steps after
     * it do not run.
     */
    private void initPlayer() {
        try{
            am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            handler = new Handler();
            pageAdapter = new DisableTouchPageAdapter(context);
            fm_viewpager.setAdapter(pageAdapter);
            // Keeps up to four pages on each side of the current one alive, so neighbouring cover
            // pages are not destroyed on short moves.
            fm_viewpager.setOffscreenPageLimit(4);
            fm_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Records the settled page so that a cover load finishing later draws onto it.
                    currentPageIndex = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // Replaces the ViewPager's private mScroller field so page changes animate over 600 ms
            // with an accelerating curve. If the field cannot be found or set, the stock scroller
            // stays and setup continues.
            try {
                Field mScroller = null;
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                scroller = new FixedSpeedScroller(fm_viewpager.getContext(), new AccelerateInterpolator());
                scroller.setmDuration(600);
                mScroller.set(fm_viewpager, scroller);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both listeners registered here are removed again in onDestroy.
            playerManager = XmPlayerManager.getInstance(context);
            playerManager.init();
            playerManager.addPlayerStatusListener(playerStatusListener);
            playerManager.addAdsStatusListener(adsStatusListener);

            int lastPlayer = AppUtils.getLastPlayer(context);
            // In track mode, shows the seek bar, the current track's title and its play state,
            // moves the pager to the player's current index, and loads the cover 200 ms later.
            if(lastPlayer == 120){
                fm_singer_textview.setText("喜马拉雅");
                fm_seekbar_layout.setVisibility(View.VISIBLE);
                Object obj = playerManager.getCurrSound();
                Track track = (Track)obj;
                boolean isPlaying = playerManager.isPlaying();
                showTrackTitle(track);
                updatePlayButton(isPlaying);

                currentPageIndex = playerManager.getCurrentIndex();
                fm_viewpager.setCurrentItem(currentPageIndex);
                if(handler != null){
                    handler.postDelayed(trackCoverRunnable,200);
                }
            }else if(lastPlayer == 122){
                // In radio mode, swaps the playlist button for the favourite button, whose icon
                // reflects whether the current sound's data id is a favourite.
                fm_singer_textview.setText("收音机");
                fm_playlist_btn.setVisibility(View.GONE);
                fm_fav_btn.setVisibility(View.VISIBLE);
                Radio radio = getCurrentRadio();
                if(radio != null){
                    fm_songname_textview.setText(radio.getRadioName());
                }
                if(RadioManager.getInstance(context).queryIsFav(playerManager.getCurrSound()
                        .getDataId())){
                    fm_fav_btn.setImageResource(R.drawable.fm_collection_sel);
                }else{
                    fm_fav_btn.setImageResource(R.drawable.fm_collection_nor);
                }
                updatePlayButton(playerManager.isPlaying());
                if(handler != null){
                    handler.postDelayed(radioCoverRunnable,200);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null track leaves the previous title in place.
     */
    private void showTrackTitle(Track track){
        if(track != null){
            fm_songname_textview.setText(track.getTrackTitle());
        }
    }

    /**
     * Finds, by linear search, the radio in RadioManager's play list that equals the player's
     * current sound. Returns null for a null or empty list, or when nothing matches.
     */
    private Radio getCurrentRadio(){
        Object obj = playerManager.getCurrSound();
        List<Radio> radioList = RadioManager.getInstance(context).getPlayRadioList();
        Radio curRadio = null;
        if(radioList == null || radioList.size() <= 0){
            return curRadio;
        }
        for(Radio radio : radioList){
            if(radio.equals(obj)){
                curRadio = radio;
                break;
            }
        }
        return curRadio;
    }

    @Override
    public void onClick(View v) {
        try{
            // A click for which EventHelper.isRubbish returns true under this key is dropped
            // before any action.
            if(EventHelper.isRubbish(context,"fm_player_click",500)){
                return;
            }
            switch (v.getId()){
                case R.id.fm_back_btn:
                    finish();
                    // Runs the exit animation toward the bottom, with no enter animation for the
                    // screen underneath.
                    overridePendingTransition(0, R.anim.top_to_bottom_anim);
                    break;
                case R.id.fm_playlist_btn:
                    // Opens the play list screen only when the player has items; otherwise a toast
                    // reports the empty list.
                    if(playerManager.getPlayListSize() > 0){
                        FullActivity.startFullActivity(context,new FMPlayListFragment(),false);
                    }else{
                        AppUtils.showToast(context,"当前播放列表为空");
                    }
                    break;
                case R.id.fm_time_btn:
                    ActivityFunctionManager.showSleepTimingSet(context);
                    break;
                // In radio mode, steps back through RadioManager's play list from the current
                // radio, wrapping from the first entry to the last: in a list of 5 at index 0, the
                // index becomes 4. In track mode, the player's own playPre handles the step.
                case R.id.fm_previous_btn:
                    if(playerManager != null){
                        int curPlayer = AppUtils.getLastPlayer(context);
                        if(curPlayer == 122){
                            Object obj2 = playerManager.getCurrSound();
                            List<Radio> radioList = RadioManager.getInstance(context).getPlayRadioList();
                            if(radioList != null && radioList.size() > 0){
                                int index = -1;
                                for(int i=0;i<radioList.size();i++){
                                    boolean isEqual = radioList.get(i).equals(obj2);
                                    if(isEqual){
                                        index = i;
                                        break;
                                    }
                                }
                                // nothing happens when the current radio is not in the list
                                if(index >= 0){
                                    index = index-1;
                                    if(index < 0){
                                        index = radioList.size() - 1;
                                    }
                                    // The chosen radio is played, added to recent radios, and
                                    // shown with its name and favourite icon.
                                    playerManager.playRadio(radioList.get(index));
                                    RadioManager.getInstance(context).addToRecent(radioList.get(index));
                                    if(radioList.get(index) != null){
                                        fm_songname_textview.setText(radioList.get(index).getRadioName());
                                    }
                                    if(RadioManager.getInstance(context).queryIsFav(radioList.get(index).getDataId())){
                                        fm_fav_btn.setImageResource(R.drawable.fm_collection_sel);
                                    }else{
                                        fm_fav_btn.setImageResource(R.drawable.fm_collection_nor);
                                    }
                                }
                            }
                        }else{
                            playerManager.playPre();
                        }
                    }
                    break;
                case R.id.fm_play_pause:
                    togglePlayPause();
                    break;
                // Mirrors the previous button in the other direction, so in a list of 5, index 4
                // wraps to 0.
                case R.id.fm_next_btn:
                    if(playerManager != null){
                        int curPlayer = AppUtils.getLastPlayer(context);
                        if(curPlayer == 122){
                            Object obj2 = playerManager.getCurrSound();
                            List<Radio> radioList = RadioManager.getInstance(context).getPlayRadioList();
                            if(radioList != null && radioList.size() > 0){
                                int index = -1;
                                for(int i=0;i<radioList.size();i++){
                                    boolean isEqual = radioList.get(i).equals(obj2);
                                    if(isEqual){
                                        index = i;
                                        break;
                                    }
                                }
                                // nothing happens when the current radio is not in the list
                                if(index >= 0){
                                    index = index+1;
                                    if(index >= radioList.size()){
                                        index = 0;
                                    }
                                    playerManager.playRadio(radioList.get(index));
                                    RadioManager.getInstance(context).addToRecent(radioList.get(index));
                                    if(radioList.get(index) != null){
                                        fm_songname_textview.setText(radioList.get(index).getRadioName());
                                    }
                                    if(RadioManager.getInstance(context).queryIsFav(radioList.get(index).getDataId())){
                                        fm_fav_btn.setImageResource(R.drawable.fm_collection_sel);
                                    }else{
                                        fm_fav_btn.setImageResource(R.drawable.fm_collection_nor);
                                    }
                                }
                            }
                        }else{
                            playerManager.playNext();
                        }
                    }
                    break;
                // Toggles the favourite state of the current radio. Result 1 shows the unselected
                // icon and 2 the selected one, while any other value leaves the icon as it is.
                // Nothing happens when the current sound is not in the radio list.
                case R.id.fm_fav_btn://电台收藏
                    Radio radio = getCurrentRadio();
                    if(radio != null){
                        int isFav = RadioManager.getInstance(context).favOrCancel(radio);
                        if(isFav == 1){
                            fm_fav_btn.setImageResource(R.drawable.fm_collection_nor);
                        }else if(isFav == 2){
                            fm_fav_btn.setImageResource(R.drawable.fm_collection_sel);
                        }
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showPlayButton(){
        try{
            fm_play_pause.setImageResource(R.drawable.fm_play_selector);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showPauseButton(){
        try{
            fm_play_pause.setImageResource(R.drawable.fm_pause_selector);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True means the sound is playing, so the pause icon is shown; false shows the play icon.
     */
    private void updatePlayButton(boolean play) {
        try{
            if(play){
                showPauseButton();
            }else{
                showPlayButton();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any other status value leaves playback as it is.
     */
    private void handlePlayerStatus(int status) {
        try{
            // status 3 pauses playback, status 5 resumes it
            if(status == 3) {
                playerManager.pause();
            }else if(status == 5) {
                playerManager.play();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created and attached on the first cover load, then kept so that each new controller replaces
     * the old one through setOldController.
     */
    private DraweeHolder<GenericDraweeHierarchy> coverHolder = null;
    /**
     * Loads a cover from a web URL or a local path and draws it onto the current pager page. A
     * null or empty URL does nothing.
     */
    private void loadCover(String url){
        try{
            if(!TextUtils.isEmpty(url)){
                if(!url.startsWith("http:") && !url.startsWith("https:")){
                    url = "file://"+url;
                }

                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setFadeDuration(300)
                        .build();
                if(coverHolder == null){
                    coverHolder = DraweeHolder.create(hierarchy,this.context);
                    coverHolder.onAttach();
                }

                final ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .build();

                // A separate decoded-image fetch for the same request. Its result, not the
                // holder's drawable, is what gets drawn onto the page once the controller reports
                // the final image.
                final DataSource<CloseableReference<CloseableImage>>
                        dataSource = Fresco.getImagePipeline().fetchDecodedImage(request,this);

                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setOldController(coverHolder.getController())
                        .setImageRequest(request);
                AbstractDraweeController controller = controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>(){
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        CloseableReference<CloseableImage> imageReference = null;
                        try
                        {
                            imageReference = dataSource.getResult();
                            if (imageReference != null)
                            {
                                final CloseableImage image = imageReference.get();
                                if (image != null && image instanceof CloseableStaticBitmap)
                                {
                                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                    Bitmap mBitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                    if (mBitmap != null && !mBitmap.isRecycled())
                                    {
                                        if(fm_viewpager != null){
                                            // instantiateItem registered each slide through
                                            // setObjectForPosition; this asks the pager for the
                                            // view at currentPageIndex at the moment the image
                                            // arrives.
                                            SquareScalableImageView view = (SquareScalableImageView) fm_viewpager.findViewFromObject(currentPageIndex);
                                            if(view != null){
                                                view.setImageBitmap(mBitmap);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally
                        {
                            // The data source and the image reference are released here whether or
                            // not the bitmap was used.
                            dataSource.close();
                            CloseableReference.closeSafely(imageReference);
                        }
                    }
                }).setTapToRetryEnabled(true).build();
                coverHolder.setController(controller);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the medium cover of the current sound cast as a track. A null sound or a wrong type
     * throws, the exception is printed, and no cover loads.
     */
    private Runnable trackCoverRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                Track track = (Track)playerManager.getCurrSound();
                loadCover(track.getCoverUrlMiddle());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads the large cover of the current sound cast as a radio. A null sound or a wrong type
     * throws, the exception is printed, and no cover loads.
     */
    private Runnable radioCoverRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                Radio radio = (Radio)playerManager.getCurrSound();
                loadCover(radio.getCoverUrlLarge());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Removes both listeners, which reach into this activity's views, so the player stops calling
     * back into it after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(playerManager != null){
            playerManager.removePlayerStatusListener(playerStatusListener);
            playerManager.removeAdsStatusListener(adsStatusListener);
        }
    }

    /**
     * Acts on the player's reported status. The button icon changes later, through onPlayPause or
     * onPlayStart.
     */
    private void togglePlayPause() {
        if (playerManager != null) {
            handlePlayerStatus(playerManager.getPlayerStatus());
        }
    }

    /**
     * Supplies cover pages: each page is a fresh square image view showing a default picture until
     * loadCover draws onto the current one. The page count is a fixed value, not taken from the
     * play list.
     */
    public class DisableTouchPageAdapter extends PagerAdapter {
        private Context context;

        public DisableTouchPageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 400;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every existing page as gone on a
            // data-set change, so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only View objects are removed, so a null from a failed instantiateItem is ignored.
            if(object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SquareScalableImageView slide = null;
            try{
                slide = new SquareScalableImageView(context);
                slide.setScalableType(ScalableType.FIT_CENTER);
                slide.setImageResource(R.drawable.player_default_singer);
                // Padding of 128 dp on each side and 100 dp at the bottom shrinks the picture
                // within the full-size page.
                slide.setPadding(PhoneUtil.getInstance(context).dp2px(128),0,PhoneUtil.getInstance(context)
                        .dp2px(128),PhoneUtil.getInstance(context).dp2px(100));
                try{
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    container.addView(slide, params);
                }catch (Exception e){
                    container.addView(slide);
                    e.printStackTrace();
                }
                fm_viewpager.setObjectForPosition(slide,position);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returns null when the view could not be built.
            return slide;
        }
    }

    /**
     * 控制viewpager切换页面，改变切换速度
     */
    public class FixedSpeedScroller extends Scroller {

        /**
         * Used for every scroll, whatever duration the caller passes. It is 1000 ms unless
         * setmDuration changes it, and initPlayer sets it to 600.
         */
        private int mDuration = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context,
                                  Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Both overloads discard any requested duration, so every page change takes mDuration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }
}
