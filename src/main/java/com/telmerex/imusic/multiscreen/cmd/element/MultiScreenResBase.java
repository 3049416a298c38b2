/*
 * Plain record for one projectable resource. MihuaManager reads screenProjectionId, resType and
 * newSongId from it to build content IDs.
 */
package com.telmerex.imusic.multiscreen.cmd.element;

public class MultiScreenResBase {
	/**
	 * 歌曲
	 */
	public static final int RESTYPE_SONG = 5;
	/**
	 * MV
	 */
	public static final int RESTYPE_MV = 6;
	public String	screenProjectionId;
	public String resName;
	public String	singer;
	public int	resType;
	public long resId;
	public int	randomId;
	public int	parentId;
	public String	image;
	public String resDesc;
	public String newSongId;
	public String	resourceId;
	public String province;
	public String mvContentId;
}
