/*
 * Ties a progress dialog to one request: networkBegin shows the dialog and keeps its id, and both
 * networkEnd and networkError close that id. A subclass that overrides either end callback has to
 * call super, or the dialog stays open.
 */
package com.telmerex.imusic.net.handler;

import android.content.Context;

import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.net.NetworkHandler;

/**
 * 请求期间显示进度框，结束或出错时关闭
 */
public abstract class ProgressHandler extends NetworkHandler {

	private String message;
	/**
	 * Null until networkBegin runs.
	 */
	private String dialogId;

	public ProgressHandler(Context context, String message) {
		super(context);
		this.message = message;
	}

	@Override
	protected void networkBegin() {
		dialogId = DialogManager.showProgressDialog(context, message, null);
	}

	@Override
	protected void networkEnd(Object cmd) {
		DialogManager.closeDialog(dialogId);
	}

	@Override
	protected void networkError(Object cmd, String errCode, String errMsg) {
		DialogManager.closeDialog(dialogId);
	}
}
