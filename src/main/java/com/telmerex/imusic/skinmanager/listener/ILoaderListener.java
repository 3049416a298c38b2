/*
 * Three callbacks for the start, success and failure of a skin load.
 */
package com.telmerex.imusic.skinmanager.listener;

/**
 * 皮肤包加载的过程：开始、成功、失败（回调在主线程）
 */
public interface ILoaderListener {
	void onStart();

	void onSuccess();

	void onFailed();
}
