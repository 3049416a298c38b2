/*
 * Extends ListView with a load-more row, kept as a footer by default or as a header, plus a
 * full-height empty/error panel that is shown as a header. Scroll callbacks detect when the list
 * rests at its end (or top), ask the Paginator for the next page and notify
 * OnTimeToLoadMoreListener. The Paginator then calls back onPageStartRequest, loadOnPageFinished
 * or loadOnPageError, which switch between the loading, filled, empty and error states and refill
 * the SearchResultBaseAdapter. These paths share the loadEnabled flag: showing the icon panel
 * turns auto-loading off, and the next request start turns it back on. Taps on the row or the
 * panel rerun the current page.
 */
package com.telmerex.imusic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconView;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultBaseAdapter;
import com.telmerex.net.imusic.CmdSearch;
import com.telmerex.net.imusic.element.PlayList;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Listview加载更多控件
 * 
 */
public class LoadMoreListView extends ListView
		implements View.OnClickListener, AbsListView.OnScrollListener, Paginator.OnLoadPageListener {
	/**
	 * 加载更多视图在底部
	 */
	public static final int LOAD_MORE_POS_BOTTOM = 1;
	/**
	 * 加载更多视图在顶部
	 */
	public static final int LOAD_MORE_POS_TOP = 0;

	private int visibleItemCount;
	/**
	 * Holds the last state from onScrollStateChanged, so onScroll can tell a finger drag apart
	 * from a fling or rest.
	 */
	private int scrollState;

	/**
	 * 是否在底部（加载更多视图）
	 */
	private int loadMorePos = LOAD_MORE_POS_BOTTOM;
	private boolean autoLoadMore = true;
	/**
	 * Index one past the last visible row (first visible plus visible count), set in onScroll. It
	 * equals the adapter count exactly when the final row, footer included, is on screen.
	 */
	private int lastVisibleItem = 0;
	/**
	 * True while position 0 is the first visible row; only top mode uses it to trigger loading.
	 */
	private boolean atListTop = true;
	/**
	 * When true, empty/error states make the row or panel clickable to retry; those click handlers
	 * are removed again when a request starts.
	 */
	private boolean emptyErrorReloadable = true;
	/**
	 * Gates both scroll-triggered loading and the release hint. It is set false when the icon
	 * panel is shown and true again in onPageStartRequest.
	 */
	private boolean loadEnabled = true;

	/**
	 * Chooses between reusing the load-more row for the empty/error text and showing the icon
	 * panel header.
	 */
	private EmptyErrorType emptyErrorType = EmptyErrorType.EMPTY_ERROR_TYPE_ICON;

	private TextView loadMoreTxt;
	private ProgressBar loadMoreProgress;
	private IconView emptyErrorIcon;

	private View emptyErrorView;
	private View loadMoreView;
	private TextView emptyErrorTxt;

	private SearchResultBaseAdapter baseAdapter;
	/**
	 * Source of pages; this view registers itself as its listener, so it receives start, finished
	 * and error callbacks.
	 */
	private Paginator paginator;

	private OnTimeToLoadMoreListener timeToLoadMoreListener;
	private OnDataAddListener dataAddListener;

	/**
	 * 加载文字内容提示
	 */
	private String loadingTxt;
	private String releaseTxt;
	private String emptyTxt;
	private String errorTxt;

	public LoadMoreListView(Context context) {
		super(context);
		setCacheColorHint(0);
		setBackgroundColor(0);
		// creatLoadMoreView also inflates emptyErrorView and fills in the default texts, which
		// onMeasure and the empty/error paths rely on, so every constructor calls it.
		setLoadMoreView(creatLoadMoreView());
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLoadMoreView(creatLoadMoreView());
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLoadMoreView(creatLoadMoreView());
		setCacheColorHint(0);
		setBackgroundColor(0);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, Paginator paginator,
			SearchResultBaseAdapter baseAdapter) {
		super(context);
		setCacheColorHint(0);
		setBackgroundColor(0);
		setLoadMoreView(creatLoadMoreView());
		this.baseAdapter = baseAdapter;
		this.paginator = paginator;
		this.paginator.addOnLoadPageListener(this);
		setOnScrollListener(this);
	}

	public void setEmptyErrorType(EmptyErrorType type) {
		this.emptyErrorType = type;
	}

	public void setPaginator(Paginator paginator) {
		this.paginator = paginator;
		this.paginator.addOnLoadPageListener(this);
	}

	public void setBaseAdapter(SearchResultBaseAdapter baseAdapter) {
		this.baseAdapter = baseAdapter;
	}

	public void setOnTimeToLoadMoreListener(OnTimeToLoadMoreListener listener) {
		timeToLoadMoreListener = listener;
	}

	public void setOnDataAddListener(OnDataAddListener listener) {
		this.dataAddListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (loadMorePos == LOAD_MORE_POS_BOTTOM ) {
			final Adapter adapter = getAdapter();
			if (adapter != null) {
				int count = adapter.getCount();
				// With a footer attached, getAdapter returns a wrapper whose count includes it, so
				// lastPosition is the full row count. With 20 rows plus the footer the count is
				// 21, and a screen showing rows 13 to 20 gives lastVisibleItem 13 + 8 = 21, a
				// match.
				int lastPosition = count - 1 + 1;
				if (lastVisibleItem == lastPosition
						&& scrollState == SCROLL_STATE_IDLE && autoLoadMore
						&& loadEnabled) {
					if (paginator != null) {
						// Before the last page, the next page is requested. On the last page, once
						// nothing is loading and the record list is null or non-empty, the footer
						// is dropped because no further page follows.
						if (!paginator.isLastPage()) {
							paginator.requestNextPage();
						} else if (paginator.isLastPage()
								&& !paginator.isLoading()
								&& (paginator.records == null || paginator.records
										.size() != 0)) {
							removeLoadMoreView();
						}
					}
					// The listener fires at the end of the list whether or not a paginator is set,
					// after the paginator has been asked.
					if (timeToLoadMoreListener != null) {
						timeToLoadMoreListener.onTimeToLoadMore();
					}
				}				

			}
		} else if (loadMorePos == LOAD_MORE_POS_TOP) {
			// Top mode only checks for rest at the first row; no paginator request is made here,
			// so loading is left to the listener.
			if (scrollState == SCROLL_STATE_IDLE && atListTop && autoLoadMore
					&& loadEnabled) {
				if (timeToLoadMoreListener != null) {
					timeToLoadMoreListener.onTimeToLoadMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		lastVisibleItem = firstVisibleItem + this.visibleItemCount;

		atListTop = firstVisibleItem == 0;

		// Only during a finger drag that reaches the end, with more pages available and none
		// loading, does the row switch to releaseTxt and hide its spinner. setLoadMoreViewText
		// brings the row back if it had been removed.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (lastVisibleItem == totalItemCount - 1 + 1) {
				if (autoLoadMore) {
					if (paginator != null && !paginator.isLastPage() && !paginator.isLoading()) {
						if (loadEnabled) {
							setLoadMoreViewText(releaseTxt);
							hideLoadMoreProgressBar();
						}
					}
				}
			}
		}
	}

	/**
	 * 设置自定义加载更多的视图
	 * 
	 * @param position
	 *            LOAD_MORE_POS
	 * @param view
	 *            加载更多的视图
	 */
	public void setLoadMoreView(int position, View view) {
		// Unlike the one-argument overload, the view is attached at the given position and left
		// visible.
		this.loadMorePos = position;
		this.loadMoreView = view;

		if (loadMorePos == LOAD_MORE_POS_BOTTOM) {
			addFooterView(loadMoreView);
		} else if (loadMorePos == LOAD_MORE_POS_TOP) {
			addHeaderView(loadMoreView);
		}
	}

	/**
	 * 设置自定义加载更多的视图
	 * 
	 * @param view
	 *            加载更多的视图
	 */
	public void setLoadMoreView(View view) {
		this.loadMoreView = view;

		if (loadMorePos == LOAD_MORE_POS_BOTTOM) {
			addFooterView(loadMoreView);
		} else if (loadMorePos == LOAD_MORE_POS_TOP) {
			addHeaderView(loadMoreView);
		}
		// Starts hidden; the show methods make it visible once loading begins.
		hideLoadMoreView();
	}

	public View getLoadMoreView() {
		return loadMoreView;
	}

	/**
	 * 删除加载更多的视图
	 */
	public void  removeLoadMoreView() {
		if (loadMoreView != null) {
			try {
				if (loadMorePos == LOAD_MORE_POS_BOTTOM) {
					removeFooterView(loadMoreView);
				} else if (loadMorePos == LOAD_MORE_POS_TOP) {
					removeHeaderView(loadMoreView);
				}
			} catch (Exception e) {
				// Failures while detaching are printed and ignored, so the fields below are still
				// cleared.
				e.printStackTrace();
			}
			// Nulling these makes later show/hide calls on them no-ops until a show method
			// rebuilds the row through creatLoadMoreView.
			loadMoreView = null;
			loadMoreTxt = null;
			loadMoreProgress = null;
		}
	}

	public int getLoadMoreViewPos() {
		return loadMorePos;
	}

	/**
	 * 是否自动加载更多
	 * 
	 * @param autoLoadMore
	 */
	public void setLoadMoreAuto(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	/**
	 * 创建加载更多视图，同时创建空数据/错误提示视图
	 * 
	 * @param msg
	 *            未使用
	 * @param isProgress
	 *            是否显示progress
	 * @return 加载更多视图
	 */
	@SuppressLint("InflateParams")
	public View creatLoadMoreView(String msg, boolean isProgress) {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.list_load_more_view, null);
		final View progressView = layout
				.findViewById(R.id.list_load_more_progress);
		if (progressView != null) {
			loadMoreProgress = (ProgressBar) progressView;
			// Hides a visible bar when isProgress is false; otherwise a bar that is GONE is made
			// visible, so with true a GONE bar is shown.
			if (!isProgress && loadMoreProgress.getVisibility() == View.VISIBLE) {
				loadMoreProgress.setVisibility(View.GONE);
			} else if (loadMoreProgress.getVisibility() == View.GONE) {
				loadMoreProgress.setVisibility(View.VISIBLE);
			}
		}
		final View txtView = layout.findViewById(R.id.list_load_more_txt);
		if (txtView != null) {
			loadMoreTxt = (TextView) txtView;
			// Falls back to a built-in default and stores it in loadingTxt, so later loading calls
			// reuse the same text. A value set earlier through setLoadingTxt is kept.
			loadMoreTxt.setText(loadingTxt!=null ? loadingTxt:(loadingTxt = "让音乐飞一会儿"));
		}
		
		// Defaults are filled only when unset, so values given to the setters before a rebuild are
		// kept.
		releaseTxt = releaseTxt != null ? releaseTxt : "松开放飞音乐";

		emptyTxt = emptyTxt != null ? emptyTxt : "亲，没有查询到任何数据";
		errorTxt = errorTxt != null ? errorTxt : "亲，没找到网络信号";
		// Inflated against this list without attaching, so it gets list-style layout params whose
		// height onMeasure can set. Each call replaces the field with a fresh panel.
		emptyErrorView = inflater.inflate(R.layout.empty_error_content,
				LoadMoreListView.this, false);
		emptyErrorIcon = (IconView) emptyErrorView
				.findViewById(R.id.empty_error_content_icon);
		emptyErrorTxt = (TextView) emptyErrorView
				.findViewById(R.id.empty_error_content_txt);
		return layout;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stretches the panel to the list's own measured height, so when it is added as a header
		// it fills the whole list area.
		emptyErrorView.getLayoutParams().height = getMeasuredHeight();
		emptyErrorView.requestLayout();
	}

	/**
	 * 隐藏加载更多
	 */
	public void hideLoadMoreView() {
		setViewVisible(loadMoreView, false);
	}

	/**
	 * 显示加载更多，提示语为msg<br />
	 * 注意,如果不是加载更多，请使用
	 * {@link LoadMoreListView#setLoadMoreViewText(String)}
	 * 
	 * @param msg
	 */
	public void showLoadMoreView(String msg) {
		if (loadMoreView == null) {
			// Recreates the row if removeLoadMoreView dropped it. setLoadMoreViewText then
			// detaches the panel and makes the row visible with msg.
			setLoadMoreView(creatLoadMoreView());
		}
		showLoadMoreProgressBar();
		setLoadMoreViewText(msg);
	}

	/**
	 * 显示加载更多，同时显示提示语和progress
	 */
	public void showLoadMoreView() {
		if (loadMoreView == null) {
			setLoadMoreView(creatLoadMoreView());
		}
		setViewVisible(loadMoreView, true);
		showLoadMoreText();
		showLoadMoreProgressBar();
	}

	/**
	 * 仅显示加载更多的样式，注意，不更改提示语，progressbar的显示和隐藏，请自行设置。
	 */
	public void showJustLoadMoreView() {
		if (loadMoreView == null) {
			setLoadMoreView(creatLoadMoreView());
		}
		setViewVisible(loadMoreView, true);
	}

	public View creatLoadMoreView() {
		// The two-argument version ignores the message; true asks for a visible progress bar.
		return creatLoadMoreView(null, true);
	}

	/**
	 * 移除空数据/错误提示视图，显示加载更多并设置提示语
	 * 
	 * @param msg
	 */
	public void setLoadMoreViewText(String msg) {
		if (emptyErrorView != null) {
			// The panel header is detached first, so the panel does not stay above the row's
			// message.
			removeHeaderView(emptyErrorView);
		}
		showJustLoadMoreView();
		if (loadMoreTxt != null) {
			showLoadMoreText();
			loadMoreTxt.setText(msg);
		}
	}

	/**
	 * 设置加载更多提示语
	 * 
	 * @param msg
	 */
	public void setLoadingTxt(String msg) {
		// Stored for future rows and for the retry and request-start paths, and applied now if a
		// row exists.
		this.loadingTxt = msg;
		if (loadMoreTxt != null) {
			loadMoreTxt.setText(msg);
		}
	}

	/**
	 * 设置释放自动加载更多状态下提示
	 * 
	 * @param str
	 */
	public void setReleaseTxt(String str) {
		// Used by onScroll during a drag at the end of the list.
		this.releaseTxt = str;
	}

	public void hideLoadMoreText() {
		setViewVisible(loadMoreTxt, false);
	}

	public void showLoadMoreText() {
		setViewVisible(loadMoreTxt, true);
	}

	public void showLoadMoreProgressBar() {
		setViewVisible(loadMoreProgress, true);
	}

	public void hideLoadMoreProgressBar() {
		setViewVisible(loadMoreProgress, false);
	}

	/**
	 * Null-safe. Hiding uses GONE, so the view takes no space, and visibility is only set when it
	 * differs.
	 */
	private void setViewVisible(View v, boolean isVisible) {
		if (v != null) {
			if (isVisible) {
				if (v.getVisibility() != View.VISIBLE) {
					v.setVisibility(View.VISIBLE);
				}
			} else {
				if (v.getVisibility() != View.GONE) {
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setLoadMoreViewClickable(boolean isClickable) {
		if (loadMoreView != null) {
			if (isClickable) {
				// When clickable, the row's background is set transparent and this view becomes
				// its listener, routing taps to onClick.
				loadMoreView.setBackgroundResource(android.R.color.transparent);
				loadMoreView.setOnClickListener(this);
			} else {
				loadMoreView.setOnClickListener(null);
			}
		}
	}

	/**
	 * 加载更多数据错误或空提示的显示类型
	 */
	public enum EmptyErrorType {

		/**
		 * 文字显示，默认为初始化字符
		 */
		EMPTY_ERROR_TYPE_TEXT,

		/**
		 * 使用一个带icon的panel显示
		 */
		EMPTY_ERROR_TYPE_ICON;

	}

	/**
	 * 当滑到最底部或者最顶部时回调，开始加载
	 */
	public interface OnTimeToLoadMoreListener {
		public void onTimeToLoadMore();
	}

	/**
	 * 当使用自动向下拉加载更多时，{@link LoadMoreListView}通过该接口，将服务端返回数据返回
	 * 另外，返回PageData，是为了，Ui部分更新中，同时获取分页相关的更新
	 * 
	 */
	public interface OnDataAddListener {
		/**
		 * Called after the adapter has been refilled on a non-empty result, with the paginator's
		 * current page. It is not called for an empty result.
		 */
		public void onDataAdd(Object result, List<?> currentPageData,
				int currentpage);
	}

	@Override
	public void onClick(View v) {
		// Only the load-more row layout id and the panel layout id react; any other view routed
		// here is ignored.
		if (v.getId() == R.id.list_load_more_layout
				|| v.getId() == R.id.empty_error_content_layout) {
			if (emptyErrorView != null) {
				removeHeaderView(emptyErrorView);
			}
			if (paginator != null) {
				showLoadMoreView(this.loadingTxt);
				// Retries the page the paginator is currently on rather than moving to the next
				// one.
				paginator.request(paginator.currentPage);
			}
		}
	}

	@Override
	public void onPageStartRequest() {
		// While a request runs, the row and the panel lose their click handlers, so taps do
		// nothing until an empty or error state restores them.
		if (emptyErrorReloadable) {
			setLoadMoreViewClickable(false);
			setEmptyErrorViewClickable(false);
		}
		if (emptyErrorView != null) {
			removeHeaderView(emptyErrorView);
		}
		// 请求数据时，loadEnabled总为true
		loadEnabled = true;
		showLoadMoreView(loadingTxt);
	}

	/**
	 * 服务端请求成功并加载数据
	 */
	@Override
	public void loadOnPageFinished(Object result, List<Object> records,
			List<?> pageData) {
		// 结果集为0时显示空数据提示
		if (records != null && records.size() == 0) {
			// Only a non-null, zero-size record list counts as empty. A null list goes to the
			// filled branch and just clears the adapter.
			if (baseAdapter != null) {
				baseAdapter.clear();
			}
			listIsEmptyViews();// 空数据提示
		} else {
			// 数据全部加载完成时不显示加载更多
			final boolean isInitOrLast = paginator.isLastPage();
			// On the last page the row is removed outright; otherwise it is only hidden, so the
			// next scroll to the end can show it again.
			if (isInitOrLast) {
				removeLoadMoreView();
			} else {
				hideLoadMoreView();
			}
			if (baseAdapter != null) {
				// The adapter is rebuilt from records each time, so records must hold every row to
				// display, not just the newest page.
				baseAdapter.clear();

				if (records != null && records.size() > 0) {
					// Only the first record is checked, and each record is then cast, so a
					// PlayList first record means all records must be PlayList.
					if (records.get(0) instanceof PlayList) {
						// In this case result must be a CmdSearch, whose request key is the search
						// keyword.
						CmdSearch searchResult = (CmdSearch) result;
						String keyword = searchResult.request.key;
						if (keyword != null) {
							// 名称包含关键字的排在前面，各自按收听数排序
							ArrayList<PlayList> matchRecords = new ArrayList<PlayList>();
							ArrayList<PlayList> unMatchRecords = new ArrayList<PlayList>();
							for (int i = 0; i < records.size(); i++) {
								PlayList record = (PlayList) records.get(i);
								// The match is a case-sensitive substring test. With keyword
								// "love" and records "Love Song" (5 listens), "My love" (30) and
								// "Rain" (50), the order becomes "My love", "Rain", "Love Song".
								if (record.resName.contains(keyword)) {
									matchRecords.add(record);

								} else {
									unMatchRecords.add(record);
								}
							}
							if (matchRecords != null && matchRecords.size() > 0) {
								ArrayList<PlayList> list = sortByListenCount(matchRecords);
								for (PlayList data : list) {
									baseAdapter.add(data);
								}
							}

							if (unMatchRecords != null
									&& unMatchRecords.size() > 0) {
								ArrayList<PlayList> list = sortByListenCount(unMatchRecords);
								for (PlayList data : list) {
									baseAdapter.add(data);
								}
							}
						}
					} else {
						for (Object data : records) {
							baseAdapter.add(data);
						}
					}

				}
			}
			if (dataAddListener != null) {
				dataAddListener.onDataAdd(result, pageData,
						paginator.currentPage);
			}
		}

	}

	/**
	 * Sorts the given list in place by listenCount, highest first, and returns the same list.
	 * Collections.sort is stable, so equal counts keep their incoming order.
	 */
	private ArrayList<PlayList> sortByListenCount(ArrayList<PlayList> playList) {
		if (playList != null && playList.size() > 0) {
			Collections.sort(playList, new Comparator<PlayList>() {

				@Override
				public int compare(PlayList lhs, PlayList rhs) {
					if (lhs != null && rhs != null) {
						if (lhs.listenCount < rhs.listenCount)
							return 1;
						if (lhs.listenCount > rhs.listenCount)
							return -1;
					}
					return 0;
				}

			});
		}
		return playList;
	}

	/**
	 * 数据列表为空时，显示该提示
	 */
	public void listIsEmptyViews() {
		// Text mode reuses the load-more row as the message with its spinner hidden; icon mode
		// drops the row and shows the panel header.
		if (this.emptyErrorType == EmptyErrorType.EMPTY_ERROR_TYPE_TEXT) {
			setLoadMoreViewText(emptyTxt);
			hideLoadMoreProgressBar();
			if (emptyErrorReloadable) {
				setLoadMoreViewClickable(true);
			}
		} else if (this.emptyErrorType == EmptyErrorType.EMPTY_ERROR_TYPE_ICON) {
			removeLoadMoreView();
			if (emptyErrorView != null) {
				emptyErrorIcon.setIconPath(R.string.icon_alert);
				emptyErrorTxt.setText(emptyTxt);
				if (emptyErrorReloadable) {
					setEmptyErrorViewClickable(true);
				}
				removeHeaderView(emptyErrorView);
				// The icon header is attached only while no adapter is set or the adapter has no
				// rows. Removing it first keeps it from being added twice. loadEnabled false stops
				// auto-loading until onPageStartRequest sets it back.
				if (this.getAdapter() == null
						|| (baseAdapter != null && baseAdapter.getCount() <= 0)) {
					addHeaderView(emptyErrorView);
				}
				loadEnabled = false;
			}
		}
	}

	/**
	 * 设置emptyview和error view是否可点击，默认为可以点击
	 */
	public void setEmptyErrorReloadAble(boolean reload) {
		this.emptyErrorReloadable = reload;
	}

	/**
	 * 设置空数据提示
	 * 
	 * @param str
	 */
	public void setEmptyText(String str) {
		this.emptyTxt = str;
	}

	/**
	 * 设置错误提示
	 * 
	 * @param str
	 */
	public void setErrorTxt(String str) {
		this.errorTxt = str;
	}

	/**
	 * 加载数据出错时，显示该提示
	 */
	@Override
	public void loadOnPageError(Object result, String code, String msg) {
		// Any exception while updating the error state is printed and swallowed, so it does not
		// reach the caller.
		try {
			if (emptyErrorType == EmptyErrorType.EMPTY_ERROR_TYPE_TEXT) {
				// Text mode shows errorTxt in the row. The icon mode below uses the msg argument
				// instead, falling back to a built-in text when it is empty.
				showLoadMoreView(errorTxt);
				hideLoadMoreProgressBar();
				if (emptyErrorReloadable) {
					setLoadMoreViewClickable(true);
				}
			} else if (emptyErrorType == EmptyErrorType.EMPTY_ERROR_TYPE_ICON) {
				removeLoadMoreView();
				if (emptyErrorView != null) {
					emptyErrorIcon.setIconPath(R.string.icon_empty_wifi);
					if (TextUtils.isEmpty(msg)) {
						msg = "亲，找不到网络信号";
					}
					emptyErrorTxt.setText(msg);
					if (emptyErrorReloadable) {
						setEmptyErrorViewClickable(true);
					}
					removeHeaderView(emptyErrorView);
					// Unlike the empty case, the panel is added only when an adapter is set and
					// holds no rows, so an error on a later page leaves the loaded rows visible
					// without the panel.
					if (baseAdapter != null && baseAdapter.getCount() <= 0) {
						addHeaderView(emptyErrorView);
					}
					// Auto-loading stays off until onPageStartRequest runs again.
					loadEnabled = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置EmptyErrorView是否可点击
	 */
	private void setEmptyErrorViewClickable(boolean enable) {
		if (emptyErrorView != null) {
			if (enable) {
				emptyErrorView.setOnClickListener(this);
			} else {
				emptyErrorView.setOnClickListener(null);
			}
		}
	}
}
