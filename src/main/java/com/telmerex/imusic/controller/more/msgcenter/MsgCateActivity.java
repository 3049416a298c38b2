/*
 * Shows the two kinds of messages, each with its unread count, and opens the matching list. The
 * counts come from the messages SystemMsgManager has cached, and they are refreshed on every
 * resume by reloading page 1.
 */
package com.telmerex.imusic.controller.more.msgcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.service.SystemMsgManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.Notification;
import com.fenberen.xjiting.R;

/**
 * 消息：系统消息和评论消息两类入口，各带未读数
 */
public class MsgCateActivity extends BaseActivity implements View.OnClickListener {
	private TextView systemCountText;
	private TextView commentCountText;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("消息");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_msg_cate_activity);
		systemCountText = (TextView) findViewById(R.id.more_msg_cate_system_count);
		commentCountText = (TextView) findViewById(R.id.more_msg_cate_comment_count);
		findViewById(R.id.more_msg_cate_system).setOnClickListener(this);
		findViewById(R.id.more_msg_cate_comment).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached counts are shown at once, before the reload finishes.
		showCounts();
		// Messages read in either list lower the counts on return; a fresh first page brings new ones.
		MsgCenterActivity.requestNotifies(this, 1, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on success and on failure alike. After a failure the cache is unchanged, so
				// the counts stay the same.
				showCounts();
			}
		});
	}

	private void showCounts() {
		int system = 0;
		int comment = 0;
		// Only loaded messages are counted, not the server's unread total.
		for (Notification notify : SystemMsgManager.getInstance().getNotifies()) {
			// A null isRead counts as read.
			if (notify.isRead != null && notify.isRead == 0) {
				// The comment kind goes to the comment count, and every other kind goes to the
				// system count.
				if (notify.kind == MsgCenterActivity.KIND_COMMENT) {
					comment++;
				} else {
					system++;
				}
			}
		}
		showCount(systemCountText, system);
		showCount(commentCountText, comment);
	}

	/**
	 * Counts above 9 are shown as "9+", as on the More page.
	 */
	private void showCount(TextView countText, int count) {
		// A count of zero hides the badge.
		countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		countText.setText(count > 9 ? "9+" : String.valueOf(count));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.more_msg_cate_system) {
			startActivity(new Intent(this, MsgCenterActivity.class));
		} else if (v.getId() == R.id.more_msg_cate_comment) {
			startActivity(new Intent(this, MsgCommentActivity.class));
		}
	}
}
