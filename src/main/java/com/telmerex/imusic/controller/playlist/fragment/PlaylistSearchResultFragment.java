/*
 * Runs a search screen for adding songs to a playlist: the list shows stored search history, then
 * keyword suggestions while the user types, then paged song results once a search runs. One shared
 * list, historyList, backs the adapter in each of these modes, and the handlers replace or refill
 * it as the mode changes. Typing drives requestSuggestions through the text watcher. Picking a
 * suggestion or tapping search calls performSearch, which builds a new paginator whose pages the
 * scroll listener pulls in. Ticked results are sent to PlayListManager for the playlist id found
 * in the fragment arguments, and on success the fragment removes itself.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.search.SearchAdapter;
import com.telmerex.imusic.controller.base.search.SearchBuild;
import com.telmerex.imusic.controller.base.search.SearchClass;
import com.telmerex.imusic.controller.base.search.SearchConverter;
import com.telmerex.imusic.controller.search.history.SearchHistoryManager;
import com.telmerex.imusic.controller.search.history.SearchHistoryModel;
import com.telmerex.imusic.controller.search.paginator.SearchResultPaginator;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.Paginator;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdHotWordQuery;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSearchResultFragment extends SearchBuild implements View.OnClickListener {

    private final String logTag = "PlaylistSearchResultFragment";
    /**
     * Holds whatever the list currently shows: history items built with type 1, suggestions with
     * type 2, or search results with type 3. It is cleared and refilled on each mode change, and
     * performSearch replaces it with the results list.
     */
    private List<SearchClass> historyList = new ArrayList<SearchClass>();
    private SearchAdapter adapter;
    private Context context;
    private Button cleanHistoryBtn;
    private LinearLayout bottomLayout;
    private ListView listView;
    /**
     * Mirrors the clean-history button's visibility so the text watcher only hides the button when
     * it is shown.
     */
    private boolean hasHistory;
    private ImageView cleanImg;
    private EditText searchEditText;
    private SearchHistoryManager historyManager;
    /**
     * Stays null until the first search. The scroll listener checks for null, so scrolling the
     * history or suggestions never requests a page.
     */
    private SearchResultPaginator paginator;
    private View footerView;


    /**
     * Requests the next result page when scrolling stops with the footer row in view.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private int lastVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // State 0 is the idle scroll state, so a page is requested only once the list comes to
            // rest and not on every scroll frame.
            if (i == 0) {
                // The footer sits one row past the adapter's last item, so its index equals
                // adapter.getCount(). For example, with 10 results and the footer at row 10, first
                // visible 5 and 6 rows visible give 5 + 6 - 1 = 10, a match.
                if (lastVisibleItem == adapter.getCount() && paginator != null) {
                    // 最后一页就移除footerView
                    if (paginator.isLastPage()) {
                        listView.removeFooterView(footerView);
                    } else {
                        paginator.requestNextPage();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            // Index of the last row on screen, counting the footer when it is attached.
            lastVisibleItem = i + i2 - 1;
        }
    };

    /**
     * Set just before the code writes to the search box itself, so the watcher skips the
     * suggestion request. performSearch resets it once its checks pass.
     */
    boolean ignoreTextChange = false;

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
        context = getActivity();
        LinearLayout root = (LinearLayout) super.createView(inflater, container, savedInstanceState);
        // Runs after super.createView because setCleanBtnVisible dereferences cleanHistoryBtn,
        // which is only assigned in onCreateCleanHistoryBtn.
        loadSearchHistory();
        return root;
    }

    private void loadSearchHistory() {
        historyManager = SearchHistoryManager.getInstance(context);
        // Loads at most 15 stored entries.
        List<SearchHistoryModel> modelList = historyManager.getSearchHistories(15);
        fillHistory(modelList);
    }

    private void fillHistory(List<SearchHistoryModel> modelList) {
        try {
            historyList.clear();
            // A null or empty store hides the clean button and leaves the list empty.
            if (modelList == null || modelList.size() < 1) {
                setCleanBtnVisible(false);
            } else {
                setCleanBtnVisible(true);
                for (SearchHistoryModel model : modelList) {
                    // Type 1 marks history entries. selectItem treats every type other than 3 as a
                    // keyword to search again.
                    SearchClass searchClass = SearchConverter.searchHistoryModel2HistoryClass(model, 1);
                    historyList.add(searchClass);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreateBodyLayout(LinearLayout bodyLayout) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_view_just, null);
        bodyLayout.removeView(view);
        bodyLayout.addView(view);
        listView = (ListView) view.findViewById(R.id.list_view_just);

        adapter = new SearchAdapter(context);

        /* 上下拉动监听 */
        listView.setOnScrollListener(scrollListener);
        /* footer layout */
        footerView = LayoutInflater.from(context).inflate(R.layout.song_comment_item_progress, null);
        // The footer is added before setAdapter so the list wraps the adapter in a form that
        // allows footers to be added and removed later. It is then removed right away, so history
        // first shows without a loading row.
        listView.addFooterView(footerView);

        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
        // The adapter starts on historyList, which loadSearchHistory filled earlier in createView.
        adapter.setData(historyList);

        adapter.setOnClickListener(itemClickListener);
    }

    @Override
    protected void onCreateCleanHistoryBtn(Button cleanHisttoryBtn) {
        // Kept so setCleanBtnVisible and clearAllHistory can toggle the button later.
        this.cleanHistoryBtn = cleanHisttoryBtn;
        super.onCreateCleanHistoryBtn(cleanHisttoryBtn);
    }

    @Override
    protected void onCreateEditCleanImg(ImageView cleanImg) {
        this.cleanImg = cleanImg;
        super.onCreateEditCleanImg(cleanImg);
    }

    @Override
    protected void onCreateBottomLayout(LinearLayout bottomLayout) {
        this.bottomLayout = bottomLayout;
        // Starts hidden and is shown only after a search returns at least one result.
        bottomLayout.setVisibility(View.GONE);
        super.onCreateBottomLayout(bottomLayout);
    }

    @Override
    protected void onCreateSearchEditText(EditText editText) {
        searchEditText = editText;
        // The watcher is the only entry point for suggestion requests.
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Visibility is only set when it actually changes. A null cleanImg is skipped, so calling this
     * before the image is created does nothing.
     */
    private void setCleanImgVisible(boolean visible) {
        if (cleanImg != null) {
            if (visible) {
                if (cleanImg.getVisibility() != View.VISIBLE) {
                    cleanImg.setVisibility(View.VISIBLE);
                }
            } else {
                if (cleanImg.getVisibility() != View.GONE) {
                    cleanImg.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setCleanBtnVisible(boolean visible) {
        if (visible) {
            cleanHistoryBtn.setVisibility(View.VISIBLE);
            hasHistory = true;
        } else {
            cleanHistoryBtn.setVisibility(View.GONE);
            hasHistory = false;
        }
    }

    @Override
    protected void onClickListener(View view, int id) {
        // The base class handles the click first, then each id is dispatched to clear history,
        // clear the box, search, or add the ticked songs.
        super.onClickListener(view, id);
        switch (id) {
            case 103:
                clearAllHistory();
                break;
            case 105:
                // Clearing the text fires the watcher, which empties the list unless
                // ignoreTextChange is set.
                searchEditText.setText("");
                setCleanImgVisible(false);
                break;
            case 102:
                if (searchEditText != null) {
                    performSearch(searchEditText.getText().toString());
                } else {
                    Log.e(logTag, "search button click EROR, editText:" + searchEditText);
                }
                break;
            case 104:
                addSelectedToPlaylist();
                break;
        }
    }

    private void clearAllHistory() {
        try {
            if (historyManager != null) {
                historyManager.clearSearchHistoryAll();
                // Reloads from the store so the list and the clean button match the cleared state.
                loadSearchHistory();
                if (historyList.size() < 1) {
                    cleanHistoryBtn.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    // notifyDataSetChanged redraws the list from the cleared historyList.
                    adapter.notifyDataSetChanged();
                }
            } else {
                Log.e(logTag, "search clean click EROR, manager is NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按输入内容请求联想词并显示在列表中
     */
    private void requestSuggestions(String keyWords) {
        try {
            // Suggestions are not paged, so any loading footer left from a search is dropped.
            listView.removeFooterView(footerView);
            if (TextUtils.isEmpty(keyWords)) {
                AppUtils.showToast(context, "输入的关键字不能为空");
                return;
            }
            if (!NetworkUtil.isNetworkConnectivity(context)) {
                AppUtils.showToast(context, "当前无网络");
                return;
            }
            final CmdHotWordQuery query = new CmdHotWordQuery();
            query.request.keyword = keyWords;
            // Asks for at most 20 suggestions.
            query.request.maxRows = 20;
            NetworkManager.getInstance().connector(getActivity(), query, new QuietHandler(getActivity()) {
                @Override
                protected void networkEnd(Object response) {
                    try {
                        List<String> resultList = query.response.result;

                        // The reply replaces whatever the list held with type 2 suggestion items.
                        // A null result throws inside the loop and is caught, leaving the list
                        // cleared.
                        historyList.clear();
                        for (String s : resultList) {
                            SearchClass item = new SearchClass(-1, 2, s);
                            historyList.add(item);
                        }
                        if (adapter != null) adapter.setData(historyList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performSearch(String keyWords) {
        try {
            if (TextUtils.isEmpty(keyWords)) {
                AppUtils.showToast(context, "输入的关键字不能为空");
                return;
            }
            if (!NetworkUtil.isNetworkConnectivity(context)) {
                AppUtils.showToast(context, "当前无网络");
                return;
            }

            // The keyword is stored only after the empty and network checks pass, so rejected
            // searches never enter the history.
            historyManager.addSearchHistory(1, keyWords);

            ignoreTextChange = false;

            // Passed to the new paginator. The adapter is fed from resultList instead.
            final List<Object> responseList = new ArrayList<Object>();
            historyList.clear();

            /* 重新请求创建paginator */
            paginator = new SearchResultPaginator(context, responseList, keyWords, 0, "");
            paginator.request(0);

            // Removing first keeps the footer from being attached twice when one search follows
            // another.
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView);

            if (adapter != null) adapter.notifyDataSetChanged();

            // 隐藏输入法键盘
            try {
                AppUtils.hideInputKeyboard(context, searchEditText);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Created once per search and captured by the listener, so items converted from each
            // page's mData are appended here in page order.
            final List<SearchClass> resultList = new ArrayList<SearchClass>();
            paginator.addOnLoadPageListener(new Paginator.OnLoadPageListener() {

                @Override
                public void onPageStartRequest() {
                }

                @Override
                public void loadOnPageFinished(Object requestParams, List<Object> result, List<?> mData) {
                    try {
                        for (Object obj : mData) {
                            if (obj instanceof ResBase) {
                                ResBase base = (ResBase) obj;
                                SearchClass searchClass = SearchConverter.resBase2HistoryClass(base, 3);
                                resultList.add(searchClass);
                            }
                        }
                        // The bottom add bar only appears once there is something to select.
                        if (resultList != null && resultList.size() > 0) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(resultList);
                        // From here historyList is the result list, so selectItem ticks and
                        // addSelectedToPlaylist read the same objects the adapter shows.
                        historyList = resultList;
                        // An empty page or the paginator's last page ends paging, so the footer is
                        // dropped and the scroll listener stops firing for it.
                        if (mData.isEmpty() || (paginator != null && paginator.isLastPage())) {
                            listView.removeFooterView(footerView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loadOnPageError(Object requestParams, String errorCode, String errorMsg) {
                    try {
                        // The footer is removed on error so no loading row stays on screen, and a
                        // generic message is shown when the error has no text.
                        listView.removeFooterView(footerView);
                        AppUtils.showToastWarn(context, errorMsg == null ? "出错了..." : errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addSelectedToPlaylist() {
        try {
            // Works on whatever historyList holds, so only items whose isSelect was set by
            // selectItem are collected.
            if (historyList.size() < 1) {
                AppUtils.showToast(context, "没有内容");
            } else {
                List<ResBase> resBaseList = new ArrayList<ResBase>();
                for (SearchClass s : historyList) {
                    if (s.isSelect) {
                        // Each ticked item is converted to a ResBase with type 4 for the playlist
                        // call.
                        ResBase base = SearchConverter.historyClass2ResBase(s, 4);
                        resBaseList.add(base);
                    }
                }
                if (resBaseList.size() < 1) {
                    AppUtils.showToastWarn(context, "请选择要添加的歌曲");
                } else {
                    // A list that holds items but has none ticked gets a warning instead of a
                    // request.
                    addSongsToPlaylist(resBaseList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addSongsToPlaylist(List<ResBase> resBaseList) {
        try {
            if (resBaseList == null || resBaseList.size() < 1) {
                AppUtils.showToastWarn(context, "请选择要添加的歌曲");
                return;
            }
            if (!NetworkUtil.isNetworkConnectivity(context)) {
                AppUtils.showToast(context, "当前无网络");
                return;
            }
            Bundle localBundle = getArguments();
            if (localBundle == null) {
                AppUtils.showToast(context, "出错了");
                Log.e(logTag, "add playlist ERROR. bundle is NULL");
                return;
            }
            // The target playlist comes from the "playlist_id" argument. A missing key reads as 0,
            // which fails the check below the same way as any id under 1.
            long playlistId = localBundle.getLong("playlist_id");
            if (playlistId < 1) {
                AppUtils.showToast(context, "出错了");
                Log.e(logTag, "add playlist ERROR. not playlistId, playlistId:" + playlistId);
                return;
            }
            // The handler is built on the calling thread's looper, so its callbacks run on that
            // thread, here the one that handled the click.
            PlayListManager.getInstacne(context).batchAddPlayList(playlistId, resBaseList, new PlayListManager.PlayListHandler(Looper.myLooper()) {
                @Override
                public void onSuccessed(Object tag, final String promptMsg) {
                    try {
                        AppUtils.showToast(context, promptMsg);
                        // Assumes the target fragment is a PlaylistSearchFragment; any other type
                        // throws a ClassCastException, which is caught, and this fragment then
                        // stays open.
                        PlaylistSearchFragment searchFragment = (PlaylistSearchFragment) getTargetFragment();
                        searchFragment.updateBack();
                        if (PlaylistSearchResultFragment.this != null) {
                            // Once the songs are added, this fragment removes itself.
                            getFragmentManager().beginTransaction()
                                    .remove(PlaylistSearchResultFragment.this).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Object tag, final String promptMsg) {
                    try {
                        AppUtils.showToast(context, promptMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCanceled(Object tag, String promptMsg) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 列表项的删除与选择监听
    * */
    private SearchAdapter.OnClickListener itemClickListener = new SearchAdapter.OnClickListener() {
        @Override
        public void delItem(int position) {
            try {
                // Looks up the clicked entry, deletes it from the store by id, then removes it
                // from the shown list and redraws.
                if (historyManager != null && historyList != null && historyList.size() > 0 && (position >= 0 || position < historyList.size() - 1)) {
                    SearchClass searchClass = historyList.get(position);
                    historyManager.deleteSearchHistory(searchClass.id);
                    historyList.remove(searchClass);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void selectItem(int position, boolean isSelect) {
            try {
                SearchClass searchClass = historyList.get(position);
                // Type 3 rows are search results and only toggle their tick. History and
                // suggestion rows instead start a search for their keyword.
                if (searchClass.type == 3) {
                    if(historyList.size() > position){
                        SearchClass item = historyList.get(position);
                        item.isSelect = isSelect;
                    }else{
                        Log.e(logTag, "selectItem ERROR, historyList.size():" + historyList.size() + ", location:" + position);
                    }
                } else {
                    if (!TextUtils.isEmpty(searchClass.key)) {
                        // Set before setText so the watcher skips the suggestion request that
                        // writing the keyword would trigger. performSearch clears it again.
                        ignoreTextChange = true;
                        searchEditText.setText(searchClass.key);
                        // Moves the cursor to the end of the filled-in keyword.
                        searchEditText.setSelection(searchClass.key.length());
                        setCleanImgVisible(true);
                    }
                    performSearch(searchClass.key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    };


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Any edit hides the clean-history button, since the list no longer shows history
                // once typing starts.
                if (hasHistory) {
                    setCleanBtnVisible(false);
                }
                if (!ignoreTextChange) {
                    // Non-empty text replaces the list with suggestions. Empty text clears the
                    // list and hides the clear-text image.
                    if (!TextUtils.isEmpty(s)) {
                        requestSuggestions(s.toString());
                        setCleanImgVisible(true);
                    } else {
                        if (adapter != null && historyList != null) {
                            historyList.clear();
                            adapter.setData(historyList);
                        }
                        setCleanImgVisible(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
