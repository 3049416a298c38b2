package com.telmerex.imusic.controller.more.msgcenter;

import com.telmerex.imusic.controller.more.resComment.ResourcesComment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.Notification;

/**
 * 评论消息：别人对我的评论的回复；点开进入该资源的评论页
 */
public class MsgCommentActivity extends MsgCenterActivity {

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("评论消息");
	}

	@Override
	protected boolean isShown(Notification notify) {
		return notify.kind == KIND_COMMENT;
	}

	@Override
	protected void openNotify(Notification notify) {
		ResourcesComment.show(this, notify.resId, notify.resType, notify.resName, null);
	}
}
