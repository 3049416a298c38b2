/*
 * Shows the featured albums in a grid and loads them page by page. createView shows the spinner
 * and requests page 0. After that, the scroll listener requests the next page whenever three
 * conditions hold: the last cell is visible, no request is in flight, and page is still below the
 * server's totalPage. Each reply appends its Album entries to the shared albums list and hands the
 * whole list to Adapter_Ablum.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCommendAlbum;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选专辑: all featured albums, a page at a time as the grid reaches its end.
 */
public class Album_Fragment extends BaseFragment {

	private static final int PAGE_SIZE = 18;

	private Context context;
	private GridView albumGrid;
	private RelativeLayout progressLayout;
	private Adapter_Ablum adapter;
	private List<Album> albums = new ArrayList<Album>();
	/**
	 * Read from the arguments and only passed on to the adapter.
	 */
	private String parentPath;

	/** 页码从0开始 */
	private int page = 0;
	/**
	 * Starts at 1 so page 0 passes the page < totalPage test before any reply; each reply replaces
	 * it with the server's count.
	 */
	private int totalPage = 1;
	private boolean loading = false;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("精选专辑");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View rootView = inflater.inflate(R.layout.album_fragment, container, false);
		parentPath = getArguments().getString("parentPath");
		albumGrid = (GridView) rootView.findViewById(R.id.gridview_albums);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.lin_base_progress);
		adapter = new Adapter_Ablum(context, albums, parentPath);
		albumGrid.setAdapter(adapter);
		albumGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
						&& !loading && page < totalPage) {
					loadPage();
				}
			}
		});
		progressLayout.setVisibility(View.VISIBLE);
		loadPage();
		return rootView;
	}

	private void loadPage() {
		loading = true;
		final CmdCommendAlbum cmd = new CmdCommendAlbum();
		cmd.request.page = page;
		cmd.request.maxRows = PAGE_SIZE;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object result) {
				loading = false;
				progressLayout.setVisibility(View.GONE);
				totalPage = cmd.response.totalPage;
				// Only Album entries are kept; any other kind of entry in resList is dropped.
				for (ResBase res : cmd.response.resList) {
					if (res instanceof Album) {
						Album album = (Album) res;
						// 专辑封面取自图片列表
						if (TextUtils.isEmpty(album.pic_url) && album.picture != null && album.picture.size() > 0) {
							album.pic_url = album.picture.get(0).bigImage;
						}
						albums.add(album);
					}
				}
				// page advances even when the reply held no albums, so an empty page still counts
				// toward totalPage.
				page++;
				// The whole accumulated list goes to the adapter each time, not just the new page.
				adapter.setData(albums);
			}

			@Override
			protected void networkError(Object result, String errorCode, String errorMsg) {
				// page is unchanged, so the next scroll to the end retries the same page.
				loading = false;
				progressLayout.setVisibility(View.GONE);
				AppUtils.showToast(context, errorMsg == null ? "未获取到数据" : errorMsg);
			}
		});
	}
}
