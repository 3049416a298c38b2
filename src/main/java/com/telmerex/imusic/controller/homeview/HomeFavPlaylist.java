/*
 * Shows the favorited playlists on the home screen as a vertical stack: a title row with a count,
 * then a list between two one-pixel dividers. On construction it inflates and wires the views,
 * registers a change listener with PlayListManager and asks it for all favorited playlists. The
 * answer arrives on dataHandler, which refills resList, updates the count and divider visibility,
 * and refreshes the adapter. Tapping a row opens a detail screen chosen by the resource's kind.
 * The row menu can remove a favorite after a confirmation dialog. The owner must call
 * onDestoryView to unregister the listener.
 */
package com.telmerex.imusic.controller.homeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.controller.playlist.fragment.HomePlayListAdapter;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.model.FileManager;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页收藏的歌单
 */
public class HomeFavPlaylist extends LinearLayout {
	private Context context;
	private ListView listView;
	private HomePlayListAdapter adapter;
	/**
	 * This same list object is handed to the adapter in initListView and again after each load, so
	 * removals here followed by notifyDataSetChanged show in the list.
	 */
	private List<ResBase> resList = new ArrayList<ResBase>();
	private TextView countView;
	/**
	 * Read at the end of init from the playlist parent-path preference, the value
	 * HomeCommontService saves after syncing playlists. It stays null if nothing has been stored
	 * yet. It is only used in click and menu handlers.
	 */
	private String parentPath = null;
	private View topDivider;
	private View bottomDivider;
	

	public HomeFavPlaylist(Context context) {
		super(context);
		init(context);
	}

