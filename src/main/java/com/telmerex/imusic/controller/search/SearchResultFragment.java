/*
 * Runs the search screen inside the base search layout. SearchBuild's onCreate* callbacks hand
 * over the edit box, clear icon, bottom bar, buttons and body, and this class fills the body with
 * a history/suggestion list stacked over a tabbed result pager. Typing goes through the text
 * watcher: an empty box shows stored history, and any other text asks the server for suggestions.
 * A search can start from the opening argument, a list row or the search button. Each one trims
 * and stores the keyword, swaps the list for the pager and sends the keyword to the visible tab,
 * and changing tabs sends it again.
 */
package com.telmerex.imusic.controller.search;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.PagerSlidingTabStrip;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdHotWordQuery;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果: the search box with history and suggestions, and the result tabs 单曲, 歌词, 歌单
 * and MV for the keyword ("search_key_extral"; none opens the box empty).
 */
public class SearchResultFragment extends SearchBuild {

    /**
     * Tab titles in pager order; the offscreen page limit is derived from this array's length, so
     * every tab listed here stays alive.
     */
    private int[] tabStrings = {R.string.search_result_tabs_song, R.string.search_result_tabs_lrc,
            R.string.search_result_tabs_list, R.string.search_result_tabs_mv};

    private EditText searchEditText;
    private ImageView cleanImg;
    private Button cleanHistoryBtn;
    private LinearLayout bottomLayout;
    private ListView historyListView;
    private View resultLayout;
    private ViewPager viewPager;
    private SearchResultListFragmentPagerAdapter pagerAdapter;

    private SearchAdapter historyAdapter;
    /**
     * Rows now on the list, either stored keywords or server suggestions. The click listener
     * indexes into it, so it must always be the same list that was last passed to historyAdapter.
     */
    private List<SearchClass> historyList = new ArrayList<SearchClass>();
    private SearchHistoryManager historyManager;

