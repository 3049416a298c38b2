/*
 * Lists recommended apps and opens the detail page for the one tapped. onCreate attaches an
 * AppListAdapter that reads the apps field, then calls loadApps, which sends CmdGetAppList. On
 * success the response replaces the contents of apps and the adapter is told to redraw. The item
 * click reads apps at the tapped position, so the list that is drawn and the list that is read are
 * the same object. formatSize is package-visible so that AppDetailActivity formats sizes the same
 * way.
 */
package com.telmerex.imusic.controller.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.app.CmdGetAppList;
import com.telmerex.net.imusic.element.App;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心 (an activity despite its name): the recommended apps; one opens its detail page.
 */
public class AppMainTabFragment extends BaseActivity {

    private Context context;
    /**
     * Shared by the adapter and the item click, and refilled in place rather than replaced.
     */
    private List<App> apps = new ArrayList<App>();
    private AppListAdapter adapter;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("应用中心");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.list_view_just);
        ListView listView = (ListView) findViewById(R.id.list_view_just);
        adapter = new AppListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AppDetailActivity.class);
                // resId is sent as a string because AppDetailActivity reads the extra with
                // getStringExtra and parses it back to a long.
                intent.putExtra("appId", String.valueOf(apps.get(position).resId));
                startActivity(intent);
            }
        });
        loadApps();
    }

    private void loadApps() {
        final CmdGetAppList cmd = new CmdGetAppList();
        // 推荐列表，不分标签
        cmd.request.listType = 1;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object result) {
                // A null or empty list keeps whatever was shown before and only shows a toast.
                if (cmd.response.appList == null || cmd.response.appList.size() == 0) {
                    AppUtils.showToast(context, "暂无应用");
                    return;
                }
                // The list is cleared first, so a second load replaces the rows instead of
                // appending to them.
                apps.clear();
                apps.addAll(cmd.response.appList);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void networkError(Object result, String errorCode, String errorMsg) {
                AppUtils.showToast(context, errorMsg == null ? "应用列表获取失败" : errorMsg);
            }
        });
    }

    /**
     * 1536000 bytes show as "1.5M".
     */
    static String formatSize(long bytes) {
        // Divides by 1024 twice and keeps one decimal in the default locale's format, so 0 bytes
        // gives "0.0M" and 524288 bytes gives "0.5M".
        return String.format("%.1fM", bytes / 1024f / 1024f);
    }

    /**
     * Reads the outer apps list directly, so its count and rows follow every change made there
     * once notifyDataSetChanged is called.
     */
    private class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the list offers no recycled view to refill.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cr_ringbox_item, null);
            }
            App app = apps.get(position);
            ((TextView) convertView.findViewById(R.id.item_main_text)).setText(app.name);
            ((TextView) convertView.findViewById(R.id.item_second_text)).setText(
                    formatSize(app.fileSize) + "  " + app.downCount + "次下载");
            if (!TextUtils.isEmpty(app.logo)) {
                ((SimpleDraweeView) convertView.findViewById(R.id.item_left_icon)).setImageURI(Uri.parse(app.logo));
            }
            return convertView;
        }
    }
}
