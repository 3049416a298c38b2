package com.telmerex.imusic.controller.privatefm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.music.Status;
import com.fenberen.xjiting.R;

/**
 * 私人FM: plays songs the server picks one after another (last player 110). Shows the song, and
 * offers play/pause, next and like.
 */
public class PrivateFmActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private MusicPlayManager musicPlayManager;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageView playPauseButton;
    private ImageView likeButton;
    private TextView songNameText;
    private TextView singerText;

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_player_activity);
        context = this;
        musicPlayManager = MusicPlayManager.getInstance(context);

        playPauseButton = (ImageView) findViewById(R.id.fm_play_pause);
        likeButton = (ImageView) findViewById(R.id.fm_fav_btn);
        songNameText = (TextView) findViewById(R.id.fm_songname_textview);
        singerText = (TextView) findViewById(R.id.fm_singer_textview);
        // 私人FM没有播放列表、上一首和定时
        findViewById(R.id.fm_playlist_btn).setVisibility(View.GONE);
        findViewById(R.id.fm_previous_btn).setVisibility(View.GONE);
        findViewById(R.id.fm_time_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.fm_viewpager).setVisibility(View.INVISIBLE);
        likeButton.setVisibility(View.VISIBLE);

        findViewById(R.id.fm_back_btn).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.fm_next_btn).setOnClickListener(this);
        likeButton.setOnClickListener(this);

        musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
        musicPlayManager.addPlayStatusChangeListener(playStatusChangeListener);

        if (AppUtils.getLastPlayer(context) != CommonData.PLAYER_PRIVATE_FM) {
            // 清空当前列表，由私人FM取歌播放
            musicPlayManager.clearPlayList();
            musicPlayManager.playPrivateFm((PlayModel) null);
        }
        showSong(musicPlayManager.getCurrentPlayInfo(false));
        showPlaying(musicPlayManager.isPlaying());
    }

    private void showSong(PlayModel playModel) {
        if (playModel != null) {
            songNameText.setText(playModel.musicName);
            singerText.setText(playModel.songerName);
            likeButton.setImageResource(FavoriteManager.getInstance(context).playModelIsFav(playModel)
                    ? R.drawable.fm_collection_sel : R.drawable.fm_collection_nor);
        } else {
            songNameText.setText("私人FM");
            singerText.setText("正在为你挑选歌曲...");
        }
    }

    private void showPlaying(boolean playing) {
        playPauseButton.setImageResource(playing ? R.drawable.fm_pause_selector : R.drawable.fm_play_selector);
    }

    private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
        @Override
        public void playModelChange(final PlayModel model) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSong(model);
                }
            });
        }
    };

    private MusicPlayManager.PlayStatusChangeListener playStatusChangeListener = new MusicPlayManager.PlayStatusChangeListener() {
        @Override
        public void playStatusChange(final Status newStatus) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showPlaying(newStatus == Status.started);
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        if (EventHelper.isRubbish(context, "privatefm_click", 500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.fm_back_btn:
                finish();
                overridePendingTransition(0, R.anim.top_to_bottom_anim);
                break;
            case R.id.fm_play_pause:
                if (musicPlayManager.isPlaying()) {
                    musicPlayManager.pause();
                } else if (musicPlayManager.getCurrentPlayInfo(false) != null) {
                    musicPlayManager.rePlay();
                } else {
                    musicPlayManager.playPrivateFm((PlayModel) null);
                }
                break;
            case R.id.fm_next_btn:
                musicPlayManager.playNext(false);
                break;
            case R.id.fm_fav_btn:
                likeCurrentSong();
                break;
            default:
                break;
        }
    }

    private void likeCurrentSong() {
        final PlayModel playModel = musicPlayManager.getCurrentPlayInfo(false);
        if (playModel == null) {
            return;
        }
        if (FavoriteManager.getInstance(context).playModelIsFav(playModel)) {
            AppUtils.showToast(context, "已收藏");
            return;
        }
        FavoriteManager.getInstance(context).favoritePlayModel(playModel, new ServiceResultHandler(Looper.getMainLooper()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(String code, String msg, Object obj) {
                likeButton.setImageResource(R.drawable.fm_collection_sel);
                AppUtils.showToastOK(context, msg == null ? "收藏成功" : msg);
            }

            @Override
            public void onError(String code, String msg, Object obj) {
                AppUtils.showToastWarn(context, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
        musicPlayManager.removePlayStatusChangeListener(playStatusChangeListener);
        super.onDestroy();
    }
}
