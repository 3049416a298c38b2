/*
 * Shows a picker whose first row is a "我喜欢的" favorites entry followed by the user's playlists, and
 * sends the pending songs to whichever row is tapped before removing itself. The caller passes the
 * source kind under ADD_TYPE, optionally a playlist id to hide under ADD_SELF_LIST, and the songs
 * through setOnlineData, setLocalData or setModelData. initTitleBar, createView and initListView
 * read addPlayList and hasModelResIds, so the songs must be set before the view is built.
 * FavoriteManager and PlayListManager reply through dataHandler with message 125 (favorite count)
 * and 503 (playlists), and their change listeners trigger fresh loads, so playLists is rebuilt
 * from those replies.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListAddFargment extends BaseFragment {
	/**
	 * Argument key for a playlist id that is left out of the rows when it is greater than 0.
	 */
	public static final String ADD_SELF_LIST = "add_self_list";
	public static final String ADD_TYPE = "add_type";
	public static final String RES_JSON = "res_list";
	/**
	 * ADD_TYPE values. favBatch picks its data list and FavoriteManager call from these, and any
	 * other value makes tapping the favorites row send nothing.
	 */
	public static final int ADD_LOCAL = 11;
	public static final int ADD_ONLINE = 12;
	public static final int ADD_PLAY_MODEL = 13;

	private View rootView;
	private Context context;
	private List<PlayList> playLists = new ArrayList<PlayList>();
	private ListView listView;
	private PlayListAdapter playListAdapter;
	private int favoriteCount = 0;
	private Bundle arguments;

	private int addType = 0;
	/**
	 * -1 means no playlist is hidden; only ids above 0 filter the 503 reply.
	 */
	private long selfListId = -1;
	/**
	 * Holds the songs to add as children of a PlayList. It is filled by setOnlineData, or by
	 * setModelData when every model has a resource id, and stays null otherwise, which disables
	 * playlist adds and makes the "新建" action show an error toast.
	 */
	private PlayList addPlayList;
	private List<MusicInfo> localMusicInfos = new ArrayList<MusicInfo>();
	private List<PlayModel> playModels = new ArrayList<PlayModel>();

	/**
	 * True only when setModelData saw a non-empty list whose models all have a resID of 1 or more.
	 * Together with ADD_ONLINE, it decides whether the playlist rows and the "新建" icon appear.
	 */
	private boolean hasModelResIds = false;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("添加到歌单");
		arguments = getArguments();
		addType = arguments.getInt(ADD_TYPE);

		// Shown for online adds or when all models carry ids. Tapping it creates a new playlist
		// from addPlayList's children and reloads the rows on success.
		if(addType == ADD_ONLINE || hasModelResIds){
			titleBar.addIcon("新建", new MenuItem.OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(MenuItem view) {
					if (addPlayList != null) {
						PlayListManager.getInstacne(context).addNewPlayList(addPlayList, false, new PlayListManager.PlayListHandler(Looper.myLooper()) {

							@Override
							public void onSuccessed(Object obj, String msg) {
								loadPlayLists();
								AppUtils.showToastWarn(context, msg);
							}

							@Override
							public void onError(Object obj, String msg) {
								AppUtils.showToastWarn(context, msg);
							}

							@Override
							public void onCanceled(Object obj, String msg) {
								AppUtils.showToastWarn(context, msg);
							}
						});
					} else {
						AppUtils.showToastWarn(context, "出错了");
					}

				}
			});
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		rootView = inflater.inflate(R.layout.my_play_list, null);

		arguments = getArguments();
		// Read here as well as in initTitleBar, so this method does not depend on that one having
		// run first.
		selfListId = arguments.getLong(ADD_SELF_LIST, -1);
		addType = arguments.getInt(ADD_TYPE);
		initListView();
		loadFavoriteCount();
		// favoriteCount may still be 0 here; the real count replaces the row when message 125
		// reaches dataHandler.
		updateFavoriteEntry();
		// Without online data or identified models, playlistBatch has nothing to add, so playlists
		// are not loaded and only the favorites row is shown.
		if(arguments.getInt(ADD_TYPE) == ADD_ONLINE || hasModelResIds){
			loadPlayLists();
		}
		return rootView;
	}

	private void initListView() {
		// playlist 功能按鈕隐藏
		rootView.findViewById(R.id.play_list_util_layout).setVisibility(View.GONE);

		listView = (ListView) rootView.findViewById(R.id.play_list_listview);
		// A color of 0 is fully transparent, so tapped rows show no selector highlight.
		listView.setSelector(new ColorDrawable(0));
		playListAdapter = new PlayListAdapter(context, false);
		listView.setAdapter(playListAdapter);
		updateFavoriteEntry();
		List<ResBase> des = new ArrayList<ResBase>();
		des.addAll(playLists);
		playListAdapter.setData(des);
		listView.setOnItemClickListener(itemClickListener);
		// Favorite changes always reload the count, but playlist changes are listened to only in
		// the modes where playlists are shown; onDestroyView unregisters both.
		FavoriteManager.getInstance(context).setOnFavouriteChangeListener(favoriteChangeListener);
		if(arguments.getInt(ADD_TYPE) == ADD_ONLINE || hasModelResIds){
			PlayListManager.getInstacne(context).setOnPlayListChangeListener(playListChangeListener);
		}
	}

	public void setOnlineData(List<ResBase> res) {
		// A null or empty list leaves addPlayList as it was.
		if (res != null && res.size() > 0) {
			addPlayList = new PlayList();
			addPlayList.childrens = new ArrayList<ResBase>();
			addPlayList.childrens.addAll(res);
		}
	}
	
	public void setLocalData(List<MusicInfo> localMusicInfos) {
		this.localMusicInfos = localMusicInfos;
	}

	public void setModelData(List<PlayModel> localMusicInfos) {
		if (localMusicInfos != null && !localMusicInfos.isEmpty()) {
			// Any model with a resID below 1 ends the scan with false, so one unidentified song
			// disables playlist adds for the whole batch. For example, resIDs 5, 0, 7 give true at
			// 5, then false at 0, and the loop stops.
			for (PlayModel pm : localMusicInfos) {
				if (pm.resID < 1) {
					hasModelResIds = false;
					break;
				}
				hasModelResIds = true;
			}
			if(hasModelResIds){
				addPlayList = new PlayList();
				addPlayList.childrens = new ArrayList<ResBase>();
				for (PlayModel pm : localMusicInfos) {
					Ring ring = DataConverter.PlayModelToRing(pm);
					addPlayList.childrens.add(ring);
				}
			}
			// Kept even when ids are missing, so favBatch in ADD_PLAY_MODEL mode can still
			// favorite the models.
			this.playModels = localMusicInfos;
		} else {
			Log.e("PlayListAddFargment", "setModelData ERROR!, models:" + localMusicInfos);
		}
	}

	/**
	 * Keeps the favorites row at index 0 by replacing the first item when the list has rows
	 * instead of inserting, so repeated count updates never duplicate it. For example, [fav(3), A,
	 * B] with a new count of 5 becomes [fav(5), A, B].
	 */
	private void updateFavoriteEntry() {//添加一个我喜欢的    歌单
		PlayList favEntry = new PlayList();//添加一个我喜欢的歌单类别
		favEntry.resName = "我喜欢的";
		favEntry.childrenCount = favoriteCount;//我喜欢的数目
		int itemCount = playLists.size();
		if (itemCount > 0) {
			playLists.set(0, favEntry);
		} else {
			playLists.add(favEntry);//添加我喜欢的歌单
		}
	}

	private void loadFavoriteCount() {
		//E1 收藏数目
		FavoriteManager.getInstance(context).getAllFavCount(dataHandler);
	}

	private void loadPlayLists() {
		//E2 歌单列表
		PlayListManager.getInstacne(context).getAllMyPlayList(false, dataHandler);//刷新歌单数据
	}

	private FavoriteManager.OnFavoriteChangeListener favoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
		public void change() {
			loadFavoriteCount();//E3   更新收藏数目
		}
	};

	private PlayListManager.OnPlayListChangeListener playListChangeListener = new PlayListManager.OnPlayListChangeListener() {
		public void change() {
			loadPlayLists();				//E4  更新歌单列表
		}
	};

	/**
	 * Both loads report here. Whatever the message, the adapter gets a fresh copy of playLists
	 * afterwards, so the rows follow the list after every message.
	 */
	private Handler dataHandler = new Handler() {

		//界面加载以后，首先是收藏数目加载一次，调用E1，然后判断是添加本地音乐、在线音乐或者
		//是歌曲到播放列表，然后添加歌单，调用E2，更新歌单列表
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 125://加载收藏数目
				favoriteCount = msg.arg1;//收藏数目
				updateFavoriteEntry();//添加一个我喜欢
				break;
			case 503://E2
				//获取歌单的数据
				@SuppressWarnings("rawtypes")
				List playlist = (List) msg.obj;
				// Clearing drops the old favorites row too, so updateFavoriteEntry re-adds it at
				// index 0 with the current favoriteCount before playlists are appended.
				playLists.clear();//先清空
				updateFavoriteEntry();//重新添加我喜欢的
				if (playlist != null && playlist.size() > 0) {
					// For example, with selfListId 42 and playlists with resIds 42 and 43, the
					// rows become [favorites, 43], and tapping row 1 targets playlist 43.
					if (selfListId > 0) {//一开始,如果是歌曲列表,不是其他地方传入的,则selfListId=-1
						for (Object res : playlist) {
							if (selfListId != ((PlayList) res).resId) {
								playLists.add((PlayList) res);//添加到歌单列表
							}
						}
					} else {
						playLists.addAll(playlist);//添加全部歌单
					}
				}
				break;
			default:
				break;
			}
			// Copied into a new List<ResBase> because playLists holds PlayList items while setData
			// takes a ResBase list.
			List<ResBase> des = new ArrayList<ResBase>();
			des.addAll(playLists);
			playListAdapter.setData(des);//直接给适配器
			playListAdapter.notifyDataSetChanged();//刷新适配器，更新列表界面适配器

			super.handleMessage(msg);
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Row positions match playLists indexes because the adapter holds a copy of that list, so
		// position 0 is the favorites entry and position n is playLists.get(n).
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				//position == 0 我喜欢的歌单
				if (position == 0) {
					favBatch();//0是我喜欢的歌单，直接收藏,调用收藏接口
				} else {
					//点击其中的某一个
					playlistBatch(position);
				}
				if (PlayListAddFargment.this != null) {
					// 关闭自身
					getFragmentManager().beginTransaction().remove(PlayListAddFargment.this).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 *	把本地歌曲、歌单添加到我喜欢的歌单
	 *	这是点击我喜欢的   的摆设 
	 */
	protected void favBatch() {
		// Each add type reads its own source: local infos, addPlayList's children or the stored
		// models. An empty source only logs and shows a failure toast.
		if (addType == ADD_LOCAL) {
			if (localMusicInfos.size() < 1) {
				Log.e("PlayListAddFargment", "====>favBatch> addLocalData is NULL");
				AppUtils.showToast(context, "收藏失败");
			} else {
				FavoriteManager.getInstance(context).favBatchLocal(localMusicInfos, new ServiceResultHandler(Looper.myLooper()) {

					public void onSuccessed(String serviceId, String content, Object originalObj) {
						AppUtils.showToast(context, content);
					}

					@Override
					public void onStart() {
						
						
					}

					public void onError(String serviceId, String content, Object originalObj) {
						AppUtils.showToastWarn(context, content);
					}
				});
			}
		} else if (addType == ADD_ONLINE) {//添加在线音乐
			if (addPlayList == null || addPlayList.childrens == null|| addPlayList.childrens.size() < 1) {
				Log.e("PlayListAddFargment", "====>favBatch> addPlayList is NULL or addPlayList.childrens is NULL");
				AppUtils.showToast(context, "收藏失败");
			} else {
				FavoriteManager.getInstance(context).favBatchOnline(addPlayList.childrens, new ServiceResultHandler(Looper.myLooper()) {

					public void onSuccessed(String serviceId, String content, Object originalObj) {
						AppUtils.showToast(context, content);
					}

					@Override
					public void onStart() {
						
						
					}

					public void onError(String serviceId, String content, Object originalObj) {
						AppUtils.showToastWarn(context, content);
					}
				});
			}
		} else if (addType == ADD_PLAY_MODEL) {
			if (playModels.size() < 1) {
				Log.e("PlayListAddFargment", "====>favBatch> addModelData is NULL");
				AppUtils.showToast(context, "收藏失败");
			} else {
				
				// Models are favorited even when setModelData found missing resource ids, since
				// this path uses playModels rather than addPlayList.
				FavoriteManager.getInstance(context).favorite(playModels, new ServiceResultHandler(Looper.myLooper()) {

					@Override
					public void onSuccessed(String serviceId, String content, Object originalObj) {
						
						AppUtils.showToast(context, content);
					}
					
					@Override
					public void onStart() {
						
						
					}

					@Override
					public void onError(String serviceId, String content, Object originalObj) {
						AppUtils.showToast(context, content);
					}
				});
			}
		}
	}

	/**
	 * 把选中的歌曲添加到点击的那一项歌单
	 * @param position
	 * 	//某个歌单的位置	
	 */
	protected void playlistBatch(int position) {
		// Requires at least one child in addPlayList. Otherwise the tap sends nothing and shows no
		// message, though the click handler still closes the fragment.
		if (addPlayList != null && addPlayList.childrens != null && addPlayList.childrens.size() >= 1) {		
			PlayListManager.getInstacne(context).batchAddPlayList(playLists.get(position).resId, addPlayList.childrens, new PlayListManager.PlayListHandler(Looper.myLooper()) {

				public void onSuccessed(Object obj, String msg) {
					// Reloads playlists through dataHandler so the rows reflect the added songs.
					loadPlayLists();//刷新歌单
					AppUtils.showToast(context, msg);//显示
				}

				public void onError(Object obj, String msg) {
					AppUtils.showToast(context, msg);
				}

				public void onCanceled(Object obj, String msg) {
					AppUtils.showToast(context, msg);
				}
			});
		}
	}

	
	@Override
	public void onDestroyView() {
		// Unregisters both listeners so manager change events stop starting loads for this view.
		// The playlist listener is removed even in modes where it was never set.
		FavoriteManager.getInstance(context).removeFavoriteChangeListener(favoriteChangeListener);
		PlayListManager.getInstacne(context).removePlayListChangeListener(playListChangeListener);
		super.onDestroyView();
	}

}
