/*
 * Shows the casting help screen, which is the qrcode_info layout under a title bar reading 投屏帮助.
 */
package com.telmerex.imusic.multiscreen;

import android.os.Bundle;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

public class MultiScreenQRTipsActivity extends BaseActivity {
    @Override
    public boolean isShowTitleBar() {
        // Returning true makes BaseActivity show the title bar that initTitleBar then labels.
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("投屏帮助");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_info);
    }
}