	public HomeFavPlaylist(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeFavPlaylist(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
		View view = LayoutInflater.from(this.context).inflate(R.layout.home_title_layout, null);
		this.addView(view);
		bindTitleView(view);
		
		view = LayoutInflater.from(this.context).inflate(R.layout.playlist_listview, null);
		topDivider = createDivider(context);
		addView(topDivider);
		addView(view);
		bottomDivider = createDivider(context);
		addView(bottomDivider);
		initListView(view);
		loadFavPlaylists();
		//根目录
		String parentPathKey = context.getResources().getString(R.string.home_playlist_parentpath_key);
		parentPath = SharedPreferencesUtil.getStringConfig(this.context, "imusic", parentPathKey, null);
	}
	
	private View createDivider(Context context){
		View divider = LayoutInflater.from(context).inflate(R.layout.split_h_df, null, true);
		// Full width and one pixel high, so the dividers frame the list without taking more room.
		divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		return divider;
	}
	
	/**
	 * GONE rather than INVISIBLE, so hidden dividers take no space when the list is empty.
	 */
	private void setLineVisibility(boolean visible){
		if(visible){
			if(topDivider != null){
				topDivider.setVisibility(View.VISIBLE);
			}
			if(bottomDivider != null){
				bottomDivider.setVisibility(View.VISIBLE);
			}
		}else{
			if(topDivider != null){
				topDivider.setVisibility(View.GONE);
			}
			if(bottomDivider != null){
				bottomDivider.setVisibility(View.GONE);
			}
		}
	}
	
	private TextView titleView;
	private void bindTitleView(View view){
		titleView =  (TextView) view.findViewById(R.id.home_title_text);
		// The title text is fixed here, and the "new" label from the shared title layout is always
		// hidden for this section.
		titleView.setText("收藏的歌单");
		countView = (TextView) view.findViewById(R.id.home_title_count);
		TextView tv_new = (TextView) view.findViewById(R.id.home_title_new);
		tv_new.setVisibility(View.GONE);
	}
	
	private void initListView(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.playlist_listview);
		// The list never takes focus, and a transparent selector means pressed rows show no
		// highlight.
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
		listView.setSelector(drawable);
		adapter = new HomePlayListAdapter(context,true);
		listView.setAdapter(adapter);
		adapter.setData(resList);
		adapter.setOnMoreClickListener(moreClickListener);
		listView.setOnItemClickListener(itemClickListener);
		// PlayListManager keeps this listener until onDestoryView removes it; each change reloads
		// the whole list.
		PlayListManager.getInstacne(context).setOnPlayListChangeListener(playListChangeListener);
	}
	/**
	 * Opens a type-5 menu carrying the current parentPath, and its delete action goes to
	 * cancelFavorite. On close, message 11 goes to the adapter-supplied handler, when one is
	 * given, before the normal close. The cast requires this view to sit in a BaseActivity.
	 */
	private HomePlayListAdapter.OnMoreClickListener moreClickListener = new HomePlayListAdapter.OnMoreClickListener() {

		@Override
		public void onClick(final ResBase resBase, final Handler handler) {
			MenuItemView playlistView = new MenuItemView((BaseActivity)context) {
				@Override
				protected MenuAttribute initAttribute() {
					MenuAttribute menuAttribute = new MenuAttribute();
					menuAttribute.type = 5;
					menuAttribute.parentPath = parentPath;
					return menuAttribute;
				}
				@Override
				protected void onDelItem() {
					cancelFavorite(resBase);
				}
				@Override
				protected void closeMenu() {
					if(handler!=null){
						handler.sendEmptyMessage(11);
					}
					super.closeMenu();
				}
			};
			playlistView.showMenu(false, null);
		}
	};
	
	
	/**
	 * Dispatch is checked in order: PlayList, then Album, then resType 32, which opens an
	 * Activity_PlayList fragment in IMusicMainActivity. Any other kind does nothing. Exceptions
	 * such as a failed cast or an out-of-range position are caught and printed.
	 */
	private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try {
				ResBase obj = resList.get(position);
				if (obj instanceof PlayList) {
					CommonData.RunToPlayListFromMine(context, obj.resId, parentPath, 4);
				} else if (obj instanceof Album) {// 专辑
					Album temp = (Album) obj;
					// The album object from resList is changed in place: its picture is set to the
					// default big picture and its parent path to this view's parentPath before it
					// is passed on.
					temp.pic_url = obj.getDefaultBigPic();
					temp.parentPath = parentPath;
					CommonData.RunToPlayListForAlbumFromMine(context, temp);
				} else if (obj.resType == 32) {
					BaseFragment community = new Activity_PlayList();
					Bundle bundle = new Bundle();
					bundle.putLong("resid",obj.resId);
					bundle.putString("parentPath", parentPath);
					bundle.putString("pic", obj.getDefaultBigPic());
					bundle.putString("title", obj.resName);
					bundle.putInt("type", 5);
					bundle.putBoolean("fromMine", true);
					community.setArguments(bundle);
					((IMusicMainActivity)HomeFavPlaylist.this.context).addFragment(community);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private PlayListManager.OnPlayListChangeListener playListChangeListener = new PlayListManager.OnPlayListChangeListener() {
		
		@Override
		public void change() {
			loadFavPlaylists();
		}
	};
	
	/**
	 * 取消收藏
	 */
	private void cancelFavorite(final ResBase resBase) {
		resBase.parentPath = parentPath;
		DialogManager.showAlertDialog(context, "提示", "确定需要取消收藏该歌单？", "确定",
				new DialogManager.IClickListener(){

					@Override
					public boolean click(Dialog dialog, View v) {
						FavoriteManager.getInstance(context).delOnlineFavourite(resBase,
								new ServiceResultHandler(Looper.myLooper()) {
							
							@Override
							public void onStart() {
							}
							
							@Override
							public void onSuccessed(String resCode, String resInfo, Object object) {
								resList.remove(resBase);
								adapter.notifyDataSetChanged();
								FileManager.delFile("itingcache_fav_playlist"
										+ resBase.resId);
								AppUtils.showToast(context, resInfo, Toast.LENGTH_LONG);
							}
							
							@Override
							public void onError(String resCode, String resInfo, Object object) {
								AppUtils.showToast(context, resInfo, Toast.LENGTH_LONG);
							}
						});
						return true;
					}}, "取消", null);
	}
	
	private void loadFavPlaylists() {// 加载收藏的歌单
		PlayListManager mgr = PlayListManager.getInstacne(context);
		mgr.getAllFavPlayList(dataHandler);
	}

	/**
	 * Only message 502 replaces the list. Any other message leaves it unchanged but still
	 * refreshes the count, dividers and adapter. For example, 3 playlists show "(3个)" with the
	 * dividers visible, while a null or empty result shows "(0个)" with the dividers gone. The
	 * handler is bound to the looper of the thread that builds this view.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 502:// 收藏的歌单
				List<ResBase> data = (List<ResBase>) msg.obj;
				resList.clear();
				if (data != null && data.size() > 0) {
					resList.addAll(data);
				}
				break;
			}
			countView.setText("("+resList.size()+"个)");
			if(resList.size()>0){
				setLineVisibility(true);
			}else{
				setLineVisibility(false);
			}
			adapter.setData(resList);
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Must be called when the owning screen is torn down; otherwise the change listener stays
	 * registered and keeps reloading this view.
	 */
	public void onDestoryView(){
		PlayListManager.getInstacne(context).removePlayListChangeListener(playListChangeListener);
	}

}
