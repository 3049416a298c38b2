/*
 * Single callback a screen implements to redraw after a skin switch.
 */
package com.telmerex.imusic.skinmanager.listener;

/**
 * 皮肤切换后回调，界面在此重新取颜色和图片
 */
public interface ISkinUpdate {
	void onThemeUpdate();
}
