/*
 * A compound view that inflates dialog_cr_player and shows a ring's name and description, an
 * optional title row, a check box row and a circular play button. Clicks on the play button go to
 * an external OnClickListener if one is set. Otherwise togglePlay starts or stops the shared
 * CRPlayer singleton, using the URL and id from setPlayerInfo. playColorRing instead first fetches
 * the ring URL with CmdGetRingUrl, showing a loading view until the reply arrives, and then plays
 * it. The view is handed to CRPlayer as its status listener at construction; a started status
 * stops the spinner and shows the pause icon.
 */
package com.telmerex.imusic.dialog;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.cr.CRPlayer;
import com.telmerex.imusic.cr.CircleProgress;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.music.Status;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRingUrl;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.xjiting.R;

/**
 * 铃音彩铃播放View
 */
public class CRPlayerView extends LinearLayout {
    /**
     * Action code that is passed to the external OnClickListener when the play button is clicked.
     */
    public static final int PLAY_PROGRESS = 11;

    private Context context;

    private CircleProgress playProgress;
    private TextView nameText, descText, checkText;
    private View loadingView;
    private TextView titleText;
    private LinearLayout checkLayout;
    private LinearLayout titleLayout;
    private CheckBox checkBox;
    /**
     * When set, this listener takes over play-button clicks entirely, and togglePlay is not run.
     */
    private OnClickListener clickListener;

    /**
     * These drawables are applied as the play circle's background (see setPlayCircleBackground),
     * not as its image. The loading icon is shown together with the rotate animation.
     */
    int loadingIcon = R.drawable.refresh_ring;
    int pauseIcon = R.drawable.ic_cr_pause;
    int playIcon = R.drawable.ic_cr_play;

    /**
     * Set only by setPlayerInfo. togglePlay shows an error toast instead of playing when this is
     * null or empty.
     */
    private String playUrl;
    private Animation rotateAnimation;

    /**
     * The callback receives the clicked view and an action code, which this class sets to
     * PLAY_PROGRESS.
     */
    public interface OnClickListener {
        void onClick(View view, int action);
    }

    public CRPlayerView(Context context) {
        super(context);
        init(context);
    }

