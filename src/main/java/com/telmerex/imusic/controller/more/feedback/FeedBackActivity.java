/*
 * Feedback hub screen with three rows: write new feedback, view your own feedback, and call the
 * support number. onCreate inflates the layout and binds all three rows to onClick. onClick opens
 * FeedBackWriteActivity or FeedBackMineActivity, or shows a confirm dialog whose button dials
 * 10000.
 */
package com.telmerex.imusic.controller.more.feedback;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.SizeUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    /* (non-Javadoc)
	 * @see com.telmerex.imusic.controller.base.BaseActivity#initTitleBar(com.telmerex.imusic.view.titleBar.TitleBar)
	 */
	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("意见反馈");
	}

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iting_more_feedback);
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.more_feedback_write).setOnClickListener(this);
        findViewById(R.id.more_feedback_mine).setOnClickListener(this);
        findViewById(R.id.more_feedback_call10000).setOnClickListener(this);
    }

    /* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Ids not bound in bindClickListeners fall to default and are ignored.
		switch (v.getId()) {
		    case R.id.more_feedback_write:
		        FeedBackWriteActivity.show(this, null);
		        break;
		    case R.id.more_feedback_mine :
		        FeedBackMineActivity.show(this);
		        break;
		    case R.id.more_feedback_call10000:
                TextView content = new TextView(this);
                content.setText("将拨打电信客户电话：10000");
                // Converts 12 dp to pixels so the padding scales with screen density.
                int padding = SizeUtils.getInstance(this).getDip2Int(12);
                content.setPadding(padding, padding, padding, padding);
                DialogManager.showDialog(this, "提示", content, "拨打10000", new DialogManager.IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View view) {
                        dialSupportNumber();
                        return true;
                    }
                }, null, null, null);
                break;
		    default:
		        break;
		}
	}

    private void dialSupportNumber() {
        // ACTION_CALL places the call at once but needs the call-phone permission. Without it
        // startActivity throws SecurityException, and the catch falls back to ACTION_DIAL, which
        // only opens the dialer with the number filled in.
        Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse("tel:10000"));
        try {
            startActivity(intent);
        } catch (SecurityException e) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10000")));
        }
    }
}
