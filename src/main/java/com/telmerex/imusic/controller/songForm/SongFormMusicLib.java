/*
 * Shows a paged list of shared song lists inside a FrameLayout page, sorted by one of three
 * segment choices and optionally filtered by a category tag. Every network load goes through
 * loadSongForms, whose callbacks replace songForms on page 1 or append to it on later pages, then
 * hand that same list to the adapter. Two broadcast receivers are registered in the constructor
 * and unregistered on detach: one changes the tag and reloads from page 1, the other patches a
 * favourite count in place. The first display loads only when the constructor found no cached
 * first page in SongManager, and firstLoad also drives the one-time crossfade from the progress
 * view to the list.
 */
package com.telmerex.imusic.controller.songForm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.MusicCategoryActivity;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AnimationUtil;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.SegmentedRadioGroup;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSharePlaylist;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SongFormMusicLib extends FrameLayout implements RadioGroup.OnCheckedChangeListener, IMusicMainActivity.IPagerDisplay, QLXListView.IXListViewListener {
    private static final String TAG = SongFormMusicLib.class.getSimpleName();
    /**
     * The tag receiver sets it and detaching clears it back to null.
     */
    protected String tagName;
    private SegmentedRadioGroup segmentGroup;
    private RadioButton buttonOne, buttonTwo, buttonThree;
    private Button categoryButton;
    private RelativeLayout progressLayout;
    private QLXListView listView;
    private SongFormAdapter adapter;
    private Context context;
    /**
     * Current rows: page 1 replaces it with the response list, later pages append into it, and the
     * adapter holds this same reference rather than a copy.
     */
    List<SongForm> songForms;
    /**
     * One-based number of the page most recently requested; onLoadMore increments it before
     * loading, refresh, tag and sort changes reset it to 1, and networkError can step it back.
     */
    private int page = 1;
    /**
     * Rows asked for per request; a response shorter than this turns pull-to-load-more off, e.g. 7
     * rows against 10 disables it while exactly 10 keeps it on.
     */
    private int pageSize = 10;
    /**
     * Sent as the request's resid. onCheckedChanged switches it, and the colour methods and the
     * row-click event key off the same three values.
     */
    private String sortType = "tj"; // tj:推荐。hot:最热。newest:最新。
    /**
     * True while the progress view still covers the list. The first live or cached response with
     * rows crossfades the views and clears it, and onDisplay loads only while it is true.
     */
    private boolean firstLoad = true;
    /**
     * Sent unchanged as parentPath in every request.
     */
    String parentPath = "200";
    /**
     * Overwritten by each live or cached response and passed on when a row is clicked.
     */
    String responseParentPath = "";
    /**
     * Makes onDisplay act once per attachment; onDetachedFromWindow resets it.
     */
    private boolean displayed = false;

    /**
     * Reads EXTRA_TAGID, relabels the category button (the all-category string shows the generic
     * title instead), and reloads page 1 with firstLoad set. An empty or missing extra skips the
     * relabel but still reloads, and loadSongForms then sends no tag.
     */
    private final BroadcastReceiver tagReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                tagName = intent.getStringExtra("EXTRA_TAGID");
                if (!TextUtils.isEmpty(tagName)) {
                    String all = getResources().getString(R.string.music_list_all_category);
                    categoryButton.setText(all.equals(tagName) ? getResources()
                            .getString(R.string.music_list_category_title) : tagName);
                }
                page = 1;
                firstLoad = true;
                loadSongForms(tagName, page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Finds the first row whose resid equals EXTRA_RES_ID, sets its favourite count and redraws. A
     * zero id, which is also the default when the extra is absent, or a list not yet loaded,
     * changes nothing.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int favCount = intent.getIntExtra("EXTRA_FAV_NUM", 0);
                int songResId = intent.getIntExtra("EXTRA_RES_ID", 0);
                if (songResId != 0 && songForms != null) {
                    for (SongForm songForm : songForms) {
                        if (songForm.resid == songResId) {
                            songForm.favorite_count = favCount;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Needs an Activity because the category click casts the context to Activity for its
     * transition. Only under the built-in skin does the first button get the selected colour here;
     * under an external skin all three buttons get the skin's deep colour.
     */
    public SongFormMusicLib(Activity context) {
        super(context);
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.song_form_listview, this);

        segmentGroup = (SegmentedRadioGroup) rootView.findViewById(R.id.segment_text);
        segmentGroup.setOnCheckedChangeListener(this);
        buttonOne = (RadioButton) rootView.findViewById(R.id.button_one);
        buttonTwo = (RadioButton) rootView.findViewById(R.id.button_two);
        buttonThree = (RadioButton) rootView.findViewById(R.id.button_three);
        if (SkinManager.getInstance().isExternalSkin()) {
            buttonOne.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
        } else {
            buttonOne.setTextColor(getResources().getColor(R.color.main_tab_select));
        }
        buttonTwo.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
        buttonThree.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
        categoryButton = (Button) rootView.findViewById(R.id.bt_category_music);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.lin_base_progress);
        listView = (QLXListView) rootView.findViewById(R.id.listview);
        listView.setPullLoadEnable(false, false);
        listView.setXListViewListener(this);
        listView.setDividerHeight(0);
        adapter = new SongFormAdapter();
        listView.setAdapter(adapter);
        // Must run after the adapter and list are set up, because it may fill them at once from
        // the SongManager cache.
        registerReceivers();
        setCategoryClickListener();
    }

    /**
     * Loads the current tag and page only on the first display after attachment, and only if
     * neither the cache nor an earlier response has already filled the list.
     */
    @Override
    public void onDisplay() {
        if (!displayed) {
            displayed = true;
            if (firstLoad) {
                loadSongForms(tagName, page);
            }
        }
    }

    /**
     * Passes the current tag under the key tagName to the category screen and plays the
     * bottom-to-top open animation.
     */
    private void setCategoryClickListener() {
        categoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MusicCategoryActivity.class);
                intent.putExtra("tagName", tagName);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
            }
        });
    }

    /**
     * Unregisters both receivers and clears the display flag and tag. Both receivers are final
     * fields, so only the context check can skip the calls.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        displayed = false;
        if (tagReceiver != null && context != null) {
            context.unregisterReceiver(tagReceiver);
        }
        if (refreshReceiver != null && context != null) {
            context.unregisterReceiver(refreshReceiver);
        }
        tagName = null;
    }


    /**
     * Registers both receivers. When the sort is the recommended one and SongManager holds a
     * cached list, that list is shown at once and firstLoad becomes false, so onDisplay skips the
     * network; otherwise firstLoad stays true and the first display loads page 1.
     */
    void registerReceivers() {
        // 注册receiver
        // 标签改变
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_TAG");
        context.registerReceiver(tagReceiver, filter);
        // 刷新收藏数
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_REFRESH");
        context.registerReceiver(refreshReceiver, filter1);
        //如果歌单推荐是第一次显示  从SongManager去取数据
        if (this.sortType != null && this.sortType.equals("tj") && SongManager.getInstance().dat_SongForm != null) {

            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A copy of SongManager's list, so later load-more pages added with addAll leave the
            // cache at its first page.
            songForms = new ArrayList<SongForm>(SongManager.getInstance().dat_SongForm);
            adapter.setData(songForms);
            adapter.notifyDataSetChanged();


            // Same rule as the network path: a cached page shorter than pageSize means there is
            // nothing more to load.
            if (songForms.size() < pageSize) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            firstLoad = false;
        } else {
            firstLoad = true;
        }
    }

    /**
     * Pull-to-refresh restarts at page 1 with the current tag and sort, and the response replaces
     * the list.
     */
    @Override
    public void onRefresh() {
        page = 1;
        loadSongForms(tagName, page);
    }

    /**
     * Advances page before the request, e.g. from 2 to 3; if page 3 fails, networkError returns it
     * to 2, so the next pull asks for page 3 again.
     */
    @Override
    public void onLoadMore() {
        page += 1;
        loadSongForms(tagName, page);
    }

    /**
     * Every callback calls this last, so both pull indicators close whatever the result.
     */
    private void stopListViewLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 网络请求，获取歌单
     *
     * @param pageIndex
     */
    private void loadSongForms(final String tagName, final int pageIndex) {
        // pageIndex and tagName are final parameters, so the callbacks see this call's values even
        // if page or the tagName field change before the response arrives.
        CmdGetSharePlaylist cmdGetSharePlayList = new CmdGetSharePlaylist();
        cmdGetSharePlayList.request.resid = sortType;
        cmdGetSharePlayList.request.page = pageIndex;
        cmdGetSharePlayList.request.size = pageSize;
        cmdGetSharePlayList.request.parentPath = parentPath;
        // Sends a tag only when it is non-empty and differs from the fixed all-lists label, so
        // choosing that label drops the filter.
        if (tagName != null && !"".equals(tagName) && !tagName.equals("全部歌单")) {
            cmdGetSharePlayList.request.tagName = tagName;
        }
        NetworkManager.getInstance().connector(context, cmdGetSharePlayList, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object resultObj) {
                // A page-1 response without rows hides the list and warns. Otherwise page 1
                // replaces songForms and later pages append to it, so earlier rows stay above the
                // new ones.
                if (resultObj instanceof CmdGetSharePlaylist) {
                    CmdGetSharePlaylist cmd = (CmdGetSharePlaylist) resultObj;
                    responseParentPath = cmd.response.parentPath;
                    List<SongForm> models = cmd.response.data;
                    if ((models == null || models.size() == 0) && pageIndex == 1) {
                        listView.setVisibility(View.GONE);
                        AppUtils.showToastWarn(context, "没有数据");
                    } else {
                        // 添加数据到UI
                        if (pageIndex == 1) {
                            songForms = models;
                        } else {
                            songForms.addAll(models);
                        }
                        adapter.setData(songForms);

                        // A short page ends paging, e.g. page 3 returning 4 of 10 rows disables
                        // load-more until a refresh, tag or sort change re-enables it.
                        if (models.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        if (firstLoad) {
                            AnimationUtil.crossfadeView(listView, progressLayout);
                            firstLoad = false;
                        }
                    }
                }
                // Runs after every response, including one that is not a CmdGetSharePlaylist.
                stopListViewLoading();
            }

            @Override
            protected void networkError(Object resultObj, String errorCode, String err) {
                // Shows a toast and stops the indicators. A failed later page steps the counter back.
                if (pageIndex > 1 && page == pageIndex) {
                    page = pageIndex - 1;
                }
                AppUtils.showToast(context, err == null ? "加载失败" : err);
                stopListViewLoading();
            }

            @Override
            protected void networkCache(Object resultObj) {
                // Page 1 from cache is handled like live data, including the crossfade and the
                // load-more rule. For later pages the cached rows are not appended; the current
                // list is only redrawn.
                if (resultObj != null && resultObj instanceof CmdGetSharePlaylist) {
                    CmdGetSharePlaylist cmd = (CmdGetSharePlaylist) resultObj;
                    List<SongForm> models = cmd.response.data;
                    responseParentPath = cmd.response.parentPath;
                    if ((models == null || models.size() == 0) && pageIndex == 1) {
                        listView.setVisibility(View.GONE);
                    } else {
                        if (pageIndex == 1) {
                            songForms = models;
                        }
                        // 添加数据到UI
                        adapter.setData(songForms);
                        adapter.notifyDataSetChanged();
                        if (firstLoad) {
                            AnimationUtil.crossfadeView(listView, progressLayout);
                            firstLoad = false;
                        }

                        if (models.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    }
                }

                stopListViewLoading();
            }
        });
    }

    /**
     * Caches one row's child views on the row's tag so a recycled row skips findViewById;
     * bindHolder fills it.
     */
    class Holder {
        TextView contentDesc;
        TextView contentTitle;
        TextView favCount;
        TextView listenCount;
        TextView userName;
        SimpleDraweeView image;
        View songFormLayout;
    }

    /**
     * Reads the list reference it was given, so appends and the favourite patch on the outer list
     * show up after notifyDataSetChanged.
     */
    class SongFormAdapter extends BaseAdapter {
        List<SongForm> songForms;

        protected static final String EXTRA_USERID = "USERID";

        /**
         * Swaps the list reference and redraws, so callers do not need their own notify call.
         */
        public void setData(List<SongForm> songForms) {
            this.songForms = songForms;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return songForms == null ? 0 : songForms.size();
        }

        @Override
        public Object getItem(int position) {
            return songForms == null ? null : songForms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            final SongForm songForm = songForms.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_song_form_list_item, null);
                holder = new Holder();
                bindHolder(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.contentDesc.setText(songForm.songlistdes);
            holder.contentTitle.setText(songForm.songlistname);
            holder.favCount.setText(" " + songForm.favorite_count);
            holder.listenCount.setText(" " + songForm.listen_count);
            if (TextUtils.isEmpty(songForm.user.nick_name)) {
                holder.userName.setText("匿名");
            } else {
                holder.userName.setText(songForm.user.nick_name);
            }
            if (!TextUtils.isEmpty(songForm.pic_url)) {
                holder.image.setImageURI(Uri.parse(songForm.pic_url));
            }
            // Logs an analytics event keyed sort_position_name, e.g. hot_2_ followed by the list
            // name, then opens the list with its resid and the parent path from the last response.
            holder.songFormLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "page_list_re", sortType + "_" + position + "_" + songForm.songlistname);
                    CommonData.RunToPlayList(context, songForm.resid, responseParentPath, 4);
                }
            });
            return convertView;
        }
    }

    /**
     * The ids must exist in the row layout inflated in getView; a missing one leaves that Holder
     * field null.
     */
    void bindHolder(View convertView, Holder holder) {
        holder.contentDesc = (TextView) convertView.findViewById(R.id.content_desc);
        holder.contentTitle = (TextView) convertView.findViewById(R.id.content_title);
        holder.favCount = (TextView) convertView.findViewById(R.id.fav_count);
        holder.listenCount = (TextView) convertView.findViewById(R.id.listen_count);
        holder.userName = (TextView) convertView.findViewById(R.id.userName);
        holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
        holder.songFormLayout = convertView.findViewById(R.id.song_form_layout);
    }

    /**
     * Any segment change resets to page 1, sets firstLoad and reloads with the new sort, keeping
     * the current tag; the recolour runs after the request is sent.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == segmentGroup) {
            firstLoad = true;
            page = 1;
            if (checkedId == R.id.button_one) {
                sortType = "tj";
                loadSongForms(tagName, 1);
            } else if (checkedId == R.id.button_two) {
                sortType = "hot";
                loadSongForms(tagName, 1);
            } else if (checkedId == R.id.button_three) {
                sortType = "newest";
                loadSongForms(tagName, 1);
            }
            updateRadioColors();
        }
    }

    /**
     * 更新radiobutton字体颜色
     */
    private void updateRadioColors() {
        if (!SkinManager.getInstance().isExternalSkin()) {
            try {
                if ("tj".equals(sortType)) {
                    buttonOne.setTextColor(getResources().getColor(R.color.main_tab_select));
                    buttonTwo.setTextColor(getResources().getColor(R.color.v6_deep_color));
                    buttonThree.setTextColor(getResources().getColor(R.color.v6_deep_color));
                } else if ("hot".equals(sortType)) {
                    buttonOne.setTextColor(getResources().getColor(R.color.v6_deep_color));
                    buttonTwo.setTextColor(getResources().getColor(R.color.main_tab_select));
                    buttonThree.setTextColor(getResources().getColor(R.color.v6_deep_color));
                } else if ("newest".equals(sortType)) {
                    buttonOne.setTextColor(getResources().getColor(R.color.v6_deep_color));
                    buttonTwo.setTextColor(getResources().getColor(R.color.v6_deep_color));
                    buttonThree.setTextColor(getResources().getColor(R.color.main_tab_select));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 换肤后更新radiobutton字体颜色
     */
    public void changeRadioButtonTextColor() {
        try {
            if ("tj".equals(sortType)) {
                buttonOne.setTextColor(SkinManager.getInstance().getColor(R.color.main_tab_select));
                buttonTwo.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                buttonThree.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
            } else if ("hot".equals(sortType)) {
                buttonOne.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                buttonTwo.setTextColor(SkinManager.getInstance().getColor(R.color.main_tab_select));
                buttonThree.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
            } else if ("newest".equals(sortType)) {
                buttonOne.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                buttonTwo.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                buttonThree.setTextColor(SkinManager.getInstance().getColor(R.color.main_tab_select));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
