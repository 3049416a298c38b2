/*
 * Fetches private FM song pages and sends private FM play notifications, each on a new background
 * thread that builds a request command and passes it to NetworkManager with a QuietHandler
 * callback. Results go back to the caller's Handler as messages. Song fetches post what 0 with the
 * command on network end or cache hit, and what 9 with the response's resInfo on error.
 * Notifications post what 1 or -1 the same way. The singleton holds a loading flag that drops song
 * requests while one is running, and a static page counter that advances on every song request.
 */
package com.telmerex.imusic.controller.privatefm;

import android.content.Context;
import android.os.Handler;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.cmd.cmd_get_privatefm_notify;
import com.telmerex.iting.musiclib.cmd.cmd_get_privatefm_songs;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;

public class PrivateFmManager {

	private static PrivateFmManager instance;
	private boolean loading = false;
	/**
	 * Static, so it is shared across instances and is never reset here; each song request asks for
	 * the page after the previous one, starting at 1.
	 */
	private static int nextPage = 1;

	public static PrivateFmManager getInstance() {
		if (instance == null) {
			instance = new PrivateFmManager();
		}
		return instance;
	}

	/**
	 * The page argument is sent as the request size, while the page number comes from nextPage;
	 * action is not used. A call made while loading is true returns at once and gets no callback.
	 */
	public void getPrivateFmSongs(Context context, String ids, String parentPath, int action, int page, Handler handler) {
		if (loading) {
			return;
		}
		loading = true;

		new Thread() {

			@Override
			public void run() {
				try {
					cmd_get_privatefm_songs cmd = new cmd_get_privatefm_songs();
					cmd.request.ids = ids;
					// Post-increment: the first request sends page 1 and leaves 2 for the next
					// one.
					cmd.request.page = nextPage++;
					cmd.request.size = page;
					cmd.request.parentPath= parentPath;
					NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

						@Override
						protected void networkEnd(Object object) {
							if (object != null && object instanceof cmd_get_privatefm_songs) {
								cmd_get_privatefm_songs _cmd = (cmd_get_privatefm_songs) object;
								
								if (handler != null){
									handler.obtainMessage(0, _cmd).sendToTarget();
								}
							}
							// Cleared in every callback, even when the result is not the expected
							// command type, so the next getPrivateFmSongs call can proceed.
							loading = false;
						}

						@Override
						public void networkError(Object object, String responseCode, String responseMessage) {
							if (object != null && object instanceof cmd_get_privatefm_songs) {
								cmd_get_privatefm_songs _cmd = (cmd_get_privatefm_songs) object;
								// Falls back to the fixed message when the server gives none.
								AppUtils.showToast(context, responseMessage == null ? "加载失败" : responseMessage);
								if (handler != null){
									handler.obtainMessage(9, _cmd.response.resInfo).sendToTarget();
								}
							}
							loading = false;
						}

						@Override
						public void networkCache(Object object) {
							if (object != null && object instanceof cmd_get_privatefm_songs) {
								cmd_get_privatefm_songs _cmd = (cmd_get_privatefm_songs) object;
								if (handler != null){
									handler.obtainMessage(0, _cmd).sendToTarget();
								}
							}
							loading = false;
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void getPrivateFmNotify(Context context, String parentPath, long uid, int action, long resid,long playtime, Handler handler) {
		new Thread() {

			@Override
			public void run() {
				try {
					cmd_get_privatefm_notify cmd = new cmd_get_privatefm_notify();
					cmd.request.uid = uid;
					cmd.request.action = action;
					cmd.request.resid = resid;
					cmd.request.playtime = playtime;
					cmd.request.parentPath=parentPath;
					NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

						@Override
						protected void networkEnd(Object object) {
							if (object != null && object instanceof cmd_get_privatefm_notify) {
								cmd_get_privatefm_notify _cmd = (cmd_get_privatefm_notify) object;
								if (handler != null){
									handler.obtainMessage(1, _cmd).sendToTarget();
								}
							}
						}

						@Override
						public void networkError(Object object, String responseCode, String responseMessage) {
							if (object != null && object instanceof cmd_get_privatefm_notify) {
								cmd_get_privatefm_notify _cmd = (cmd_get_privatefm_notify) object;
								if (handler != null){
									handler.obtainMessage(-1, _cmd.response.resInfo).sendToTarget();
								}
							}
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
