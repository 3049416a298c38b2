/*
 * Shows the conversation for one feedback item and lets the user rate answers and add follow-ups.
 * show stores the Advise both in a static field and in the intent, and onCreate reloads it from
 * the intent. onCreate then loads the replies with CmdGetAdviseReplyList and wires up the send
 * button. Each reply becomes a question or answer row in llAdvise, and answer rows carry four
 * satisfaction buttons whose taps send CmdSendAdviseFeedback. Sending a follow-up posts
 * CmdSendAdvise and then reloads the replies.
 */
package com.telmerex.imusic.controller.more.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetAdviseReplyList;
import com.telmerex.net.imusic.CmdSendAdvise;
import com.telmerex.net.imusic.CmdSendAdviseFeedback;
import com.telmerex.net.imusic.element.Advise;
import com.telmerex.net.imusic.element.AdviseReply;
import com.fenberen.xjiting.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FeedBackReplyActivity extends ProgressBaseActivity implements View.OnClickListener {
	/**
	 * Taken in onCreate from the intent that show() builds, so a screen restored after the
	 * process was killed has it too. loadReplies and the send button read its id.
	 */
	private static Advise currentAdvise;
    private EditText contentEdit;
	
	public static void show(Context context, Advise advise) {
        // The static field is set before the activity starts; onCreate then replaces it with the
        // copy read from the intent.
        FeedBackReplyActivity.currentAdvise = advise;
		Intent intent = new Intent(context, FeedBackReplyActivity.class);
		intent.putExtra("advise", advise);
		context.startActivity(intent);
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("回复反馈");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    currentAdvise = (Advise) getIntent().getSerializableExtra("advise");

        // Keeps the keyboard hidden on entry and resizes the window when the keyboard opens, so
        // the layout shrinks to fit instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    setContentView(R.layout.more_feedback_reply_list);
	    // The first load passes false, so no progress dialog is shown and the replies appear when
	    // the response arrives.
	    loadReplies(false);
        initViews();
    }
    
	private void loadReplies(final boolean displayDlg) {
	    if (displayDlg) {
	        showPregress("反馈回复信息获取中，请稍候...", true);
        }

	    final LinearLayout repliesLayout = (LinearLayout)findViewById(R.id.llAdvise);
		CmdGetAdviseReplyList cmd = new CmdGetAdviseReplyList();
		// currentAdvise must be set before this runs; onCreate sets it from the intent first.
		cmd.request.adviseId = currentAdvise.id;
		NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
			@Override
			protected void networkEnd(Object retObj) {
				if (retObj instanceof CmdGetAdviseReplyList) {
					CmdGetAdviseReplyList replyList = (CmdGetAdviseReplyList)retObj;
					List<AdviseReply> replies = replyList.response.results;
					// A missing or empty list leaves the existing rows in place. Only a non-empty
					// result clears and rebuilds them, so a reload after sending replaces the
					// whole list.
					if (replies != null && replies.size() > 0) {
                        repliesLayout.removeAllViews();
						for (AdviseReply reply : replies) {
                            addReplyView(repliesLayout, reply);
						}
					}
				}
				// The dialog is closed only when this call opened it, and this runs for any
				// response, not just a matching one.
				if (displayDlg) {
				    closePregress();
				}
			}
		});
	}

	private void addReplyView(LinearLayout repliesLayout, final AdviseReply reply) {
		View replyLayout = null;
		Resources res = getResources();
        final TextView contentView;
		// Type 0 gets the query layout with a date and state; any other type gets the answer
		// layout with rating buttons.
		if (reply.type == 0) {
            replyLayout = SkinManager.getInstance().layoutInflate(getContext(), R.layout.more_feedback_reply_list_item_query);
            ImageView queryImg = (ImageView) replyLayout.findViewById(R.id.imgQuery);
            queryImg.setImageResource(R.drawable.advise_reply_query_icon);
            contentView = (TextView) replyLayout.findViewById(R.id.txtContent);
            TextView adviseTime = (TextView) replyLayout.findViewById(R.id.txtTime);
            TextView adviseState = (TextView) replyLayout.findViewById(R.id.txtState);
            adviseState.setTextColor(res.getColor(R.color.advise_mode_textcolor));
			
			String timeStr = "";
			if (!TextUtils.isEmpty(reply.time)) {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				// Keeps the part before the first space. If it equals today's date in the same
				// yyyy-MM-dd pattern, 今天 is shown instead, so both sides must use that pattern for
				// the match to work.
				timeStr = reply.time.contains(" ") ? reply.time.split(" ")[0] : reply.time;
				String toDay = sdfTime.format(c.getTime());
				timeStr = toDay.equals(timeStr) ? "今天" : timeStr;
			}
			adviseTime.setText(timeStr);
			adviseState.setText(reply.flag);
		} else {
			replyLayout = SkinManager.getInstance().layoutInflate(getContext(), R.layout.more_feedback_reply_list_item_answer);
			ImageView answerImage = (ImageView) replyLayout.findViewById(R.id.imgAnswer);
			answerImage.setImageDrawable(res.getDrawable(R.drawable.icon));
            contentView = (TextView) replyLayout.findViewById(R.id.txtContent);
			final List<View> feedbackButtons = new ArrayList<View>();
            feedbackButtons.add(replyLayout.findViewById(R.id.btnFeedback1));
            feedbackButtons.add(replyLayout.findViewById(R.id.btnFeedback2));
            feedbackButtons.add(replyLayout.findViewById(R.id.btnFeedback3));
            feedbackButtons.add(replyLayout.findViewById(R.id.btnFeedback4));

            // reply.feedback is 1-based, so ratings 1 to 4 map to indices 0 to 3. A rating of 0
            // gives -1, and no button is selected.
            int selectedIndex = reply.feedback - 1;
            int total = feedbackButtons.size();
            for (int i = 0; i < total; i++) {
                View button = feedbackButtons.get(i);
                button.setBackgroundResource(R.drawable.feedback);
                button.setSelected(selectedIndex == i);
                // Captured per iteration so each listener sends its own 1-based rating.
                final int feedback = i + 1;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the rating that is already selected does nothing. The selection
                        // moves only after the server confirms, in submitSatisfaction.
                        if (!v.isSelected()) {
                            submitSatisfaction(feedbackButtons, reply.id, feedback);
                        }
                    }
                });
            }
		}
        // Both branches assign contentView, so this styling applies to question and answer rows
        // alike.
        contentView.setTextColor(res.getColor(R.color.default_textcolor));
        contentView.setText(reply.content);
		repliesLayout.addView(replyLayout);
	}
	
	private void submitSatisfaction(final List<View> feedbackButtons, int replyId, final int feedback) {
	    AppUtils.showToast(getContext(), "满意度发送中，请稍候...");
		CmdSendAdviseFeedback cmd = new CmdSendAdviseFeedback();
		cmd.request.feedback = feedback;
		cmd.request.replyId = replyId;
		NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
			@Override
			protected void networkEnd(Object retObj) {
				if (retObj instanceof CmdSendAdviseFeedback) {
					CmdSendAdviseFeedback cmd = (CmdSendAdviseFeedback)retObj;
					String resMsg = cmd.response.resInfo;
					// The server's text is used when present. If it is empty, a message is chosen
					// from resCode, where "0" counts as success.
					resMsg = TextUtils.isEmpty(resMsg) ? ("0".equals(cmd.response.resCode) ? "满意度发送成功" : "满意度发送失败") : resMsg;
                    AppUtils.showToast(FeedBackReplyActivity.this.getContext(), resMsg);
					// The selection moves only on success: rating 3 selects index 2 and clears the
					// other three.
					if ("0".equals(cmd.response.resCode)) {
						int total = feedbackButtons.size();
						for (int i = 0; i < total; i++) {
							feedbackButtons.get(i).setSelected(feedback - 1 == i);
						}
					}
				}
			}
		});
	}
    
    private void initViews() {
        contentEdit = (EditText)findViewById(R.id.edtAdvise);
        contentEdit.setBackgroundResource(R.drawable.edittext_bg);
		Button sendAdvise = (Button)findViewById(R.id.btnSendAdvise);
		sendAdvise.setOnClickListener(this);
    }

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSendAdvise:
                Editable contentText = contentEdit.getText();
                // Input that is empty or only whitespace is rejected, but the untrimmed text is
                // what gets sent.
                if (TextUtils.isEmpty(contentText.toString().trim())) {
                    AppUtils.showToast(getContext(), "请输入要提交的反馈信息");
                    return;
                }
                AppUtils.showToast(getContext(), "补充反馈提交中，请稍候...");
                CmdSendAdvise cmd = new CmdSendAdvise();
                cmd.request.adviseId = currentAdvise.id;
                cmd.request.content = contentText.toString();
                NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
                    @Override
                    protected void networkEnd(Object retObj) {
                        if (retObj instanceof CmdSendAdvise) {
                        	// Replies are reloaded whatever the result code, and the input below
                        	// is cleared even when the server reports failure.
                        	loadReplies(false);
                            CmdSendAdvise cmd = (CmdSendAdvise)retObj;
                            String resMsg = cmd.response.resInfo;
                            resMsg = TextUtils.isEmpty(resMsg) ? ("0".equals(cmd.response.resCode) ? "补充反馈提交成功" : "补充反馈提交失败") : resMsg;
                            contentEdit.setText("");
                            AppUtils.showToast(FeedBackReplyActivity.this.getContext(), resMsg);
                        }
                    }
                });
            	break;
			default:break;
		}
	}
}
