/*
 * Download-quality settings screen: shows a title bar and reports the download quality type, so
 * the shared base class reads, lists and saves download bit rates.
 */
package com.telmerex.imusic.controller.more.systemsettings;

import com.telmerex.imusic.view.titleBar.TitleBar;

public class SysSettingsDownloadQualityActivity extends SysSettingsQualityActivity {
	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("下载歌曲音质");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected int qualityType() {
		return QUALITY_TYPE_DOWNLOAD;
	}
}
