/*
 * Shows one tab of search results. It reads the tab's string resource id from its arguments, picks
 * the matching result adapter and a SearchResultPaginator that fills a data list, and displays
 * them in a LoadMoreListView. searchDatas starts a new query only when the keyword changes. Either
 * searchDatas or onCreate may run first, because getPaginator builds any missing pieces on demand.
 * Scroll position is saved on pause and restored on resume, and onDestroy drops the adapter, list
 * view and paginator but keeps the data list.
 */
package com.telmerex.imusic.controller.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.imusic.controller.search.paginator.SearchResultPaginator;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultBaseAdapter;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultLrcsAdapter;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultMVAdapter;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultPlayListAdapter;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultSongsAdapter;
import com.telmerex.imusic.view.LoadMoreListView;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListFragment extends Fragment {
    private LoadMoreListView listView;
    /**
     * Adapter
     */
    private SearchResultBaseAdapter adapter;

    public static final String SEARCH_TYPE_EXTRA = "search_type_extra";

    /******************************************************************************
     **************************** ListView Paginator *******************************
     ******************************************************************************/

    private SearchResultPaginator paginator;

    private List<Object> datas;

    private int type;
    /**
     * 来源
     */
    private String source = "";

    /**
     * Maps the tab's resource id to the paginator's search type: song 1, lyrics 4, playlist 5, MV
     * 6; any other id falls back to 1.
     */
    public int getSearchType() {
        int searchType = 1;
        switch (getType()) {
            case R.string.search_result_tabs_song:
                searchType = 1;
                break;
            case R.string.search_result_tabs_lrc:
                searchType = 4;
                break;
            case R.string.search_result_tabs_list:
                searchType = 5;
                break;
            case R.string.search_result_tabs_mv:
                searchType = 6;
                break;
        }
        return searchType;
    }

    public int getType() {
        return type;
    }

    /**
     * Creates the adapter only once, so later calls keep the first one. An id that is not one of
     * the four tabs leaves adapter null.
     */
    private void createAdapter(Context context) {
        switch (type) {
            case R.string.search_result_tabs_song:
                if (adapter == null) {
                    adapter = new SearchResultSongsAdapter(context, source);
                }
                break;
            case R.string.search_result_tabs_lrc:
                if (adapter == null) {
                    adapter = new SearchResultLrcsAdapter(context);
                }
                break;
            case R.string.search_result_tabs_list:
                if (adapter == null) {
                    adapter = new SearchResultPlayListAdapter(context);
                }
                break;
            case R.string.search_result_tabs_mv:
                if (adapter == null) {
                    adapter = new SearchResultMVAdapter(context);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and needs the arguments bundle that the pager adapter sets.
        readArguments();
        createAdapter(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createListView(getActivity());
        return listView;
    }


    private void readArguments() {
        // getInt returns 0 when the key is absent, which matches no tab, so getSearchType then
        // yields 1.
        type = getArguments().getInt(SEARCH_TYPE_EXTRA);

        if (datas == null) {
            datas = new ArrayList<Object>();
        }

        int searchType = getSearchType();

        if (paginator == null) {
            // Receives the current source, which is still the empty default unless searchDatas ran
            // first.
            paginator = new SearchResultPaginator(getActivity(), datas, null, searchType, source);
        }
    }

    @Override
    public void onResume() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        if (paginator != null && paginator.isLoading()) {
            listView.showLoadMoreView();
        }

        // Reapplies the first visible row and its pixel offset saved in onPause; both start at 0,
        // so the first resume shows the top.
        listView.setSelectionFromTop(scrollPosition, scrollOffset);

        super.onResume();
    }

    private int scrollPosition = 0;
    private int scrollOffset = 0;

    @Override
    public void onPause() {
        scrollPosition = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        // Top of the first visible child, which is 0 or negative when that row is partly scrolled
        // off; 0 when the list has no children.
        scrollOffset = view != null ? view.getTop() : 0;
        super.onPause();
    }

    /**
     * 执行搜索，关键字变化时重新请求
     */
    public void searchDatas(String key, String source, Context context) {
        this.source = source;
        SearchResultPaginator paginator = getPaginator(context);

        // key must not be null. A new keyword clears the adapter, updates the paginator's key and
        // type, and requests from index 0. The same keyword only shows the empty view, and only
        // when the list is empty and no request is running.
        if (!key.equals(paginator.searchKey)) {
            if (adapter != null) {
                adapter.clear();
            }
            paginator.setSearchKey$type(key, getSearchType());
            paginator.request(0);
        } else {
            if (listView != null) {
                if (datas != null && datas.size() == 0 && !paginator.isLoading()) {
                    listView.listIsEmptyViews();
                }
            }
        }
    }

    /**
     * Lets searchDatas work before onCreate has run by building the adapter, data list and
     * paginator if they are missing, using the context passed in rather than the activity.
     */
    private SearchResultPaginator getPaginator(Context context) {
        Log.i("","<><><><><>111111" + source );
        if (paginator == null) {
            if (adapter == null) {
                createAdapter(context);
            }
            if (datas == null) {
                datas = new ArrayList<Object>();
            }
            paginator = new SearchResultPaginator(context, datas, null, getSearchType(), source);
        }
        return paginator;
    }

    private void createListView(Context context) {
        // The paginator and adapter must already exist here, which onCreate ensures through
        // readArguments and createAdapter.
        listView = new LoadMoreListView(context, paginator, adapter);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // datas is kept, so a paginator that getPaginator rebuilds after this reuses the same
        // list.
        adapter = null;
        listView = null;
        paginator = null;
    }

}
