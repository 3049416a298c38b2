/*
 * Shows the song results for the search screen in a load-more list filled page by page from the
 * network, with each request carrying the response type "Ring". The search fragment sets the
 * keyword through searchKeywordChange, which asks the list to reload, and createView repeats the
 * reload when the keyword arrived before the view existed. A reply is appended only if the keyword
 * it was requested for still equals the current keyword. The fragment registers as a
 * favourite-change listener in createView and unregisters in onDestroy, and tapping a row sends
 * the whole result list with the tapped position to MultiScreenMainActivity.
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

public class MultiScreenSearchSongFragment extends MultiScreenBaseFragment implements IMultiScreenSearchKeywordChange, MultiSreenFavoriteManager.OnFavoriteChangeListener {
    private MultiScreenLoadMoreListView listView = null;
    private MultiScreenSongAdapter adapter = null;
    private Context context = null;
    
    /**
     * Null until the search fragment passes a keyword; it can be set before the view exists.
     */
    private String keyword = null;
    
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        View result = inflater.inflate(R.layout.multi_screen_song_fragment, container, false);
        
        // Must run before reloadIfKeywordSet, which needs listView to be assigned.
        initListView(result);
        // 重新刷新
        reloadIfKeywordSet();
        
        // 检测收藏曲目的变化
        MultiSreenFavoriteManager.getInstance(getActivity()).setOnFavouriteChangeListener(this);
        return result;
    }
    
    private void initListView(View view){
        listView = (MultiScreenLoadMoreListView) view.findViewById(R.id.lv_song);
        if(SkinManager.getInstance().isExternalSkin()){
            listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
            // With an external skin, the divider is replaced by a 1-pixel line in the skin's line
            // colour.
            listView.setDividerHeight(1);
        }
        adapter = new MultiScreenSongAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new MultiScreenLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore(int pageNum, int maxRows) {
                CmdSearchScreenProjectionList cmd = new CmdSearchScreenProjectionList();
                cmd.request.pageNum = pageNum;
                cmd.request.maxRows = maxRows;
                // The keyword is captured in the request so the reply can be compared with the
                // keyword current when it arrives.
                cmd.request.key = keyword;
                cmd.request.responseType = "Ring";
                cmd.request.province = MultiScreenProvinceManager.getInstance(getActivity()).getProvince();
                NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context){
                    @Override
                    protected void networkEnd(Object rspObj) {
                        if(rspObj instanceof CmdSearchScreenProjectionList){
                            CmdSearchScreenProjectionList rsp = (CmdSearchScreenProjectionList) rspObj;
                            // A reply for an older keyword is dropped without ending the loading
                            // state, so only the latest search updates the list.
                            if(TextUtils.equals(keyword, rsp.request.key)){
                                // 请求的keyword和当前最新的一致，更新数据
                                MultiScreenSearchSongFragment.this.adapter.addAll(rsp.response.resList);
                                if(listView != null){
                                    listView.loadingMoreEnd();
                                    
                                    // 极端情况列表无数据，则直接显示空列表界面
                                    if(adapter.getCount() == 0){
                                        // Runs after appending, so an empty adapter here means the
                                        // search found no songs at all.
                                        listView.showNoSearchResultView();
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    protected void networkError(Object reqObj, String errorCode, String msg) {
                        super.networkError(reqObj, errorCode, msg);
                        // Ends the loading state on failure so another page can be requested, then
                        // shows the server message as a toast.
                        if(listView != null){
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
			   // The whole list and the position are passed on, so playback starts at the tapped
			   // song within the full result list.
			   if(position >= 0 && adapter != null && position < adapter.getCount()
		                && context instanceof MultiScreenMainActivity){
               ((MultiScreenMainActivity)context).multiScreenPlay(adapter.getData(), position);
           }
            }
		});
    }
    
    /**
     * Reloads only when a keyword has been set and the list exists; otherwise the list stays empty
     * until searchKeywordChange is called.
     */
    private void reloadIfKeywordSet(){
        if(!TextUtils.isEmpty(keyword) && listView != null){
            listView.reLoad();
        }
    }
    
    @Override
    public void searchKeywordChange(String keyword) {
        // Stored even while the view is missing, so createView can reload with it later.
        this.keyword = keyword;
        if(listView != null){
            listView.reLoad();
        }
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Removes the listener registered in createView so favourite changes no longer reach this
    	// fragment.
    	MultiSreenFavoriteManager.getInstance(context).removeFavoriteChangeListener(this);
    }
	@Override
	public void change() {
		// 收藏列表发生改变，更新页面
		if(adapter != null){
			// Redraws the visible rows with the changed favourites without loading any data again.
			adapter.notifyDataSetChanged();
		}
	}
    
}
