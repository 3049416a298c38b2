/*
 * A LinearLayout panel for controlling casting. It inflates the player layout, sends button
 * presses through MultiScreenPlayManager and volume changes through MihuaManager, and lists the
 * current queue in a BottomDialog. The panel does not listen to the manager itself: outside code
 * pushes state in through setMultiScreenResbase, setState and setVolumeSeekBar. Every constructor
 * runs initView, which wires the controls and then builds the playlist dialog.
 */
package com.telmerex.imusic.multiscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.dialog.BottomDialog;
import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.imusic.multiscreen.mihua.MihuaHandler;
import com.telmerex.imusic.multiscreen.mihua.MihuaManager;
import com.telmerex.imusic.multiscreen.mihua.MihuaResponse;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.fenberen.xjiting.R;

import java.util.List;

public class MultiScreenPlayerView extends LinearLayout {

    /**
     * Used for the manager calls and for the isFinishing test before the dialog is shown or
     * dismissed.
     */
    private Context context = null;
    private TextView songNameView = null;
    private TextView singerNameView = null;
    private ImageView playlistButton = null;
    private ImageView stopButton = null;
    private ImageView prevButton = null;
    private ImageView playButton = null;
    private ImageView nextButton = null;
    private SeekBar volumeSeekBar = null;

    private Button closeButton = null;
    private TextView titleView = null;
    private ListView playListView = null;
    private MultiScreenPlayListAdapter playListAdapter = null;
    private View playlistDialogView = null;
    private BottomDialog dialog = null;

    /**
     * The last status passed to setState; only the play button's icon depends on it.
     */
    private MultiScreenPlayManager.Status state = MultiScreenPlayManager.Status.end;

    public MultiScreenPlayerView(Context context) {
        super(context);
        initView(context);
    }

