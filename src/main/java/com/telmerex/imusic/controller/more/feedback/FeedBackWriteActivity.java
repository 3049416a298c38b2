/*
 * Lets the user type feedback and send it. onCreate sets up the text box, the character counter
 * and the submit button, and onClick sends the text in a CmdSendAdvise and closes the screen on
 * success. The title bar icon opens the list of feedback already sent.
 */
package com.telmerex.imusic.controller.more.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdSendAdvise;
import com.fenberen.xjiting.R;

/**
 * 写意见反馈：提交一条新反馈；标题栏的“我的反馈”进入已提交的反馈和回复
 */
public class FeedBackWriteActivity extends ProgressBaseActivity implements View.OnClickListener {
	private static final String EXTRA_CONTENT = "content";
	private static final int MAX_LENGTH = 200;
	private EditText contentEdit;
	private TextView countText;

	/**
	 * content, when given, fills the box.
	 */
	public static void show(Context context, String content) {
		// A null content is passed on as a null extra and is then ignored in onCreate.
		Intent intent = new Intent(context, FeedBackWriteActivity.class);
		intent.putExtra(EXTRA_CONTENT, content);
		context.startActivity(intent);
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("意见反馈");
		titleBar.addIcon("我的反馈", new MenuItem.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(MenuItem item) {
				FeedBackMineActivity.show(FeedBackWriteActivity.this);
			}
		});
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback_write);
		contentEdit = (EditText) findViewById(R.id.more_feedback_write_str);
		countText = (TextView) findViewById(R.id.more_feedback_write_str_count);
		contentEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Only the counter changes here; this watcher does not cut the text at MAX_LENGTH.
				// Setting the prefilled text below fires it too, so the counter starts out
				// correct.
				countText.setText(s.length() + "/" + MAX_LENGTH);
			}
		});
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		if (!TextUtils.isEmpty(content)) {
			contentEdit.setText(content);
			// Places the cursor at the end of the prefilled text.
			contentEdit.setSelection(contentEdit.getText().length());
		}
		findViewById(R.id.more_feedback_write_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = contentEdit.getText().toString();
		// Blank or whitespace-only text is refused with a prompt, but accepted text is sent
		// untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			AppUtils.showToast(this, "请输入要提交的反馈信息");
			return;
		}
		showPregress("反馈提交中，请稍候...", true);
		CmdSendAdvise cmd = new CmdSendAdvise();
		cmd.request.content = content;
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object retObj) {
				closePregress();
				// The screen finishes only when the reply has the expected type. Any other reply
				// just closes the progress and keeps the text.
				if (retObj instanceof CmdSendAdvise) {
					String resMsg = ((CmdSendAdvise) retObj).response.resInfo;
					// The server's own message wins, and a default thank-you is shown when it is
					// empty.
					AppUtils.showToast(FeedBackWriteActivity.this, TextUtils.isEmpty(resMsg) ? "反馈提交成功，感谢您的支持" : resMsg);
					finish();
				}
			}

			@Override
			protected void networkError(Object reqObj, String code, String errorDesc) {
				closePregress();
				// Shows the error text from the network layer, or a default failure message. The
				// screen stays open so the user can retry.
				AppUtils.showToast(FeedBackWriteActivity.this, TextUtils.isEmpty(errorDesc) ? "反馈提交失败" : errorDesc);
			}
		});
	}
}
