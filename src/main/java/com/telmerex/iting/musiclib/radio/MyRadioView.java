/*
 * Shows two lists of the user's radios, favourites and recent, each read through RadioManager and
 * displayed with a playing indicator. getData asks RadioManager for both lists with dataHandler as
 * the reply target. Message what 0 fills the favourites list and what 1 fills the recent list,
 * capped at five, and each list is then sized to its full content height. Posting UPDATE_DATA to
 * the static updateHandler reloads both. A player status listener refreshes both adapters so the
 * indicator follows playback, and it is removed when the view leaves the window.
 */
package com.telmerex.iting.musiclib.radio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.model.RadioInfo;
import com.telmerex.imusic.view.GifView;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;

public class MyRadioView extends LinearLayout implements IMusicMainActivity.IPagerDisplay {

    private static final String TAG = MyRadioView.class.getSimpleName();

    private DisplayMetrics displayMetrics = null;

    Context context;

    /**
     * Favourites adapter; it gets its data only through setData from dataHandler.
     */
    private ListAdapter favAdapter;
    private ArrayList<Object> favList = new ArrayList<Object>();
    private ListAdapter recentAdapter;
    private ArrayList<Object> recentList = new ArrayList<Object>();

    private ListView favListView;
    private ListView recentListView;
    private TextView favEmptyText;
    private TextView recentEmptyText;

    private boolean loading = false;
    private XmPlayerManager playerManager;
    private IXmPlayerStatusListener playerStatusListener;

