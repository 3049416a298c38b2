/*
 * Plain holder for the attributes of a menu target: resource ids, type codes, song text, flags,
 * playback settings and a Handler. A value of -1 marks an unset id or type, playmode starts at 1
 * and type at 0.
 */
package com.telmerex.imusic.controller.menu;

import android.os.Handler;

import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.Flag;

public class MenuAttribute {

	public long resId = -1;
	public long parentId = -1;
	public int resType = -1;
	public int musicType = -1;
	public String musicName;
	public String songerName;
	public String desc;
	public boolean isShowDel;
	public ColorRing cr;

	public Flag flag;
	public Handler handler;

	public String parentPath;
	public boolean isDownload;
	public int[] otherTag;

	public String musicUrl;// 流媒体地址
	public long playlistId;
	public int playmode = 1;
	public int type = 0;
}
