/*
 * Shows one app's details, fetched by id, and starts its download. onCreate binds the views and
 * the download button, then parses the "appId" extra and calls loadApp. loadApp sends CmdGetApp
 * through NetworkManager, and on success showApp fills the views and stores the result in app,
 * which the download button reads. Until a response arrives, app stays null and tapping download
 * does nothing.
 */
package com.telmerex.imusic.controller.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.AppDownloadManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.app.CmdGetApp;
import com.telmerex.net.imusic.element.App;
import com.fenberen.xjiting.R;

/**
 * 应用详情: the app "appId" with its version, size, downloads and introduction, and a download
 * button.
 */
public class AppDetailActivity extends BaseActivity {

    private Context context;
    /**
     * Null until showApp receives a non-null result; the download click checks this before using
     * it.
     */
    private App app;
    private SimpleDraweeView logoView;
    private TextView nameView;
    private TextView infoView;
    private TextView descView;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("应用详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.app_detail);
        logoView = (SimpleDraweeView) findViewById(R.id.app_detail_logo);
        nameView = (TextView) findViewById(R.id.app_detail_name);
        infoView = (TextView) findViewById(R.id.app_detail_info);
        descView = (TextView) findViewById(R.id.app_detail_desc);
        findViewById(R.id.app_detail_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app != null) {
                    // Converts the App into download info and hands it to the AppDownloadManager
                    // instance; the toast follows right after the call.
                    AppDownloadManager.getInstace().download(context, DataConverter.appToAppDownLoadInfo(app));
                    AppUtils.showToast(context, "开始下载" + app.name);
                }
            }
        });
        try {
            // A missing extra also lands in the catch: Long.parseLong(null) throws
            // NumberFormatException, so a null or non-numeric id such as "abc" closes the page
            // with a toast.
            loadApp(Long.parseLong(getIntent().getStringExtra("appId")));
        } catch (NumberFormatException e) {
            AppUtils.showToast(context, "应用不存在");
            finish();
        }
    }

    private void loadApp(long appId) {
        // cmd is final so the handler below can read cmd.response once the request ends.
        final CmdGetApp cmd = new CmdGetApp();
        cmd.request.appId = appId;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object result) {
                showApp(cmd.response.result);
            }

            @Override
            protected void networkError(Object result, String errorCode, String errorMsg) {
                // Prefers the server's message and falls back to the fixed text only when errorMsg
                // is null.
                AppUtils.showToast(context, errorMsg == null ? "应用信息获取失败" : errorMsg);
            }
        });
    }

    private void showApp(App result) {
        // A null result leaves the views empty and app null, so the download button stays
        // inactive.
        if (result == null) {
            return;
        }
        app = result;
        getTitleBar().setTitle(app.name);
        nameView.setText(app.name);
        // For example, version 2.1, 1536000 bytes and 30 downloads give "版本 2.1  1.5M  30次下载",
        // with the update time on a second line.
        infoView.setText("版本 " + app.version + "  " + AppMainTabFragment.formatSize(app.fileSize)
                + "  " + app.downCount + "次下载\n更新 " + app.updateTime);
        // A null or empty descriptText falls back to produce.
        descView.setText(TextUtils.isEmpty(app.descriptText) ? app.produce : app.descriptText);
        // An empty logo leaves the logo view as it is.
        if (!TextUtils.isEmpty(app.logo)) {
            logoView.setImageURI(Uri.parse(app.logo));
        }
    }
}