    /**
     * Trimmed keyword of the last accepted search. It stays null until then, so tab changes before
     * any search send no request.
     */
    private String searchKey;
    /**
     * Passed on to every tab's search request; an absent argument becomes the empty string.
     */
    private String parentPath;
    /**
     * True only while this code itself calls setText, so the watcher still updates the clear icon
     * but neither reloads history nor asks for suggestions.
     */
    private boolean ignoreTextChange = false;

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
        // A null arguments Bundle would throw here, so the fragment must be created with one.
        parentPath = getArguments().getString("parentPath");
        if (parentPath == null) {
            parentPath = "";
        }
        historyManager = SearchHistoryManager.getInstance(getActivity());
        // searchEditText, bottomLayout and the list are used right after this call, so the base
        // must have run the onCreate* callbacks by the time it returns.
        View root = super.createView(inflater, container, savedInstanceState);
        String key = getArguments().getString("search_key_extral");
        if (!TextUtils.isEmpty(key)) {
            // Without the flag, filling the box would start a suggestion request alongside the
            // search; performSearch then trims the key, so "  abc " is searched and stored as
            // "abc".
            ignoreTextChange = true;
            searchEditText.setText(key);
            searchEditText.setSelection(key.length());
            ignoreTextChange = false;
            performSearch(key);
        } else {
            showHistory();
        }
        return root;
    }

    @Override
    protected void onCreateSearchEditText(EditText editText) {
        searchEditText = editText;
        // Every later change to the box, typed or set by code, goes through textWatcher.
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onCreateEditCleanImg(ImageView cleanImg) {
        this.cleanImg = cleanImg;
        // Hidden until text exists; the watcher toggles it on every change.
        cleanImg.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateBottomLayout(LinearLayout bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    @Override
    protected void onCreateCleanHistoryBtn(Button cleanHistoryButton) {
        this.cleanHistoryBtn = cleanHistoryButton;
    }

    @Override
    protected void onCreateOkBtn(Button okButton) {
        // Searches start only from the search-button type in onClickListener, from list taps or
        // from the opening key, so this button is hidden.
        okButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateBodyLayout(LinearLayout bodyLayout) {
        // Inflated without a parent, so its root layout params are ignored and the MATCH_PARENT
        // params given to addView apply.
        View view = LayoutInflater.from(context).inflate(R.layout.search_result, null);
        bodyLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        historyListView = (ListView) view.findViewById(R.id.search_result_history_list);
        historyAdapter = new SearchAdapter(context);
        historyListView.setAdapter(historyAdapter);
        // Row deletes and taps come back by position, and itemClickListener resolves them against
        // historyList.
        historyAdapter.setOnClickListener(itemClickListener);

        resultLayout = view.findViewById(R.id.search_result_layout);
        viewPager = (ViewPager) view.findViewById(R.id.search_result_pager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.search_result_indicator);
        pagerAdapter = new SearchResultListFragmentPagerAdapter(getChildFragmentManager(), tabStrings, context);
        viewPager.setAdapter(pagerAdapter);
        // With four tabs the limit is 3, so no tab fragment is destroyed while swiping and a tab
        // keeps the results it already loaded.
        viewPager.setOffscreenPageLimit(tabStrings.length - 1);
        tabStrip.setViewPager(viewPager);
        // Selecting a tab sends the current keyword to that tab's fragment, so a tab is searched
        // only once it is shown.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                searchCurrentTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        styleTabStrip(tabStrip);
    }

    private void styleTabStrip(PagerSlidingTabStrip tabStrip) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0);
        // Converts 1 dp and 2 dp to pixels with truncation; at density 1.5 the underline is 1 px
        // and the indicator 3 px.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabStrip.setTextSize(ViewUtil.dip2px(context, 16));
        tabStrip.setIndicatorColorResource(R.color.iting_v2_title_color);
        tabStrip.setSelectedTextColorResource(R.color.iting_v2_title_color);
        tabStrip.setTabBackground(0);
        // The normal tab text color comes from the skin manager, while the selected color is a
        // fixed resource.
        tabStrip.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
    }

    /**
     * 102 searches the typed text, 103 clears all history, 105 empties the search box.
     */
    @Override
    protected void onClickListener(View view, int type) {
        switch (type) {
            case TYPE_SEARCH_BTN:
                // Passes the raw box text; performSearch rejects blank input and does the
                // trimming.
                performSearch(searchEditText.getText().toString());
                break;
            case TYPE_CLEAN_HISTORY:
                historyManager.clearSearchHistoryAll();
                // Reloading after the clear leaves zero entries, which also hides the bottom bar.
                showHistory();
                break;
            case TYPE_CLEAN_EDIT:
                // Not guarded by ignoreTextChange, so the watcher sees an empty box and shows the
                // history.
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Lists the 15 latest keywords under the empty search box.
     */
    private void showHistory() {
        // A new list is built and handed to the adapter, so historyList and the adapter rows stay
        // the same list for position lookups.
        historyList = new ArrayList<SearchClass>();
        List<SearchHistoryModel> modelList = historyManager.getSearchHistories(15);
        if (modelList != null) {
            for (SearchHistoryModel model : modelList) {
                // Type 1 matches the type performSearch stores keywords under, and sets these rows
                // apart from suggestion rows, which use type 2.
                historyList.add(SearchConverter.searchHistoryModel2HistoryClass(model, 1));
            }
        }
        historyAdapter.setData(historyList);
        showList();
        // The bottom bar shows only when at least one stored keyword exists.
        bottomLayout.setVisibility(historyList.size() > 0 ? View.VISIBLE : View.GONE);
        cleanHistoryBtn.setVisibility(View.VISIBLE);
    }

    private void showList() {
        historyListView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * 按输入内容请求联想词
     */
    private void requestSuggestions(final String keyWords) {
        // Offline typing silently keeps the list as it is.
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            return;
        }
        final CmdHotWordQuery query = new CmdHotWordQuery();
        query.request.keyword = keyWords;
        // At most 20 suggestions are asked for.
        query.request.maxRows = 20;
        NetworkManager.getInstance().connector(context, query, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object response) {
                try {
                    // 搜索结果已显示或输入已改变时不再覆盖
                    if (resultLayout.getVisibility() == View.VISIBLE || query.response.result == null
                            || !keyWords.equals(searchEditText.getText().toString())) {
                        return;
                    }
                    // Example: typing "ab" then "abc" sends two requests. If the reply for "ab"
                    // comes back after the second keystroke, it fails the text check above and is
                    // dropped.
                    historyList = new ArrayList<SearchClass>();
                    for (String s : query.response.result) {
                        // Suggestion rows carry id -1 and type 2, unlike stored history rows.
                        historyList.add(new SearchClass(-1, 2, s));
                    }
                    historyAdapter.setData(historyList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void performSearch(String keyWords) {
        // The second check catches whitespace-only text: "   " is not empty but trims to "", so
        // the toast shows and nothing is stored or searched.
        if (TextUtils.isEmpty(keyWords) || TextUtils.isEmpty(keyWords.trim())) {
            AppUtils.showToast(context, "输入的关键字不能为空");
            return;
        }
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            AppUtils.showToast(context, "当前无网络");
            return;
        }
        // The trimmed key is what gets stored and searched, while the box keeps the raw text.
        searchKey = keyWords.trim();
        historyManager.addSearchHistory(1, searchKey);
        try {
            // A failure to hide the keyboard is only logged and the search goes on.
            AppUtils.hideInputKeyboard(context, searchEditText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bottomLayout.setVisibility(View.GONE);
        historyListView.setVisibility(View.GONE);
        // Once results are visible, late suggestion replies are dropped by the check in
        // requestSuggestions.
        resultLayout.setVisibility(View.VISIBLE);
        searchCurrentTab();
    }

    /**
     * Each tab asks for the keyword when it is shown; a tab that already holds it keeps its list.
     */
    private void searchCurrentTab() {
        if (searchKey != null && pagerAdapter != null) {
            // The cast requires every page of pagerAdapter to be a SearchResultListFragment.
            SearchResultListFragment fragment = (SearchResultListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            fragment.searchDatas(searchKey, parentPath, context);
        }
    }

    private SearchAdapter.OnClickListener itemClickListener = new SearchAdapter.OnClickListener() {
        @Override
        public void delItem(int position) {
            // Positions outside historyList are ignored.
            if (position >= 0 && position < historyList.size()) {
                SearchClass searchClass = historyList.get(position);
                historyManager.deleteSearchHistory(searchClass.id);
                // Reloading from the store replaces the list, even if suggestions were showing
                // before the delete.
                showHistory();
            }
        }

        @Override
        public void selectItem(int position, boolean isSelect) {
            if (position >= 0 && position < historyList.size()) {
                // Works the same for history and suggestion rows; isSelect is not used.
                String key = historyList.get(position).key;
                if (!TextUtils.isEmpty(key)) {
                    ignoreTextChange = true;
                    searchEditText.setText(key);
                    searchEditText.setSelection(key.length());
                    ignoreTextChange = false;
                    performSearch(key);
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs before the ignore check, so the clear icon follows text set by code as well.
            cleanImg.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            if (ignoreTextChange) {
                return;
            }
            if (TextUtils.isEmpty(s)) {
                showHistory();
            } else {
                showList();
                // The bottom bar is hidden while suggestions are shown.
                bottomLayout.setVisibility(View.GONE);
                requestSuggestions(s.toString());
            }
        }
    };
}
