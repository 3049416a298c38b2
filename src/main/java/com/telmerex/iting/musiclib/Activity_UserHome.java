/*
 * Shows one user's playlists and opens a tapped one full-screen. onCreate binds a
 * SearchResultPlayListAdapter to the list and calls loadPlaylists with the "accountid" extra. The
 * reply's playlists are appended to the adapter, and the first one's creator names the page. A tap
 * reads the PlayList at that position and starts FullActivity with CommonData.getPlayList for its
 * resId.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultPlayListAdapter;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.playlist.CmdGetMyPlaylistList;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 用户主页: the playlists of the user "resid" with account "accountid". A tap opens the playlist.
 */
public class Activity_UserHome extends BaseActivity {

	private Context context;
	private ListView listView;
	private SearchResultPlayListAdapter adapter;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("TA的主页");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.list_view_just);
		listView = (ListView) findViewById(R.id.list_view_just);
		adapter = new SearchResultPlayListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the adapter holding only PlayList items, which it does
				// because only loadPlaylists adds to it.
				PlayList playList = (PlayList) adapter.getItem(position);
				FullActivity.startFullActivity(context, CommonData.getPlayList(context, playList.resId, 4));
			}
		});
		// A missing extra becomes account 0.
		loadPlaylists(getIntent().getLongExtra("accountid", 0));
	}

	private void loadPlaylists(long accountId) {
		final CmdGetMyPlaylistList cmd = new CmdGetMyPlaylistList();
		cmd.request.loginAccountId = accountId;
		cmd.request.pageNum = 1;
		// 0为全部
		cmd.request.maxRows = 0;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object result) {
				// cmd is final so the handler can read the reply that the network call filled in.
				List<PlayList> playlists = cmd.response.playlist;
				if (playlists == null || playlists.size() == 0) {
					AppUtils.showToast(context, "TA还没有歌单");
					return;
				}
				// The title stays TA的主页 unless the first playlist names a creator; only the first
				// playlist's creator is read.
				if (!TextUtils.isEmpty(playlists.get(0).creator)) {
					getTitleBar().setTitle(playlists.get(0).creator + "的主页");
				}
				adapter.addAll(playlists);
			}

			@Override
			protected void networkError(Object result, String errorCode, String errorMsg) {
				// The server's message is shown when present; a null message falls back to a
				// generic text.
				AppUtils.showToast(context, errorMsg == null ? "未获取到数据" : errorMsg);
			}
		});
	}
}
