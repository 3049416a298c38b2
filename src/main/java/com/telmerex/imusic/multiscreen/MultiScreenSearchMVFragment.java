/*
 * Shows the MV results for the search screen in a load-more list that is filled page by page from
 * the network. The search fragment sets the keyword through searchKeywordChange, which asks the
 * list to reload. Each page request sends the current keyword, the "MV" response type and the
 * province, and a reply is appended only if its keyword still matches the current one. The
 * fragment registers as a favourite-change listener in createView to redraw its rows and
 * unregisters in onDestroy.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telmerex.imusic.multiscreen.cmd.CmdSearchScreenProjectionList;
import com.telmerex.imusic.service.MultiSreenFavoriteManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.fenberen.xjiting.R;

public class MultiScreenSearchMVFragment extends MultiScreenBaseFragment implements IMultiScreenSearchKeywordChange, MultiSreenFavoriteManager.OnFavoriteChangeListener {
	private MultiScreenLoadMoreListView listView = null;
	private MultiScreenMVAdapter adapter = null;
	private Context context = null;
	
	/**
	 * Null until the search fragment passes a keyword. It can be set before the view exists, which
	 * is why createView calls reloadIfKeywordSet.
	 */
	private String keyword = null;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View result = inflater.inflate(R.layout.multi_screen_mv_fragment, container, false);
		
		// Must run before reloadIfKeywordSet, because that method needs listView to be assigned.
		initListView(result);
		
		// 重新刷新
		reloadIfKeywordSet();
		
		// 检测收藏曲目的变化
		MultiSreenFavoriteManager.getInstance(getActivity()).setOnFavouriteChangeListener(this);
		return result;
	}
	
	private void initListView(View view){
		listView = (MultiScreenLoadMoreListView) view.findViewById(R.id.lv_mv);
		if(SkinManager.getInstance().isExternalSkin()){
			listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
		}
		adapter = new MultiScreenMVAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(new MultiScreenLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadingMore(int pageNum, int maxRows) {
				CmdSearchScreenProjectionList cmd = new CmdSearchScreenProjectionList();
				cmd.request.pageNum = pageNum;
				cmd.request.maxRows = maxRows;
				// The keyword in effect when the request is sent is stored in the request and
				// echoed back, so networkEnd can check whether the reply is stale.
				cmd.request.key = keyword;
				cmd.request.responseType = "MV";
				cmd.request.province = MultiScreenProvinceManager.getInstance(getActivity()).getProvince();
				NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context){
					@Override
					protected void networkEnd(Object rspObj) {
						if(rspObj instanceof CmdSearchScreenProjectionList){
							CmdSearchScreenProjectionList rsp = (CmdSearchScreenProjectionList) rspObj;
							// If the user searches "a" and then "b" before the "a" page arrives,
							// the "a" reply is dropped and does not end the loading state.
							if(TextUtils.equals(keyword, rsp.request.key)){
								// 请求的keyword和当前最新的一致，更新数据
								MultiScreenSearchMVFragment.this.adapter.addAll(rsp.response.resList);
								if(listView != null){
									listView.loadingMoreEnd();
									
									// 极端情况列表无数据，则直接显示空列表界面
									if(adapter.getCount() == 0){
										// Runs only after the reply has been appended, so it means
										// the search found no results at all.
										listView.showNoSearchResultView();
									}
								}
							}
						}
					}
					@Override
					protected void networkError(Object reqObj, String errorCode, String msg) {
						super.networkError(reqObj, errorCode, msg);
						if(listView != null){
							// Ends the loading state so the list can ask again, then shows the
							// server message as a toast.
							listView.loadingMoreEnd();
						}
						AppUtils.showToast(context, msg);
					}
				});
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			   // Plays only the tapped item, and only when the position is in range and the
			   // fragment sits in MultiScreenMainActivity.
			   if(position >= 0 && adapter != null && position < adapter.getCount()
			            && context instanceof MultiScreenMainActivity){
               ((MultiScreenMainActivity)context).multiScreenPlay(adapter.getItem(position));
           }
				
			}
		});
		
	}
	/**
	 * Covers a keyword that arrived before the view was created; with no keyword set, the list is
	 * not reloaded.
	 */
	private void reloadIfKeywordSet(){
		if(!TextUtils.isEmpty(keyword) && listView != null){
			listView.reLoad();
		}
	}
	
	@Override
	public void searchKeywordChange(String keyword) {
		this.keyword = keyword;
		
		if(listView != null){
			listView.reLoad();
		}
	}
	@Override
	public void change() {
		// 收藏曲目改变，刷新页面
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same manager that createView registered with, so a destroyed
		// fragment no longer receives change calls.
		MultiSreenFavoriteManager.getInstance(context).removeFavoriteChangeListener(this);
	}
	
}
