/*
 * Reuses RingBoxActivity unchanged except for the title, which comes from the intent's "resname"
 * extra, or 音乐盒 when that extra is missing or empty.
 */
package com.telmerex.iting.musiclib;

import android.text.TextUtils;

import com.telmerex.imusic.cr.RingBoxActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;

/**
 * The ring box (彩铃分组) a banner points at: loaded by its "resid", titled with the banner's
 * "resname" until the box arrives.
 */
public class Activity_RingBoxFromAd extends RingBoxActivity {

	@Override
	public void initTitleBar(TitleBar titleBar) {
		String name = getIntent().getStringExtra("resname");
		titleBar.setTitle(TextUtils.isEmpty(name) ? "音乐盒" : name);
	}
}