    public CRPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CRPlayerView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }


    /**
     * A shared handler for the play image and the check row, dispatched by view id. A click
     * anywhere on the check row flips the check box.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_cr_play_img:
                    if (clickListener != null)
                        clickListener.onClick(view, PLAY_PROGRESS);
                    else
                        togglePlay();
                    break;

                case R.id.dialog_cr_check_box:
                case R.id.dialog_cr_check_layout:
                    toggleCheckBox();
                    break;
            }
        }
    };

    private void init(Context context) {
        this.context = context;
        // Inflating with this view as the root attaches the layout's children here. That must
        // happen before initViews, or its findViewById calls return null.
        LayoutInflater.from(context).inflate(R.layout.dialog_cr_player, this);
        initViews();
        // Registers for player status so the loading state set by togglePlay ends when playback
        // actually starts.
        CRPlayer.getInstance().setOnStatusChangeListener(statusListener);
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.dialog_cr_play_info_name);
        descText = (TextView) findViewById(R.id.dialog_cr_play_info_desc);
        loadingView = findViewById(R.id.dialog_loading_progress);

        playProgress = (CircleProgress) findViewById(R.id.dialog_cr_play_img);
        playProgress.setOnClickListener(playClickListener);
        if (null != context) {
            loadingIcon = R.drawable.refresh_ring;
            pauseIcon = R.drawable.ic_cr_pause;
            // Sets the colour of the progress arc drawn by CircleProgress, taken from the app's
            // title colour.
            playProgress.setProgressColor(context.getResources().getColor(R.color.iting_v2_title_color));
        }

        checkLayout = (LinearLayout) findViewById(R.id.dialog_cr_check_layout);
        checkLayout.setOnClickListener(playClickListener);
        checkText = (TextView) findViewById(R.id.dialog_cr_check_text);
        checkBox = (CheckBox)findViewById(R.id.dialog_cr_check_box);
        titleLayout = (LinearLayout)findViewById(R.id.dialog_cr_title_layout);
        titleText = (TextView)findViewById(R.id.dialog_cr_title_text);

        //  图片旋转。
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        LinearInterpolator lir = new LinearInterpolator();   //   设置匀速旋转
        rotateAnimation.setInterpolator(lir);
    }

    /**
     * A null or empty title hides the whole title row; any other value shows the row with that
     * text.
     */
    public void setMsgTitle(String title){
        if(!TextUtils.isEmpty(title)){
            titleLayout.setVisibility(VISIBLE);
            titleText.setText(title);
        }
        else{
            titleLayout.setVisibility(GONE);
        }
    }

    /**
     * Both strings are parsed as HTML. An empty description hides the description view. The
     * non-empty branch only sets the text and leaves the view's visibility as it is.
     */
    public void setInfo(String name, String desc) {
        nameText.setText(Html.fromHtml(name));
        if(TextUtils.isEmpty(desc)){
            descText.setVisibility(View.GONE);
        }else{
            descText.setText(Html.fromHtml(desc));
        }

    }

    /**
     * Sets the prepared spans directly, with no HTML parsing and no visibility change.
     */
    public void setInfo(Spanned name, Spanned desc) {
        nameText.setText(name);
        descText.setText(desc);
    }

    public void setPlayImg(int res) {
        playProgress.setImageResource(res);
    }

    public void setPlayCircleBackground(int resid) {
        playProgress.setBackgroundResource(resid);
    }

    public boolean checkBoxIsChecked(){
        return checkBox.isChecked();
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) for the whole check row.
     */
    public void setCheckBoxVisibly(int state){
        checkLayout.setVisibility(state);
    }

    /**
     * Only the started status is handled. Every other status leaves the current icon and animation
     * in place.
     */
    private CRPlayer.OnStatusChangeListener statusListener = new CRPlayer.OnStatusChangeListener() {
        @Override
        public void onChange(Status status) {
            if(Status.started == status){
                playProgress.clearAnimation();
                setPlayCircleBackground(pauseIcon);
            }
        }
    };

    private void toggleCheckBox(){
        if(checkBox.isChecked())
            checkBox.setChecked(false);
        else
            checkBox.setChecked(true);
    }

    /**
     * This id is passed to CRPlayer together with playUrl when togglePlay starts playback.
     */
    private long playId = 0;

    public void setPlayerInfo(String urlString, long id) {
        playUrl = urlString;
        playId = id;
    }

    /**
     * If the player reports that it is playing, this stops it and shows the play icon. Otherwise
     * it releases any earlier playback first, shows the spinning loading icon and starts this URL.
     * The spinner is stopped later by statusListener when the player reports started.
     */
    private void togglePlay(){
        if(!TextUtils.isEmpty(playUrl)){
            if(CRPlayer.getInstance().GetPlayStatus()){
                playProgress.clearAnimation();
                setPlayCircleBackground(playIcon);
                CRPlayer.getInstance().release();
            }
            else{
                CRPlayer.getInstance().release();
                setPlayCircleBackground(loadingIcon);
                playProgress.startAnimation(rotateAnimation);
                CRPlayer.getInstance().playColorSingle(getContext(), playProgress, playId, playUrl);
            }
        }
        else{
            Log.e("CRPlayer", "player url is NULL");
            AppUtils.showToast(getContext(), "出错了, 请重试");
        }
    }

    /**
     * This overloads View.setOnClickListener with the custom interface. It affects only the play
     * button's click routing and registers nothing on this view itself.
     */
    public void setOnClickListener(OnClickListener listener){
        clickListener = listener;
    }

    /**
     * Swaps the play button and the loading view, so exactly one of the two is visible.
     */
    private void showLoading(boolean isLoad){
        if(isLoad){
            playProgress.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        else{
            playProgress.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * A null box, a negative position, a null list or an out-of-range index is silently ignored.
     * For example, with 3 rings, position 3 plays nothing and position 2 plays the last ring.
     */
    public void playRingBox(RingBox ringBox, int position) {
        if(null != ringBox && position >= 0 && (null != ringBox.colorRingList && position < ringBox.colorRingList.size())){
            playColorRing(ringBox.colorRingList.get(position));
        }
    }

    /**
     * A null ring does nothing. Otherwise the loading view stays up until one of the two network
     * callbacks hides it. kbps and type are fixed values sent with every request.
     */
    public void playColorRing(final ColorRing colorRing){
        if(null != colorRing){
            showLoading(true);
            CmdGetRingUrl getRingUrl = new CmdGetRingUrl();
            getRingUrl.request.resId = colorRing.resId;
            getRingUrl.request.kbps = 48;
            getRingUrl.request.type = 1;
            getRingUrl.request.parentId = colorRing.parentId;
            NetworkManager.getInstance().connector(getContext(), getRingUrl
                    , new QuietHandler(getContext()) {
                        @Override
                        protected void networkEnd(Object request) {
                            if (request instanceof CmdGetRingUrl) {
                                final CmdGetRingUrl ringUrlTemp = (CmdGetRingUrl) request;
                                showLoading(false);
                                // Plays with the ring's resId and the URL from the response, not
                                // with the playUrl and playId from setPlayerInfo.
                                CRPlayer.getInstance().playColorSingle(CRPlayerView.this.getContext(), playProgress, colorRing.resId, ringUrlTemp.response.result.url);
                            }
                        }

                        @Override
                        public void networkError(Object request, String errorNo, String errorMsg) {
                            // Loading is hidden first in every case. A CmdGetRingUrl request shows
                            // the server's resInfo; any other request shows errorMsg, or a generic
                            // network-error text when errorMsg is null.
                            showLoading(false);
                            if (request != null && request instanceof CmdGetRingUrl) {
                                final CmdGetRingUrl baseRequest = (CmdGetRingUrl) request;
                                AppUtils.showToast(context, baseRequest.response.resInfo);
                                return;
                            }

                            AppUtils.showToast(context, errorMsg == null ? "网络请求异常!" : errorMsg);
                        }
                    }
            );
        }
    }
}
