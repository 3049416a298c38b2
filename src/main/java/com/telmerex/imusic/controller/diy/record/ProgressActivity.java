/*
 * The base activity for DIY screens: it keeps ProgressBaseActivity's loading overlay and turns off
 * the base title bar, since each page's layout has its own. Subclasses must call through to
 * onCreate so the duplicate title id is cleared before they look up their views.
 */
package com.telmerex.imusic.controller.diy.record;

import android.os.Bundle;
import android.view.View;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

/**
 * DIY 页面的基类：带加载浮层（showPregress/closePregress），标题栏由各页面的布局自带
 */
public abstract class ProgressActivity extends ProgressBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 页面布局自带的标题栏也叫title_ll：去掉基类空标题栏的id，findViewById才找到页面自己的
		findViewById(R.id.title_ll).setId(View.NO_ID);
	}

	@Override
	public boolean isShowTitleBar() {
		// The base class's own title bar is turned off here, so initTitleBar has nothing to set
		// up.
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
	}
}
