/*
 * Shows the users who favourited one playlist, identified by the long argument "resid", as a paged
 * list. createView wires a LoadMoreListView to two helpers: CollectorPaginator, which fills the
 * shared users list, and UserAdapter, which draws and opens those users. It then asks for the
 * first page. The paginator turns a page index into a CmdGetPlaylistCollectorList request and
 * returns the reply's result list from getResponseList.
 */
package com.telmerex.iting.musiclib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.search.paginator.PaginatorNoCache;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultBaseAdapter;
import com.telmerex.imusic.view.LoadMoreListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.imusic.CmdGetPlaylistCollectorList;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近收藏: everyone who favourited the playlist "resid", 20 per page. A tap opens the user's home.
 */
public class Activity_RecentCollertors extends BaseFragment {

	private LoadMoreListView listView;
	private UserAdapter adapter;
	private CollectorPaginator paginator;
	/**
	 * Item list handed to the paginator; this fragment never writes to it directly.
	 */
	private List<Object> users = new ArrayList<Object>();

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("最近收藏");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		adapter = new UserAdapter(context);
		paginator = new CollectorPaginator(context, users, getArguments().getLong("resid"));
		listView = new LoadMoreListView(context, paginator, adapter);
		listView.setEmptyErrorType(LoadMoreListView.EmptyErrorType.EMPTY_ERROR_TYPE_TEXT);
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(0));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// Page index 0 is the first page; getCmdObject turns it into pageNum 1.
		paginator.request(0);
		return listView;
	}

	private class CollectorPaginator extends PaginatorNoCache {
		private long playlistId;

		CollectorPaginator(Context context, List<Object> itemList, long playlistId) {
			super(context, itemList, 20);
			this.playlistId = playlistId;
		}

		@Override
		protected Object getCmdObject(int pageIndex) {
			CmdGetPlaylistCollectorList cmd = new CmdGetPlaylistCollectorList();
			cmd.request.resId = playlistId;
			// The server counts pages from 1 while the paginator index starts at 0, so index 2
			// asks for pageNum 3.
			cmd.request.pageNum = pageIndex + 1;
			cmd.request.maxRows = pageSize;
			return cmd;
		}

		/**
		 * The reply carries no page count: a full page means another may follow.
		 */
		@Override
		protected int getTotalPage(Object resp) {
			if (resp instanceof CmdGetPlaylistCollectorList) {
				List<UserInfo> result = ((CmdGetPlaylistCollectorList) resp).response.result;
				// With currentPage at 0, a full reply of 20 users returns 2, leaving room for one
				// more page, while 7 users returns 1. A null result counts as a short page.
				return result != null && result.size() >= pageSize ? currentPage + 2 : currentPage + 1;
			}
			// Any other reply type reports no pages.
			return 0;
		}

		@Override
		protected List<UserInfo> getResponseList(Object resp) {
			if (resp instanceof CmdGetPlaylistCollectorList) {
				return ((CmdGetPlaylistCollectorList) resp).response.result;
			}
			return null;
		}
	}

	private class UserAdapter extends SearchResultBaseAdapter {

		UserAdapter(Context context) {
			super(context);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Every row uses the same layout; an item that is not a UserInfo leaves the
				// recycled row as it was.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cr_ringbox_item, null);
			}
			Object item = getItem(position);
			if (item instanceof UserInfo) {
				UserInfo user = (UserInfo) item;
				SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_left_icon);
				if (!TextUtils.isEmpty(user.headImage)) {
					avatar.setImageURI(Uri.parse(user.headImage));
				}
				((TextView) convertView.findViewById(R.id.item_main_text)).setText(user.nickName);
				((TextView) convertView.findViewById(R.id.item_second_text)).setText("");
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is read from the clicked parent and checked by type, so a row that is not a
			// UserInfo is ignored.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof UserInfo) {
				UserInfo user = (UserInfo) item;
				CommonData.RunToUserHome(getActivity(), user.userId, user.loginAccountId);
			}
		}
	}
}
