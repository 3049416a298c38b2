/*
 * Adds pull-to-refresh and load-more to a ListView, using a header and a footer TextView it
 * creates itself. onTouchEvent grows the header as the finger pulls down at the top. On release,
 * the header either starts a refresh or collapses. Load-more starts from an upward move while the
 * last row is visible, or from a tap on the footer, and both paths go through startLoadMore. The
 * refreshing and loading flags stay set until the listener calls stopRefresh or stopLoadMore,
 * which blocks a second request.
 */
package com.telmerex.imusic.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down from its top and loads more when pushed up at its end
 * or when its footer is tapped. The listener does the loading and then calls stopRefresh or
 * stopLoadMore.
 */
public class QLXListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView headerView;
	private final TextView footerView;
	private final int refreshHeight;
	private float lastY = -1;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;

	public QLXListView(Context context) {
		this(context, null);
	}

	public QLXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header must be pulled to at least this height, 60 dp, for a release to start a
		// refresh.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(0xFF999999);
		// The header starts zero pixels high, so it takes no room until pulled; its height is the
		// only record of how far it has been pulled.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(0xFF999999);
		footerView.setMinHeight((int) (44 * getResources().getDisplayMetrics().density));
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		// The footer stays hidden until setPullLoadEnable(true).
		footerView.setVisibility(GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		loading = false;
		footerView.setText("查看更多");
		footerView.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * Also turns pulling down to refresh on or off.
	 */
	public void setPullLoadEnable(boolean enable, boolean pullRefreshEnable) {
		setPullLoadEnable(enable);
		this.pullRefreshEnable = pullRefreshEnable;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText("查看更多");
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && !refreshing) {
			loading = true;
			footerView.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
		params.height = Math.max(0, height);
		headerView.setLayoutParams(params);
		headerView.setText(refreshing ? "正在刷新..." : height >= refreshHeight ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// lastY is -1 after each gesture ends, so a move that arrives without a down event
				// starts here with a delta of zero.
				if (lastY < 0) {
					lastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int headerHeight = headerView.getLayoutParams().height;
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
						&& (headerHeight > 0 || deltaY > 0)) {
					// Dividing by 1.8 makes the header grow more slowly than the finger moves: a
					// 90-pixel pull adds 50. Pulling back up shrinks it through the same path,
					// down to zero.
					setHeaderHeight(headerHeight + (int) (deltaY / 1.8f));
					// ListView is sent a cancel so it drops its own scrolling and press handling
					// while the header is being pulled.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				break;
			default:
				// Any other action, including up and cancel, ends the pull: the header starts a
				// refresh if pulled far enough, and otherwise collapses.
				lastY = -1;
				if (!refreshing && headerView.getLayoutParams().height > 0) {
					if (pullRefreshEnable && headerView.getLayoutParams().height >= refreshHeight) {
						refreshing = true;
						setHeaderHeight(refreshHeight);
						if (listener != null) {
							listener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
