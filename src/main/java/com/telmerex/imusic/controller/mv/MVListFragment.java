/*
 * Shows a pageable, pull-to-refresh list of MVs and opens a video player for a tapped entry. The
 * "type" argument picks the data source: 6 loads a ranking detail through
 * SongManager.getSongRankingListDetail (GetMvData), and any other value loads CmdGetMvTopList
 * pages through NetworkManager (loadPage), reusing SongManager.dat_mv when it is already set. Both
 * loaders share page, mvList, firstLoad and the adapter: page 1 replaces mvList, later pages
 * append to it, a short page turns off load-more, and stopLoading ends both list indicators.
 * onRefresh resets page to 1 and onLoadMore increments it before calling the same loader. A tap
 * may first ask to turn off the Wi-Fi-only setting before playMv starts the player and pauses
 * music.
 */
package com.telmerex.imusic.controller.mv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.songForm.SongManager;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.mv.VideoPlayerActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AnimationUtil;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.imusic.view.SegmentedRadioGroup;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.cmd.cmd_GetMusicTopSong;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMvTopList;
import com.telmerex.net.imusic.element.MVInfo;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MVListFragment extends BaseFragment implements QLXListView.IXListViewListener {

    private QLXListView listView;

    private MVAdapter adapter;

    private List<MVInfo> mvList;

    /**
     * 1-based number of the page last requested: reset in onRefresh, incremented in onLoadMore,
     * and stepped back by the failure handlers.
     */
    private int page = 1;
    /**
     * Items per request in loadPage, and the threshold below which a result counts as the last
     * page.
     */
    private int pageSize = 10;

    /**
     * True while the progress layout stands in for the list; the first accepted result cross-fades
     * the two views and clears it.
     */
    private boolean firstLoad = true;

    private RelativeLayout progressLayout;
    private int type;
    private Context context;


    /**
     * Sent with every request; GetMvData replaces it with the value from each response, so later
     * pages send what the server last returned.
     */
    private String parentPath = "";
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.song_form_listview, container, false);
        SegmentedRadioGroup segment = (SegmentedRadioGroup) view.findViewById(R.id.segment_text);
        // The shared layout's segment control and category button are hidden because this screen
        // uses neither.
        segment.setVisibility(View.GONE);
        Button bt_category_music = (Button) view.findViewById(R.id.bt_category_music);
        bt_category_music.setVisibility(View.GONE);

        progressLayout = (RelativeLayout)view.findViewById(R.id.lin_base_progress);
        listView = (QLXListView) view.findViewById(R.id.listview);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        ColorDrawable cd = new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color));
        listView.setDivider(cd);
        listView.setDividerHeight(1);
        listView.setHeaderDividersEnabled(false);
        adapter = new MVAdapter(inflater);
        listView.setAdapter(adapter);

        // Without arguments, type stays 0 and parentPath stays "", which selects the top-list
        // branch.
        if(getArguments() != null)
        {
            type = getArguments().getInt("type",0);
            parentPath = getArguments().getString("parentPath");
        }
        // The ranking branch reads its title and "resid" from the arguments, so it needs them to
        // be present; the list stays hidden until data arrives.
        if(type == 6)
        {
            setTitle(getArguments().getString("title"));
            listView.setVisibility(View.GONE);
            GetMvData();
        }
        else
        {
            if(SongManager.getInstance().dat_mv != null){
                progressLayout.setVisibility(View.GONE);
                mvList = SongManager.getInstance().dat_mv;
                // dat_mv is the same list object mvList appends to, so it can hold several pages.
                // Rounding the size up to whole pages resumes paging at the right place: 25 items
                // → (25 + 9) / 10 = 3, and an empty list → max(1, 0) = 1.
                page = Math.max(1, (mvList.size() + pageSize - 1) / pageSize);
                adapter.setData(mvList);
                adapter.notifyDataSetChanged();
                if (mvList.size() < pageSize) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                firstLoad = false;
            } else {
                firstLoad = true;
                listView.setVisibility(View.GONE);
                // No cached list yet: the list is hidden and firstLoad stays true, so the progress
                // layout shows until the first page arrives.
                loadPage(1);
            }
        }
        return view;
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("MV");
    }

    private void loadPage(final int pageNum) {
        CmdGetMvTopList cmd = new CmdGetMvTopList();
        cmd.request.page = pageNum;
        cmd.request.size = pageSize;
        cmd.request.catalogId = 63258564;
        cmd.request.parentPath = parentPath;
        NetworkManager.getInstance().connector(getActivity(), cmd, new QuietHandler(getActivity()) {

            @Override
            protected void networkEnd(Object rsp) {
                if (rsp instanceof CmdGetMvTopList) {
                    CmdGetMvTopList retObj = (CmdGetMvTopList) rsp;
                    List<MVInfo> list = retObj.response.data;
                    // A first page is accepted only when it has items; a later page is always
                    // accepted, and an empty one simply turns off load-more.
                    if ((list != null && list.size() != 0) || pageNum != 1) {
                        if(pageNum == 1)
                        {
                            // Caching page 1 lets a later instance of this fragment skip the
                            // request. Because mvList is then this same object, pages appended
                            // later also appear in dat_mv.
                            SongManager.getInstance().dat_mv = list;
                            listView.setVisibility(View.VISIBLE);
                        }
                        if (firstLoad) {
                            // 交换过场
                            AnimationUtil.crossfadeView(listView, progressLayout);
                            firstLoad = false;
                        }
                        if (pageNum == 1)
                            mvList = list;
                        else
                            mvList.addAll(list);
                        adapter.setData(mvList);
                        adapter.notifyDataSetChanged();
                        // A page shorter than pageSize is treated as the last one. For example, 7
                        // items against 10 disables load-more, while 10 items keeps it on.
                        if (list.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }

                    } else {
                        // An empty first page hides the list and warns the user; the cache
                        // callback below hides the list without a toast.
                        listView.setVisibility(View.GONE);
                        AppUtils.showToastWarn(context, "没有数据");
                    }
                }
                // Called on every outcome so the pull-to-refresh or load-more indicator never
                // stays spinning.
                stopLoading();
            }

            @Override
            protected void networkError(Object req, String errorno, String errordesc) {
                AppUtils.showToast(getActivity(), errordesc == null ? "加载失败" : errordesc);
                // Rolls back the failed page so the next load-more requests it again (page 3 fails
                // → page 2 → next load-more asks for 3). The rollback happens only while page
                // still equals pageNum, so a newer request's page is left alone.
                if (pageNum > 1 && page == pageNum) {
                    page--;
                }
                stopLoading();
            }

            @Override
            protected void networkCache(Object rsp) {
                // Cached data replaces the list only for page 1. A cached later page changes
                // nothing but can still trigger the first cross-fade.
                if (rsp != null && rsp instanceof CmdGetMvTopList) {
                    CmdGetMvTopList retObj = (CmdGetMvTopList) rsp;
                    List<MVInfo> list = retObj.response.data;
                    if ((list != null && list.size() != 0) || pageNum != 1) {
                        if(pageNum == 1)
                        {
                            SongManager.getInstance().dat_mv = list;
                            listView.setVisibility(View.VISIBLE);
                        }
                        if(pageNum == 1){
                            mvList = list;
                            adapter.setData(mvList);
                            adapter.notifyDataSetChanged();
                            if (list.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                        }

                        if (firstLoad) {
                            // 交换过场
                            AnimationUtil.crossfadeView(listView, progressLayout);
                            firstLoad = false;
                        }

                    } else {
                        listView.setVisibility(View.GONE);
                    }
                }
                stopLoading();
            }
        });
    }

    public void GetMvData()
    {

        Bundle bundle = this.getArguments();
        long musicTopId = bundle.getLong("resid");
        // Requests 20 items of the current page for the ranking id from "resid", narrowed from
        // long to int. The Handler is created on the calling thread, so results are delivered
        // there.
        SongManager.getInstance().getSongRankingListDetail(context,parentPath,(int)musicTopId,page,20,true,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only what == 0 carries data; any other value also stops the loading indicators.
                if (msg.what == 0) {
                    cmd_GetMusicTopSong cmd = (cmd_GetMusicTopSong) msg.obj;
                    parentPath = cmd.response.parentPath;
                    List<MVInfo> list = cmd.response.mvlist;
                    if (list != null){
                        ArrayList<MVInfo> mvList = (ArrayList<MVInfo>) list;
                        // This local mvList shadows the field; the field is reached through
                        // MVListFragment.this below.
                        if ((mvList != null && mvList.size() != 0) || page != 1) {
                            if (firstLoad) {
                                AnimationUtil.crossfadeView(listView, progressLayout);
                                firstLoad = false;
                            }
                            if (page == 1)
                            {
                                MVListFragment.this.mvList = mvList;
                                listView.setVisibility(View.VISIBLE);
                            }
                            else
                                MVListFragment.this.mvList.addAll(mvList);
                            adapter.setData(MVListFragment.this.mvList);
                            adapter.notifyDataSetChanged();
                            if (mvList.size() < pageSize){
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                        }

                    }
                    stopLoading();
                } else {
                    // Same rollback as networkError, so a failed load-more requests the same page
                    // again next time.
                    if (page > 1) {
                        page--;
                    }
                    stopLoading();
                }
                super.handleMessage(msg);
            }
        });
    }
    /**
     * Keeps a reference to the list passed to setData, not a copy, so callers must call
     * notifyDataSetChanged after changing or replacing it.
     */
    class MVAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MVAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        List<MVInfo> data;

        public void setData(List<MVInfo> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null list shows an empty list instead of failing.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_mv_item, null);
                holder = new Holder();
                bindHolder(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final MVInfo info = data.get(position);
            // Rows with an empty picture URL skip the image request entirely.
            if(!TextUtils.isEmpty(info.pic_url)){
                holder.image.setImageURI(Uri.parse(info.pic_url));
            }
            holder.title.setText(info.title);
            holder.desc.setText(info.singer_name);
            holder.playCount.setText(String.valueOf(info.play_count));
            // The listener is set again on each bind so it captures this row's current info and
            // position, even on recycled views.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries without any playable URL ignore taps.
                    if (info.mv_url_list != null && info.mv_url_list.size() > 0) {
                        MobclickAgent.onEvent(getActivity(), "page_mv_re_list", position + "_" + info.title);
                        SettingManager settingManager = SettingManager.getInstance();
                        // With the network check on, only Wi-Fi plays at once and other
                        // connections get the dialog; with the check off, playback starts
                        // directly.
                        if (settingManager.getNetworkCheck(context)) {
                            if (NetworkUtil.isWifiConnectivity(context)) {
                                playMv(info);
                            } else {
                                showNetworkDialog(settingManager, info);
                            }
                        } else {
                            playMv(info);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    void bindHolder(View convertView, Holder holder) {
        holder.image = (SimpleDraweeView) convertView.findViewById(R.id.mv_image);
        holder.title = (TextView) convertView.findViewById(R.id.mv_title);
        holder.desc = (TextView) convertView.findViewById(R.id.mv_desc);
        holder.playCount = (TextView) convertView.findViewById(R.id.mv_play_count);
        holder.layout = convertView.findViewById(R.id.mv_layout);
    }

    class Holder {
        SimpleDraweeView image;
        TextView title;
        TextView desc;
        TextView playCount;
        View layout;
    }

    @Override
    public void onRefresh() {
        // Refreshing always restarts from page 1, which makes the loaders replace mvList instead
        // of appending.
        page = 1;

        if(type == 6) {
            GetMvData();
        } else {
            loadPage(page);
        }
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request; the error paths step it back if loading
        // fails.
        page++;

        if(type == 6) {
            GetMvData();
        } else {
            loadPage(page);
        }
    }

    private void stopLoading() {
        // Both are stopped because the caller doesn't track which gesture started the load.
        listView.stopRefresh();
        listView.stopLoadMore();
    }


    /**
     * Plays the first URL entry and passes its type along; callers reach this only after checking
     * that mv_url_list is not empty. Background music is paused after the player starts.
     */
    private void playMv(final MVInfo info) {
        Umeng.source = "音乐库MV频道";
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mvName", info.title);
        bundle.putString("mvSinger", info.singer_name);
        bundle.putLong("resId", info.resId);
        bundle.putLong("parentId", info.parentId);
        bundle.putString("mvPath", info.mv_url_list.get(0).mv_url);
        bundle.putInt("type", info.mv_url_list.get(0).type);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        MusicPlayManager.getInstance(getActivity()).pause();
    }

    private void showNetworkDialog(final SettingManager settingManager, final MVInfo info) {
        String message = "";
        // The wording names the network "WLAN" for one manufacturer string and "WiFi" otherwise;
        // the choice has no other effect.
        if (Build.MANUFACTURER.contains("samsung")) {
            message = "当前为非WLAN网络，继续访问在线内容需要关闭仅WLAN联网开关。是否关闭？";
        }else{
            message = "当前为非WiFi网络，继续访问在线内容需要关闭仅WiFi联网开关。是否关闭？";
        }
        DialogManager.showAlertDialog(context, "网络连接提醒", message, true, "确定", new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dialog, View button) {
                // Confirming turns off the network check in the stored settings, so later taps
                // play without asking; cancel has no listener and leaves everything unchanged.
                settingManager.setNetworkCheck(context, false);
                playMv(info);
                return true;
            }
        }, "取消", null);
    }
}
