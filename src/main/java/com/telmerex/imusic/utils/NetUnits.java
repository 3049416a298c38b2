/*
 * Gates network use before a request. checkNetworkState returns false, after showing a toast, in
 * two cases: when there is no connection at all, or when the WLAN-only setting is on and the
 * connection isn't Wi-Fi. The type argument does not change the checks.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.os.Build;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.service.SettingManager;

/**
 * 联网前的网络检查
 */
public final class NetUnits {

    /**
     * 检查当前能否联网，不能时给出提示：
     * 没有网络连接时提示"请检查网络连接"；打开了"仅WLAN联网"而当前是移动网络时提示仅限WLAN联网。
     *
     * @param type 调用处的用途（0 一般请求，2 歌词搜索），检查的规则相同
     * @return 可以联网时为 true
     */
    public static boolean checkNetworkState(Context context, int type) {
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            AppUtils.showToast(context, "请检查网络连接");
            return false;
        }
        if (!NetworkUtil.isWifiConnectivity(context)
                && SettingManager.getInstance().getNetworkCheck(context)) {
            // The manufacturer string chooses only the wording of the toast; the method returns
            // false either way.
            if (Build.MANUFACTURER.contains("samsung")) {
                AppUtils.showToast(context, "仅限WLAN联网");
            } else {
                AppUtils.showToast(context, "仅限Wi-Fi联网");
            }
            return false;
        }
        return true;
    }

    private NetUnits() {
    }
}
