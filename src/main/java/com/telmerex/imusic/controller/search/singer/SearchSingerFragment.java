/*
 * Builds a two-part singer browsing screen: hot singers laid out in rows of three, and singer
 * categories grouped by the first two characters of their names. createView inflates the layout
 * and starts both network requests; each request's callback, on the paths shown, sets its own
 * loaded flag. A Handler on the calling thread's looper polls those two flags every 30 ms and,
 * once both are set, hides the hot section if it got no rows and slides the progress view away.
 * Tapping a singer or a category adds a detail or list fragment into this fragment's own
 * container.
 */
package com.telmerex.imusic.controller.search.singer;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.net.handler.CachePriorHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SizeUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.imusic.CmdGetHotSinger;
import com.telmerex.net.imusic.CmdGetSingerCataLogList;
import com.telmerex.net.imusic.element.CatalogBean;
import com.telmerex.net.imusic.element.Singer;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchSingerFragment extends BaseFragment {
	private View rootView;
	private LinearLayout hotList;
	private LinearLayout categoryList;
	/**
	 * Slid in by the show animation and set GONE when the hide animation ends.
	 */
	private View loadingProgress;
	/**
	 * Whole hot-singer section; made INVISIBLE, which still keeps its space, when no hot rows were
	 * built.
	 */
	private LinearLayout hotContainer;
	/**
	 * Set by every branch of the hot-singer callbacks, errors and a detached activity included, so
	 * the polling Handler can stop.
	 */
	private boolean hotSingersLoaded;
	/**
	 * Same role as hotSingersLoaded, for the category request.
	 */
	private boolean catalogLoaded;
	private ScrollView scrollView;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("歌手分类");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.search_singer, container, false);
			categoryList = (LinearLayout) rootView.findViewById(R.id.search_singers_catagory_list);
			scrollView = (ScrollView) rootView.findViewById(R.id.search_singer_scrollview);
			hotList = (LinearLayout) rootView.findViewById(R.id.search_singers_hot_list);
			loadingProgress = rootView.findViewById(R.id.list_loading_progress);
			// OverScrollView滑动到顶部不允许出现反弹
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			hotContainer = (LinearLayout) rootView.findViewById(R.id.ll_search_singer_hot);
			// Both requests are started before polling begins, so the order their responses arrive
			// in does not matter; the poller waits for both flags.
			loadHotSingers();
			loadCatalogs();

			// 轮询直到两个请求都完成，再隐藏进度条
			new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (hotSingersLoaded && catalogLoaded) {
						// 热门歌手如果为空，则隐藏整个Container
						try {
							if ((hotList == null || hotList.getChildCount() == 0)
									&& hotContainer != null)
								hotContainer.setVisibility(View.INVISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The hide animation's end listener sets the view GONE, so it does not
						// snap back once the translation finishes.
						loadingProgress.startAnimation(createHideAnimation());
					} else
						sendEmptyMessageDelayed(0, 30);
				}
			}.sendEmptyMessage(0);
			// Runs before the first poll message is handled, so the show animation always starts
			// ahead of any hide.
			loadingProgress.startAnimation(createShowAnimation());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * 显示进度条动画
	 */
	private Animation createShowAnimation() {
		// Y moves from -1.0 (one own height above) to 0, so the view slides down into place over
		// 300 ms; it is made VISIBLE as the animation starts.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				loadingProgress.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return translateAnimation;
	}

	/**
	 * 隐藏进度条动画
	 */
	private Animation createHideAnimation() {
		// Reverse of the show animation: Y goes from 0 to -1.0, sliding the view up out of place.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loadingProgress.setVisibility(View.GONE);
			}
		});
		return translateAnimation;
	}

	/**
	 * 加载热门歌手
	 */
	private void loadHotSingers() {
		CmdGetHotSinger cmdGetHotSingers = new CmdGetHotSinger();
		NetworkManager.getInstance().connector(getActivity(), cmdGetHotSingers,
		new CachePriorHandler(getActivity()) {
			@Override
			protected void didNetworkError(Object reqContent, String errorCode, String errorMsg) {
				// On error no rows are added, so the poller later hides the empty hot section.
				AppUtils.showToast(context, errorMsg == null ? "网络错误" : errorMsg);
				hotSingersLoaded = true;
			}

			@Override
			protected void didFetchedData(Object resObj, boolean isFullData) {
				// Skips building views when detached, since inflation and SizeUtils both need the
				// activity; the flag is still set so polling ends.
				if (getActivity() == null) {
					hotSingersLoaded = true;
					return;
				}
				CmdGetHotSinger cmd = (CmdGetHotSinger)resObj;
				List<Singer> hotSingers = cmd.response.resList;
				// 计算热门歌手行数，每行3个
				int rowCount = 0;
				int singerCount = hotSingers.size();
				for (int i = 0; i < singerCount; i ++)
					if (i % 3 == 0)
						rowCount ++;
				int hotRowIndex = 0;
				int hotIndex = 0;
				LinearLayout newLayout = null;
				for (Singer singer : hotSingers) {
					// A new row starts at every third singer, and index 0 always creates one, so
					// newLayout is set before first use. When hotRowIndex reaches rowCount this is
					// the last row, and its 10 dp bottom padding is replaced by getDip2Int(0).
					// With 7 singers the third row is last and holds one singer.
					if (hotIndex % 3 == 0) {
						newLayout = createHotRow();
						hotRowIndex ++;
						// 最后一行去掉底部间距
						if (rowCount == hotRowIndex) {
							int p = SizeUtils.getInstance(getActivity()).getDip2Int(0);
							newLayout.setPadding(0, 0, 0, p);
						}
						// The row is added to hotList before its singers, which are then appended
						// to it.
						hotList.addView(newLayout);
					}
					View singerView = createSingerView(singer, newLayout);
					newLayout.addView(singerView);
					hotIndex ++;
				}
				hotSingersLoaded = true;
			}
		});
	}

	/**
	 * 创建歌手控件
	 */
	private View createSingerView(Singer singer, LinearLayout parent) {
		View singerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_singer_hot_item, parent, false);
		// Each item has MATCH_PARENT width with weight 1, so the items in a row share its width
		// equally; a single item in a short last row fills the whole row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		singerView.setLayoutParams(params);
		SimpleDraweeView imageView = (SimpleDraweeView) singerView.findViewById(R.id.singer_picture);
		// Uses the first picture's bigImage, or the default drawable when the list is null or
		// empty.
		if (singer.picture != null && singer.picture.size() > 0)
			imageView.setImageURI(Uri.parse(singer.picture.get(0).bigImage));
		else
			imageView.setImageResource(R.drawable.ss_default_image);
		TextView singerName = (TextView)singerView.findViewById(R.id.singer_name);
		singerName.setText(singer.resName);
		// The tag carries the Singer so the click listener can read it back.
		singerView.setTag(singer);
		singerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click can arrive after the fragment is detached.
				if (getActivity() == null)
					return;
				Singer singerExtra = (Singer) v.getTag();
				SingerDetailFragment fragment = new SingerDetailFragment(getActivity());
				Bundle arguments = new Bundle();
				// The singer is passed to SingerDetailFragment as a JSON string under
				// "singer_obj_extra".
				arguments.putString("singer_obj_extra", singerExtra.toJSON(null).toString());
				fragment.setArguments(arguments);
				// Added into this fragment's own container id instead of replacing it, so this
				// screen stays beneath; no back stack entry is recorded.
				getFragmentManager().beginTransaction().add(getId(), fragment).commit();
			}
		});
		return singerView;
	}

	private LinearLayout createHotRow() {
		LinearLayout hotRow = new LinearLayout(getActivity());
		hotRow.setOrientation(LinearLayout.HORIZONTAL);
		hotRow.setGravity(Gravity.CENTER);
		// The 10 dp bottom padding spaces the rows apart; loadHotSingers overrides it on the last
		// row.
		int p = SizeUtils.getInstance(getActivity()).getDip2Int(10);
		hotRow.setPadding(0, 0, 0, p);
		return hotRow;
	}

	/**
	 * 加载歌手分类
	 */
	private void loadCatalogs() {
		CmdGetSingerCataLogList  httpCmd = new CmdGetSingerCataLogList();
		httpCmd.request.catalogId = 6344083;
		httpCmd.request.selfType = 2;
		NetworkManager.getInstance().connector(getActivity(), httpCmd,
                new CachePriorHandler(getActivity()) {
			@Override
			protected void didFetchedData(Object resObj, boolean isFullData) {
				if (getActivity() == null) {
					catalogLoaded = true;
					return;
				}
				if (resObj instanceof CmdGetSingerCataLogList) {
					List<CatalogBean> catalogBeans = ((CmdGetSingerCataLogList)resObj).response.catalogBeanList;
					// An empty list only logs and leaves any existing category views in place.
					if (catalogBeans.isEmpty()) {
						Log.d("SearchMain","get_singer_category response resList is null.");
					} else {
						// Clears old rows first, so if this callback runs again the groups are
						// rebuilt and not appended twice.
						categoryList.removeAllViews();
						groupCatalogs(catalogBeans);
					}
				}
				catalogLoaded = true;
			}

			@Override
			protected void didNetworkError(Object reqContent, String errorCode, String errorMsg) {
				if (getActivity() == null) {
					catalogLoaded = true;
		    		return;
				}
		    	else {
		    		// Without connectivity a fixed toast is shown; otherwise the server message is
		    		// prefixed with a label, or the generic text is used when it is null. Both
		    		// branches set the flag.
		    		if (!NetworkUtil.isNetworkConnectivity(getActivity())) {
		    			AppUtils.showToast(context, "无可用网络连接");
		    			catalogLoaded = true;
		    		}
		    		else {
		    			AppUtils.showToast(context, errorMsg == null ? "网络错误" : "获取歌手分类:" + errorMsg);
		    			catalogLoaded = true;
		    		}
		    	}
			}
		});
	}

	private void groupCatalogs(List<CatalogBean> catalogs) {
		// 分组，按名称前两个字分组
		Map<String, List<CatalogBean>> data = new LinkedHashMap<String, List<CatalogBean>>();
		for (CatalogBean catalog : catalogs) {
			String prefixWords = catalog.name.substring(0, 2);
			List<CatalogBean> subCatalogs = data.get(prefixWords);
			if (subCatalogs == null) {
				subCatalogs = new ArrayList<CatalogBean>();
				data.put(prefixWords, subCatalogs);
			}
			subCatalogs.add(catalog);
		}

		// 添加到UI
		addCatalogGroups(data);
	}

	private void addCatalogGroups(Map<String, List<CatalogBean>> data) {
		for (String prefix : data.keySet()) {
			addCatalogGroup(data.get(prefix));
		}
	}

	/**
	 * Each group starts with a divider carrying a 15 px top margin, has a divider before every
	 * later item, and ends with a divider. For two items that gives: margin divider, item0,
	 * divider, item1, divider. The count == 1 branch yields the same sequence as the loop would
	 * for one item.
	 */
	private void addCatalogGroup(List<CatalogBean> catalogs) {
		int count = catalogs.size();
		if (count == 1) {
			// A 1 px tall line; topMargin is a raw pixel value, not dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			View catalogView = createCatalogView(catalogs.get(0));
			params.topMargin = 15;
			View splitView = createSplitView();
			splitView.setLayoutParams(params);
			categoryList.addView(splitView);
			categoryList.addView(catalogView);
			categoryList.addView(createSplitView());
		}
		else {
			for (int i = 0; i < count; i ++) {
				CatalogBean catalog = catalogs.get(i);
				// 第一行的分割线带上边距，隔开各组
				if (i == 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
					params.topMargin = 15;
					View splitView = createSplitView();
					splitView.setLayoutParams(params);
					categoryList.addView(splitView);
				}
				else
					categoryList.addView(createSplitView());
				View catalogView = createCatalogView(catalog);
				categoryList.addView(catalogView);
				// 最后一行加底线
				if (i == count - 1) {
					categoryList.addView(createSplitView());
				}
			}
		}
	}

	/**
	 * 创建目录控件
	 */
	private View createCatalogView(CatalogBean catalog) {
		View catalogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.text_arrowright_item, categoryList, false);
		TextView view = (TextView)catalogView.findViewById(R.id.text_arrowright_item_txt);
		view.setText(catalog.name);
		catalogView.setTag(catalog);
		catalogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle arguments = new Bundle();
				CatalogBean catalog = (CatalogBean)v.getTag();
				// The category's resid and name reach SingerListFragment, which is added over this
				// screen the same way as the singer detail page.
				arguments.putLong("category_res_id_extra", catalog.resid);
				arguments.putString("category_parent_name_extra", catalog.name);
				SingerListFragment singerListFragment = new SingerListFragment();
				singerListFragment.setArguments(arguments);
				getFragmentManager().beginTransaction().add(getId(), singerListFragment).commit();
			}
		});
		return catalogView;
	}

	private View createSplitView() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.split_h_df, categoryList, false);
	}
}
