/*
 * Single callback that a page implements to refresh when song data changes.
 */
package com.telmerex.imusic.controller.base;

/**
 * 本地音乐、下载的分页：歌曲数据改变时刷新
 */
public interface ILocalFragmentBase {

	public void musicDataChanged();
}
