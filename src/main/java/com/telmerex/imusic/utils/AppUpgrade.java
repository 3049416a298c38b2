/*
 * Checks for a newer client: asks the server through CmdGetAppDownload for the latest version and
 * download URL of the app id from NetConfig, compares it with the installed versionName, and
 * offers a download dialog when the server's is newer. Choosing "升级" hands an AppDownloadInfo to
 * AppDownloadManager. With manual false the check is silent unless an update exists; with manual
 * true "already latest" and failures are also toasted.
 */
package com.telmerex.imusic.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.AppDownloadInfo;
import com.telmerex.imusic.service.AppDownloadManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.app.CmdGetAppDownload;

/**
 * 客户端升级：向服务器查询本应用（NetConfig appId）的最新版本，比当前版本新时提示下载
 */
public final class AppUpgrade {

    /**
     * @param manual 用户在设置中主动检查：已是最新版本或查询失败时也给出提示
     */
    public static void upgrade(final Context context, final boolean manual) {
        // Read from NetConfig with 0 as the default, then sent as the request and reused as the
        // download's resID.
        final long appId = NetConfig.getIntConfig("appId", 0);
        CmdGetAppDownload cmd = new CmdGetAppDownload();
        cmd.request.appId = appId;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object result) {
                CmdGetAppDownload reply = (CmdGetAppDownload) result;
                final String version = reply.response.version;
                final String url = reply.response.downloadUrl;
                // A reply without a version or URL counts as no update, as does a server version
                // equal to or older than the installed one.
                if (version == null || url == null || compareVersion(version, getVersionName(context)) <= 0) {
                    if (manual) {
                        AppUtils.showToast(context, "当前已是最新版本");
                    }
                    return;
                }
                DialogManager.showAlertDialog(context, "版本升级", "发现新版本" + version + "，是否下载升级？",
                        "升级", new DialogManager.IClickListener() {
                            @Override
                            public boolean click(Dialog dialog, View view) {
                                AppDownloadInfo info = new AppDownloadInfo();
                                info.resID = appId;
                                info.name = context.getString(R.string.app_name) + version;
                                info.appPackage = context.getPackageName();
                                info.appUrl = url;
                                info.version = version;
                                AppDownloadManager.getInstace().download(context, info);
                                AppUtils.showToast(context, "开始下载新版本");
                                return true;
                            }
                        }, "取消", null);
            }

            @Override
            protected void networkError(Object cmd, String code, String info) {
                // The base handler runs first; the toast follows only for a manual check, using
                // the server's message when there is one.
                super.networkError(cmd, code, info);
                if (manual) {
                    AppUtils.showToastWarn(context, info == null ? "升级信息获取失败" : info);
                }
            }
        });
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields "", which compareVersion reads as all zeros, so any
            // numbered server version counts as newer.
            return "";
        }
    }

    /**
     * Compares the numbers in two version names one by one, so "V2.010.0" is newer than
     * "V2.009.001.696ctch1"; text between the numbers is ignored. A missing number counts as 0.
     */
    static int compareVersion(String a, String b) {
        // Every run of non-digits becomes one space, so "V2.010.0" gives ["2","010","0"]; an input
        // with no digits gives [""], which the loop reads as 0.
        String[] x = a.replaceAll("[^0-9]+", " ").trim().split(" ");
        String[] y = b.replaceAll("[^0-9]+", " ").trim().split(" ");
        // Trace: ["2","010","0"] against ["2","009","001","696"]: index 0 ties at 2, index 1 has
        // 10 > 9, so the result is 1.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                // Returns -1 or 1, never the difference, so the sign is all callers need.
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Static helpers only; no instances.
     */
    private AppUpgrade() {
    }
}
