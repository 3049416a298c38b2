/*
 * Loads MVs in two steps. loadBillboardList asks for the province's MV billboards and keeps the
 * first billboard's id, with the response's component as cacheKey. listView.reLoad then asks for
 * page 1, and each later page comes through the OnLoadMoreListener carrying those two values. A
 * province change restarts the whole chain, while a favourite change only rebinds rows. Each
 * network path ends in stopLoadMore so the list leaves its loading state. The listeners added in
 * createView are removed in onDestroy.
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
import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.imusic.service.MultiSreenFavoriteManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.fenberen.xjiting.R;

/**
 * The "高清MV" page: the MVs of the first MV billboard for the current province. Rows are pushed
 * to the TV one at a time, and rebound when favourites change.
 */
public class MultiScreenMVFragment extends MultiScreenBaseFragment implements MultiSreenFavoriteManager.OnFavoriteChangeListener {

    /**
     * Set in createView. Used as the Context for requests and toasts, and for playing when it is a
     * MultiScreenMainActivity.
     */
    private Context activity = null;
    private MultiScreenLoadMoreListView listView = null;
    private MultiScreenMVAdapter adapter = null;
    /**
     * Both are filled by loadBillboardList and sent with every page request; they stay null until
     * the first billboard answer.
     */
    private String billboardId = null;
    private String cacheKey = null;

    private MultiScreenProvinceManager.OnProvinceChangeListener provinceListener = new MultiScreenProvinceManager.OnProvinceChangeListener() {
        @Override
        public void provinceChange(String province) {
            // A new province means a new billboard, so loading restarts from the billboard step.
            loadBillboardList();
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.multi_screen_mv_fragment, container, false);
        initListView(view);
        // The list stays empty until this answer arrives, because reLoad is called only from its
        // success path.
        loadBillboardList();
        MultiSreenFavoriteManager.getInstance(getActivity()).setOnFavouriteChangeListener(this);
        MultiScreenProvinceManager.getInstance(getActivity()).addOnProvinceChangeListener(provinceListener);
        return view;
    }

    private void initListView(View view) {
        listView = (MultiScreenLoadMoreListView) view.findViewById(R.id.lv_mv);
        // Only an external skin gets a 1px divider in the skin's line colour; otherwise the
        // layout's divider stays.
        if (SkinManager.getInstance().isExternalSkin()) {
            listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
            listView.setDividerHeight(1);
        }
        adapter = new MultiScreenMVAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new MultiScreenLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore(int pageNum, int maxRows) {
                CmdGetScreenProjectionRes request = new CmdGetScreenProjectionRes();
                request.request.resType = MultiScreenResBase.RESTYPE_MV;
                request.request.maxRows = maxRows;
                request.request.pageNum = pageNum;
                // cacheKey and billboardId come from the billboard answer, so every page is taken
                // from the billboard chosen there.
                request.request.cacheKey = cacheKey;
                request.request.billBoardId = billboardId;
                // The province is read at each request, so a page follows the current setting.
                request.request.province = MultiScreenProvinceManager.getInstance(getActivity()).getProvince();
                NetworkManager.getInstance().connector(activity, request, new QuietHandler(activity) {
                    @Override
                    protected void networkEnd(Object obj) {
                        if (obj instanceof CmdGetScreenProjectionRes) {
                            // Appending lets loadingMoreEnd count this page's rows against the
                            // count taken before the request.
                            adapter.addAll(((CmdGetScreenProjectionRes) obj).response.spCommonResInfo);
                            // Comes after addAll; called before it, it would see no new rows and
                            // end the list.
                            stopLoadMore();
                        }
                    }

                    @Override
                    protected void networkError(Object action, String errorCode, String errorMsg) {
                        super.networkError(action, errorCode, errorMsg);
                        // With no new rows, loadingMoreEnd sets hasMore to false, so a failed page
                        // stops scroll loading until the next reLoad.
                        stopLoadMore();
                        AppUtils.showToast(activity, errorMsg);
                    }
                });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An MV is pushed on its own, not with the rest of the list.
                if (position >= 0 && adapter != null && position < adapter.getCount()
                        && activity instanceof MultiScreenMainActivity) {
                    ((MultiScreenMainActivity) activity).multiScreenPlay(adapter.getItem(position));
                }
            }
        });
    }

    private void loadBillboardList() {
        CmdGetScreenProjectionList request = new CmdGetScreenProjectionList();
        request.request.pageNum = 1;
        // A fixed first page of up to 20 billboards; only the first entry is used.
        request.request.maxRows = 20;
        request.request.resType = MultiScreenResBase.RESTYPE_MV;
        request.request.province = MultiScreenProvinceManager.getInstance(getActivity()).getProvince();
        NetworkManager.getInstance().connector(activity, request, new QuietHandler(activity) {
            @Override
            protected void networkEnd(Object obj) {
                if (obj instanceof CmdGetScreenProjectionList) {
                    CmdGetScreenProjectionList response = (CmdGetScreenProjectionList) obj;
                    if (response.response.billboardIdList != null && response.response.billboardIdList.size() != 0) {
                        cacheKey = response.response.component;
                        // Example: "1001_mv" gives "1001", while an id with no "_" gives "", and
                        // pages are then asked for with an empty billboard id.
                        billboardId = parseBillboardId(response.response.billboardIdList.get(0));
                        listView.reLoad();
                    } else {
                        // With no billboard, the rows already shown are kept and only the loading
                        // state ends.
                        stopLoadMore();
                    }
                }
            }

            @Override
            protected void networkError(Object action, String errorCode, String errorMsg) {
                super.networkError(action, errorCode, errorMsg);
                // Ends the loading state so a later reLoad or scroll can ask again.
                stopLoadMore();
                AppUtils.showToast(activity, errorMsg);
            }
        });
    }

    /**
     * The part before the first "_", when there are at least two parts: "12_34" gives "12", "12"
     * gives "".
     */
    private String parseBillboardId(String id) {
        // Starting from "" means null, empty and single-part ids all give an empty id; "a_b_c"
        // gives "a".
        String billboardId = "";
        if (!TextUtils.isEmpty(id)) {
            String[] ids = id.split("_");
            if (ids.length >= 2) {
                billboardId = ids[0];
            }
        }
        return billboardId;
    }

    private void stopLoadMore() {
        // listView is null until initListView has run.
        if (listView != null) {
            listView.loadingMoreEnd();
        }
    }

    @Override
    public void change() {
        if (adapter != null) {
            // Rebinding makes each row ask the favourite manager again, which updates its icon.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The province manager is a singleton that keeps listeners until they are removed, so both
        // are removed here.
        MultiSreenFavoriteManager.getInstance(activity).removeFavoriteChangeListener(this);
        MultiScreenProvinceManager.getInstance(getActivity()).removeOnProvinceChangeListener(provinceListener);
    }
}
