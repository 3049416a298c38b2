package com.telmerex.imusic.controller.cloud;

import android.view.View;

class CloudFolderDetailActivity$4 implements View.OnClickListener{
    CloudFolderDetailActivity activity;
    @Override
    public void onClick(View v) {
        // Opens batch manage, then closes the more menu.
        activity.openBatchManage();//批量管理选项
        if (activity.moreMenu != null && activity.moreMenu.isShowing()) {
            activity.moreMenu.dismiss();
        }
    }
}