    public MultiScreenPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiScreenPlayerView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        initView(context);
    }

    public MultiScreenPlayerView(Context context, AttributeSet attrs,int defStyle, int defStyleRes) {
        super(context, attrs,defStyle,defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating into this view must come before the findViewById calls below, which search the
        // inflated layout.
        inflate(this.context, R.layout.multi_screen_player_view, this);

        songNameView = (TextView) findViewById(R.id.tv_song_name);
        singerNameView = (TextView) findViewById(R.id.tv_singer_name);
        playlistButton = (ImageView) findViewById(R.id.iv_playlist);
        playlistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistDialog();
            }
        });
        stopButton = (ImageView) findViewById(R.id.iv_stop_play);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiScreenPlayManager.getInstance().stopPlay(MultiScreenPlayerView.this.context);
            }
        });
        prevButton = (ImageView) findViewById(R.id.iv_play_prev);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button means rewind for resType 6 and previous item for resType 5. Any
                // other type, or having no current resource, does nothing.
                MultiScreenResBase resBase = MultiScreenPlayManager.getInstance().getPlayResBase();
                if(resBase == null) {
                    return;
                }
                if(resBase.resType == 6) {
                    MultiScreenPlayManager.getInstance().playRewind(MultiScreenPlayerView.this.context);
                } else if(resBase.resType == 5) {
                    MultiScreenPlayManager.getInstance().playPrev(MultiScreenPlayerView.this.context);
                }
            }
        });
        playButton = (ImageView) findViewById(R.id.iv_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiScreenPlayManager.getInstance().pauseOrPlay(MultiScreenPlayerView.this.context);
            }
        });
        nextButton = (ImageView) findViewById(R.id.iv_play_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiScreenResBase resBase = MultiScreenPlayManager.getInstance().getPlayResBase();
                if(resBase == null) {
                    return;
                }
                if(resBase.resType == 6) {
                    MultiScreenPlayManager.getInstance().playForward(MultiScreenPlayerView.this.context);
                } else if(resBase.resType == 5) {
                    MultiScreenPlayManager.getInstance().playNext(MultiScreenPlayerView.this.context);
                }
            }
        });

        // The range 0 to 100 matches the clamping in setVolume and setVolumeSeekBar.
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_volume);
        volumeSeekBar.setMax(100);
        // The volume is sent only when the user lets go, so one drag sends a single request
        // instead of one per step.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setMihuaVolume(seekBar.getProgress());
            }
        });

        try {
            // An external skin gets a fixed dark background, otherwise the white color resource is
            // used. Any error from the skin check is swallowed so the view still builds.
            if (SkinManager.getInstance().isExternalSkin()) {
                this.setBackgroundColor(Color.rgb(0x24, 0x24, 0x2c));
            } else {
                this.setBackgroundResource(R.color.v6_white_color);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        initPlaylistDialog();
    }

    private void initPlaylistDialog() {
        // Inflated with no parent because the BottomDialog, not this view, hosts it.
        playlistDialogView = LayoutInflater.from(context).inflate(R.layout.multi_screen_playlist_dialog, null);
        titleView = (TextView) playlistDialogView.findViewById(R.id.tv_title);
        playListView = (ListView) playlistDialogView.findViewById(R.id.lv_playlist);
        closeButton = (Button) playlistDialogView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlaylistDialog();
            }
        });

        dialog = new BottomDialog(context);
        dialog.setContentView(playlistDialogView);

        playListAdapter = new MultiScreenPlayListAdapter(context);
        playListView.setAdapter(playListAdapter);
        // The row position is passed straight to the manager as a queue index, so the rows must
        // keep the queue's order.
        playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MultiScreenPlayManager.getInstance().play(context, position);
                if(playListAdapter != null) {
                    playListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showPlaylistDialog() {
        // Rebuilds the dialog if it was never created; the title view and the adapter are set up
        // in the same step.
        if(dialog == null) {
            initPlaylistDialog();
        }
        List<MultiScreenResBase> list = MultiScreenPlayManager.getInstance().getPlayList();
        if(list == null) {
            titleView.setText("播放列表(0)首");
        } else {
            // The title shows the queue size, so 12 items gives 播放列表(12)首.
            titleView.setText("播放列表(" + list.size() + ")首");
        }
        // The adapter is handed the manager's current queue each time the dialog opens.
        playListAdapter.setData(list);
        // Shown only for a live Activity: a context that is not an Activity never opens the
        // dialog, and a finishing Activity does not get a new window.
        if(context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private void hidePlaylistDialog() {
        if(context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.dismiss();
        }
    }

    public void setMultiScreenResbase(MultiScreenResBase resBase) {
        // resType 5 shows the playlist button and the previous and next icons. resType 6 hides the
        // playlist button and uses the rewind and forward icons, matching the click handlers. Any
        // other type leaves the view unchanged.
        if(resBase.resType == 5) {
            songNameView.setText(resBase.resName);
            singerNameView.setText(resBase.singer);
            playlistButton.setVisibility(View.VISIBLE);
            prevButton.setImageResource(R.drawable.multi_screen_play_prev);
            playButton.setImageResource(R.drawable.multi_screen_play);
            nextButton.setImageResource(R.drawable.multi_screen_play_next);
        } else if(resBase.resType == 6) {
            songNameView.setText(resBase.resName);
            singerNameView.setText(resBase.singer);
            playlistButton.setVisibility(View.GONE);
            prevButton.setImageResource(R.drawable.multi_screen_play_rewind);
            playButton.setImageResource(R.drawable.multi_screen_play);
            nextButton.setImageResource(R.drawable.multi_screen_play_forward);
        }
    }

    /**
     * Clamps to 0..100 (130 becomes 100, -5 becomes 0), moves the bar, and sends the volume to the
     * device.
     */
    public void setVolume(int volume) {
        if(volume < 0) {
            volume = 0;
        } else if(volume > 100) {
            volume = 100;
        }
        volumeSeekBar.setProgress(volume); // seekbar
        setMihuaVolume(volume);
    }

    private void setMihuaVolume(int volume) {
        try {
            // Stops with a toast when offline; if the check throws, the request is still sent.
            if (!NetworkUtil.isNetworkConnectivity(context)) {
                AppUtils.showToast(context, "无可用网络连接");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is ignored either way, and the bar keeps the value the user chose.
        MihuaManager.getInstance().mihuaSetVolume(new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {
            }

            @Override
            protected void onFailure(MihuaResponse response) {
            }
        }, volume);
    }

    /**
     * Uses the same clamp as setVolume but only moves the bar, so the device's volume can be shown
     * without being sent back.
     */
    public void setVolumeSeekBar(int volume) {
        if(volume < 0) {
            volume = 0;
        } else if(volume > 100) {
            volume = 100;
        }
        volumeSeekBar.setProgress(volume);
    }

    /**
     * Only playing shows the pause icon; every other status shows the play icon.
     */
    public void setState(MultiScreenPlayManager.Status state) {
        this.state = state;
        if(this.state == MultiScreenPlayManager.Status.playing) {
            playButton.setImageResource(R.drawable.multi_screen_pause);
        } else {
            playButton.setImageResource(R.drawable.multi_screen_play);
        }
    }
}
