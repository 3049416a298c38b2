/*
 * Shows a single blank View as its whole content and does nothing else.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * DIY制作页各标签的占位内容，真正的内容在 ViewPager 中
 */
public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
	}
}
