/*
 * Searches Ximalaya albums by keyword and shows them in a list that loads further pages of 20 when
 * it reaches its end. A search starts from the keyboard's search action or the search button; it
 * resets the list and the page, bumps a generation number and calls loadNextPage. The scroll
 * listener calls loadNextPage again while hasMore holds. Each request remembers the generation it
 * belongs to, and its callbacks do nothing once a newer search has started. Albums carrying the
 * VIP tag are dropped from the results.
 */
package com.telmerex.imusic.ximalaya;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches Ximalaya albums by keyword; the results page on scrolling to the end and open like
 * the albums of a category.
 */
public class XimalayaSearchFragment extends BaseFragment implements View.OnClickListener {

    private static final int PAGE_SIZE = 20;

    private Context activity;
    private View rootView;
    private EditText searchInput;
    private InputMethodManager inputMethodManager;
    private ListView listView;
    private XimalayaCommonListAdapter adapter;
    private List<Object> albums = new ArrayList<Object>();

    private String keyword = "";
    private int page = 1;
    private boolean loading = false;
    /**
     * Starts false, so scrolling loads nothing before the first search has been answered.
     */
    private boolean hasMore = false;
    /**
     * Generation counter: every accepted search increments it, and a reply whose captured value
     * differs is ignored. Example: search A sends id 1, search B raises it to 2, and A's late
     * reply sees 1 != 2 and returns.
     */
    private int searchId = 0;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("搜索");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.radio_search, container, false);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchInput = (EditText) rootView.findViewById(R.id.search_input_txt);
        searchInput.setHint("搜索专辑");
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        rootView.findViewById(R.id.search_do).setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.listview);
        // Zero category and empty tag, because these albums come from a keyword rather than a
        // category.
        adapter = new XimalayaCommonListAdapter(activity, albums, 0, "");
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
                        && !loading && hasMore) {
                    loadNextPage();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_do) {
            search(searchInput.getText().toString());
        }
    }

    private void search(String word) {
        // Null, empty or all-space input only shows a toast; the previous results and keyword stay
        // as they were.
        if (word == null || TextUtils.isEmpty(word.trim())) {
            AppUtils.showToast(activity, "无搜索关键词");
            return;
        }
        keyword = word.trim();
        searchId++;
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Old results are cleared at once, before the new reply arrives, and page restarts at 1.
        albums.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        loadNextPage();
    }

    private void loadNextPage() {
        loading = true;
        // Captured so the callbacks can tell whether this request still belongs to the current
        // search.
        final int requestId = searchId;
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", keyword);
        params.put("page", String.valueOf(page));
        CommonRequest.getInstanse().setDefaultPagesize(PAGE_SIZE);
        CommonRequest.getSearchedAlbums(params, new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList albumList) {
                if (requestId != searchId) {
                    // A stale reply returns before touching loading; the newer request set loading
                    // itself and will clear it.
                    return;
                }
                loading = false;
                try {
                    if (albumList == null || albumList.getAlbums() == null || albumList.getAlbums().size() <= 0) {
                        hasMore = false;
                        // An empty reply ends paging; the toast only appears when the first page
                        // is empty.
                        if (page == 1) {
                            AppUtils.showToast(activity, "没有搜索结果");
                        }
                        return;
                    }
                    for (Album album : albumList.getAlbums()) {
                        // 会员专区的专辑只在会员专区里收听
                        if (TextUtils.isEmpty(XimalayaMainFragment.VIP_TagName) || album.getAlbumTags() == null
                                || !Arrays.asList(album.getAlbumTags().split(",")).contains(XimalayaMainFragment.VIP_TagName)) {
                            albums.add(album);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // hasMore counts the albums returned, not those kept. A page of 20 with 3 VIP
                    // albums shows only 17 rows but still allows another page.
                    hasMore = albumList.getAlbums().size() >= PAGE_SIZE;
                    page++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (requestId != searchId) {
                    return;
                }
                // hasMore and page stay as they were, so scrolling to the end again retries the
                // same page; if the first page failed, the list stays empty.
                loading = false;
                AppUtils.showToast(activity, "没有搜索结果");
            }
        });
    }
}