    {
        // Refreshes both adapters on sound switch, prepare and pause so each row's playing icon
        // follows the player. Other callbacks do nothing, and onError returns false.
        playerStatusListener = new IXmPlayerStatusListener() {

            @Override
            public void onSoundSwitch(PlayableModel last, PlayableModel current) {
                if (favAdapter != null) {
                    favAdapter.notifyDataSetChanged();
                }
                if (recentAdapter != null) {
                    recentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSoundPrepared() {
                if (favAdapter != null) {
                    favAdapter.notifyDataSetChanged();
                }
                if (recentAdapter != null) {
                    recentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSoundPlayComplete() {
            }

            @Override
            public void onPlayStop() {
            }

            @Override
            public void onPlayStart() {
            }

            @Override
            public void onPlayProgress(int currPos, int duration) {
            }

            @Override
            public void onPlayPause() {
                if (favAdapter != null) {
                    favAdapter.notifyDataSetChanged();
                }
                if (recentAdapter != null) {
                    recentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onError(XmPlayerException arg0) {
                return false;
            }

            @Override
            public void onBufferingStop() {
            }

            @Override
            public void onBufferingStart() {
            }

            @Override
            public void onBufferProgress(int progress) {
            }
        };
    }

    public MyRadioView(Context context) {
        // The two-argument constructor already inflates the layout, builds the lists and starts
        // loading, so the assignments after it set values that are already in place.
        this(context, null);
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    public MyRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        // The layout must be inflated before initViews, which looks up its views by id.
        LayoutInflater.from(this.context).inflate(R.layout.radio_my_layout, this);

        initViews();
        initUpdateHandler();
        getData();
    }

    private void initViews() {
        favEmptyText = (TextView) findViewById(R.id.fm_fav_text);
        recentEmptyText = (TextView) findViewById(R.id.fm_recent_text);
        favListView = (ListView) findViewById(R.id.fav_listview);
        recentListView = (ListView) findViewById(R.id.recent_listview);
        favAdapter = new ListAdapter();
        recentAdapter = new ListAdapter();
        favListView.setAdapter(favAdapter);
        recentListView.setAdapter(recentAdapter);
        playerManager = XmPlayerManager.getInstance(context);
        // Paired with the removal in onDetachedFromWindow.
        playerManager.addPlayerStatusListener(playerStatusListener);
    }

    private void initUpdateHandler() {
        // Any message other than UPDATE_DATA is ignored.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_DATA:
                        getData();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sends two requests to the same handler; dataHandler tells the replies apart by msg.what, so
     * each one updates only its own list.
     */
    private void getData() {
        try {
            this.loading = true;
            RadioManager.getInstance(context).getMyRadioList(true, dataHandler); //收藏的
            RadioManager.getInstance(context).getMyRadioList(false, dataHandler);//最近的
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新计算ListView的高度
     *
     * @param mListView
     */
    public void setListViewHeightBasedOnChildren(ListView mListView) {
        // 获取ListView对应的Adapter
        android.widget.ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Sums each row's height by building the row through the adapter and measuring it
        // unconstrained. With three rows of 120 px and a 2 px divider, the list is set to 360 + 2
        // × 2 = 364 px, so it shows every row without scrolling itself.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, mListView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // dataHandler calls this only for non-empty lists, so there is always at least one row and
        // the divider count is not negative.
        params.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1)); // listView.getDividerHeight()获取子项间分隔符占用的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        // The cast above requires the parent to supply margin-capable layout params; setMargins
        // takes raw pixels, so the 10 px margins do not scale with density.
        mListView.setLayoutParams(params);
    }

    /**
     * Adapter over a list of RadioInfo set by dataHandler; until setData is called it reports no
     * rows.
     */
    class ListAdapter extends BaseAdapter {

        private List<RadioInfo> items;

        public ListAdapter() {
        }

        public void setData(List<RadioInfo> programs) {
            this.items = programs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items == null ? null : items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        class ViewHolder {
            TextView titleText;
            TextView playCountText;
            SimpleDraweeView coverImage;
            private GifView playingIcon;
        }

        private ViewHolder createViewHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.titleText = (TextView) v.findViewById(R.id.txtfm);
            holder.playCountText = (TextView) v.findViewById(R.id.fm_listen);
            holder.coverImage = (SimpleDraweeView) v.findViewById(R.id.fm_img);
            holder.playingIcon = (GifView) v.findViewById(R.id.music_playingicon);
            v.setTag(holder);
            return holder;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            Object item = getItem(position);
            if (item instanceof String) {
                convertView = View.inflate(MyRadioView.this.getContext(), R.layout.song_comment_item_progress, null);
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    // 第一次初始化得view
                    convertView = LayoutInflater.from(MyRadioView.this.context).inflate(R.layout.radio_item, null);
                    holder = createViewHolder(convertView);
                } else {
                    // 不是第一次初始化得view
                    Object tag = convertView.getTag();
                    // A recycled view without a ViewHolder tag is replaced by a freshly inflated
                    // row.
                    if (tag == null) {
                        convertView = LayoutInflater.from(MyRadioView.this.context).inflate(R.layout.radio_item, null);
                        holder = createViewHolder(convertView);
                    } else {
                        holder = (ViewHolder) tag;
                    }
                }
                RadioInfo radio = (RadioInfo) item;
                holder.titleText.setText(radio.radioName);
                int playCount = radio.playCount;
                // Counts above 10000 are shown in units of 万 using integer division, e.g. 34567
                // becomes "3万".
                if (playCount > 10000) {
                    playCount = playCount / 10000;
                    holder.playCountText.setText(playCount + "万");
                } else {
                    holder.playCountText.setText(playCount + "");
                }
                holder.coverImage.setImageURI(Uri.parse(radio.coverUrlSmall));

                // A Radio is rebuilt from the entry so it can be compared with the player's
                // current sound and passed to playFm. The icon shows only when the two are equal
                // and the player is playing.
                final Radio r = convertToRadio((RadioInfo) item);
                PlayableModel currSound = playerManager.getCurrSound();
                if (r.equals(currSound) && playerManager.isPlaying()) {
                    holder.playingIcon.setMovieResource(R.drawable.playing_red_gif);
                    holder.playingIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playingIcon.setVisibility(View.GONE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The playlist is the whole list this adapter shows (the favourites, or up
                        // to five recent entries), each converted the same way, with the tapped
                        // radio r as the one to start.
                        List<Radio> radios1 = new ArrayList<Radio>();
                        for (RadioInfo radioInfo : items) {
                            new Radio();
                            radios1.add(convertToRadio(radioInfo));
                        }
                        RadioManager.getInstance(context).playFm(playerManager, r, radios1);
                    }
                });
            }
            return convertView;
        }

        /**
         * Copies the name, description, kind, covers, play count and the four stream URLs from
         * RadioInfo into a new Radio, with radioId becoming the data id.
         */
        private Radio convertToRadio(RadioInfo RadioInfo) {
            Radio radio = new Radio();
            radio.setCoverUrlLarge(RadioInfo.coverUrlLarge);
            radio.setCoverUrlSmall(RadioInfo.coverUrlSmall);
            radio.setDataId(RadioInfo.radioId);
            radio.setKind(RadioInfo.kind);
            radio.setRadioName(RadioInfo.radioName);
            radio.setRadioDesc(RadioInfo.radioDesc);
            radio.setRadioPlayCount(RadioInfo.playCount);
            radio.setRate24AacUrl(RadioInfo.rate24AacUrl);
            radio.setRate24TsUrl(RadioInfo.rate24TsUrl);
            radio.setRate64AacUrl(RadioInfo.rate64AacUrl);
            radio.setRate64TsUrl(RadioInfo.rate64TsUrl);
            return radio;
        }
    }

    @Override
    public void onDisplay() {
        // Only logs; data is loaded in the constructor and on UPDATE_DATA.
        Log.i(TAG, "<><><>onDisplay");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (playerManager != null) {
            playerManager.removePlayerStatusListener(playerStatusListener);
        }
    }

    /**
     * Expects msg.obj to be a List of RadioInfo: what 0 holds favourites and what 1 holds recent
     * entries. A non-empty list hides the empty text, shows the list, sets the adapter data and
     * resizes the list to fit. An empty or null list shows the empty text and hides the list.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<RadioInfo> favs = (List<RadioInfo>) msg.obj;
                    if (favs != null && favs.size() > 0) {
                        favEmptyText.setVisibility(GONE);
                        favListView.setVisibility(VISIBLE);
                        favAdapter.setData(favs);
                        favAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(favListView);
                    } else {
                        favEmptyText.setVisibility(VISIBLE);
                        favListView.setVisibility(GONE);
                    }
                    break;
                case 1:
                    List<RadioInfo> recent = (List<RadioInfo>) msg.obj;
                    if (recent != null && recent.size() > 0) {
                        recentEmptyText.setVisibility(GONE);
                        recentListView.setVisibility(VISIBLE);
                        List<RadioInfo> recentFive = new ArrayList<RadioInfo>();
                        // Only the first five recent entries are kept, e.g. 8 entries give
                        // positions 0 to 4; five or fewer are used as they are.
                        if (recent.size() > 5) {
                            for (int i = 0; i < 5; i++) {
                                recentFive.add(recent.get(i));
                            }
                            recentAdapter.setData(recentFive);
                        } else {
                            recentAdapter.setData(recent);
                        }
                        recentAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(recentListView);
                    } else {
                        recentEmptyText.setVisibility(VISIBLE);
                        recentListView.setVisibility(GONE);
                    }
                    break;
            }
        }
    };

    /**
     * What code checked by updateHandler; it is compared only there, so it does not clash with
     * dataHandler's own code 0.
     */
    protected static final int UPDATE_DATA = 0;

    /**
     * Assigned in the constructor through initUpdateHandler, so a newer MyRadioView replaces an
     * older one's handler.
     */
    public static Handler updateHandler;
}
