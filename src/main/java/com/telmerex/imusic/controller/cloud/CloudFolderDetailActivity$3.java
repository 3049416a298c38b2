package com.telmerex.imusic.controller.cloud;

import android.view.View;

class CloudFolderDetailActivity$3 implements View.OnClickListener{
    CloudFolderDetailActivity activity;
    @Override
    public void onClick(View v) {
        // Opens the new-folder dialog, then closes the more menu.
        activity.showCreateFolderDialog();//创建新的文件夹
        if (activity.moreMenu != null && activity.moreMenu.isShowing()) {
            activity.moreMenu.dismiss();
        }
    }
}
