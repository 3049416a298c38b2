package com.telmerex.imusic.controller.diy.record;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;

/**
 * DIY 页面的基类：带加载浮层（showPregress/closePregress），标题栏由各页面的布局自带
 */
public abstract class ProgressActivity extends ProgressBaseActivity {

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
	}
}
