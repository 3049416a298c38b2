/*
 * start dispatches by type. Only TYPE_COLOR_RING does anything, loading color rings through
 * MyCRingManager; any other type returns without doing anything.
 */
package com.telmerex.imusic.service;

import android.content.Context;

/**
 * 向服务器刷新用户的业务信息
 */
public class InformationService {
	/**
	 * 我的彩铃和音乐盒
	 */
	public static final int TYPE_COLOR_RING = 1;

	public static void start(Context context, int type) {
		if (type == TYPE_COLOR_RING) {
			MyCRingManager.getInstance().getCorRingFromService(context);
		}
	}
}
