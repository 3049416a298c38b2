/*
 * Pages through request results for a list: subclasses build the command for a page number and
 * pull the item list and page count out of each response. request() stops while a request is in
 * flight or when the page is past the known total. It tells listeners that loading has started and
 * sends the command through NetworkManager. Page 0 uses a cache-first handler and other pages use
 * a plain handler. Both handlers post their results to the main thread, which updates totalPage
 * and records and then notifies listeners. The notify methods clear isLoading so that the next
 * request can go ahead.
 */
package com.telmerex.imusic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telmerex.imusic.net.handler.CachePriorHandler;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.globalLibrary.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public abstract class Paginator {
	public static final String TAG = "Paginator";

	/**
	 * 上下文参数
	 */
	public Context context;
	/**
	 * Holds the items of every page loaded so far. A page-0 response replaces the contents and
	 * later pages append to it. Listeners are handed this same list on every finish.
	 */
	public List<Object> records;
	public int pageSize = 20;
	public int currentPage = 0;
	/**
	 * Zero means the count is not known yet, and then request() does no upper-bound check. It is
	 * set from each response through getTotalPage.
	 */
	public int totalPage = 0;
	public Object reqObj;
	/**
	 * Set by request() and cleared only by the notify methods, so at most one page request is in
	 * flight at a time.
	 */
	protected boolean isLoading;

	private List<OnLoadPageListener> listeners = new ArrayList<Paginator.OnLoadPageListener>();

	/**
	 * Static, so across all Paginator instances only the first page-0 request whose command is a
	 * CmdGetCatalog can get the cache tag.
	 */
	private static boolean firstCatalogRequest = true;

	/**
	 * Bound to the main looper. Response handling and listener calls are posted through it.
	 */
	private Handler mainHandler;

	/**
	 * 带初始化参数的分页构造器
	 * 
	 * @param context
	 * @param records
	 * @param pageSize
	 */
	public Paginator(Context context, List<Object> records, int pageSize) {

		// A null list becomes a new empty one. A page size of zero or less falls back to 10, and
		// the constructor always overwrites the field default of 20.
		if (records == null) {
			records = new ArrayList<Object>();
		}

		if (pageSize <= 0) {
			pageSize = 10;
		}

		this.context = context;
		this.records = records;
		this.pageSize = pageSize;
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Clears the page count as well, so an old total cannot reject the next request. isLoading is
	 * left as it is.
	 */
	public void resetPaginator() {
		currentPage = 0;
		totalPage = 0;
		if (records != null) {
			records.clear();
		}
	}

	/**
	 * 是否正在请求中
	 * 
	 * @return
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 请求将要显示的下一页
	 */
	public void requestNextPage() {
		request(currentPage + 1);
	}

	/**
	 * 请求将要显示的前一页
	 */
	public void requestPreviousPage() {
		// From page 0 this asks for page -1, which request() clamps to 0.
		request(currentPage - 1);
	}

	/**
	 * 获取请求
	 * 
	 * @param page
	 *            请求页数
	 */
	public void request(int page) {
		if (this.isLoading) {
			return;
		}
		// With totalPage 3, pages 0 to 2 pass and page 3 is dropped.
		if (totalPage > 0 && page > totalPage - 1) {
			Log.w(TAG, "all data has fetched,the request page more than the total page,"
					+ "the request will be abandoned");
			return;
		}

		isLoading = true;

		// Clamping comes after the bound check, so a negative page always reaches the network as
		// page 0.
		if (page < 0) {
			page = 0;
		}

		/* 开始分页请求时通知监听器 */
		notifyOnPageStartRequest();

		reqObj = this.getCmdObject(page);
		if (reqObj == null) {
			Log.e(TAG, "can't send request for page data, the request cmd object is null", new NullPointerException());
			return;
		}
		// Only page 0 goes through the cache-first handler. Later pages use the handler that
		// appends.
		if (page == 0) {
			// The tag is set only when a connection exists. It marks the request so that
			// CachePagerHandler fetches page 0 from the network after the cached data has been
			// shown.
			if (firstCatalogRequest && reqObj instanceof CmdGetCatalog) {
				firstCatalogRequest = false;
				boolean netConnected = NetworkUtil.isNetworkConnectivity(context);
				if (netConnected) {
					((CmdGetCatalog) reqObj).request.tag = "loading_cache";
				}
			}
			NetworkManager.getInstance().connector(this.context, reqObj, new CachePagerHandler(this.context, page));
		} else {
			NetworkManager.getInstance().connector(this.context, reqObj, new PagerHandler(this.context, page));
		}
		// currentPage moves as soon as the request is sent, before any response arrives.
		currentPage = page;
	}

	/**
	 * 获取当前页数
	 * 
	 * @return
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	public boolean isFirstPage() {
		return currentPage == 0;
	}

	/**
	 * False while totalPage is 0. With totalPage 5 it becomes true at currentPage 4.
	 */
	public boolean isLastPage() {
		return (totalPage > 0) && (currentPage + 1 >= totalPage);
	}

	/**
	 * Delivers one network page to the main thread. pageIndex decides whether records is replaced
	 * or appended to.
	 */
	public class PagerHandler extends QuietHandler {
		private int pageIndex = 0;

		public PagerHandler(Context context, int pageIndex) {
			super(context);
			this.pageIndex = pageIndex;
		}

		@Override
		protected void networkEnd(final Object data) {
			Log.d("NetworkHandler", "<<< end get page data");

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						totalPage = getTotalPage(data);
						List<?> dataList = getResponseList(data);
						// Page 0 or below replaces the list. Later pages append in response order.
						if (pageIndex <= 0) {
							records.clear();
						}
						for (Object obj : dataList) {
							records.add(obj);
						}
						notifyLoadPageFinished(data, dataList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void networkError(final Object data, final String errorCode, final String errorMsg) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						notifyLoadPageError(data, errorCode, errorMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Used for page 0 only. Cached and network results are applied the same way, and a tagged
	 * catalog result can start a fresh network request.
	 */
	public class CachePagerHandler extends CachePriorHandler {
		private int pageIndex = 0;

		public CachePagerHandler(Context context, int pageIndex) {
			super(context);
			this.pageIndex = pageIndex;
		}

		@Override
		protected void didFetchedData(final Object data, boolean isCacheData) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						totalPage = getTotalPage(data);
						List<?> dataList = getResponseList(data);
						if (pageIndex <= 0) {
							// Unlike PagerHandler, this also moves currentPage back to 0.
							currentPage = 0;
							records.clear();
						}
						records.addAll(dataList);
						notifyLoadPageFinished(data, dataList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			if (data instanceof CmdGetCatalog) {
				CmdGetCatalog req = (CmdGetCatalog) data;
				// For the tagged catalog request while a connection exists, page 0 is requested
				// again 1500 ms later on the current looper, after the cached result has been
				// posted for display.
				if ("loading_cache".equals(req.request.tag) && NetworkUtil.isNetworkConnectivity(context)) {
					// 缓存数据展示后，延时再从网络请求第一页
					new Handler(Looper.myLooper()) {
						@Override
						public void handleMessage(Message msg) {
							request(0);
							super.handleMessage(msg);
						}
					}.sendEmptyMessageDelayed(0, 1500);
				}
			}
		}

		@Override
		public void didNetworkError(final Object data, final String errorCode, final String errorMsg) {
			// For the tagged catalog request while a connection exists, listeners are not told of
			// the error and request(0) is called instead. Every other error is posted to the
			// listeners.
			if (data instanceof CmdGetCatalog) {
				CmdGetCatalog req = (CmdGetCatalog) data;
				if ("loading_cache".equals(req.request.tag) && NetworkUtil.isNetworkConnectivity(context)) {
					request(0);
				} else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								notifyLoadPageError(data, errorCode, errorMsg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							notifyLoadPageError(data, errorCode, errorMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	protected void onError(int errorCode, String errorMsg) {
		Log.d(TAG, "获取分页数据失败,errorCode:" + errorCode + " errorMsg:" + errorMsg);
	}

	/**
	 * 根据页数返回命令对象
	 * 
	 * @param page
	 * @return
	 */
	protected abstract Object getCmdObject(int page);

	/**
	 * 获取命令对象返回的数据列表
	 * 
	 * @param data
	 * @return
	 */
	protected abstract List<?> getResponseList(Object data);

	/**
	 * 获取命令对象支持的分页总数
	 * 
	 * @param data
	 * @return
	 */
	protected abstract int getTotalPage(Object data);

	public void addOnLoadPageListener(OnLoadPageListener listener) {
		// Uses contains, so adding an equal listener a second time has no effect.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Runs on the caller's thread, which for both handlers is the main thread. Each listener gets
	 * the whole records list and this page's items.
	 */
	protected void notifyLoadPageFinished(Object data, List<?> dataList) {
		isLoading = false;
		for (OnLoadPageListener listener : listeners)
			listener.loadOnPageFinished(data, records, dataList);
	}

	/**
	 * Clears isLoading at once, but delivers each error through one more main-thread post.
	 */
	protected void notifyLoadPageError(final Object data, final String errorCode, final String errorMsg) {
		isLoading = false;
		for (final OnLoadPageListener listener : listeners) {
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.loadOnPageError(data, errorCode, errorMsg);
					}
				});
			}
		}
	}

	/**
	 * These posts enter the main queue before any response post, so onPageStartRequest runs ahead
	 * of the matching finish or error callback.
	 */
	protected void notifyOnPageStartRequest() {
		for (final OnLoadPageListener listener : listeners)
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onPageStartRequest();
					}
				});
			}
	}

	/**
	 * 分页数据获取监听接口
	 * 
	 * @see Paginator
	 */
	public interface OnLoadPageListener {
		/**
		 * 分页数据获取失败通知<br>
		 * <b>注意:</b> {@link #onPageStartRequest()}在该方法前执行
		 * 
		 * @param data
		 *            生成该分页信息的请求对象
		 * @param errorCode
		 *            错误代码
		 * @param errorMsg
		 *            错误信息
		 */
		void loadOnPageError(Object data, String errorCode, String errorMsg);

		/**
		 * 负责分页数据获取后通知<br>
		 * <b>注意:</b> {@link #onPageStartRequest()}在该方法前执行
		 * 
		 * @param cmd
		 *            请求对象数据
		 * @param list
		 *            已加载的全部数据
		 * @param extraObj
		 *            本次获取的分页数据
		 */
		void loadOnPageFinished(Object cmd, List<Object> list, List<?> extraObj);

		/**
		 * 开始请求分页数据
		 */
		void onPageStartRequest();
	}
}
