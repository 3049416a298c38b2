/*
 * Shows the free-data explanation screen: onCreate inflates a fixed layout, and the base-class
 * hooks turn on the title bar and give it the screen's title.
 */
package com.telmerex.imusic.controller.more;

import android.os.Bundle;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

/**
 * 流量免费说明
 *
 */
public class MoreFreeDataActivity extends BaseActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_free_data);	
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("流量免费说明");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

}
