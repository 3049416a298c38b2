/*
 * Shows the albums of one Ximalaya category, optionally narrowed to a tag, and loads them a page
 * of 20 at a time. initTitleBar reads the category and tag from the arguments, and createView
 * builds the list and requests page 1 when the network is up. After that, the scroll listener
 * calls loadPage whenever the last row is visible. The fields loading, hasMore and page are shared
 * by the listener and the request callbacks, and together they decide whether another request may
 * start.
 */
package com.telmerex.imusic.ximalaya;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All albums of a Ximalaya category, or of one of its tags when "tag_name" is given, paged on
 * scrolling to the end.
 */
public class XimalayaAlbumListFragment extends BaseFragment {

    private static final int PAGE_SIZE = 20;

    private Context activity;
    private View rootView;
    private ListView listView;
    private RelativeLayout progressLayout;
    private XimalayaCommonListAdapter adapter;
    /**
     * Shared by reference with the adapter; each successful page is appended here before
     * notifyDataSetChanged.
     */
    private List<Object> albums = new ArrayList<Object>();

    private String tagName;
    private long categoryId;
    /**
     * The next page to ask for, starting at 1. It only advances after a non-empty reply, so a
     * failed request is repeated with the same number.
     */
    private int page = 1;
    /**
     * Set while a request is in flight, so the repeated onScroll calls at the bottom of the list
     * start at most one request.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        tagName = getArguments().getString("tag_name");
        categoryId = getArguments().getLong("category_id");
        // 没有标签时是分类下的热门专辑
        titleBar.setTitle(TextUtils.isEmpty(tagName) ? "热门" : tagName);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.ximalaya_category_list_fragment, container, false);
        try {
            listView = (ListView) rootView.findViewById(R.id.listview);
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.lin_base_progress);
            // categoryId and tagName are filled in initTitleBar; the adapter gets whatever values
            // they hold at this point.
            adapter = new XimalayaCommonListAdapter(activity, albums, categoryId, tagName);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last row is in view, e.g. first visible 14 plus 6 visible
                    // equals a total of 20. An empty list (total 0) never triggers it, so after
                    // the offline branch scrolling loads nothing.
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
                            && !loading && hasMore) {
                        loadPage();
                    }
                }
            });
            // When offline, only a toast is shown: no progress spinner and no request.
            if (!NetworkUtil.isNetworkConnectivity(activity)) {
                AppUtils.showToast(activity, "请检查网络连接");
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                loadPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void loadPage() {
        loading = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", String.valueOf(categoryId));
        if (!TextUtils.isEmpty(tagName)) {
            map.put("tag_name", tagName);
        }
        map.put("page", String.valueOf(page));
        // 分类页把每页数量改成了3
        CommonRequest.getInstanse().setDefaultPagesize(PAGE_SIZE);
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                loading = false;
                try {
                    progressLayout.setVisibility(View.GONE);
                    if (albumList != null && albumList.getAlbums() != null && albumList.getAlbums().size() > 0) {
                        albums.addAll(albumList.getAlbums());
                        adapter.notifyDataSetChanged();
                        // A full page means more may follow: 20 albums keep hasMore true and move
                        // on to page 2, while 13 albums end paging.
                        hasMore = albumList.getAlbums().size() >= PAGE_SIZE;
                        page++;
                    } else {
                        hasMore = false;
                        // An empty reply ends paging. The toast appears only when the very first
                        // page is empty, not when a later page runs out.
                        if (page == 1) {
                            AppUtils.showToast(activity, "未获取到数据");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                // hasMore and page stay as they were, so reaching the end of the list again
                // retries the same page.
                loading = false;
                try {
                    progressLayout.setVisibility(View.GONE);
                    AppUtils.showToast(activity, "未获取到数据");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
