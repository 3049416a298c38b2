/*
 * Shows a caller-supplied list of local songs under an optional title, with a header row for
 * shuffle play, the song count and an edit entry. setList converts MusicInfo items into the shared
 * playModels list, which the adapter, pinyin index, playback, edit screen and deletion all read.
 * The pinyin index is built from playModels only once, in createView, so setList is expected to
 * run before the view is created. Tapping a row plays the whole list from that song, and the row
 * menu deletes through a confirmation dialog; the fragment removes itself once the list becomes
 * empty. createView registers a play-model listener that refreshes the rows, and onDestroyView
 * unregisters it.
 */
package com.telmerex.imusic.controller.localmusic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.fragment.MusicEditFragment;
import com.telmerex.imusic.controller.fragment.MusicListAdapter;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.PinyinNavigate;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;
import com.telmerex.iting.musiclib.model.CommonData;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicOtherSongFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView listView;
	private PinyinNavigate pinyinNavigate;
	private MusicListAdapter adapter;
	private TextView randomPlayView;
	private TextView countView;
	private ImageView editView;
	private Context context;
	/**
	 * The fragment never replaces this list; setList and the delete handler change it in place, so
	 * the reference handed to adapter.setData and MusicEditFragment.setData keeps pointing at the
	 * fragment's data.
	 */
	private List<PlayModel> playModels = new ArrayList<PlayModel>();
	private View rootView;
	/**
	 * Optional title; when it stays null, initTitleBar falls back to the default title.
	 */
	private String songName;

	public void setName(String songName) {
		this.songName = songName;
	}

	/**
	 * Null or empty input leaves playModels cleared but skips the count update, so the header
	 * keeps its old count until updateCount runs, for example from onResume.
	 */
	public void setList(List<MusicInfo> allMusicList) {

		try {
			playModels.clear();
			if (allMusicList != null && allMusicList.size() > 0) {

				List<PlayModel> allPlayList = MusicInfoManager
						.musicInfoListToPlayModelList(allMusicList);

				playModels.addAll(allPlayList);

				if (countView != null) {
					countView.setText("(" + playModels.size() + "首)");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-syncs the header count, because setList may have run while countView was still null,
		// before the header existed.
		updateCount();
	}

	public void updateCount() {
		if (countView != null) {
			countView.setText("(" + playModels.size() + "首)");
		}
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		if (songName != null) {
			titleBar.setTitle(songName);
		} else {
			titleBar.setTitle("其他歌曲");
		}
		titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
			@Override
			public void onBackIconClick() {
				try {
					// Closes the screen by removing this fragment with a transaction; a failure is
					// only logged.
					getFragmentManager().beginTransaction()
							.remove(LocalMusicOtherSongFragment.this).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public View createView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Inflated without a parent; the base class is handed the result as this fragment's
		// content.
		rootView = inflater.inflate(R.layout.local_music_song, null);
		initViews();
		// Runs after initViews because it needs listView and pinyinNavigate to be assigned;
		// otherwise its null check would skip the setup.
		fillPinyinList();
		// Paired with the removal in onDestroyView, so the play manager does not keep calling this
		// fragment after its view is gone.
		MusicPlayManager.getInstance(context).addPlayModelChangeListener(
				playModelChangeListener);
		return rootView;
	}

	private void fillPinyinList() {
		List<String> pinyinList = new ArrayList<String>();
		if (playModels != null) {
			for (PlayModel item : playModels) {
				pinyinList.add(item.pinYin);
			}
			if (pinyinNavigate != null && listView != null) {
				pinyinNavigate.setListViewAndPinyin(listView, pinyinList);
			}
		}
	}

	void initViews() {
		if (rootView != null) {
			listView = (ListView) rootView
					.findViewById(R.id.local_song_listview);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

			pinyinNavigate = (PinyinNavigate) rootView
					.findViewById(R.id.pinyin_nav);

			adapter = new MusicListAdapter(context);
			adapter.setData(playModels);

			// The header must be added before setAdapter on older Android versions. It takes list
			// position 0, so song rows start at position 1 (see itemClickListener).
			listView.addHeaderView(createHeaderView(), null, true);
			listView.setHeaderDividersEnabled(true);
			listView.setAdapter(adapter);

			adapter.setOnMenuListener(menuListener);
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	private View createHeaderView() {
		View convertView = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.local_music_item_head, null);
			randomPlayView = (TextView) convertView
					.findViewById(R.id.random_textview);
			countView = (TextView) convertView
					.findViewById(R.id.local_music_count);
			editView = (ImageView) convertView.findViewById(R.id.edit);

        	Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.playlist_play);
			// setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
			// to the intrinsic minimum size first or the icon would not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			randomPlayView.setCompoundDrawables(drawable, null, null, null);
			randomPlayView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
			editView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
			
			// Both header controls route to this fragment's onClick, which dispatches on the view
			// id.
			randomPlayView.setOnClickListener(this);
			editView.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Returns true after trying the removal, even if it failed, so the back key is
				// always consumed here and never reaches the activity.
				getFragmentManager().beginTransaction().remove(this).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDestroyView() {
		MusicPlayManager.getInstance(context).removePlayModelChangeListener(
				playModelChangeListener);
		super.onDestroyView();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			try {
				// Position 0 is the header row and is ignored. Row n maps to playModels index n-1;
				// for example, tapping position 3 marks playModels.get(2) as playing and clears
				// the flag on every other entry.
				if (position != 0) {
					// A new list of the same PlayModel objects, so the isPlaying flags set here
					// are also what the adapter shows.
					List<PlayModel> data = new ArrayList<PlayModel>();
					if (data != null && playModels != null) {
						for (int i = 0; i < playModels.size(); i++) {
							PlayModel playModel = playModels.get(i);
							if (i == (position - 1)) {
								playModel.isPlaying = true;
							} else {
								playModel.isPlaying = false;
							}
							data.add(playModel);
						}
						MusicPlayManager.getInstance(context).play(data);
						// Records the main player as the last one used after the queue is handed
						// to the play manager.
						AppUtils.setLastPlayer(context, CommonData.PLAYER_MAIN);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
		@Override
		public void playModelChange(PlayModel playModel) {
			try {
				// Any playback change redraws all rows so the playing marker follows the current
				// song.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	MusicListAdapter.OnMenuListener menuListener = new MusicListAdapter.OnMenuListener() {
		@Override
		public void show(Object target, Handler handler) {
			if (target instanceof PlayModel) {
				final PlayModel playModel = (PlayModel) target;
				new MenuItemView(context, rootView) {
					@Override
					protected MenuAttribute initAttribute() {
						// The menu starts from the song's default attributes and then turns on its
						// delete entry.
						MenuAttribute menuAttribute = MenuConverter.getMenuAttribute(playModel);
						menuAttribute.isShowDel = true;
						return menuAttribute;
					}

					@Override
					protected void onDelItem() {
						super.onDelItem();
						List<PlayModel> data = new ArrayList<PlayModel>();
						data.add(playModel);
						// Wraps the single song in a list so it goes through the same confirmation
						// path as removeSongs.
						removeSongs(data);
					}
					
					@Override
					protected void closeMenu() {
						if (handler != null) {
							// Before running the menu's own close logic, sends message 101 to the
							// handler the adapter passed in.
							handler.sendEmptyMessage(101);
						}
						super.closeMenu();
					};
				}.showMenu(false, null);
			}
		}
	};

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.random_textview: {
				playRandom();
				break;
			}
			case R.id.edit: {
				openEditFragment();
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openEditFragment() {
		try {
			MusicEditFragment fragment = new MusicEditFragment();
			fragment.setData(playModels, 0);
			// Passes the shared playModels and makes this fragment the target of the edit screen
			// before the main activity adds it.
			fragment.setTargetFragment(this, 0);
			((IMusicMainActivity) context).addFragment(fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playRandom() {
		try {
			// 播放所有歌曲
			List<PlayModel> data = new ArrayList<PlayModel>();
			// Hands playRandom a copy, so the play manager gets a list separate from playModels.
			data.addAll(playModels);
			MusicPlayManager.getInstance(context).playRandom(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除歌曲
	 * 
	 * @param songs
	 */
	private void removeSongs(final List<PlayModel> songs) {
		// A null or empty selection only shows a warning and opens no dialog.
		if (songs == null || songs.size() < 1) {
			AppUtils.showToastWarn(context, "请选择要删除的歌曲");
			return;
		}

		View view = View.inflate(context, R.layout.remove_musicinfo_dialog,
				null);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.remove_musicinfo_dialog_checkbox);
		TextView contentView = (TextView) view.findViewById(R.id.remove_musicinfo_dialog_content);
		contentView.setText("已选中" + songs.size() + "首歌曲，确定要删除？");

		TextView checkboxDesc = (TextView) view.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
		checkboxDesc.setText("同时删除本地文件");
		com.telmerex.imusic.skin.SkinManager.getInstance().setStyle(checkboxDesc, "TEXT_2");
		// Without an SD card the checkbox is disabled, so the user cannot change whether local
		// files are deleted.
		checkBox.setEnabled(PhoneUtil.isHaveSDCard()); // 检测是否有SD卡
		DialogManager.showDialog(context, "提示", view, "确定",
				new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dialog, View v) {
						// Read when Confirm is pressed, so it reflects the checkbox's final state.
						boolean hideMusicFile = checkBox.isChecked();
						// 删除歌曲
						Handler handler = new Handler() {
							public void handleMessage(Message msg) {

								playModels.removeAll(songs);
								countView.setText("(" + playModels.size() + "首)");
								adapter.setData(playModels);
								adapter.notifyDataSetChanged();
								AppUtils.showToastOK(context, "歌曲删除成功");

								// 数据删除完则不再显示界面
								if (playModels.size() < 1) {
									if (LocalMusicOtherSongFragment.this != null) {
										getFragmentManager().beginTransaction()
												.remove(LocalMusicOtherSongFragment.this)
												.commitAllowingStateLoss();
									}
								}
							};
						};
						MusicInfoManager.remove(context, songs, handler,
								hideMusicFile);
						return true;
					}
				}, "取消", null, null);
	}
}
