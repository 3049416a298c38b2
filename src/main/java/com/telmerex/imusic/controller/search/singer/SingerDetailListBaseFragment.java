/*
 * Shows one tab of the singer page (songs, albums or MVs) as a paged list for one resource.
 * onCreate reads the resource id and tab type from the arguments, maps the type to a page type for
 * SingerDataListPaginator and picks the matching list adapter; the paginator fills listDatas, the
 * same list the batch buttons read. onCreateView builds the list, requests page 0 and, for the
 * songs tab only, adds a play-all and batch-select bar above it. onResume attaches the adapter and
 * a scroll listener that snaps the enclosing SingerDetailScrollView open or shut, while onPause
 * saves the scroll position that onResume restores.
 */
package com.telmerex.imusic.controller.search.singer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.search.paginator.SingerDataListPaginator;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultBaseAdapter;
import com.telmerex.imusic.controller.search.singer.detaillistadapters.SingerAlbumsListAdapter;
import com.telmerex.imusic.controller.search.singer.detaillistadapters.SingerMVsListAdapter;
import com.telmerex.imusic.controller.search.singer.detaillistadapters.SingerSongsListAdapter;
import com.telmerex.imusic.controller.search.singer.view.SingerDetailScrollView;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.LoadMoreListView;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class SingerDetailListBaseFragment extends Fragment {

    public static final String LIST_RESID_EXTRA = "list_resid_extra";
    public static final String LIST_TYPE_EXTRA = "list_type_extra";
    /**
     * Holds one of the tab title string resource ids, not a separate type code.
     */
    private int listType;
    private LoadMoreListView listView;
    private SearchResultBaseAdapter adapter;
    private SingerDataListPaginator paginator;
    /**
     * Created in onCreate and filled by the paginator; the batch listener reads it directly.
     */
    private List<Object> listDatas;
    /**
     * Set in setupAdapter from getActivity(), so onCreate must run before onCreateView uses it.
     */
    private Context context;

    /**
     * Scroll position saved in onPause and restored in onResume.
     */
    private int firstVisiblePosition;
    private int firstVisibleTop;

    private View.OnClickListener batchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Both buttons act on everything loaded so far, not only on the visible rows.
                List<Object> list = getListDatas();
                switch (v.getId()) {
                    // 播放全部
                    case R.id.play_all:
                        List<PlayModel> playModels = new ArrayList<PlayModel>();
                        // Only Ring entries are converted, each with arguments 0 and false, so
                        // album or MV entries are skipped; an empty list hands an empty play list
                        // to the player.
                        for (Object object : list) {
                            if (object instanceof Ring) {
                                playModels.add(DataConverter.RingToPlayModule((Ring) object, 0, false));
                            }
                        }
                        MusicPlayManager.getInstance(getActivity()).play(playModels);
                        break;
                    // 批量操作
                    case R.id.singer_detail_select_batch_icon:
                        // An empty or null list shows a toast instead; the host activity must be a
                        // BaseActivity for the cast below.
                        if (list != null && list.size() != 0) {
                            SelectBatchSongsFragment selectBatchSongsFragment = new SelectBatchSongsFragment();
                            selectBatchSongsFragment.setDatas(list);
                            ((BaseActivity) context).addFragment(selectBatchSongsFragment);
                        } else {
                            AppUtils.showToast(getActivity(), "无可选择的歌曲");
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * pagerTab 类型转换为 服务端接口，页码类型
     */
    private int getPageType() {
        // Songs and any unknown type map to 1, albums to 2, MVs to 3.
        int pageType = 1;
        switch (listType) {
            case R.string.search_result_tabs_album:
                pageType = 2;
                break;
            case R.string.search_result_tabs_mv:
                pageType = 3;
                break;
            case R.string.search_result_tabs_song:
            default:
                break;
        }
        return pageType;
    }

    /**
     * The adapter is created only once, and an unknown list type leaves it null.
     */
    private void setupAdapter(Context context) {
        this.context = context;
        switch (listType) {
            case R.string.search_result_tabs_album:
                if (adapter == null)
                    adapter = new SingerAlbumsListAdapter(context);
                break;
            case R.string.search_result_tabs_mv:
                if (adapter == null)
                    adapter = new SingerMVsListAdapter(context);
                break;
            case R.string.search_result_tabs_song:
                if (adapter == null)
                    adapter = new SingerSongsListAdapter(context);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {

            View listView2 = null;
            // Uses the context stored by setupAdapter during onCreate.
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (listType == R.string.search_result_tabs_song) {
                listView2 = LayoutInflater.from(context).inflate(R.layout.singer_detail_songs_control, null);
                ImageView batch = (ImageView) listView2.findViewById(R.id.singer_detail_select_batch_icon);
                TextView playAll = (TextView) listView2.findViewById(R.id.play_all);
                Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.playlist_play);
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // first or the icon is not drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                playAll.setCompoundDrawables(drawable, null, null, null);

                playAll.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
                batch.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
                playAll.setOnClickListener(batchClickListener);
                batch.setOnClickListener(batchClickListener);
                layout.addView(listView2);

                // 底部分割线
                LinearLayout line = new LinearLayout(context);
                // A 1 px full-width line under the control bar.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
                line.setLayoutParams(layoutParams);
                line.setBackgroundColor(SkinManager.getInstance().getColor(R.color.home_line_color));
                layout.addView(line);
            }

            createListView();
            // The list view, which the paginator feeds, must exist before the first page is
            // requested.
            paginator.request(0);

            // List height = screen height - 3 × mini play bar height - dit, e.g. 1920 - 3 × 120 -
            // 0 = 1560 px; on the songs tab dit is the control bar height minus 6 dp.
            int listHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            int playBar = (int) getResources().getDimension(R.dimen.mini_play_hight);
            int dit = 0;
            if (listView2 != null) {
                dit = (int) (getResources().getDimension(R.dimen.list_play_view_hight) - ViewUtil.dip2px(context, 6));
            }
            layout.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, listHeight - playBar * 3 - dit);

            return layout;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // On failure an empty layout is returned, so the pager still gets a view.
        return new LinearLayout(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // A fresh list for each creation; the paginator receives this same instance.
            listDatas = new ArrayList<Object>();
            Bundle args = getArguments();
            long resid = args.getLong(LIST_RESID_EXTRA);
            listType = args.getInt(LIST_TYPE_EXTRA);


            int pageType = getPageType();
            paginator = new SingerDataListPaginator(getActivity(), listDatas, resid, pageType);
            setupAdapter(getActivity());
            // super.onCreate runs inside the try, after the fields it depends on are set.
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onResume() {
        // Adapter and listeners are attached on each resume, on the list view built in
        // onCreateView.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // Events are forwarded first so LoadMoreListView keeps its own paging behaviour.
                listView.onScrollStateChanged(view, scrollState);
                try {

                    boolean isScrollEnd = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? true
                            : false;
                    boolean isFling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ? true
                            : false;
                    if (isScrollEnd || isFling) {
                        // The enclosing scroll view is found six parents up; if the hierarchy
                        // differs, the cast throws and the catch below swallows it.
                        SingerDetailScrollView v = (SingerDetailScrollView) listView.getParent().getParent()
                                .getParent().getParent().getParent().getParent();
                        if (null != v) {
                            int scrollHeight = 0;
                            // The top offset of the first visible row; 0 means that row sits flush
                            // with the list's top edge.
                            if (view.getChildCount() > 0) {
                                scrollHeight = view.getChildAt(0).getTop();
                            }

                            // With a flush row and at most four visible rows, the outer view
                            // follows its last scroll direction: up collapses the header and down
                            // opens it. With more rows, flush opens the header and any offset
                            // collapses it.
                            if (scrollHeight == 0 && view.getChildCount() <= 4
                                    && v.isScrollingUp()) {
                                v.smoothScrollTo(0, v.getTopLayout().getMeasuredHeight());
                            } else if (scrollHeight == 0 && view.getChildCount() <= 4
                                    && !v.isScrollingUp()) {
                                v.smoothScrollTo(0, 0);
                            } else if (scrollHeight == 0) {
                                v.smoothScrollTo(0, 0);
                            } else {
                                v.smoothScrollTo(0, v.getTopLayout().getMeasuredHeight());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Forwarded so LoadMoreListView can detect the end of the list.
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        // Restores what onPause saved, e.g. item 5 with its top at -30 px; on the first resume
        // both are 0.
        listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
        super.onResume();
    }

    @Override
    public void onPause() {
        // A missing first child saves an offset of 0.
        firstVisiblePosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        firstVisibleTop = (v == null) ? 0 : v.getTop();
        super.onPause();
    }


    private void createListView() {
        // Needs paginator and adapter, so onCreate must have run first.
        listView = new LoadMoreListView(getActivity(), paginator, adapter);
        listView.setEmptyErrorType(LoadMoreListView.EmptyErrorType.EMPTY_ERROR_TYPE_TEXT);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(layoutParams);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        listView.setPadding(0, 0, 0, 0);
    }


    public LoadMoreListView getListView() {
        return listView;
    }

    public List<Object> getListDatas() {
        return listDatas;
    }
}
