/*
 * Lists shared playlists page by page under three segmented tabs (tj, hot, newest) and an optional
 * tag. onCreateView builds the views and registers two receivers. When the tab is "tj", it shows
 * SongManager's cached first page. It then broadcasts its own tag argument, which tagReceiver
 * turns into a page-1 load. loadPage sends a CmdGetSharePlaylist through NetworkManager:
 * networkCache and networkEnd put the response into songForms and the adapter, and networkError
 * rolls the page counter back. The page, tabType, tagName and firstLoad fields are shared by every
 * load path; firstLoad decides whether a response crossfades the list over the progress layout and
 * reveals the tabs and the category button.
 */
package com.telmerex.imusic.controller.songForm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.MusicCategoryActivity;
import com.telmerex.imusic.skinmanager.listener.ISkinUpdate;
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

public class SongFormMusicFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, ISkinUpdate, QLXListView.IXListViewListener {
    private static final String logTag = SongFormMusicFragment.class.getSimpleName();
    /**
     * tagReceiver writes it and onDestroyView sets it to null.
     */
    protected String tagName;
    private QLXListView listView;
    private SongFormAdapter adapter;
    private Context context;
    /**
     * The list on screen. A page-1 response replaces the reference; later pages handled by
     * networkEnd are appended to it; refreshReceiver edits its entries in place.
     */
    List<SongForm> songForms;
    /**
     * One-based number of the page last requested. onLoadMore raises it before the request, and
     * networkError can lower it again.
     */
    private int page = 1;
    /**
     * A response with fewer entries than this turns pull-to-load off.
     */
    private int pageSize = 10;
    private SegmentedRadioGroup segmentGroup;
    /**
     * Sent as the request's resid. registerReceivers overwrites it from the "tabKey" argument, and
     * the segmented buttons change it to "tj", "hot" or "newest".
     */
    private String tabType = "tj";
    private RadioButton buttonOne;
    private RadioButton buttonTwo;
    private RadioButton buttonThree;
    private Button categoryButton;
    private RelativeLayout progressLayout;
    /**
     * While true, the next non-empty response crossfades the list in and shows the tabs and the
     * category button, then clears the flag; tab switches and tag broadcasts set it again.
     */
    private boolean firstLoad = true;

    String parentPath = "200";
    /**
     * Taken from the last response and passed to CommonData.RunToPlayList when a row is tapped;
     * parentPath above is what each request sends.
     */
    String responseParentPath = "";

