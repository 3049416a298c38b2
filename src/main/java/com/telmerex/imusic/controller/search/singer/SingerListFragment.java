/*
 * Lists the singers of one category in a LoadMoreListView. The inner paginator fetches
 * CmdGetCatalog pages of singer resources into the shared singers list. The inner adapter draws
 * each Singer row and opens SingerDetailFragment on a tap. The title and category id come from the
 * arguments, and the first page is requested once the list is wired.
 */
package com.telmerex.imusic.controller.search.singer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Singer;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The singers of one singer category (歌手分类), 20 per page. A tap opens the singer.
 */
public class SingerListFragment extends BaseFragment {

    private LoadMoreListView listView;
    private SingerAdapter adapter;
    private SingerPaginator paginator;
    /**
     * Handed to the paginator as its item list, so loaded singers accumulate here page after page.
     */
    private List<Object> singers = new ArrayList<Object>();

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getArguments().getString("category_parent_name_extra"));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        long categoryId = getArguments().getLong("category_res_id_extra");
        adapter = new SingerAdapter(context);
        paginator = new SingerPaginator(context, singers, categoryId);
        // The view is built with the paginator and adapter before the first request is made at the
        // end of createView.
        listView = new LoadMoreListView(context, paginator, adapter);
        listView.setEmptyErrorType(LoadMoreListView.EmptyErrorType.EMPTY_ERROR_TYPE_TEXT);
        listView.setDividerHeight(0);
        // A transparent selector, so tapped rows show no highlight.
        listView.setSelector(new ColorDrawable(0));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // Page index 0 becomes pageNum 1 in getCmdObject.
        paginator.request(0);
        return listView;
    }

    /**
     * 歌手分类栏目下的歌手
     */
    private class SingerPaginator extends PaginatorNoCache {
        private long categoryId;

        SingerPaginator(Context context, List<Object> itemList, long categoryId) {
            super(context, itemList, 20);
            this.categoryId = categoryId;
        }

        @Override
        protected Object getCmdObject(int pageIndex) {
            CmdGetCatalog cmd = new CmdGetCatalog();
            cmd.request.resId = categoryId;
            // Asks the category node for its singer resources.
            cmd.request.resType = ResBase.RES_TYPE_SINGER;
            cmd.request.pageNum = pageIndex + 1;
            cmd.request.maxRows = pageSize;
            return cmd;
        }

        @Override
        protected int getTotalPage(Object resp) {
            // A reply of any other type counts as zero pages and a null list.
            if (resp instanceof CmdGetCatalog) {
                return ((CmdGetCatalog) resp).response.totalPage;
            }
            return 0;
        }

        @Override
        protected List<ResBase> getResponseList(Object resp) {
            if (resp instanceof CmdGetCatalog) {
                return ((CmdGetCatalog) resp).response.resList;
            }
            return null;
        }
    }

    private class SingerAdapter extends SearchResultBaseAdapter {

        SingerAdapter(Context context) {
            super(context);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field is rewritten for Singer items; a row whose
            // item is not a Singer keeps its old contents.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cr_ringbox_item, null);
            }
            Object item = getItem(position);
            if (item instanceof Singer) {
                Singer singer = (Singer) item;
                SimpleDraweeView picture = (SimpleDraweeView) convertView.findViewById(R.id.item_left_icon);
                // Only the first picture's bigImage is shown; with no picture the default drawable
                // replaces any image left by a recycled row.
                if (singer.picture != null && singer.picture.size() > 0) {
                    picture.setImageURI(Uri.parse(singer.picture.get(0).bigImage));
                } else {
                    picture.setImageResource(R.drawable.ss_default_image);
                }
                ((TextView) convertView.findViewById(R.id.item_main_text)).setText(singer.resName);
                ((TextView) convertView.findViewById(R.id.item_second_text)).setText(singer.areaName);
            }
            return convertView;
        }

        /**
         * Taps are handled in onItemClick; this view-click hook does nothing.
         */
        @Override
        public void onClick(View v) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reading through the list gives the item at the tapped position from the list's own
            // adapter.
            Object item = parent.getItemAtPosition(position);
            // Taps are ignored once the fragment has no activity.
            if (item instanceof Singer && getActivity() != null) {
                SingerDetailFragment fragment = new SingerDetailFragment(getActivity());
                Bundle arguments = new Bundle();
                // The singer is passed to the detail page as a JSON string.
                arguments.putString(SingerDetailFragment.SINGER_OBJ_EXTRA, ((Singer) item).toJSON(null).toString());
                fragment.setArguments(arguments);
                // Added, not replaced, into this fragment's own container id, so the singer page
                // lies over the list; it is not put on the back stack.
                getFragmentManager().beginTransaction().add(getId(), fragment).commit();
            }
        }
    }
}
