/*
 * Declares the one method that paged loaders call with their ResBase list and the isLoadNext flag.
 */
package com.telmerex.imusic.controller.diy;

import com.telmerex.net.imusic.element.ResBase;

import java.util.List;

/**
 * 分页加载的结果回调，失败时也回调（列表为空或为上一次的结果）
 */
public interface ILoadDataResponse {
	void onLoadDataComplete(List<ResBase> list, boolean isLoadNext);
}