    /**
     * Refreshes context on every call and, when the fragment becomes visible with nothing loaded
     * yet (firstLoad), requests the current page for the current tagName.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            context = getActivity();
            if (isVisibleToUser) {
                if (firstLoad) {
                    loadPage(tagName, page);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        if (songForms != null) {
            if (adapter == null) {
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }

        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.song_form_listview, null);
        segmentGroup = (SegmentedRadioGroup) view.findViewById(R.id.segment_text);
        segmentGroup.setOnCheckedChangeListener(this);
        // The tabs and the category button stay hidden until a first load succeeds (see
        // firstLoad).
        segmentGroup.setVisibility(View.INVISIBLE);
        buttonOne = (RadioButton) view.findViewById(R.id.button_one);
        buttonTwo = (RadioButton) view.findViewById(R.id.button_two);
        buttonThree = (RadioButton) view.findViewById(R.id.button_three);
        // 皮肤更新
        if (SkinManager.getInstance().isExternalSkin()) {
            buttonOne.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
        } else {
            buttonOne.setTextColor(getResources().getColor(R.color.main_tab_select));
        }
        buttonTwo.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
        buttonThree.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));

        categoryButton = (Button) view.findViewById(R.id.bt_category_music);
        categoryButton.setVisibility(View.INVISIBLE);
        progressLayout = (RelativeLayout) view.findViewById(R.id.lin_base_progress);
        listView = (QLXListView) view.findViewById(R.id.listview);
        listView.setPullLoadEnable(false, false);// 关闭上啦刷新功能
        listView.setXListViewListener(this);
        // 禁止listview的分割线 
        listView.setDividerHeight(0);

        // The adapter must exist before registerReceivers, which may feed it cached data.
        adapter = new SongFormAdapter();
        listView.setAdapter(adapter);
        // Runs before sendTagBroadcast so that tagReceiver is already registered when this
        // fragment's own tag broadcast goes out.
        registerReceivers();
        setupCategoryButton();
        // 发送广播,按tagName加载歌单
        sendTagBroadcast();
        // Registers for theme updates (onThemeUpdate); onDestroyView detaches again.
        SkinManager.getInstance().attach(this);
        return view;
    }

    /**
     * Opens MusicCategoryActivity with the current tagName; context is cast to Activity for the
     * transition, so it must be the hosting activity.
     */
    private void setupCategoryButton() {

        categoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MusicCategoryActivity.class);
                intent.putExtra("tagName", tagName);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SkinManager.getInstance().detach(this);
        try {
            // Both receivers were registered in registerReceivers; an exception from
            // unregistering, such as for a receiver that was never registered, is printed rather
            // than thrown.
            if (tagReceiver != null && context != null) {
                context.unregisterReceiver(tagReceiver);
            }
            if (refreshReceiver != null && context != null) {
                context.unregisterReceiver(refreshReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tagName = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Besides registering the receivers, this picks the starting data. A missing "tabKey", or any
     * tab other than "tj", leaves firstLoad true and nothing shown. The "tj" tab with a
     * SongManager cache shows the cache at once and clears firstLoad.
     */
    void registerReceivers() {
        try {
            final IntentFilter tagFilter = new IntentFilter();
            tagFilter.addAction("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_TAG");
            context.registerReceiver(tagReceiver, tagFilter);

            final IntentFilter refreshFilter = new IntentFilter();
            refreshFilter.addAction("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_REFRESH");
            context.registerReceiver(refreshReceiver, refreshFilter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabType = getArguments() == null ? "tj" : getArguments().getString("tabKey");

        if (tabType == null || !tabType.equals("tj")) {
            firstLoad = true;
            return;
        }

        if (SongManager.getInstance().dat_SongForm != null) {
            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A copy of the cached list, so page appends in networkEnd leave the cache at its first
            // page.
            songForms = new ArrayList<SongForm>(SongManager.getInstance().dat_SongForm);
            adapter.setData(songForms);
            adapter.notifyDataSetChanged();
            // For example, a cached page of 10 entries keeps pull-to-load on, while 7 entries turn
            // it off.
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

    // 发送广播
    void sendTagBroadcast() {
        // A missing or empty "tag" argument sends nothing, so no load starts from here.
        tagName = getArguments() == null ? "" : getArguments().getString("tag");
        if (!TextUtils.isEmpty(tagName)) {
            Intent intent = new Intent("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_TAG");
            intent.putExtra("EXTRA_TAGID", tagName);
            // tagReceiver in this same fragment picks this up and loads page 1 for the tag.
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadPage(tagName, page);
    }

    @Override
    public void onLoadMore() {
        page = page + 1;
        loadPage(tagName, page);
    }

    /**
     * shut down refreshing or loading
     */
    private void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Builds one request for the current tab. An empty tag, a null tag or "全部歌单" leaves tagName
     * unset on the request, meaning no tag filter. The page is final so the callbacks can compare
     * it with the live counter.
     */
    private void loadPage(String tagName, final int page) {

        CmdGetSharePlaylist cmd = new CmdGetSharePlaylist();
        cmd.request.resid = tabType;
        cmd.request.page = page;
        cmd.request.size = pageSize;
        cmd.request.parentPath = parentPath;
        if (tagName != null && !"".equals(tagName) && !tagName.equals("全部歌单")) {
            cmd.request.tagName = tagName;
        }

        // networkCache and networkEnd both apply a response. networkCache only replaces the list
        // on page 1 and never appends; networkEnd appends later pages and warns on an empty first
        // page.
        NetworkManager.getInstance().connector(context, cmd,
                new QuietHandler(context) {

                    @Override
                    protected void networkCache(Object object) {
                        if (object != null && object instanceof CmdGetSharePlaylist) {
                            CmdGetSharePlaylist cmd = (CmdGetSharePlaylist) object;
                            List<SongForm> songForms1 = cmd.response.data;
                            responseParentPath = cmd.response.parentPath;

                            // An empty first page hides the list but leaves firstLoad set, so the
                            // progress layout is not crossfaded away.
                            if ((songForms1 == null || songForms1.size() == 0) && page == 1) {
                                listView.setVisibility(View.GONE);
                            } else {
                                // A later page from this callback is not appended; the adapter
                                // just rebinds the current list.
                                if (page == 1) {
                                    songForms = songForms1;
                                }
                                adapter.setData(songForms);
                                adapter.notifyDataSetChanged();
                                if (firstLoad) {
                                    AnimationUtil.crossfadeView(listView, progressLayout);
                                    categoryButton.setVisibility(View.VISIBLE);
                                    segmentGroup.setVisibility(View.VISIBLE);
                                    firstLoad = false;
                                }
                                // For example, 4 entries with pageSize 10 turn pull-to-load off; a
                                // null list on a later page leaves it on.
                                if (songForms1 != null && songForms1.size() < pageSize) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }
                            }
                        }
                        stopListLoading();
                    }

                    @Override
                    protected void networkEnd(Object object) {
                        if (object instanceof CmdGetSharePlaylist) {
                            CmdGetSharePlaylist cmd = (CmdGetSharePlaylist) object;
                            responseParentPath = cmd.response.parentPath;
                            List<SongForm> songForms1 = cmd.response.data;
                            // An empty first page returns early with firstLoad still true, so the
                            // tabs and the category button remain hidden.
                            if ((songForms1 == null || songForms1.size() == 0) && page == 1) {
                                listView.setVisibility(View.GONE);
                                AppUtils.showToastWarn(context, "没有数据");
                                stopListLoading();
                                return;
                            }

                            // Page 1 takes the response list itself, so later pages are appended
                            // to it. For example, 10 entries and then a page of 3 give 13 entries,
                            // and pull-to-load turns off.
                            if (page == 1) {
                                songForms = songForms1;
                            } else if (songForms != null && songForms1 != null) {
                                songForms.addAll(songForms1);
                            }
                            // setData already calls notifyDataSetChanged.
                            adapter.setData(songForms);

                            if (songForms1 != null && songForms1.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            if (firstLoad) {
                                AnimationUtil.crossfadeView(listView, progressLayout);
                                categoryButton.setVisibility(View.VISIBLE);
                                segmentGroup.setVisibility(View.VISIBLE);
                                firstLoad = false;
                            }
                        }
                        stopListLoading();
                    }

                    @Override
                    protected void networkError(Object tag, String errorNo, String errorMsg) {
                        // A null message falls back to "加载失败". A failed later page steps the counter back.
                        if (page > 1 && SongFormMusicFragment.this.page == page) {
                            // Only when no newer request has moved the counter: a failed page 3
                            // with the counter still at 3 sets it to 2, but after a refresh has
                            // set it to 1 the counter is left alone.
                            SongFormMusicFragment.this.page = page - 1;
                        }
                        errorMsg = errorMsg == null ? "加载失败" : errorMsg;
                        AppUtils.showToast(context, errorMsg);
                        stopListLoading();
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps its own reference from setData, which is normally the same list object as the
     * fragment's songForms, so in-place edits show after notifyDataSetChanged.
     */
    class SongFormAdapter extends BaseAdapter {

        List<SongForm> songForms;
        protected static final String EXTRA_USERID = "USERID";

        public void setData(List<SongForm> songForms) {
            this.songForms = songForms;
            notifyDataSetChanged();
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
        public View getView(final int position, View view, ViewGroup parent) {

            // Rows are recycled: a new row gets its child views looked up once through bindHolder
            // and stored as the tag, and reused rows read them back from the tag.
            final SongForm songForm = (SongForm) songForms.get(position);

            Holder holder;
            if (view == null) {
                view = LayoutInflater.from(SongFormMusicFragment.this.context).inflate(
                        R.layout.activity_song_form_list_item, null);
                holder = new Holder();

                SongFormMusicFragment.this.bindHolder(view, holder);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.description.setText(songForm.songlistdes);
            holder.title.setText(songForm.songlistname);
            holder.favCount.setText(" " + songForm.favorite_count);
            holder.listenCount.setText(" " + songForm.listen_count);

            if (!TextUtils.isEmpty(songForm.pic_url)) {
                holder.image.setImageURI(Uri.parse(songForm.pic_url));
            }
            if (TextUtils.isEmpty(songForm.user.nick_name)) {
                holder.authorName.setText("匿名");
            } else {
                holder.authorName.setText(songForm.user.nick_name);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The event label joins tab, row position and playlist name, for example
                    // "hot_3_" followed by the name.
                    MobclickAgent.onEvent(getActivity(), "page_list_re", tabType + "_" + position + "_" + songForm.songlistname);
                    // Uses responseParentPath from the most recent response, which may come from a
                    // different page than the row's own response.
                    CommonData.RunToPlayList(context, songForm.resid, responseParentPath, 4);
                }
            });
            return view;
        }

    }

    void bindHolder(View view, Holder holder) {

        holder.description = (TextView) view.findViewById(R.id.content_desc);
        holder.title = (TextView) view.findViewById(R.id.content_title);
        holder.favCount = (TextView) view.findViewById(R.id.fav_count);
        holder.listenCount = (TextView) view.findViewById(R.id.listen_count);
        holder.authorName = (TextView) view.findViewById(R.id.userName);
        holder.image = (SimpleDraweeView) view.findViewById(R.id.image);
        holder.itemLayout = view.findViewById(R.id.song_form_layout);
    }

    class Holder {
        TextView description;
        TextView title;
        TextView authorName;
        TextView favCount;
        TextView listenCount;
        SimpleDraweeView image;
        View itemLayout;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 切换
        if (group == segmentGroup) {
            firstLoad = true;
            page = 1;
            if (checkedId == R.id.button_one) {
                tabType = "tj";
                loadPage(tagName, 1);
            } else if (checkedId == R.id.button_two) {
                tabType = "hot";
                loadPage(tagName, 1);
            } else if (checkedId == R.id.button_three) {
                tabType = "newest";
                loadPage(tagName, 1);
            }
            updateTabColors();
        }
    }

    /**
     * 更新分段按钮的颜色（非皮肤状态）
     */
    private void updateTabColors() {
        // Under an external skin the colours come from applySkinTabColors through onThemeUpdate
        // instead.
        if (SkinManager.getInstance().isExternalSkin()) {
            return;
        }
        try {
            if ("tj".equals(tabType)) {
                buttonOne.setTextColor(getResources().getColor(R.color.main_tab_select));
                buttonTwo.setTextColor(getResources().getColor(R.color.v6_deep_color));
                buttonThree.setTextColor(getResources().getColor(R.color.v6_deep_color));
            } else if ("hot".equals(tabType)) {
                buttonOne.setTextColor(getResources().getColor(R.color.v6_deep_color));
                buttonTwo.setTextColor(getResources().getColor(R.color.main_tab_select));
                buttonThree.setTextColor(getResources().getColor(R.color.v6_deep_color));
            } else if ("newest".equals(tabType)) {
                buttonOne.setTextColor(getResources().getColor(R.color.v6_deep_color));
                buttonTwo.setTextColor(getResources().getColor(R.color.v6_deep_color));
                buttonThree.setTextColor(getResources().getColor(R.color.main_tab_select));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新分段按钮的颜色（皮肤状态）
     */
    private void applySkinTabColors() {
        try {
            if ("tj".equals(tabType)) {
                buttonOne.setTextColor(SkinManager.getInstance().getColor(R.color.main_tab_select));
                buttonTwo.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                buttonThree.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
            } else if ("hot".equals(tabType)) {
                buttonOne.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                buttonTwo.setTextColor(SkinManager.getInstance().getColor(R.color.main_tab_select));
                buttonThree.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
            } else if ("newest".equals(tabType)) {
                buttonOne.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                buttonTwo.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                buttonThree.setTextColor(SkinManager.getInstance().getColor(R.color.main_tab_select));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onThemeUpdate() {
        applySkinTabColors();
    }

    /**
     * Updates favorite_count on the first song form whose resid matches EXTRA_RES_ID and redraws
     * the list; a missing or zero id does nothing.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int fav_count = intent.getIntExtra("EXTRA_FAV_NUM", 0);
                int resId = intent.getIntExtra("EXTRA_RES_ID", 0);
                if (resId != 0 && songForms != null) {
                    for (SongForm songForm1 : songForms) {
                        if (songForm1.resid == resId) {
                            songForm1.favorite_count = fav_count;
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
     * Takes the tag from EXTRA_TAGID and labels the category button: the music_list_all_category
     * text is shown as music_list_category_title, and any other non-empty tag is shown as it is.
     * An empty tag leaves the label unchanged. It then resets page and firstLoad so the reload
     * reveals the tabs again.
     */
    private final BroadcastReceiver tagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Each broadcast reloads page 1, even when the tag is empty.
                tagName = intent
                        .getStringExtra("EXTRA_TAGID");
                if (!TextUtils.isEmpty(tagName)) {
                    String allcategory = getResources().getString(R.string.music_list_all_category);
                    categoryButton.setText(allcategory.equals(tagName) ? getResources().getString(R.string.music_list_category_title) : tagName);
                }
                page = 1;
                firstLoad = true;
                loadPage(tagName, page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
