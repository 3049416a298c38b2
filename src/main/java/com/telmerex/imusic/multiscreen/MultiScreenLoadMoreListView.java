/*
 * State is kept in pageNum, loading, hasMore and countBefore. loadNextPage asks only when idle,
 * with pages left and a listener set. It bumps pageNum and records the current row count.
 * loadingMoreEnd then compares the new count with that record. The footer text shows loading, end
 * of list or no results. Scrolling starts loads only after reLoad has asked for page 1.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks for its data a page at a time: reLoad empties it and asks for page 1, and
 * scrolling to the end asks for the next page. The listener loads the page into the adapter and
 * calls loadingMoreEnd; a page shorter than maxRows was the last.
 */
public class MultiScreenLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private static final int MAX_ROWS = 20;

    public interface OnLoadMoreListener {
        void onLoadingMore(int pageNum, int maxRows);
    }

    private OnLoadMoreListener loadMoreListener;
    private ListAdapter adapter;
    private final TextView footerView;
    private int pageNum;
    private int countBefore;
    private boolean loading;
    private boolean hasMore = true;

    public MultiScreenLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(0xFF999999);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(0, padding, 0, padding);
        // Added as not selectable, so the footer does not act as a list item.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * Empties the list and loads the first page again.
     */
    public void reLoad() {
        if (adapter instanceof MultiScreenResBaseAdapter) {
            ((MultiScreenResBaseAdapter) adapter).clear();
        }
        pageNum = 0;
        hasMore = true;
        loading = false;
        loadNextPage();
    }

    /**
     * Called by the listener when a page has arrived, or failed.
     */
    public void loadingMoreEnd() {
        loading = false;
        int count = adapter == null ? 0 : adapter.getCount();
        // Example: 20 rows before and 40 after is a full page, so more may follow; 20 before and
        // 33 after ends the list.
        hasMore = count - countBefore >= MAX_ROWS;
        // An empty list at the end shows no footer text rather than "没有更多了".
        footerView.setText(hasMore ? "" : count > 0 ? "没有更多了" : "");
    }

    public void showNoSearchResultView() {
        // Stops further scroll loads until reLoad sets hasMore again.
        hasMore = false;
        footerView.setText("没有搜索结果");
    }

    private void loadNextPage() {
        // The loading flag keeps a second page from being asked for while one is still pending.
        if (loading || !hasMore || loadMoreListener == null) {
            return;
        }
        loading = true;
        // Recorded before asking, so loadingMoreEnd counts only the rows this page added.
        countBefore = adapter == null ? 0 : adapter.getCount();
        pageNum++;
        footerView.setText("正在加载...");
        loadMoreListener.onLoadingMore(pageNum, MAX_ROWS);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // pageNum > 0 keeps scrolling from loading before reLoad; totalItemCount > 1 skips a list
        // that holds only the footer.
        if (pageNum > 0 && totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadNextPage();
        }
    }
}
