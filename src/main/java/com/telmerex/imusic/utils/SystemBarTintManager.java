/*
 * Tints the status-bar area by adding a plain View to the top of the activity's decor view, as
 * tall as the system status bar. The view starts hidden; callers set its background with
 * setStatusBarTintResource and show it with setStatusBarTintEnabled.
 */
package com.telmerex.imusic.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏下的状态栏着色：在窗口顶部状态栏的位置放一个着色的 View
 */
public class SystemBarTintManager {
    private View statusBarTintView;

    /**
     * The tint view is added to the window's decor view at once, hidden until
     * setStatusBarTintEnabled(true).
     */
    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        // Added last, so it draws above the window content at the top.
        decorView.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension by name; when the lookup fails the
        // result is 0, which gives a view of zero height.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
