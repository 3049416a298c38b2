/*
 * Turns the network callbacks into two. networkCache and networkEnd both reach didFetchedData,
 * told apart by isCacheData, and networkError reaches didNetworkError. With cached data present, a
 * subclass must cope with being called twice for one request. networkBegin does nothing.
 */
package com.telmerex.imusic.net.handler;

import android.content.Context;

import com.telmerex.net.NetworkHandler;

/**
 * 缓存优先：有缓存时先以缓存数据回调，网络数据到达后再回调一次
 */
public abstract class CachePriorHandler extends NetworkHandler {

	public CachePriorHandler(Context context) {
		super(context);
	}

	/**
	 * @param isCacheData 是否为缓存数据
	 */
	protected abstract void didFetchedData(Object data, boolean isCacheData);

	protected abstract void didNetworkError(Object data, String errorCode, String errorMsg);

	@Override
	protected void networkBegin() {
	}

	@Override
	protected void networkCache(Object cmd) {
		didFetchedData(cmd, true);
	}

	@Override
	protected void networkEnd(Object cmd) {
		didFetchedData(cmd, false);
	}

	@Override
	protected void networkError(Object cmd, String errCode, String errMsg) {
		didNetworkError(cmd, errCode, errMsg);
	}
}
