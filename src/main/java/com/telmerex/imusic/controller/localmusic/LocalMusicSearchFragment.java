/*
 * Searches the local music library, reusing the SearchBuild screen with its bottom bar and search
 * button hidden and its body replaced by a result list plus an empty placeholder. Each change to
 * the search box reloads every local song through MusicInfoManager.getAllMusicInfo, which delivers
 * the result to resultHandler. The handler replaces musicList with the result, filters it by the
 * current keyword, switches between list and placeholder, and passes musicList to the adapter.
 * Tapping a row converts all results to PlayModels and plays them from that row; the row menu
 * deletes songs through a confirmation dialog.
 */
package com.telmerex.imusic.controller.localmusic;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.search.SearchBuild;
import com.telmerex.imusic.controller.fragment.MusicListAdapter;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalMusicSearchFragment extends SearchBuild {
	private ListView listView;
	private MusicListAdapter adapter;
	private LinearLayout contentLayout;
	private LinearLayout bodyLayout;
	/**
	 * Shared with the adapter and refilled in place by resultHandler, so the adapter and
	 * filterByKeyword work on the same list.
	 */
	private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
	/**
	 * While this stays empty, filterByKeyword keeps every song.
	 */
	private String keyword = "";

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("搜索本地歌曲");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		contentLayout = (LinearLayout) super.createView(inflater, container,
				savedInstanceState);
		// The first load runs with an empty keyword, so the whole library is listed before the
		// user types anything.
		loadLocalMusic();
		return contentLayout;
	}

	void loadLocalMusic() {
		// The result arrives asynchronously as msg.obj on resultHandler, not as a return value.
		MusicInfoManager.getAllMusicInfo(context, false, resultHandler);
	}

	@Override
	protected void onCreateBottomLayout(LinearLayout v) {
		v.setVisibility(View.GONE);
		super.onCreateBottomLayout(v);
	}

	@Override
	protected void onCreateSearchBtn(TextView view) {
		view.setVisibility(View.GONE);
		super.onCreateSearchBtn(view);
	}

	private View listContainer;
	private View emptyView;
	@Override
	protected void onCreateBodyLayout(LinearLayout bodyLayout) {
		this.bodyLayout = bodyLayout;
		// Clears whatever the base class put in the body before adding the list container and the
		// placeholder.
		bodyLayout.removeAllViews();
		// 添加listview容器
		LayoutInflater inflater = LayoutInflater.from(context);
		listContainer = inflater.inflate(R.layout.list_view_just, null);
		bodyLayout.addView(listContainer);
		// The placeholder sits beside the list container and starts hidden; resultHandler shows
		// exactly one of the two after each load.
		addEmptyView(bodyLayout);
		listView = (ListView) listContainer.findViewById(R.id.list_view_just);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new MusicListAdapter(context);

		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		adapter.setData(musicList);
		adapter.setOnMenuListener(menuListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// There is no header row here, so index maps straight to musicList. Every result
			// becomes a fresh PlayModel, and only the tapped one gets isPlaying set to true; for
			// example, index 2 flags data.get(2).
			List<PlayModel> data = new ArrayList<PlayModel>();
			for (int i = 0; i < musicList.size(); i++) {
				PlayModel playModel = DataConverter
						.MusicInfo2PlayModel(musicList.get(i));
				if (i == index) {
					playModel.isPlaying = true;
				}
				data.add(playModel);
			}
			MusicPlayManager.getInstance(context).play(data);
		}
	};

	MusicListAdapter.OnMenuListener menuListener = new MusicListAdapter.OnMenuListener() {
		@Override
		public void show(Object target, Handler handler) {
			if (target instanceof MusicInfo) {

				final MusicInfo musicInfo = (MusicInfo) target;
				new MenuItemView(context, contentLayout) {
					@Override
					protected MenuAttribute initAttribute() {
						MenuAttribute menuAttribute = MenuConverter.getMenuAttribute(musicInfo);
						menuAttribute.isShowDel  =true;
						return menuAttribute;
					}

					@Override
					protected void onDelItem() {
						super.onDelItem();
						MusicInfo musicInfo = (MusicInfo) target;
						List<MusicInfo> data = new ArrayList<MusicInfo>();
						data.add(musicInfo);
						deleteMusic(data);
					}

					@Override
					protected void closeMenu() {
						if (handler != null) {
							handler.sendEmptyMessage(101);
						}
						super.closeMenu();
					};
				}.showMenu(false, null);
			}
		}
	};

	private void addEmptyView(LinearLayout bodyLayout) {
		LayoutInflater inflater = LayoutInflater.from(context);
		emptyView = inflater.inflate(R.layout.nothing_layout, null);
		emptyView.setVisibility(View.GONE);
		bodyLayout.addView(emptyView);
	}

	@Override
	protected void onCreateSearchEditText(EditText searchEditText) {
		try {
			// 搜索框输入长度的判断，最多输入50个字符
			searchEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50)});
			searchEditText.addTextChangedListener(searchTextWatcher);
			searchEditText.setHint("歌曲名/歌手名");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every text change stores the new keyword and reloads the full library, so each
			// keystroke triggers a fresh load and filter.
			if (s.toString() != null) {
				keyword = s.toString();
				loadLocalMusic();
			}
		}
	};

	private void filterByKeyword() {
		if (musicList == null) {
			return;
		}

		if (TextUtils.isEmpty(keyword)) {
			return;
		}

		// Iterator.remove deletes non-matching songs while iterating, without a
		// ConcurrentModificationException.
		for (Iterator iterator = musicList.iterator(); iterator.hasNext();) {
			Object next = iterator.next();

			try {
				MusicInfo item = (MusicInfo) next;
				String name = item.musicName;
				String artist = item.artist;

				// Whitespace is stripped from the query only, not from names or artists. For
				// example, the query "Hello Wo" becomes "hellowo", which does not match the name
				// "hello world".
				String key = keyword.toLowerCase().replaceAll("\\s*", "");
				name = name.toLowerCase();
				artist = artist.toLowerCase();

				if (name.contains(key) || artist.contains(key)) {
				} else {
					iterator.remove();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message with a null obj changes nothing here; it only reaches super.handleMessage.
			if (msg.obj != null) {
				List<MusicInfo> itemList = (List<MusicInfo>) msg.obj;
				if (itemList != null) {
					musicList.clear();
					musicList.addAll(itemList);
				}

				filterByKeyword();

				// Visibility changes only when the state flips between results and no results. The
				// body is centered while the placeholder is shown and centered horizontally while
				// the list is shown.
				if (musicList.size() == 0) {
					if (emptyView.getVisibility() != View.VISIBLE) {
						bodyLayout.setGravity(Gravity.CENTER);
						listContainer.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					if (listContainer.getVisibility() != View.VISIBLE) {
						bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
						emptyView.setVisibility(View.GONE);
						listContainer.setVisibility(View.VISIBLE);
					}
				}
				

				// Runs on every load, even though it passes the same musicList instance the
				// adapter already holds.
				adapter.setData(musicList);
			}

			super.handleMessage(msg);
		};
	};

	private void deleteMusic(final List<MusicInfo> delData) {
		// A null or empty selection shows a warning and returns without opening the dialog.
		if (delData == null || delData.size() < 1) {
			AppUtils.showToastWarn(context, "请选择要删除的歌曲");
			return;
		}

		View view = View.inflate(context, R.layout.remove_musicinfo_dialog,
				null);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.remove_musicinfo_dialog_checkbox);
		TextView contentView = (TextView) view.findViewById(R.id.remove_musicinfo_dialog_content);
		contentView.setText("已选中" + delData.size() + "首歌曲，确定要删除？");

		TextView checkboxDesc = (TextView) view.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
		checkboxDesc.setText("同时删除本地文件");
		SkinManager.getInstance().setStyle(checkboxDesc, "TEXT_2");
		// Without an SD card the checkbox is disabled, so the user cannot choose to delete the
		// files too.
		checkBox.setEnabled(PhoneUtil.isHaveSDCard()); // 检测是否有SD卡
		DialogManager.showDialog(context, "提示", view, "确定",
				new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dialog, View v) {
						boolean hideMusicFile = checkBox.isChecked();
						// 删除歌曲
						Handler handler = new Handler() {
							public void handleMessage(android.os.Message msg) {
								musicList.removeAll(delData);
								adapter.notifyDataSetChanged();
								AppUtils.showToastOK(context, "歌曲删除成功");
							};
						};
						MusicInfoManager.remove(context, delData, handler,
								hideMusicFile);
						return true;

					}
				}, "取消", null, null);
	}
}
