/*
 * Search landing screen that shows a grid of hot search keywords fetched page by page, and opens
 * SearchResultFragment for a typed or tapped keyword. createView builds the views and creates a
 * SearchKeyPaginator over the hotWords list. Its OnLoadPageListener copies hotWords into
 * HotWordsAdapter and starts or stops the spinning refresh icon. The refresh button clears
 * hotWords and asks for the next page, going back to page 0 after the last one. The search box,
 * the search button and grid taps all go through toSearchResult, while the voice button hands off
 * to VoiceSearch.
 */
package com.telmerex.imusic.controller.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.search.SearchResultFragment;
import com.telmerex.imusic.controller.search.paginator.SearchKeyPaginator;
import com.telmerex.imusic.controller.search.voice.VoiceSearch;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.Paginator;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.CmdGetSearchKeysNew;
import com.telmerex.net.imusic.element.SearchKey;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
	/** Fragment根视图 */
	private View rootView;
	/** 搜索关键字 */
	private List<Object> hotWords;
	/** 搜索关键字分页器 */
	private SearchKeyPaginator hotWordsPaginator;
	/** 搜索热门词列表 */
	private GridView hotWordsGrid;
	/** 每页搜索关键字数量 */
	private int pageSize = 6;
	/** 默认搜索热词请求参数 */
	private String defaultParentPath = "400";
	/** 上次搜索的热词参数 */
	private String parentPath = defaultParentPath;

	/** 换一换按钮 */
	private View refreshButton;
	/** 换一换图标 */
	private View refreshIcon;
	/**
	 * Built once by initRefreshAnimation and reused for every request; it repeats until
	 * clearAnimation is called in the finish or error callback.
	 */
	private Animation refreshAnimation;
	private long lastClickTime = 0;

	
	@Override
	public boolean isShowTitleBar(){
		return true;
	}
	
	@Override
	public void initTitleBar(TitleBar titleBar){
		titleBar.setTitle("搜索");
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.search_main_layout, container,
				false);
		hotWords = new ArrayList<Object>();

		Display display = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int densityDpi = displayMetrics.densityDpi;
		// Screens denser than 240 dpi get 8 keywords per page instead of 6: 320 dpi gives 8, and
		// exactly 240 keeps 6. This must run before the paginator is created, because pageSize is
		// passed to it.
		if (densityDpi > 240) {
			pageSize = 8;
		}
		hotWordsGrid = (GridView) rootView
				.findViewById(R.id.search_hot_words_grid);
		refreshIcon = rootView.findViewById(R.id.search_hot_words_refresh_icon);

		refreshButton = rootView.findViewById(R.id.search_hot_words_refresh);
		refreshButton.setOnClickListener(this);

		initRefreshAnimation();
		// The paginator is given hotWords, and the finish callback below reads hotWords rather
		// than newDatas.
		hotWordsPaginator = new SearchKeyPaginator(getActivity(), hotWords,
				pageSize, defaultParentPath);
		final HotWordsAdapter adapter = new HotWordsAdapter(getActivity());
		hotWordsPaginator.addOnLoadPageListener(new Paginator.OnLoadPageListener() {

			@Override
			public void onPageStartRequest() {
				refreshIcon.startAnimation(refreshAnimation);
			}

			@Override
			public void loadOnPageFinished(Object request,
					List<Object> newDatas, List<?> alldatas) {
				refreshIcon.clearAnimation();
				CmdGetSearchKeysNew cmd = (CmdGetSearchKeysNew) request;
				// The request object is cast to CmdGetSearchKeysNew so the parentPath returned in
				// its response can be read.
				parentPath = cmd.response.parentPath;
				// Clearing first makes the grid show exactly what hotWords holds after this load.
				adapter.clear();
				for (Object object : hotWords) {
					adapter.add(object);
				}
			}

			@Override
			public void loadOnPageError(Object cmd, String errorCode,
					String msg) {
				refreshIcon.clearAnimation();
				AppUtils.showToast(getActivity(), "获取热门搜索失败");
			}
		});
		hotWordsGrid.setAdapter(adapter);
		hotWordsGrid.setOnItemClickListener(adapter);
		hotWordsPaginator.request(0);

		bindClickListeners();
		return rootView;
	}

	/**
	 * Turns the icon once from 0 to 359 degrees about its centre every 400 ms at constant speed.
	 * The null check keeps a second call from replacing the existing animation.
	 */
	private void initRefreshAnimation() {
		if (refreshAnimation == null) {
			refreshAnimation = new RotateAnimation(0.0f, 359.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			refreshAnimation.setDuration(400L);
			refreshAnimation.setRepeatCount(Animation.INFINITE);
			refreshAnimation.setInterpolator(new LinearInterpolator());
			refreshAnimation.setFillAfter(true);
		}
	}

	private void bindClickListeners() {
		bindClickListener(R.id.search_input_txt);
		bindClickListener(R.id.search_do);
		bindClickListener(R.id.search_voice);
	}

	private void bindClickListener(int id) {
		rootView.findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_do:
		case R.id.search_input_txt:
			toSearchResult(null);
			break;
		case R.id.search_voice:
			VoiceSearch.getInstance(this).showVoiceRecord();
			break;
		case R.id.search_hot_words_refresh:
			// hotWords is emptied before the request; the finish callback later rebuilds the grid
			// from its contents.
			if (hotWords != null) {
				hotWords.clear();
			}
			if (hotWordsPaginator != null) {
				MobclickAgent.onEvent(getActivity(), "activity_search_keyword_change");
				// 旋转刷新图标
				refreshIcon.startAnimation(refreshAnimation);
				// Cycles through the pages: after the last page, the next tap goes back to page 0,
				// so the button keeps producing keywords.
				if (hotWordsPaginator.isLastPage()) {
					hotWordsPaginator.request(0);
				} else {
					hotWordsPaginator.requestNextPage();
				}
			}
			break;
		default:
			break;
		}
	}


	/**
	 * A null result means no preset keyword, as with the search box and search button. The result
	 * fragment is added in this fragment's container id with add, not replace, so this view stays
	 * underneath.
	 */
	public void toSearchResult(String result) {
		SearchResultFragment fragment = new SearchResultFragment();
		Bundle b = new Bundle();
		b.putString("search_key_extral", result);
		b.putString("parentPath", defaultParentPath);
		fragment.setArguments(b);
		try {
			// Any exception from the transaction, for example a commit after state has been saved,
			// is printed and no result page opens.
			getFragmentManager().beginTransaction().add(getId(), fragment)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 热门搜索词列表适配器 */
	private class HotWordsAdapter extends ArrayAdapter<Object> implements
			AdapterView.OnItemClickListener {

		/**
		 * The resource id 0 is never used, because getView inflates its own row.
		 */
		public HotWordsAdapter(Context context) {
			super(context, 0);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.search_main_hot_item, null);
			}
			SearchKey keyword = (SearchKey) getItem(position);
			// The root of search_main_hot_item must itself be a TextView for this cast to succeed.
			TextView keywordTxt = (TextView) convertView;
			keywordTxt.setText(keyword.name);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SearchKey keyword = (SearchKey) getItem(position);
			// 跳转搜索结果页
			toSearchResult(keyword.name);
		}

	}
}
