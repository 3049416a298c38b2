/*
 * Loads the sound radio list for one fixed catalog in pages of 20 and shows the entries in a
 * scrolling list. loadPage sends a request through SongManager, and the answer comes back on the
 * handler. The handler drops the trailing String marker, appends the new page, adds the marker
 * again when the page was full, and moves pageIndex on by one. The scroll listener asks for the
 * next page when the end is reached and the marker is present. The loading flag keeps requests
 * from overlapping.
 */
package com.telmerex.imusic.sound;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.songForm.SongManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.CmdGetSoundRadioList;
import com.telmerex.net.imusic.element.SoundRadioTags;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class SoundRadioFragment extends BaseFragment{
    private Context context;
    private View rootView;
    private Handler handler;
    private RelativeLayout progressLayout;

    private ListView listView;
    private Adapter_SoundProgram adapter;

    /**
     * One-based page to request next. It grows only when a page returns data, so pageIndex == 1
     * means nothing has been loaded yet.
     */
    private int pageIndex = 1;
    /**
     * Set by loadPage and cleared by handler messages 0 and 1. The scroll listener checks it so
     * that no second request starts while one is in flight.
     */
    private boolean loading = false;
    /**
     * Holds SoundRadioTags entries, plus at most one empty String as the last element.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("有声电台");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.sound_radio_fragment, container, false);
        try {
            initHandler();
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.lin_base_progress);
            listView = (ListView) rootView.findViewById(R.id.listview_sound);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                @Override
                public  void  onScroll  (AbsListView  view,  int  firstVisibleItem,
                                         int  visibleItemCount, int  totalItemCount){
                    // The trailing String entry marks that another page can be loaded
                    if (firstVisibleItem + visibleItemCount == totalItemCount - 1  &&  loading == false ) {
                        // Example: with 41 rows (40 tags and the marker), a first visible row of
                        // 30 plus 10 visible rows gives 40, which equals 41 minus 1. The last row
                        // is then a String, so the next page loads.
                        if (items.get(totalItemCount - 1) instanceof String){
                            loadPage();
                        }
                    }

                }
            });

            // The progress view stays up until the handler hides it, either when data arrives or
            // on message 1.
            progressLayout.setVisibility(View.VISIBLE);
            loadPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initHandler() {
        if (handler == null) {
            // A Handler built with no Looper uses the thread that creates it, here the thread
            // running createView, so the view updates below run on that thread.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // What 0 carries the finished command. What 1 releases the loading flag
                        // and the progress view and leaves items unchanged.
                        if (msg.what == 0 && msg.obj != null ) {
                            CmdGetSoundRadioList cmd = (CmdGetSoundRadioList) msg.obj;
                            List<SoundRadioTags> list = cmd.response.data;
                            // Drops the trailing marker before appending. On the first page items
                            // is empty, so nothing is removed.
                            if (items != null && items.size() > 0) {
                                items.remove(items.size() - 1);
                            }
                            if (list != null && list.size() > 0) {
                                progressLayout.setVisibility(View.GONE);
                                items.addAll(list);
                                // A full page means more may follow. Example: 20 results give 21
                                // rows with the marker. If the next page brings 7, the marker goes
                                // and 27 rows remain with none, so scrolling stops loading.
                                if (list.size() >= 20) {
                                    items.add(new String());
                                }
                                pageIndex++;
                            }else {
                                if (pageIndex == 1) {
                                    AppUtils.showToast(context, "未获取到数据");
                                }
                            }
                            // The same items list is passed every time, so the adapter always sees
                            // the whole accumulated list.
                            refreshList(items);
                            loading = false;
                        }else if(msg.what == 1){
                            progressLayout.setVisibility(View.GONE);
                            loading = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }


    /**
     * Requests page pageIndex with 20 entries for the fixed catalog. The flag is set before the
     * call, so scrolling cannot start a second request meanwhile.
     */
    private void loadPage() {
        loading = true;
        SongManager.getInstance().getSoundRadioList(context,
                pageIndex, 20, "catalog_90000363", handler);
    }

    /**
     * An empty list leaves the current view untouched. The adapter is built once, from the first
     * non-empty list.
     */
    private void refreshList(List<Object> list) {
        if (list != null && list.size() > 0) {
            if (adapter == null) {
                adapter = new Adapter_SoundProgram(context, list,
                        "catalog_90000363");
            }
            // Set once per list view, so a later page keeps the list where it was scrolled.
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Releases the handler, the adapter and the item list together with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }
}
