/*
 * Lists the user's local playlists, with a synthetic "我喜欢的" entry at the front, as sources for
 * adding songs to the playlist given in the PLAYLIST_ID argument; that playlist is left out of the
 * list. Two managers fill results asynchronously through handler messages 501 and 123. A tap opens
 * PlaylistSearchListFragment with a numeric type code. Search action 101 opens
 * PlaylistSearchResultFragment.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.base.search.SearchBuild;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSearchFragment extends SearchBuild implements
		View.OnClickListener {

	/**
	 * Argument key, also passed on to the child fragments.
	 */
	public final static String PLAYLIST_ID = "playlist_id";
	private Context context;
	private PlayListAdapter adapter;
	/**
	 * Backs the adapter, so its indices match the ListView positions used in onItemClick.
	 */
	private List<ResBase> results = new ArrayList<ResBase>();
	private long playlistId = 0;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("添加歌曲");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View root = super.createView(inflater, container, savedInstanceState);
		// bindViews runs before loadPlaylists so playlistId is already set when the handler
		// filters playlists.
		bindViews(root);
		loadPlaylists();
		return root;
	}

	@Override
	protected void onCreateSearchEditText(EditText editText) {
		editText.setFocusable(false);
	}

	@Override
	protected void onCreateSearchBtn(TextView btn) {
		btn.setVisibility(View.GONE);
		super.onCreateSearchBtn(btn);
	}

	private void bindViews(View root) {
		Bundle args = getArguments();
		// getArguments must not be null, and a missing key reads as 0.
		playlistId = args.getLong(PLAYLIST_ID);
		if (playlistId == 0) {
			// A zero id removes this fragment and shows a toast, but createView still goes on to
			// loadPlaylists.
			getFragmentManager().beginTransaction().remove(this).commit();
			AppUtils.showToast(context, "出错了");
		}
	}

	@Override
	protected void onCreateBottomLayout(LinearLayout bottomLayout) {
		bottomLayout.setVisibility(View.GONE);
		super.onCreateBottomLayout(bottomLayout);
	}

	@Override
	protected void onCreateBodyLayout(LinearLayout bodyLayout) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_view_just, null);
		ListView listView = (ListView) view.findViewById(R.id.list_view_just);
		// A transparent ColorDrawable hides the press highlight.
		listView.setSelector(new ColorDrawable(0));
		bodyLayout.removeView(view);
		bodyLayout.addView(view);
		listView.setPadding(ViewUtil.dip2px(context, 5), 0, 0, 0);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new PlayListAdapter(context, false);
		listView.setAdapter(adapter);
	}

	private void loadPlaylists() {
		// Both managers report to the same handler: playlists with what 501, online favorites with
		// what 123.
		PlayListManager.getInstacne(context).getAllPlayList(handler);
		FavoriteManager.getInstance(context).getAllOnlineFavList(handler);
	}

	/**
	 * A sentinel id that tells the synthetic favorites entry apart from real playlists in the
	 * handler and in onItemClick.
	 */
	private long favoriteListId = -100;// 我喜欢的伪资源ID
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {

			if (!NetworkUtil.isNetworkConnectivity(context)) {
				AppUtils.showToastWarn(context, "当前无网络连接");
				return;
			}
			ResBase res = results.get(position);
			// The codes are: 4 for favorites, 1 for a playlist PlayListManager knows, 2 for any
			// other playlist, 3 for an album, 5 for a resource with resType 32, and 0 otherwise.
			// The code is sent as "res_type".
			int resType = 0;
			if (res instanceof PlayList) {
				if (res.resId == favoriteListId) {
					resType = 4;
				} else if (PlayListManager.getInstacne(context)
						.isExist(res.resId)) {
					resType = 1;
				} else {
					resType = 2;
				}
			} else if (res instanceof Album) {
				resType = 3;
			} else {
				if (res.resType == 32) {
					resType = 5;
				} else {
					resType = 0;
				}
			}

			PlaylistSearchListFragment fragment = new PlaylistSearchListFragment();
			Bundle args = new Bundle();
			args.putLong(PLAYLIST_ID, playlistId);
			args.putLong("res_id", res.resId);
			args.putInt("res_type", resType);
			fragment.setArguments(args);
			// Lets the opened fragment reach this one through getTargetFragment.
			fragment.setTargetFragment(PlaylistSearchFragment.this, 0);
			FullActivity.startFullActivity(context, fragment);
		}
	};

	@Override
	protected void onClickListener(View v, int action) {
		super.onClickListener(v, action);
		switch (action) {

		case 101:
			openSearchResult();
			break;

		default:
			break;
		}
	}

	private void openSearchResult() {
		PlaylistSearchResultFragment fragment = new PlaylistSearchResultFragment();
		Bundle args = new Bundle();
		args.putLong(PLAYLIST_ID, playlistId);
		fragment.setArguments(args);
		fragment.setTargetFragment(PlaylistSearchFragment.this, 0);
		FullActivity.startFullActivity(context, fragment);
	}

	/**
	 * The target fragment must be a MyPlayListInfoFragment, or the cast throws. It reloads that
	 * fragment's list.
	 */
	public void updateBack() {
		MyPlayListInfoFragment fragment = (MyPlayListInfoFragment) getTargetFragment();
		fragment.initListData();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 501:
				List<ResBase> playlists = (List<ResBase>) msg.obj;
				// If favorites arrived first, results is [favorites] and is kept, with playlists
				// appended after it. Any other content is cleared, including a favorites entry
				// followed by playlists.
				if (results.size() != 1 || results.get(0).resId != favoriteListId) {
					results.clear();
				}

				if (playlists != null && playlists.size() > 0) {
					// Leaves out the playlist songs are being added to. With no valid id, all
					// playlists are kept.
					if (playlistId > 0) {
						for (ResBase base : playlists) {
							if (playlistId != base.resId) {
								results.add(base);
							}
						}
					} else {
						results.addAll(playlists);
					}
				}
				break;
			case 123:
				List<ResBase> favSongs = (List<ResBase>) msg.obj;
				if (favSongs != null && favSongs.size() > 0) {
					addFavoriteEntry(favSongs.size());
				}
				break;
			default:
				break;
			}
			// Runs for every message, including unknown ones.
			adapter.setData(results);
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	private void addFavoriteEntry(int childrenCount) {
		PlayList play = new PlayList();
		play.resId = favoriteListId;
		play.resName = "我喜欢的";
		play.childrenCount = childrenCount;
		// Only inserts at index 0 if the first entry is not already favorites, so a repeated 123
		// message adds no duplicate.
		if (results.size() > 0) {
			if (results.get(0).resId != favoriteListId) {
				results.add(0, play);
			}
		} else {
			results.add(play);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
