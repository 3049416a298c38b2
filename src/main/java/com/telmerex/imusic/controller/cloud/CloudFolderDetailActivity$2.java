package com.telmerex.imusic.controller.cloud;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back closes the more menu if it is open. Returning false still passes the key on.
 */
class CloudFolderDetailActivity$2 implements View.OnKeyListener{
    CloudFolderDetailActivity activity;

    // 返回键关闭更多菜单
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.moreMenu != null && activity.moreMenu.isShowing()){
            activity.moreMenu.dismiss();
        }
        return false;
    }
}
