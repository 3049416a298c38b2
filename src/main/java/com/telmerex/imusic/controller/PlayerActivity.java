/*
 * The full-screen player: a three-page ViewPager over a background image, driven by
 * MusicPlayManager. The page views are built in onCreate and pass their controls and lyric views
 * back through the setters. After that, this activity wires the seek bar, registers for song, mode
 * and status changes, and fills in the current state. While resumed, a 500 ms tick moves the bar,
 * the times and the lyrics. Song and status callbacks go through runOnUiThread before they touch
 * views, and lifecycle calls are forwarded to every page.
 */
package com.telmerex.imusic.controller;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.controller.playerpage.PlayerCenterPageView;
import com.telmerex.imusic.controller.playerpage.PlayerLeftPageView;
import com.telmerex.imusic.controller.playerpage.PlayerRightPageView;
import com.telmerex.imusic.controller.playerpage.lrc.MarqueeLyricView;
import com.telmerex.imusic.controller.playerpage.lrc.ScrollLyricView;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.music.Status;
import com.telmerex.music.imp.MusicPlayer;
import com.fenberen.xjiting.R;

import java.io.File;

/**
 * 播放器界面: the full player. Its pager holds the play list, the centre page (cover, lyric line,
 * controls) and the singer page. The centre page hands its controls and lyric views to this
 * activity, which plays through MusicPlayManager.
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener,
        MusicPlayManager.PlayModelChangeListener, MusicPlayManager.PlayModeChangeListener,
        MusicPlayManager.PlayStatusChangeListener {

    /** Shown when the song has no lyric, as on the lock screen. */
    private static final String NO_LYRIC = "[00:00.00]暂无歌词[00:00.01]爱音乐，爱生活";
    /**
     * Index of the centre page in pages and in indicators; the pager opens on it.
     */
    private static final int CENTER_PAGE = 1;

    /**
     * The shared player from MusicPlayManager.getInstance; all playback, seeking and lyric offsets
     * go through it.
     */
    private MusicPlayManager musicPlayManager;
    private ImageView backgroundImg;
    private TextView songNameView;
    private TextView singerNameView;
    private ViewPager viewPager;
    /**
     * Runs parallel to pages: indicator i is highlighted when page i is selected.
     */
    private ImageView[] indicators;
    /** Left, centre and right page. */
    private View[] pages;

    private ScrollLyricView scrollLyricView;
    private MarqueeLyricView centerLyricView;
    private ImageView playAndPauseBtn;
    private ImageView playModeBtn;
    private TextView currentPositionTextView;
    private TextView durationTextView;
    private SeekBar seekBar;
    /** The scrolling lyric follows the song only while the centre page shows it. */
    private boolean isScrollLyricViewVisible = false;
    /** False while the user drags the seek bar, so the tick leaves the thumb alone. */
    private boolean updateProgress = true;

    /**
     * Created with the activity on the main thread, so progressRunnable runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Moves the seek bar, the times and the lyrics every 500 ms while the screen is resumed.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself, so the loop runs until onPause removes it.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar bar) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        musicPlayManager = MusicPlayManager.getInstance(this);
        backgroundImg = (ImageView) findViewById(R.id.player_background_img);
        songNameView = (TextView) findViewById(R.id.player_songname_textview);
        singerNameView = (TextView) findViewById(R.id.player_singer_textview);
        viewPager = (ViewPager) findViewById(R.id.player_viewpager);
        indicators = new ImageView[]{(ImageView) findViewById(R.id.player_page_left_indicator_img),
                (ImageView) findViewById(R.id.player_page_center_indicator_img),
                (ImageView) findViewById(R.id.player_page_right_indicator_img)};
        findViewById(R.id.player_back_btn).setOnClickListener(this);

        // The centre page calls the setters below from its constructor.
        pages = new View[]{new PlayerLeftPageView(this), new PlayerCenterPageView(this), new PlayerRightPageView(this)};
        // The adapter hands out the fixed page views instead of creating new ones, so each page
        // and its child views live for the whole activity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A limit of 2 keeps all three pages attached from any position, so paging never destroys
        // the lyric views and controls this activity holds.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The player opens on the centre page, which holds the playback controls.
        viewPager.setCurrentItem(CENTER_PAGE);

        // seekBar is assigned only through setSeekBar, which the pages call while they are built,
        // so this step must stay after the page construction.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                updateProgress = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // updateProgress sets the bar's max to getDuration, so the progress is a position
                // in the same unit and goes straight to seekTo.
                musicPlayManager.seekTo(seekBar.getProgress());
                updateProgress = true;
            }
        });

        musicPlayManager.addPlayModelChangeListener(this);
        musicPlayManager.addPlayModeChangeListener(this);
        musicPlayManager.addPlayStatusChangeListener(this);
        musicPlayManager.addBlurPicImageView(backgroundImg);
        // The views start from the manager's current state; the listeners registered above then
        // keep them up to date.
        showSongInfo(musicPlayManager.getPlayModel());
        updatePlayButton();
        updatePlayModeBtn();
        updateLyric();
    }

    @Override
    protected void onResume() {
        // Every page is resumed before the first tick is posted.
        super.onResume();
        for (View page : pages) {
            ((PlayerPageBase) page).onResume();
        }
        // Removing before posting keeps a single tick chain, and posting runs the first update
        // right after resume.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    @Override
    protected void onPause() {
        // The tick stops before the pages pause, so no update reaches them or their lyric views
        // while they are paused.
        handler.removeCallbacks(progressRunnable);
        for (View page : pages) {
            ((PlayerPageBase) page).onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        musicPlayManager.removePlayModelChangeListener(this);
        musicPlayManager.removePlayModeChangeListener(this);
        musicPlayManager.removePlayStatusChangeListener(this);
        // Each add in onCreate has a matching remove here, so the manager no longer calls back
        // into this activity or updates its background view.
        musicPlayManager.removeBlurPicImageView(backgroundImg);
        for (View page : pages) {
            ((PlayerPageBase) page).onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A click for which EventHelper.isRubbish returns true, with key "player_click" and 500,
        // is dropped; this includes the back button.
        if (EventHelper.isRubbish(this, "player_click", 500)) {
            return;
        }
        if (v.getId() == R.id.player_back_btn) {
            finish();
            // Called after finish so the exit uses this animation; 0 gives the screen underneath
            // no enter animation.
            overridePendingTransition(0, R.anim.top_to_bottom_anim);
            return;
        }
        // The song goes on after the advertisement; until then nothing may change it.
        if (musicPlayManager.isPlayAdvertiseRing) {
            AppUtils.showToast(this, "当前不可操作!");
            return;
        }
        switch (v.getId()) {
            case R.id.player_pre_btn:
                musicPlayManager.playPre(false);
                break;
            case R.id.player_next_btn:
                musicPlayManager.playNext(false);
                break;
            case R.id.player_play_pause_btn:
                togglePlayPause();
                break;
            case R.id.player_mode_btn:
                // 列表循环 → 随机播放 → 单曲循环 → 列表循环
                int playMode = (musicPlayManager.getPlayMode() + 1) % 3;
                // Modes are taken as 0 to 2, so 2 + 1 wraps to 0.
                musicPlayManager.setPlayMode(playMode);
                AppUtils.showToast(this, getPlayModeName(playMode));
                break;
            case R.id.player_more_btn:
                showMoreMenu();
                break;
        }
    }

    /**
     * While preparing a tap is ignored; a stopped or finished song plays again.
     */
    private void togglePlayPause() {
        Status status = musicPlayManager.getPlayStatus();
        // A started song pauses and a paused one resumes with rePlay; any other status except
        // preparing restarts the current song with play, which needs a current song.
        if (status == Status.started) {
            musicPlayManager.pause();
        } else if (status == Status.paused) {
            musicPlayManager.rePlay();
        } else if (status != Status.preparing) {
            PlayModel playModel = musicPlayManager.getPlayModel();
            if (playModel == null) {
                AppUtils.showToastWarn(this, "请选择歌曲");
                return;
            }
            musicPlayManager.play(playModel);
        }
    }

    /**
     * Ring and share: ringback tone, favourite and download already sit on the centre page.
     */
    private void showMoreMenu() {
        final PlayModel playModel = musicPlayManager.getPlayModel();
        if (playModel == null) {
            AppUtils.showToastWarn(this, "请选择歌曲");
            return;
        }
        // A one-off MenuItemView subclass supplies the attribute built from the captured song, and
        // the menu is shown at once.
        new MenuItemView(this) {
            @Override
            protected MenuAttribute initAttribute() {
                MenuAttribute attribute = MenuConverter.getMenuAttribute(playModel);
                attribute.type = 8;
                return attribute;
            }
        }.showMenu(true, null);
    }

    private String getPlayModeName(int playMode) {
        if (playMode == MusicPlayManager.PLAY_MODE_RANDOM) {
            return "随机播放";
        } else if (playMode == MusicPlayManager.PLAY_MODE_SINGLE) {
            return "单曲循环";
        }
        // Any other value, including the list-loop constant, gets the list-loop name.
        return "列表循环";
    }

    private void updatePlayModeBtn() {
        int playMode = musicPlayManager.getPlayMode();
        if (playMode == MusicPlayManager.PLAY_MODE_RANDOM) {
            playModeBtn.setImageResource(R.drawable.player_mode_random_normal);
        } else if (playMode == MusicPlayManager.PLAY_MODE_SINGLE) {
            playModeBtn.setImageResource(R.drawable.player_mode_single_normal);
        } else {
            playModeBtn.setImageResource(R.drawable.player_mode_list_normal);
        }
        // The content description follows the mode, so screen readers announce it.
        playModeBtn.setContentDescription(getPlayModeName(playMode));
    }

    private void updatePlayButton() {
        // Only isPlaying decides the icon, so a preparing or paused song both show the play icon.
        if (musicPlayManager.isPlaying()) {
            playAndPauseBtn.setImageResource(R.drawable.player_pause_btn_selector);
        } else {
            playAndPauseBtn.setImageResource(R.drawable.player_play_btn_selector);
        }
    }

    private void showIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(i == position ? R.drawable.player_indicator_selected
                    : R.drawable.player_indicator_unselected);
        }
    }

    private void showSongInfo(PlayModel playModel) {
        // A null model leaves the previous names on screen; an empty name shows 未知 instead.
        if (playModel != null) {
            songNameView.setText(TextUtils.isEmpty(playModel.musicName) ? "未知" : playModel.musicName);
            singerNameView.setText(TextUtils.isEmpty(playModel.songerName) ? "未知" : playModel.songerName);
        }
    }

    /**
     * Positions are read only from a started or paused song, the states in which the player has
     * them.
     */
    private void updateProgress() {
        Status status = musicPlayManager.getPlayStatus();
        if (status != Status.started && status != Status.paused) {
            return;
        }
        int duration = musicPlayManager.getDuration();
        int position = musicPlayManager.getCurrentPostion();
        if (updateProgress) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            // The secondary progress is the buffered share of the duration: a duration of 240000
            // with buffer 50 gives 120000.
            seekBar.setSecondaryProgress(duration * musicPlayManager.getBuffer() / 100);
        }
        // The times and the marquee lyric keep moving while the user drags; only the bar is frozen
        // by updateProgress.
        currentPositionTextView.setText(MusicPlayer.musicTimeFormat(position));
        durationTextView.setText(MusicPlayer.musicTimeFormat(duration));
        centerLyricView.setMusicTime(position);
        // The scroll lyric moves only while its page reports it visible through
        // setIsScrollLyricViewVisible.
        if (isScrollLyricViewVisible) {
            scrollLyricView.setMusicTime(position);
        }
    }

    /**
     * Shows the current song's lyric, a file or the text that setLyricString stored, with its
     * offset in both lyric views.
     */
    public void updateLyric() {
        PlayModel playModel = musicPlayManager.getPlayModel();
        // Falls back to NO_LYRIC when there is no song or the song has no lrc; any value that is
        // not a File is used as text through toString.
        Object lrc = playModel == null || playModel.lrc == null ? NO_LYRIC : playModel.lrc;
        int offset = musicPlayManager.getPlayModelLrcOffset();
        // The offset goes to each parser before setLyric, so both views use the manager's current
        // offset.
        scrollLyricView.getLyricParser().setOffset(offset);
        centerLyricView.getLyricParser().setOffset(offset);
        if (lrc instanceof File) {
            scrollLyricView.setLyric((File) lrc);
            centerLyricView.setLyric((File) lrc);
        } else {
            scrollLyricView.setLyric(lrc.toString());
            centerLyricView.setLyric(lrc.toString());
        }
    }

    /**
     * Moves the lyric by offsetTime ms (-500 or 500) against the song, or back to none with 0.
     */
    public void setOffsetTime(int offsetTime, boolean showToast) {
        // Steps add up: from 1000 ms, a -500 step gives 500 and the toast "歌词时间 0.5秒"; 0 resets to
        // no shift whatever the current value.
        int offset = offsetTime == 0 ? 0 : musicPlayManager.getPlayModelLrcOffset() + offsetTime;
        musicPlayManager.setPlayModelLrcOffset(offset);
        // Reloads both lyric views so the new offset shows at once.
        updateLyric();
        if (showToast) {
            AppUtils.showToast(this, offset == 0 ? "歌词时间已重置" : "歌词时间 " + offset / 1000f + "秒");
        }
    }

    public void purchaseCRBT(PlayModel playModel) {
        // The purchase goes through ServiceManager with the label "Player".
        ServiceManager.getInstance().purchaseCRBT(this, playModel, "Player");
    }

    /**
     * Only online songs download; a local one is already on the phone.
     */
    public void download(PlayModel playModel) {
        DownloadInfo downloadInfo = DataConverter.playModelToDownLoadInfo(playModel);
        if (downloadInfo == null) {
            AppUtils.showToast(this, "本地歌曲无需下载");
            return;
        }
        DownloadManager.getInstance().download(this, downloadInfo);
    }

    /**
     * The setters below are called by the page views while they are built. These fields are set
     * nowhere else, so updateProgress, updateLyric and the button updates depend on them.
     */
    public void setRightPageScrollLyricView(ScrollLyricView scrollLyricView) {
        this.scrollLyricView = scrollLyricView;
    }

    public void setCenterPageLyricView(MarqueeLyricView centerLyricView) {
        this.centerLyricView = centerLyricView;
    }

    public void setPlayAndPauseBtn(ImageView playAndPauseBtn) {
        this.playAndPauseBtn = playAndPauseBtn;
    }

    public void setPlayModeBtn(ImageView playModeBtn) {
        this.playModeBtn = playModeBtn;
    }

    public void setCurrentPositionTextView(TextView currentPositionTextView) {
        this.currentPositionTextView = currentPositionTextView;
    }

    public void setDurationTextView(TextView durationTextView) {
        this.durationTextView = durationTextView;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setIsScrollLyricViewVisible(boolean isScrollLyricViewVisible) {
        this.isScrollLyricViewVisible = isScrollLyricViewVisible;
    }

    @Override
    public void playModelChange(final PlayModel model) {
        // Refreshes the names and the lyric on the UI thread, then passes the new song on to every
        // page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSongInfo(model);
                updateLyric();
                for (View page : pages) {
                    ((PlayerPageBase) page).PlayModelChange(model);
                }
            }
        });
    }

    @Override
    public void playModeChange() {
        updatePlayModeBtn();
    }

    @Override
    public void playStatusChange(Status newStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The icon is read from isPlaying at run time, so newStatus itself is not used.
                updatePlayButton();
            }
        });
    }
}
