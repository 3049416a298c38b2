/*
 * Online-playback quality settings screen: shows a title bar and reports the online-play quality
 * type, so the base class lists rates for both network groups.
 */
package com.telmerex.imusic.controller.more.systemsettings;

import com.telmerex.imusic.view.titleBar.TitleBar;

public class SysSettingsOnlineQualityActivity extends SysSettingsQualityActivity {

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("在线播放音质");
	}

	@Override
	protected int qualityType() {
		return QUALITY_TYPE_ONLINE_PLAY;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

}
