/*
 * Hosts exactly one fragment full screen with no title bar. onCreate reads the intent extras once
 * and adds either the playlist fragment built by CommonData or a web page fragment that is given
 * the address as an argument. The back key never pops that fragment: it is always routed through
 * toMain. toMain is the only place that starts the main activity and finishes this one.
 */
package com.telmerex.iting.musiclib;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.model.CommonData;
import com.fenberen.xjiting.R;

/**
 * Shows what the start screen's ad points at before the main screen: a web page ("TYPE" 1,
 * "URL") or a playlist ("TYPE" 2, "RESID"). Leaving it opens the main screen with the start
 * intent's action and data.
 */
public class WebViewActivity extends BaseActivity {

	/** The tag of the page this activity shows. */
	public static String TAG = "WebViewActivity";

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_activity);
		BaseFragment fragment;
		// Any TYPE other than 2 gives the web page, and so does a missing TYPE, which defaults to
		// 1. A missing RESID becomes 0.
		if (getIntent().getIntExtra("TYPE", 1) == 2) {
			fragment = CommonData.getPlayList(this, getIntent().getLongExtra("RESID", 0), CommonData.Playlist);
		} else {
			fragment = new Activity_WebViewPage();
			Bundle bundle = new Bundle();
			// The address is handed over under the argument key "url". A missing URL extra passes
			// null.
			bundle.putString("url", getIntent().getStringExtra("URL"));
			fragment.setArguments(bundle);
		}
		// commitAllowingStateLoss lets the add go ahead even after the activity's state was saved.
		// The fragment is tagged with TAG.
		getSupportFragmentManager().beginTransaction().add(R.id.full_content_fragment, fragment, TAG).commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and always leads to the main screen. It never goes back to the
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 进入主界面
	 */
	public void toMain() {
		Intent intent = new Intent(this, IMusicMainActivity.class);
		intent.setData(getIntent().getData());
		intent.setAction(getIntent().getAction());
		// CLEAR_TOP removes any activities above an existing main activity in the task instead of
		// stacking a second one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing means back on the main screen cannot return to this page.
		finish();
	}
}
