/*
 * Shows a song chart for the current province as a paged list. On creation it fetches the
 * billboard list: resType 5, page 1, 20 rows. It keeps the first billboard's id and the response's
 * component as a cache key, then calls reLoad on the list to load the chart itself. The list's
 * load-more callback requests pages of that billboard with those saved values and appends them to
 * the adapter. A province change repeats the whole sequence, while favourite changes only redraw
 * rows. Both listeners registered in createView are removed in onDestroy.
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

import com.telmerex.imusic.multiscreen.cmd.CmdGetScreenProjectionList;
import com.telmerex.imusic.multiscreen.cmd.CmdGetScreenProjectionRes;
import com.telmerex.imusic.service.MultiSreenFavoriteManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.fenberen.xjiting.R;

public class MultiScreenSongFragment extends MultiScreenBaseFragment implements MultiSreenFavoriteManager.OnFavoriteChangeListener {

    /**
     * Captured in createView and used for the adapter, network calls and toasts; some manager
     * lookups call getActivity() directly instead.
     */
    private Context activity = null;
    private MultiScreenLoadMoreListView listView = null;
    private MultiScreenSongAdapter adapter = null;
    /**
     * Both are null until a billboard list response arrives; each page request reads whatever the
     * latest loadBillboardList stored.
     */
    private String billboardId = null;
    private String cacheKey = null;

    /**
     * A province change fetches the billboard list again, which updates billboardId and cacheKey
     * before the list reloads.
     */
    private MultiScreenProvinceManager.OnProvinceChangeListener provinceListener = new MultiScreenProvinceManager.OnProvinceChangeListener() {
        @Override
        public void provinceChange(String province) {
            loadBillboardList();
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must be set before initListView, because the adapter and the network handlers are built
        // with it.
        activity = getActivity();
        View view = inflater.inflate(R.layout.multi_screen_song_fragment, container, false);
        initListView(view);
        // Runs after initListView, so listView and adapter exist by the time the response handler
        // calls reLoad or stopLoadMore.
        loadBillboardList();
        // The favourite listener is set through a setter, while the province listener is added;
        // both are undone in onDestroy.
        MultiSreenFavoriteManager.getInstance(getActivity()).setOnFavouriteChangeListener(this);
        MultiScreenProvinceManager.getInstance(getActivity()).addOnProvinceChangeListener(provinceListener);
        return view;
    }

    private void initListView(View view) {

        listView = (MultiScreenLoadMoreListView) view.findViewById(R.id.lv_song);
        if (SkinManager.getInstance().isExternalSkin()) {
            listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
            listView.setDividerHeight(1);
        }

        listView.setOnLoadMoreListener(new MultiScreenLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore(final int pageNum, int maxRows) {
                // pageNum and maxRows come from the list view; the billboard id, cache key and
                // province tie each page to the chart chosen by loadBillboardList.
                CmdGetScreenProjectionRes request = new CmdGetScreenProjectionRes();
                request.request.resType = 5;
                request.request.maxRows = maxRows;
                request.request.pageNum = pageNum;
                request.request.cacheKey = cacheKey;
                request.request.billBoardId = billboardId;
                request.request.province = MultiScreenProvinceManager.getInstance(getActivity()).getProvince();
                NetworkManager.getInstance().connector(activity, request, new QuietHandler(activity) {
                    @Override
                    protected void networkEnd(Object obj) {
                        if (obj instanceof CmdGetScreenProjectionRes) {
                            CmdGetScreenProjectionRes response = (CmdGetScreenProjectionRes) obj;
                            // Pages are appended, never replaced; loadingMoreEnd runs only when
                            // the result really is a CmdGetScreenProjectionRes.
                            adapter.addAll(response.response.spCommonResInfo);
                            if (listView != null) {
                                listView.loadingMoreEnd();
                            }
                        }
                    }

                    @Override
                    protected void networkError(Object action, String errorCode, String errorMsg) {
                        // Ends the loading state just as the success path does, then shows the
                        // server's error message.
                        super.networkError(action, errorCode, errorMsg);
                        if (listView != null) {
                            listView.loadingMoreEnd();
                        }
                        AppUtils.showToast(activity, errorMsg);
                    }
                });
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Positions past the adapter's last item are ignored; valid taps hand the whole
                // list plus the index to the main activity for projection playback.
                if (position >= 0) {
                    if (adapter != null && position < adapter.getCount()) {
                        if (activity instanceof MultiScreenMainActivity) {
                            MultiScreenMainActivity multiScreenMainActivity = (MultiScreenMainActivity) activity;
                            multiScreenMainActivity.multiScreenPlay(adapter.getData(), position);
                        }
                    }
                }
            }
        });

        // Created after the listeners are wired; load-more appends into this instance.
        adapter = new MultiScreenSongAdapter(activity);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Always asks for the first 20 entries of resType 5 for the current province; only the first
     * billboard returned is used.
     */
    private void loadBillboardList() {
        CmdGetScreenProjectionList request = new CmdGetScreenProjectionList();
        request.request.pageNum = 1;
        request.request.maxRows = 20;
        request.request.resType = 5;
        request.request.province = MultiScreenProvinceManager.getInstance(getActivity()).getProvince();
        NetworkManager.getInstance().connector(activity, request, new QuietHandler(activity) {
            @Override
            protected void networkEnd(Object obj) {
                if (obj instanceof CmdGetScreenProjectionList) {
                    CmdGetScreenProjectionList response = (CmdGetScreenProjectionList) obj;
                    // A null or empty billboard list leaves the old id and key, skips the reload
                    // and just ends the loading state.
                    if (response.response.billboardIdList != null && response.response.billboardIdList.size() != 0) {
                        cacheKey = response.response.component;
                        // For example, "12_3" yields billboardId "12"; an entry without an
                        // underscore yields "".
                        billboardId = parseBillboardId(response.response.billboardIdList.get(0));
                        listView.reLoad();//加载榜单详细信息
                    } else {
                        stopLoadMore();
                    }
                }
            }

            @Override
            protected void networkError(Object action, String errorCode, String errorMsg) {
                super.networkError(action, errorCode, errorMsg);
                stopLoadMore();
                AppUtils.showToast(activity, errorMsg);
            }
        });
    }

    /**
     * 取以"_"分隔的第一段，至少两段时才有效，否则返回空串
     */
    private String parseBillboardId(String id) {
        String billboardId = "";
        if (!TextUtils.isEmpty(id)) {
            // split drops trailing empty parts, so "12_" gives only ["12"] and the method returns
            // "", while "12_3_x" gives three parts and returns "12".
            String[] ids = id.split("_");
            if (ids != null && ids.length >= 2) {
                billboardId = ids[0];
            }
        }
        return billboardId;
    }

    /**
     * Ends the list's loading state when the billboard fetch fails or returns nothing, since no
     * page request will follow to end it.
     */
    private void stopLoadMore() {
        if (listView != null) {
            listView.loadingMoreEnd();
        }
    }

    @Override
    public void change() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners registered in createView; the favourite manager is looked up
        // with the saved activity field rather than getActivity().
        MultiSreenFavoriteManager.getInstance(activity).removeFavoriteChangeListener(this);
        MultiScreenProvinceManager.getInstance(getActivity()).removeOnProvinceChangeListener(provinceListener);
    }
}
