/*
 * Plain menu entry holder; the constructor sets the icon resource, text and id, and leaves bmp
 * null.
 */
package com.telmerex.imusic.controller.base;

import android.graphics.Bitmap;

/**
 * 菜单项：图标（资源id或位图）、文字与点击时分发的id
 */
public class MenuDataItem {
	public int bmpid;
	public Bitmap bmp;
	public String text;
	public int id;

	public MenuDataItem(int bmpid, String text, int id) {
		this.bmpid = bmpid;
		this.text = text;
		this.id = id;
	}
}
