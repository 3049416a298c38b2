/*
 * Base class for request callbacks. NetworkManager posts begin, cache, end or error to it on the
 * main thread, and subclasses implement the first three abstract steps.
 */
package com.telmerex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 网络请求回调，全部在主线程执行
 */
public abstract class NetworkHandler extends Handler {

	/**
	 * The context given at construction, kept for subclasses to use.
	 */
	protected Context context;

	public NetworkHandler(Context context) {
		// Binds this handler to the main looper whatever thread creates it.
		super(Looper.getMainLooper());
		this.context = context;
	}

	/**
	 * 请求开始
	 */
	protected abstract void networkBegin();

	/**
	 * 请求成功（resCode为"0"），参数为已解析应答的命令对象
	 */
	protected abstract void networkEnd(Object cmd);

	/**
	 * 请求失败。服务器应答的错误也已解析到命令对象中。
	 */
	protected abstract void networkError(Object cmd, String errCode, String errMsg);

	/**
	 * cacheTimeOut内的缓存应答，在网络应答之前送达
	 */
	protected void networkCache(Object cmd) {
	}
}
