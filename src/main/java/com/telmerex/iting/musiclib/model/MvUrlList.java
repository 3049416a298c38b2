/*
 * Plain holder that pairs one MV address with its quality type; it has no logic.
 */
package com.telmerex.iting.musiclib.model;

/**
 * MV的一个播放地址
 */
public class MvUrlList {
	/**
	 * 清晰度类型
	 */
	public int type;
	public String mv_url;
}
