/*
 * Shows the multi-screen search screen, which switches between a list of past keywords and a
 * tabbed result pager. The past keywords are kept in the in-memory history list, which is mirrored
 * to shared preferences as one string with each entry followed by SEPARATOR. loadHistory fills the
 * list when the view is created, and addHistory, removeHistory and clearHistory rewrite the stored
 * string on each change. doSearch records the searched keyword, shows the pager and passes the
 * keyword to every pager item that implements IMultiScreenSearchKeywordChange. The text watcher
 * hides the results again as soon as the input differs from that recorded keyword.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconView;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.PagerSlidingTabStrip;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多屏播放，搜索页面。
 * 包含搜索框、搜索按钮，展示历史记录列表，
 * 展示搜索结果列表。
 */
public class MultiScreenSearchFragment extends MultiScreenBaseFragment {
	/**
	 * Each stored keyword is followed by this marker, so a keyword that itself contains "##" comes
	 * back as several separate entries when loaded.
	 */
	private final String SEPARATOR = "##";// 数据存储的分隔符
	
	/**
	 * Shared by the history row click handlers, the text watcher and doSearch, so it must be
	 * assigned in initViews before any of them runs.
	 */
	private EditText searchInput = null;
	/**
	 * Keeps its own copy of the keywords, so changes to the fragment's history list appear only
	 * after setData is called again.
	 */
	class HistoryAdapter extends BaseAdapter{
		private LayoutInflater inflater = null;
		private List<String> data = new ArrayList<String>();
		public HistoryAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		/**
		 * Replaces the contents instead of keeping the caller's list; a null argument leaves the
		 * adapter empty.
		 */
		public void setData(List<String> data){
			this.data.clear();
			if(data != null){
				this.data.addAll(data);
			}
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String d = getItem(position);
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.search_history_list_item, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is hidden on every row, whether it was just inflated or recycled.
			holder.icon.setVisibility(View.GONE);
			holder.keyText.setText(d);
			holder.cleanOneButton.setTag(d);
			holder.cleanOneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag() instanceof String){
						String d = (String) v.getTag();
						removeHistory(d);
					}
				}
			});
			holder.container.setTag(d);
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag() instanceof String){
						String data = (String) v.getTag();
						if(!TextUtils.isEmpty(data)){
							// Setting the text fires the text watcher first, and doSearch then
							// shows the results for the tapped keyword.
							searchInput.setText(data);
							doSearch(data);
						}
					}
				}
			});
			return convertView;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			// An out-of-range position yields "" instead of throwing; the row click handlers
			// ignore empty tags.
			String result = "";
			if(position >= 0 && position < getCount()){
				result = data.get(position);
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Returns null when given a null view, and getView would then fail on its next line.
		 */
		private ViewHolder createHolder(View convertView){
			ViewHolder result = null;
			if(convertView != null){
				result = new ViewHolder();
				result.icon = (IconView) convertView.findViewById(R.id.search_history_icon);
				result.keyText = (TextView) convertView.findViewById(R.id.search_history_key_txt);
				result.cleanOneButton = (ImageView) convertView.findViewById(R.id.search_history_clean_one);
				result.container = (LinearLayout) convertView.findViewById(R.id.search_history_key);
			}
			return result;
		}
	}
	class ViewHolder{
		public IconView icon ;
		public TextView keyText;
		public ImageView cleanOneButton;
		public LinearLayout container;
	}
	private IconView cleanSearchButton = null;
	private Button searchButton = null;
	private PagerSlidingTabStrip resultIndicator = null;;
	private ViewPager viewPager = null;
	private MultiScreenSearchFragmentPagerAdapter pagerAdapter = null;
	/**
	 * Last keyword actually searched; comparing the input to it tells whether the shown results
	 * still match the text box.
	 */
	private String keyword = null;
	
	private LinearLayout historyLayout = null;
	private TextView cleanHistoryText = null;
	private ListView historyList = null;
	/**
	 * Most recent entry first; addHistory moves a repeated keyword to the front instead of adding
	 * a second copy.
	 */
	private List<String> history = new ArrayList<String>();
	private HistoryAdapter historyAdapter = null;
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	@Override
	public void initTitleBar(TitleBar bar){
		bar.setTitle("搜索");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews has to run before loadHistory, because loadHistory uses historyAdapter and
		// historyLayout.
		View result = inflater.inflate(R.layout.multi_screen_search_fragment, container, false);
		
		// 初始化界面
		initViews(result);
		
		// 加载历史记录
		loadHistory();//如果有再显示。
		return result;
	}
	/**
	 * 初始化界面。
	 * @param view
	 */
	private void initViews(View view){
		searchInput = (EditText) view.findViewById(R.id.search_input_txt);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = null;
				if(s != null){
					keyword = s.toString();
				}
				if(TextUtils.isEmpty(keyword)){
					cleanSearchButton.setVisibility(View.GONE);
				}else{
					cleanSearchButton.setVisibility(View.VISIBLE);
				}
				// After searching "abc", typing "abcd" hides the results and shows the history.
				// Deleting back to "abc" changes nothing here, so the results stay hidden until
				// doSearch runs again and takes its unchanged-keyword branch.
				if(!TextUtils.equals(keyword, MultiScreenSearchFragment.this.keyword)){
					// 需要隐藏搜索结果
					resultIndicator.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					// 显示搜索历史
					if(history.size()>0){
						historyLayout.setVisibility(View.VISIBLE);
					}else{
						historyLayout.setVisibility(View.GONE);
					}
					//title变成“搜索”
					TitleBar titleBar = getTitleBar();
					if(titleBar != null){
						titleBar.setTitle("搜索");
					}
				}
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only the IME search action is consumed (returns true); every other editor action
				// is passed on.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){// 搜索
					// 根据文本框内容进行搜索
					doSearch(searchInput.getText().toString());
					result = true;
				}
				return result;
			}
		});
		cleanSearchButton = (IconView) view.findViewById(R.id.search_clean_search_key);
		cleanSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空搜索框
				clearSearchInput();
				
			}
		});
		searchButton = (Button) view.findViewById(R.id.search_do);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 根据文本框内容进行搜索
				if(searchInput != null){
					// An empty but non-null text still reaches doSearch, which shows the same
					// "enter a keyword" toast.
					if(searchInput.getText() != null){
						doSearch(searchInput.getText().toString());
					}else{
						AppUtils.showToast(getActivity(), "请输入搜索关键字");
					}
				}
			}
		});
		resultIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.search_result_indicator);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		pagerAdapter = new MultiScreenSearchFragmentPagerAdapter(getChildFragmentManager());
		// Keeps up to three pages on each side of the current page alive, so the result pages keep
		// their state while the user switches tabs.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		resultIndicator.setViewPager(viewPager);
		
		styleTabStrip(resultIndicator);
		historyLayout = (LinearLayout) view.findViewById(R.id.search_history);
		cleanHistoryText = (TextView) view.findViewById(R.id.search_clean_history_tv);
		cleanHistoryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空历史记录
				clearHistory();
			}
		});
		historyList = (ListView) view.findViewById(R.id.search_history_list);
		historyAdapter = new HistoryAdapter(getActivity());
		historyList.setAdapter(historyAdapter);
	}
	
	/**
	 * 加载历史记录
	 */
	private void loadHistory(){
		String keys = SharedPreferencesUtil.getStringConfig(getActivity(), "imusic", 
				"multiscreensearchhistory", "");
		// A saved non-empty history always ends with SEPARATOR, so the string "" written by
		// clearHistory skips parsing. For example, "b##a##" splits into ["b","a"], because split
		// drops the trailing empty piece.
		if(keys != null && keys.contains(SEPARATOR)){
			String []sp = keys.split(SEPARATOR);
			if(sp != null){
				for(int i=0;i<sp.length;i++){
					if(!TextUtils.isEmpty(sp[i])){
						// 加入历史记录
						history.add(sp[i]);
					}
				}
			}
		}
		// Entries are appended to the existing list, and the layout is only ever made visible
		// here; it starts hidden according to the layout.
		historyAdapter.setData(history);
		if(history.size()>0){
			this.historyLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Moves the keyword to the front and rewrites the whole stored string. For example, [a,b,c]
	 * plus "b" gives [b,a,c], stored as "b##a##c##". The list has no size limit.
	 */
	private void addHistory(String data){
		if(!TextUtils.isEmpty(data)){
			history.remove(data);
			history.add(0, data);
			StringBuilder sb = new StringBuilder();
			int size = history.size();
			for(int i=0;i<size;i++){
				sb.append(history.get(i));
				sb.append(SEPARATOR);
			}
			SharedPreferencesUtil.setConfig(getActivity(), "imusic", 
					"multiscreensearchhistory", sb.toString());
			historyAdapter.setData(history);
		}
	}
	/**
	 * Rebuilds the stored string from what remains, and hides the history section once the last
	 * entry is gone.
	 */
	private void removeHistory(String data){
		if(!TextUtils.isEmpty(data)){
			history.remove(data);
			StringBuilder sb = new StringBuilder();
			int size = history.size();
			for(int i=0;i<size;i++){
				sb.append(history.get(i));
				sb.append(SEPARATOR);
			}
			historyAdapter.setData(history);
			if(history.size()==0){
				this.historyLayout.setVisibility(View.GONE);
			}
			SharedPreferencesUtil.setConfig(getActivity(), "imusic", 
					"multiscreensearchhistory", sb.toString());
		}
	}
	/**
	 * Stores "" rather than a separator-terminated string, which loadHistory reads as no history.
	 */
	private void clearHistory(){
		history.clear();
		historyAdapter.setData(history);
		this.historyLayout.setVisibility(View.GONE);
		SharedPreferencesUtil.setConfig(getActivity(), "imusic", 
				"multiscreensearchhistory", "");
	}
	
	/**
	 * The 1 dip and 2 dip heights are converted to pixels with the screen density; at density 2.0
	 * they become 2 px and 4 px.
	 */
	private void styleTabStrip(PagerSlidingTabStrip tabs) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setTextSize(ViewUtil.dip2px(getActivity(), 16));
		tabs.setIndicatorColorResource(R.color.iting_v2_title_color);
		tabs.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
		tabs.setSelectedTextColorResource(R.color.iting_v2_title_color);
		tabs.setTabBackground(0);
		tabs.setTabSubtextColor(0xff999999, 14);
	}
	
	/**
	 * 清空搜索框
	 */
	private void clearSearchInput(){
		// The text watcher also hides this button when the text becomes empty, and it hides the
		// results if a search was shown.
		if(cleanSearchButton != null){
			cleanSearchButton.setVisibility(View.GONE);
		}
		if(searchInput != null){
			searchInput.setText("");
		}
	}
	/**
	 * 根据关键字进行搜索
	 * @param keyword
	 */
	private void doSearch(String keyword){
		// A keyword that is only whitespace is rejected. An accepted keyword is stored and sent
		// untrimmed, so " abc" and "abc" are different history entries.
		if(keyword != null && keyword.trim().length()>0){
			// 搜索指定的关键词
			TitleBar titleBar = getTitleBar();
			if(titleBar != null){
				titleBar.setTitle("搜索结果");
			}
			// Searching the same keyword again only re-shows the existing results. History, the
			// keyboard and the result pages are left as they are, so no new request is made.
			if(TextUtils.equals(keyword, this.keyword)){
				// 关键字未变，直接显示搜索结果
				resultIndicator.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				// 隐藏显示历史记录
				historyLayout.setVisibility(View.GONE);
			}else{
				// 隐藏虚拟键盘
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard with the input's window token, so searchInput must already be
				// attached to a window.
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				// 将关键字添加到历史记录
				addHistory(keyword);
				// 记录当前关键字
				MultiScreenSearchFragment.this.keyword = keyword;
				// 显示搜索结果
				resultIndicator.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				// 隐藏显示历史记录
				historyLayout.setVisibility(View.GONE);
				// 将关键字通知给相关的fragment
				if(pagerAdapter != null && pagerAdapter.getCount()>0){
					int count = pagerAdapter.getCount();
					for(int i=0;i<count;i++){
						if(pagerAdapter.getItem(i) instanceof IMultiScreenSearchKeywordChange){
							((IMultiScreenSearchKeywordChange)pagerAdapter.getItem(i)).searchKeywordChange(keyword);
						}
					}
				}
			}
		}else{
			// 关键字为空，无法进行搜索
			AppUtils.showToast(getActivity(), "请输入搜索关键字");
		}
	}
	
}
