/*
 * Shows a paged list of live radio stations fetched through the Ximalaya open SDK, by province by
 * default or by a chosen category. The one-argument constructor registers a player status
 * listener, builds the list and requests page one. dataHandler sends the request, and its callback
 * swaps the trailing String placeholder row for the returned radios, adding a new placeholder
 * after a full page of 20. Scrolling near that placeholder requests the next page. A message on
 * the static catalogHandler resets paging and reloads for a new category. getData and the scroll
 * listener start no request while loading is set.
 */
package com.telmerex.iting.musiclib.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.view.GifView;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrobalRadioView extends FrameLayout implements IMusicMainActivity.IPagerDisplay {

    private static final String TAG = GrobalRadioView.class.getSimpleName();

    private DisplayMetrics displayMetrics = null;

    private ListAdapter adapter;
    /**
     * Rows for the adapter: Radio objects, followed by one String placeholder that renders as a
     * progress row while more pages may exist. The adapter holds this same list, so changes show
     * after notifyDataSetChanged.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Only the fetched Radio objects, in order. They are handed to RadioManager.playFm as the
     * playlist when a row is tapped, and the list is replaced with a fresh one when the category
     * changes.
     */
    private List<Radio> radios = new ArrayList<Radio>();

    Context context;
    /**
     * Set before a page request is posted and cleared in both the success and the error callback.
     */
    private boolean loading = false;
    /**
     * Next page number to request. It starts at 1, goes up by one after each successful response
     * and is reset to 1 on a category change.
     */
    private int page = 1;
    private XmPlayerManager playerManager;
    private IXmPlayerStatusListener playerStatusListener;
    /**
     * -1 means no category is chosen; any other value switches requests to category mode through
     * useCategory.
     */
    private long categoryId = -1;
    private boolean useCategory = false;
    TextView categoryText;

    /**
     * Sent as province_code while useCategory is false.
     */
    String provinceCode = "440000";//广东省，默认
    {
        // Refreshes the list on sound switch, prepare and pause so each row's playing icon follows
        // the player state. Other events are ignored, and onError returns false.
        playerStatusListener = new IXmPlayerStatusListener() {

            @Override
            public void onSoundSwitch(PlayableModel last, PlayableModel current) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSoundPrepared() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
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
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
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

    public GrobalRadioView(Context context) {
        // The two-argument constructor only calls super, so the context, player listener, views
        // and first load are set up only on this path.
        this(context, null);
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();

        playerManager = XmPlayerManager.getInstance(context);
        // Removed again in onDetachedFromWindow.
        playerManager.addPlayerStatusListener(playerStatusListener);

        initViews();
        // Requests page one. The list already holds the placeholder from initViews, so a progress
        // row shows until the response arrives.
        getData();
    }

    public GrobalRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.radio_catalog_fm, this);
        categoryText = (TextView) findViewById(R.id.bt_category_fm);
        findViewById(R.id.catalog).setVisibility(View.VISIBLE);
        // Opens the category picker with the current categoryId as the "tagName" extra. The cast
        // to Activity requires the view's context to be an Activity.
        findViewById(R.id.catalog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FmCategoryActivity.class);
                intent.putExtra("tagName", categoryId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
            }
        });
        // Expects msg.obj to be a List whose first element is the category id as a Long and whose
        // second is the label; lists shorter than two are ignored. It clears items and radios,
        // adds a placeholder, resets page and sets loading before posting, so the scroll listener
        // cannot start another request meanwhile.
        catalogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<Object> obj = (List<Object>) msg.obj;
                if (obj != null && obj.size() > 1) {
                    categoryId = (Long) obj.get(0);
                    if (categoryText != null) {
                        categoryText.setText(obj.get(1).toString());
                    } else {
                        categoryText = (TextView) findViewById(R.id.bt_category_fm);
                        categoryText.setText(obj.get(1).toString());
                    }
                    page = 1;
                    items.clear();
                    radios = new ArrayList<Radio>();
                    items.add(new String());
                    adapter.notifyDataSetChanged();
                    // An id of -1 returns requests to the province code.
                    if (categoryId != -1) {
                        useCategory = true;
                    } else {
                        useCategory = false;
                    }
                    loading = true;
                    dataHandler.sendEmptyMessage(0);
                }
            }
        };
        // Seeds the list with a placeholder so the first render shows a progress row and the
        // onScroll check finds a String at the end.
        items.add(new String());
        adapter = new ListAdapter(items);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // Loads when the last or second-to-last row becomes visible. For example, with
                    // 21 rows (20 radios plus the placeholder), a first visible row of 15 and 6
                    // visible rows give 21, which equals totalItemCount.
                    if (firstVisibleItem + visibleItemCount == totalItemCount - 1 || firstVisibleItem + visibleItemCount == totalItemCount) {
                        // The last row is a String placeholder only while the previous page came
                        // back full, so paging stops after a short page. The loading flag keeps
                        // the initial placeholder from starting a second load while page one is
                        // already requested.
                        if (!loading && items.get(totalItemCount - 1) instanceof String) {
                            getData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Entry point for page requests. It does nothing while a request is pending; otherwise it
     * marks loading and lets dataHandler build and send the request.
     */
    private void getData() {
        try {
            if (!loading) {
                loading = true;
                dataHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the query from the current page and mode: radio_type "1" with the province code, or,
     * when useCategory is set, radio_type "2" with the category id in the province_code field.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("radio_type", "1");
            map.put("province_code", provinceCode);
            map.put("page", page + "");
            if (useCategory) {
                map.put("radio_type", "2");
                map.put("province_code", categoryId + "");
            }
            CommonRequest.getRadios(map, new IDataCallBack<RadioList>() {
                @Override
                public void onSuccess(RadioList list) {
                    try {
                        loading = false;
                        if (items != null && items.size() > 0) {
                            // The trailing row is the placeholder that triggered this load;
                            // removing it first keeps a single progress row at the end.
                            items.remove(items.size() - 1);
                        }
                        if (list != null && list.getRadios() != null) {
                            items.addAll(list.getRadios());
                            radios.addAll(list.getRadios());
                            page += 1;
                            // A page of 20 or more suggests more remain, so a new placeholder is
                            // added. A shorter page ends paging: for example, 13 results add no
                            // placeholder, and scrolling no longer loads.
                            if (list.getRadios().size() >= 20) {
                                items.add(new String());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // The placeholder stays in place and page only advances on success, so a later
                    // scroll retries the same page.
                    loading = false;
                }
            });
        }
    };

    /**
     * Adapter over the shared items list. Items that are Strings render as progress rows;
     * everything else is cast to Radio.
     */
    class ListAdapter extends BaseAdapter {

        private List<Object> items;

        public ListAdapter(List<Object> programs) {
            this.items = programs;
        }

        public void setData(List<Object> programs) {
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
            // Every row reports id 0.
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
            // Progress rows are inflated fresh each time and carry no ViewHolder tag. When such a
            // view is recycled for a radio row, the null-tag branch below inflates a proper row
            // instead.
            if (item instanceof String) {
                convertView = View.inflate(GrobalRadioView.this.getContext(), R.layout.song_comment_item_progress, null);
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    // 第一次初始化得view
                    convertView = LayoutInflater.from(GrobalRadioView.this.context).inflate(R.layout.radio_item, null);
                    holder = createViewHolder(convertView);
                } else {
                    // 不是第一次初始化得view
                    Object tag = convertView.getTag();
                    if (tag == null) {
                        convertView = LayoutInflater.from(GrobalRadioView.this.context).inflate(R.layout.radio_item, null);
                        holder = createViewHolder(convertView);
                    } else {
                        holder = (ViewHolder) tag;
                    }
                }
                final Radio radio = (Radio) item;
                if (radio != null) {
                    if (!TextUtils.isEmpty(radio.getRadioName())) {
                        holder.titleText.setText(radio.getRadioName());
                    }
                    int playCount = radio.getRadioPlayCount();
                    // Counts above 10000 are shown in units of 万 using integer division, e.g.
                    // 25000 becomes "2万" and 19999 becomes "1万"; exactly 10000 is shown as
                    // "10000".
                    if (playCount > 10000) {
                        playCount = playCount / 10000;
                        holder.playCountText.setText(playCount + "万");
                    } else {
                        holder.playCountText.setText(playCount + "");
                    }
                    if (!TextUtils.isEmpty(radio.getCoverUrlSmall())) {
                        holder.coverImage.setImageURI(Uri.parse(radio.getCoverUrlSmall()));
                    }

                    // The animated icon shows only for the radio equal to the player's current
                    // sound while it is playing. The status listener refreshes the list, so this
                    // is re-evaluated on switch, prepare and pause.
                    PlayableModel currSound = playerManager.getCurrSound();
                    if (currSound != null && radio.equals(currSound) && playerManager.isPlaying()) {
                        holder.playingIcon.setMovieResource(R.drawable.playing_red_gif);
                        holder.playingIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.playingIcon.setVisibility(View.GONE);
                    }

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Plays the tapped radio, with all loaded radios as the playlist.
                            RadioManager.getInstance(context).playFm(playerManager, radio, radios);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    @Override
    public void onDisplay() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the add in the constructor, so the player stops calling back into a detached
        // view.
        if (playerManager != null) {
            playerManager.removePlayerStatusListener(playerStatusListener);
        }
    }

    /**
     * Receives category choices as messages. It is static and assigned in initViews, so the most
     * recently constructed view replaces any earlier handler.
     */
    public static Handler catalogHandler = null;
}
