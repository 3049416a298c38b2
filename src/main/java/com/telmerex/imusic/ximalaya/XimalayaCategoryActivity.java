/*
 * Lists every Ximalaya category and hands a tapped one to the main screen as a
 * XimalayaCategoryDetailFragment. onCreate wires the list to an inner adapter that reads the
 * shared categories list, and loadCategories fills that list once from
 * CommonRequest.getCategories. A tap builds the detail fragment's arguments, adds the fragment
 * through the activity returned by XimalayaMainFragment.getImusicContext, and then finishes this
 * activity.
 */
package com.telmerex.imusic.ximalaya;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 喜马拉雅全部分类. A tapped category opens its detail page on the main screen that started
 * the Ximalaya page, and this page closes.
 */
public class XimalayaCategoryActivity extends BaseActivity {

    private Context context;
    private ListView listView;
    /**
     * Backing list for CategoryAdapter and for click lookups by position; only the success
     * callback changes it.
     */
    private List<Category> categories = new ArrayList<Category>();
    private CategoryAdapter adapter;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("全部分类");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.sound_radio_detail_fragment);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks index categories by the same position the adapter used to draw the row.
                openCategoryDetail(categories.get(position));
            }
        });
        loadCategories();
    }

    private void loadCategories() {
        // Without a connection the list stays empty and only a toast is shown; there is no retry.
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            AppUtils.showToast(context, "请检查网络连接");
            return;
        }
        CommonRequest.getCategories(new HashMap<String, String>(), new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                if (categoryList != null && categoryList.getCategories() != null) {
                    // Clearing before adding means a repeat call replaces the categories rather
                    // than duplicating them. A null reply or a null list leaves the current rows
                    // untouched.
                    categories.clear();
                    categories.addAll(categoryList.getCategories());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int i, String s) {
                AppUtils.showToast(context, "未获取到数据");
            }
        });
    }

    private void openCategoryDetail(Category category) {
        try {
            XimalayaCategoryDetailFragment fragment = new XimalayaCategoryDetailFragment();
            Bundle args = new Bundle();
            args.putString("category_name", category.getCategoryName());
            args.putLong("category_id", category.getId());
            fragment.setArguments(args);
            ((IMusicMainActivity) XimalayaMainFragment.getImusicContext()).addFragment(fragment);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not category ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, but the name view is looked up again on every call because no
            // holder is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.text_arrowright_item, parent, false);
            }
            TextView nameText = (TextView) convertView.findViewById(R.id.text_arrowright_item_txt);
            nameText.setText(categories.get(position).getCategoryName());
            return convertView;
        }
    }
}
