/*
 * Runs a DIY resource search screen: typing asks DIYManager.getSearchBoxList for suggestions, and
 * Enter, a suggestion tap or a history tap all go through initSearchData, which saves the keyword
 * to a comma-separated history in SharedPreferences and requests page 1 with getSearchList.
 * Replies arrive on searchKeysHandler and searchHandler, which fill the suggestion list and the
 * result list; scrolling to the result footer posts a request for the next page. Tapping a result
 * shows a spinner, fetches details with getRingDes, then either opens DIYMakeMainActivity or
 * returns the details with setResult, finishing in both cases. A receiver for a fixed action is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.telmerex.imusic.controller.diy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.record.WriteMainActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DIYSearchActivity extends ProgressActivity implements OnScrollListener {
	private EditText searchBox;
	private ListView listview_keybox;
	private ListView listview_history;
	private ListView listview_search;
	private LinearLayout layout_nodata;
	private LinearLayout layout_loading;
	private ProgressBar progressBar;
	private Button historyCleanBtn;
	/**
	 * Cleared and refilled in place, never reassigned, with the adapter notified afterwards;
	 * newest keyword first.
	 */
	private List<String> historyKeyList = new ArrayList<String>();
	/**
	 * Last non-empty suggestion reply; an empty reply keeps the previous list.
	 */
	private List<String> searchKeyList;
	private List<ResBase> searchList;
	private SharedPreferences spf;
	private Context mContext;
	private DiyHistoryAdapter historyAdapter;
	/**
	 * One-based page number of the current search: reset to 1 for a new keyword, raised before a
	 * load-more request and lowered again if that request fails.
	 */
	private int searchIndex = 1;
	/**
	 * Keyword of the running search, reused for every following page request.
	 */
	private String searchKey;
	private DiySearchAdapter searchAdapter;
	private SearchKeyAdapter searchKeyAdapter;
	private DIYManager diyManager = DIYManager.getInstance();
	private RelativeLayout title_ll;
	private LinearLayout search_layout;
	private ImageView back_icon;// 后退按钮
	private DiyFinishBroadcast broadcast;

	private Handler searchKeysHandler;
	private Handler searchHandler;
	
	/**
	 * Set in onScroll; because the results list has a footer, this can equal the adapter count,
	 * which is what triggers load-more.
	 */
	private int visibleLastIndex = 0;   //最后的可视项索引
	private int visibleItemCount;       // 当前窗口可见项总数
	
	private View loadMoreView;
	/**
	 * The file holds one key, "keyword", whose value is the history written oldest first with a
	 * trailing comma, for example "a,b,".
	 */
	private String PREFERENCE_NAME = "diy_search_keyword";
	private FullScreenTransProgressDlg mProgressDialog;

	/**
	 * Only used to delay load-more page requests.
	 */
	private Handler loadhandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_search_list);

		mContext = this;
		spf = mContext.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		initView();
		initHandler();
		
		// 设置退出广播
		broadcast = new DiyFinishBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("COM.TELMEREX.IMUSIC.CONTROLLER.DIY");
		// Paired with unregisterReceiver in onDestroy; registering anywhere else would leave the
		// two unbalanced.
		registerReceiver(broadcast, filter);
	}

	/**
	 * Returns true when the wifi-only setting is on and wifi is not connected, so the caller skips
	 * the network search. The toast is posted through a handler on the main looper, and its
	 * wording depends on whether the manufacturer string contains "samsung".
	 */
	private boolean isOnlyWifi() {
		boolean is = false;
		if (SettingManager.getInstance().getNetworkCheck(mContext)) {
			if (!NetworkUtil.isWifiConnectivity(mContext)) {
				new Handler(mContext.getMainLooper()){
					public void handleMessage(Message msg) {
						if (Build.MANUFACTURER.contains("samsung")) {
							AppUtils.showToast(mContext, "仅WLAN可用.");
						} else {
							AppUtils.showToast(mContext, "仅WIFI可用.");
						}
					};
				}.sendEmptyMessage(0);
				is = true;
			}
		}
		return is;
	}

	protected void onDestroy() {
		unregisterReceiver(broadcast);
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	TextWatcher filterTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The text from start onward is what was just typed; if StringFilter reduces it to
			// empty, the box is reset to the text before start, which fires this watcher again
			// with the shorter text.
			if (!("").equals(s.toString().substring(start))) {
				String validFilterStr = WriteMainActivity.StringFilter(s
						.toString().substring(start));
				if (("").equals(validFilterStr)) {
					searchBox.setText(s.toString().substring(0, start));
					searchBox.setSelection(start);
					return;
				}
			}
			// A non-empty box shows the suggestion list and requests suggestions for the full
			// text; an empty box shows history only if the history list has rows, which include
			// its footer button.
			if (searchBox.getText().toString().length() > 0) {
				if (listview_search.getCount() > 0) {
					listview_search.setVisibility(View.GONE);
				}
				listview_keybox.setVisibility(View.VISIBLE);
				listview_history.setVisibility(View.GONE);
				initSearchKeys(s.toString());
			} else {
				if (listview_history.getCount() > 0) {
					listview_history.setVisibility(View.VISIBLE);
					listview_search.setVisibility(View.GONE);
					listview_keybox.setVisibility(View.GONE);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	    this.visibleItemCount = visibleItemCount;
	    // For example firstVisibleItem 10 and 8 visible rows give a last visible index of 17.
	    visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	    // The adapter count excludes the footer, so the footer sits at index count. With 20
	    // results it is at 20, and a load starts only when scrolling stops with row 20 visible.
	    // Once the footer is removed, the last visible index can't reach count, so no further
	    // pages are requested.
	    int itemsLastIndex = searchAdapter.getCount() - 1;    //数据集最后一项的索引
	    int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
	    if(scrollState == OnScrollListener.SCROLL_STATE_IDLE
	            && visibleLastIndex == lastIndex)
	    {
	        Log.i("LOADMORE", "loading...");
	        //加载更多功能的代码
	        searchIndex++;
	        // Copied into a final local so the delayed runnable requests the page number chosen
	        // now; the request goes out 2000 ms later.
	        final int page = searchIndex;
            loadhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DIYManager.getInstance().getSearchList(mContext, searchKey, page,
							searchHandler);
				}
			}, 2000);
	    }

	}
	void initView() {

		((TextView) findViewById(R.id.textview_diy_titlebar_title)).setText("搜索");
		findViewById(R.id.textview_diy_titlebar_completed).setVisibility(View.GONE);
		searchBox = (EditText) this.findViewById(R.id.edittext_searchbox);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		layout_nodata = (LinearLayout) this.findViewById(R.id.layout_nodata);
		layout_loading = (LinearLayout) this.findViewById(R.id.layout_loading);
		listview_history = (ListView) this
				.findViewById(R.id.listview_history);
		listview_keybox = (ListView) this.findViewById(R.id.listview_keybox);
		listview_search = (ListView) this.findViewById(R.id.listview_search);
		title_ll = (RelativeLayout) findViewById(R.id.title_ll);
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		back_icon = (ImageView) findViewById(R.id.imageview_diy_titlebar_back);
		listview_history.setCacheColorHint(0);
		listview_keybox.setCacheColorHint(0);
		listview_search.setCacheColorHint(0);
		// Added as a footer before any adapter is set, which older platform versions require; it
		// is disabled so the list does not treat it as a clickable row.
		loadMoreView = getLayoutInflater().inflate(R.layout.diy_loading_more, null);
		loadMoreView.setOnClickListener(null);
		loadMoreView.setEnabled(false);
		listview_search.addFooterView(loadMoreView);
		searchBox.addTextChangedListener(filterTextWatcher);
		historyCleanBtn = new Button(mContext);
		historyCleanBtn.setTextSize(14);
		historyCleanBtn
				.setTextColor(getResources().getColor(R.color.diy_tag_text_color));
		historyCleanBtn.setText("清空搜索历史");
		historyCleanBtn.setBackgroundResource(R.drawable.diy_listview_item_selector);
		historyCleanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the whole preference file drops the stored history string before the
				// in-memory list is emptied.
				spf.edit().clear().commit();
				historyKeyList.clear();
				historyAdapter.notifyDataSetChanged();
				listview_history.removeFooterView(historyCleanBtn);
			}
		});
		
		// The stored string is read from the end so the newest keyword comes first; an empty
		// string splits to one empty element, which the check skips.
		String[] ss = spf.getString("keyword", "").split(",");
		if (ss != null) {
			for (int i = ss.length-1; i >= 0; i--) {
				if (!("").equals(ss[i])) {
					historyKeyList.add(ss[i].toString());
				}
			}
		}
		// The clear button footer is only attached when there is history to clear.
		if (historyKeyList != null && historyKeyList.size() > 0) {
			historyAdapter = new DiyHistoryAdapter(mContext, historyKeyList, spf);
			listview_history.addFooterView(historyCleanBtn);
			listview_history.setAdapter(historyAdapter);
			layout_nodata.setVisibility(View.GONE);
			listview_history.setVisibility(View.VISIBLE);
		} else {
			listview_history.setVisibility(View.GONE);
			listview_history.removeFooterView(historyCleanBtn);
		}

		searchBox.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to key-down runs one search per Enter press, and returning true
				// consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					listview_keybox.setVisibility(View.GONE);
					listview_search.setVisibility(View.VISIBLE);
					searchBox.setSelection(searchBox.getText().length());
					initSearchData(searchBox.getText().toString());
					return true;
				}
				return false;
			}
		});

		listview_history.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The position indexes the keyword list directly; the clear button footer has
					// its own click listener.
					String keyword = historyKeyList.get(position);
					searchBox.setText(keyword);
					listview_keybox.setVisibility(View.GONE);
					listview_history.setVisibility(View.GONE);
					listview_search.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(searchBox.getText())) {
						searchBox.setSelection(searchBox.getText().length());
						initSearchData(keyword);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		back_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DIYSearchActivity.this.finish();
			}
		});

		initTheme();

	}

	private void initTheme() {
		// A theme value of 0 picks the red resources; any other value picks green.
		if (DIYMainActivity.mTheme == 0) {
			title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
			search_layout.setBackgroundResource(R.color.iting_v2_red_bg);
			back_icon.setBackgroundResource(R.drawable.tilte_menu_drawable);
			progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.diy_progress_bar_drawable_red));
		} else {
			title_ll.setBackgroundResource(R.color.diy_title_green_color);
			search_layout.setBackgroundResource(R.color.diy_title_green_color);
			back_icon.setBackgroundResource(R.drawable.diy_titlebar_selector);
			progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.diy_progress_bar_drawable_green));
		}
	}

	void initSearchKeys(String text) {
		// The reply is handled by searchKeysHandler, which ignores it if the box has been emptied
		// in the meantime.
		DIYManager.getInstance().getSearchBoxList(mContext, text, searchKeysHandler);
	}

	void initSearchData(String text) {
		try {
			// With wifi-only on and no wifi, the search stops before the loading view, history or
			// keyboard are touched.
			if (isOnlyWifi()) {
				return;
			}
			if (text.trim().length() > 0) {
			    
			    MobclickAgent.onEvent( DIYSearchActivity.this, "activity_diy_search_button", text);  
			    
				System.out.println("~~~~~~~~~~~~~~~~~searchList-----"
						+ searchList);

				// This looks at the previous search's list: with no results yet or fewer than 20,
				// the footer is removed and the loading view shown; with a full page, the footer
				// is kept.
				if (searchList == null) {
					layout_loading.setVisibility(View.VISIBLE);
				} else if (searchList.size() < 20) {
					if (listview_search.getFooterViewsCount() > 0) {
					    listview_search.removeFooterView(loadMoreView);
					}
					layout_loading.setVisibility(View.VISIBLE);
				} else {
					if (listview_search.getFooterViewsCount() == 0) {
						listview_search.addFooterView(loadMoreView);
					}
					layout_loading.setVisibility(View.GONE);
				}
				listview_keybox.setVisibility(View.GONE);
				// Creates the history adapter on the first search when no history existed at
				// startup.
				if (historyAdapter == null) {
					historyAdapter = new DiyHistoryAdapter(mContext, historyKeyList, spf);
					listview_history.addFooterView(historyCleanBtn);
					listview_history.setAdapter(historyAdapter);
					layout_nodata.setVisibility(View.GONE);
					listview_history.setVisibility(View.VISIBLE);
				}
				if (listview_history.getFooterViewsCount() == 0) {
					listview_history.addFooterView(historyCleanBtn);
				}

				// Uses the box text rather than the parameter; every caller sets the box to the
				// keyword first.
				String value = searchBox.getText().toString();
				String keyhistory = spf.getString("keyword", "");
				// This is a substring test, so "ro" counts as present in "rock,". The rebuild
				// below still stores it, because it puts the current value first and rewrites the
				// whole string.
				if (!keyhistory.contains(value)) {
					// A string without a comma means the history is empty, so the keyword replaces
					// it instead of being appended.
					if (keyhistory.contains(",")) {
						keyhistory += value + ",";
					} else {
						keyhistory = value + ",";
					}
				}
				// Worked example: stored "a,b," and searching "a" gives the list [a, b] (reverse
				// order, skipping the duplicate), and it is written back as "b,a,". The current
				// keyword ends up last in storage and first on screen.
				if (keyhistory.contains(",")) {
					String[] ss = keyhistory.split(",");
					historyKeyList.clear();
					historyKeyList.add(value);
					if (ss != null) {
						for (int i = ss.length-1; i >= 0; i--) {
							if (!(ss[i] == null || "".equals(ss[i]) || ss[i]
									.equals(value))) {
								historyKeyList.add(ss[i]);
							}
						}
					}
					historyAdapter.notifyDataSetChanged();
					// Clears the file before the rebuilt string is written by the editor below.
					spf.edit().clear().commit();
					keyhistory = "";
					for (int i = historyKeyList.size()-1; i >= 0; i--) {
						keyhistory += historyKeyList.get(i) + ",";
					}
				}

				 SharedPreferences.Editor editor = spf.edit();
				 editor.putString("keyword", keyhistory);
				 editor.commit();
				listview_history.setVisibility(View.GONE);
				searchKey = value;
				// Old results are dropped before requesting page 1, so searchHandler's page-1
				// branch fills an empty adapter.
				if (searchList != null && !searchList.isEmpty()) {
					searchList.clear();
					searchAdapter.clearData();
                }
				searchIndex = 1;
				System.out.println("listview_search.getFooterViewsCount:::::" + listview_search.getFooterViewsCount());
				DIYManager.getInstance().getSearchList(mContext, searchKey, searchIndex,
						searchHandler);
			} else {
				AppUtils.showToast(mContext, "请输入搜索关键字");
			}
			// 搜索事件隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initHandler() {
		searchKeysHandler = new Handler() {
			public void handleMessage(Message msg) {

				// A reply that arrives after the box was emptied is ignored, so stale suggestions
				// don't reappear over the history.
				if (searchBox.length() > 0) {
					List<String> list = (List<String>) msg.obj;
					if (list != null && list.size() > 0) {
						searchKeyList = list;
					}
					listview_keybox.setVisibility(View.VISIBLE);
					if (searchKeyList == null || searchKeyList.isEmpty())
						return;
					layout_nodata.setVisibility(View.GONE);
					initSearchKeyListAdapter(searchKeyList, listview_keybox);
					super.handleMessage(msg);
				}
			}
		};

		searchHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A what of 1 means failure: the page number is rolled back so the next scroll to
				// the footer asks for the same page again, and a String payload is shown as a
				// toast.
				if (msg.what == 1) {
					if (searchIndex > 1) {
						searchIndex--;
					}
					if (msg.obj instanceof String) {
						String showText = (String) msg.obj;
						AppUtils.showToast(mContext, showText);
					}
				} else {
					// Page 1 replaces the result list, or creates the adapter on the first search.
					// Later pages are appended to the existing list.
					if (searchIndex == 1) {
						if (searchAdapter != null) {
							searchList = (List<ResBase>) msg.obj;
							// A full page of 20 may have more behind it, so the load-more footer
							// is kept; a shorter page removes it.
							if (searchList.size() >= 20) {
                                if (listview_search.getFooterViewsCount() == 0) {
                                    listview_search.addFooterView(loadMoreView);
                                }
                            } else {
                                if (listview_search.getFooterViewsCount() > 0) {
                                    listview_search.removeFooterView(loadMoreView);
                                }
                            }
							searchAdapter.setData(searchList);
							searchAdapter.notifyDataSetChanged();
						} else {
							searchList = (List<ResBase>) msg.obj;
							initDIYListAdapter(searchList, listview_search);
						}
					} else {
						List<ResBase> list = (List<ResBase>) msg.obj;
						if (list != null && list.size() > 0) {
							searchList.addAll((List<ResBase>) msg.obj);
                        }
						// A short or empty page ends paging by removing the footer, and
						// onScrollStateChanged then can't fire again.
						if ((list == null || list.size() < 20) && listview_search.getFooterViewsCount() > 0) {
							listview_search.removeFooterView(loadMoreView);
						}
						searchAdapter.notifyDataSetChanged();
						// Restores the first visible row: with last index 17 and 8 visible rows,
						// it selects 17 - 8 + 1 = 10.
						listview_search.setSelection(visibleLastIndex-visibleItemCount+1);
					}

					if (searchList == null || searchList.size() == 0) {
						AppUtils.showToast(mContext, "无搜索结果");
					}
				}
				// Runs after both failure and success, so the loading view is hidden even when a
				// request fails.
				layout_nodata.setVisibility(View.GONE);
				layout_loading.setVisibility(View.GONE);
				listview_keybox.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * The first call creates the adapter and sets the item click and scroll listeners; later calls
	 * only swap the data, so the listeners are set once.
	 */
	void initDIYListAdapter(final List<ResBase> list, final ListView listview) {
		if (searchAdapter == null) {
			searchAdapter = new DiySearchAdapter(mContext, list);
			listview.setAdapter(searchAdapter);

			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
					try {
					    // The footer row reports a position equal to the list size, so this check
					    // keeps its taps from indexing past the results.
					    if(searchList==null||searchList.size()==0||i<0||i>=searchList.size())
                        {
					        return;
                        }
						MobclickAgent.onEvent( DIYSearchActivity.this, "activity_diy_search_result", String.valueOf(i+1));  
						
					    if(view.findViewById(R.id.cr_check)!=null)
                        {
                            ((CheckBox)view.findViewById(R.id.cr_check)).setChecked(true);
                        }

						// One non-cancelable spinner is created lazily and reused; it stays up
						// until getRingDes replies.
						if (mProgressDialog == null) {
							mProgressDialog = new FullScreenTransProgressDlg(mContext);
							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mProgressDialog.setTitle(R.string.progress_dialog_loading);
							mProgressDialog.setIndeterminate(true);
							mProgressDialog.setCancelable(false);
						}
						if (!mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}
						long resId = searchList.get(i).resId;
						DIYManager.getInstance().getRingDes(mContext, resId, new Handler(
								) {
                            public void handleMessage(Message message) {
                                try {
                                    super.handleMessage(message);
                                    if (mProgressDialog != null) {
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                    }
                                    // A what of 0 carries a map of details, and nothing happens
                                    // unless downloadUrl is non-empty. A what of 1 shows an alert,
                                    // with the payload text or a default message.
                                    switch (message.what) {
                                    case 0: {
                                        HashMap<String, Object> map = (HashMap<String, Object>) message.obj;
                                        String downloadUrl = (String) map.get("downloadUrl");
                                        if (downloadUrl != null && !"".equals(downloadUrl)) {
                                            int resId = (Integer) map.get("resId");
                                            String musicName = (String) map.get("songName");
                                            Intent intent = new Intent();
                                            // Ensures a file extension, for example "Song" becomes
                                            // "Song.mp3"; a name already containing ".mp3"
                                            // anywhere is left as is.
                                            if (!musicName.contains(".mp3")) {
                                                musicName += ".mp3";
                                            }

                                            intent.putExtra("downloadUrl", downloadUrl);
                                            intent.putExtra("musicName", musicName);
                                            intent.putExtra("resId", resId);
                                            intent.putExtra("lyric", (String) map.get("lyric"));
                                            // 如果是从发现页我最热── 进入，直接显示制作工具
                                            final String className = DIYSearchActivity.this.getIntent().getStringExtra("className");
                                            // The className extra comes from the intent that
                                            // started this screen. Only "Lib_Discover_Hot" opens
                                            // the maker directly; any other caller gets the
                                            // details back through setResult.
                                            if (className != null && className.equals("Lib_Discover_Hot")) {
                                                intent.setData(Uri.parse(downloadUrl));
                                                intent.putExtra("className", "Lib_Discover_Hot");
                                                intent.setClass(DIYSearchActivity.this, DIYMakeMainActivity.class);
                                                startActivity(intent);
                                            } else {
                                                setResult(RESULT_OK, intent);
                                            }
                                            finish();
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if (message.obj != null) {
                                            DialogManager.showAlertDialog(mContext, "提示", message.obj.toString(), null, null, "返回", null);
                                        } else {
                                            DialogManager.showAlertDialog(mContext, "提示", "此资源不支持该操作", null, null, "返回", null);
                                        }
                                        break;
                                    }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            };
                        });
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			listview_search.setOnScrollListener(this);

		} else {
			searchAdapter.setData(list);
		}
		// Same 20-row page rule as searchHandler, so the footer only stays when another page may
		// exist.
		if (list.size() < 20) {
			if (listview.getFooterViewsCount() > 0) {
			    listview.removeFooterView(loadMoreView);
			}
		} else {
			if (listview.getFooterViewsCount() == 0) {
			    listview.addFooterView(loadMoreView);
            }
		}
		layout_loading.setVisibility(View.GONE);
	}

	/**
	 * The click listener is replaced on every call and reads the searchKeyList field, which is the
	 * same list searchKeysHandler passes in here.
	 */
	void initSearchKeyListAdapter(List<String> list, ListView listView) {
		if (searchKeyAdapter == null) {
			searchKeyAdapter = new SearchKeyAdapter(mContext, list);
			listView.setAdapter(searchKeyAdapter);
		} else {
			searchKeyAdapter.setData(list);
		}
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					String keyword = searchKeyList.get(position);
					searchBox.setText(keyword);
					listview_keybox.setVisibility(View.GONE);
					listview_search.setVisibility(View.VISIBLE);
					searchBox.setSelection(searchBox.getText().length());
					initSearchData(keyword);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Backs the suggestion list, with each row's text taken from the string at that position.
	 */
	class SearchKeyAdapter extends BaseAdapter {
		private Context context;
		private List<String> data;
		private boolean mBusy = false;

		public SearchKeyAdapter(Context context, List<String> data) {
			super();
			this.context = context;
			this.data = data;
		}

		public void setFlagBusy(boolean flagBusy) {
			this.mBusy = flagBusy;
		}

		public void setData(List<String> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so setData(null) shows no rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int pos) {
			return data.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			String text = data.get(pos);
			// A recycled row view is reused and only its text is replaced.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.diy_keybox_list_item, null);
			}

			TextView textKey = (TextView) view.findViewById(R.id.textview_keybox_name);
			textKey.setText(text);
			return view;
		}
	}

}
