/*
 * Fetches the activity list for a resId and forwards the outcome to the caller's Handler, so the
 * reply is handled on that handler's thread. The single instance holds no state of its own.
 */
package com.telmerex.imusic.controller.lottery;

import android.content.Context;
import android.os.Handler;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetActiveList;

/**
 * 抽奖活动的数据
 */
public class LotteryGetDataManager {
	private static LotteryGetDataManager instance;

	/**
	 * The instance is created on the first call and kept after that.
	 */
	public static LotteryGetDataManager getIntance() {
		if (instance == null) {
			instance = new LotteryGetDataManager();
		}
		return instance;
	}

	/**
	 * 活动列表：成功时handler收到0，obj为命令；失败时收到1，obj为提示
	 */
	public void getActiveList(Context context, long resId, final Handler handler) {
		CmdGetActiveList cmd = new CmdGetActiveList();
		cmd.request.resId = resId;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object result) {
				// The whole result object is forwarded without a type check; the receiver casts
				// it.
				handler.obtainMessage(0, result).sendToTarget();
			}

			@Override
			protected void networkError(Object result, String errorCode, String errorMessage) {
				handler.obtainMessage(1, errorMessage).sendToTarget();
			}
		});
	}
}
