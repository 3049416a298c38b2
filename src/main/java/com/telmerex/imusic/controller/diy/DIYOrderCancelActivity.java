/*
 * Shows one button that sends the DIY unsubscribe request through DIYManager.DiyOrderCancel and
 * reports the outcome through cancelHandler. On success it clears CrDIYCutManager.isDiyUser,
 * broadcasts the change and closes. On failure it stays open so the user can try again. In both
 * cases the server's resInfo text is shown in preference to the built-in message.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.CmdCrDiyCancelOrder;
import com.fenberen.imusicdiy.R;

/**
 * 退订彩铃DIY：确认后发送退订请求，成功后不再是DIY用户
 */
public class DIYOrderCancelActivity extends ProgressActivity {

	/**
	 * what 0 carries the answered command; what 1 carries the refused command or, on a network
	 * failure, the request.
	 */
	private Handler cancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closePregress();
			// Stays null unless obj is the command, so the built-in texts are shown in that case.
			String info = null;
			if (msg.obj instanceof CmdCrDiyCancelOrder) {
				info = ((CmdCrDiyCancelOrder) msg.obj).response.resInfo;
			}
			if (msg.what == 0) {
				AppUtils.showToast(DIYOrderCancelActivity.this, TextUtils.isEmpty(info) ? "退订成功" : info);
				// The static flag is cleared before the broadcast goes out.
				CrDIYCutManager.isDiyUser = false;
				// The DIY main screen hides its cancel entry on this broadcast.
				Intent intent = new Intent();
				intent.setAction("com.fenberen.diy.isCRUser");
				sendBroadcast(intent);
				finish();
			} else {
				AppUtils.showToast(DIYOrderCancelActivity.this, TextUtils.isEmpty(info) ? "退订失败，请稍后再试" : info);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_order_cancel);
		((TextView) findViewById(R.id.textview_diy_titlebar_title)).setText("退订");
		// Theme 0 turns the title bar and back button red; other themes keep the layout's colours.
		if (DIYMainActivity.mTheme == 0) {
			findViewById(R.id.title_ll).setBackgroundResource(R.color.iting_v2_red_bg);
			findViewById(R.id.imageview_diy_titlebar_back).setBackgroundResource(R.drawable.tilte_menu_drawable);
		}
		findViewById(R.id.imageview_diy_titlebar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_cancel_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress view stays open until cancelHandler runs, which closes it on both
				// outcomes.
				showPregress("正在退订...", true);
				DIYManager.getInstance().DiyOrderCancel(DIYOrderCancelActivity.this, cancelHandler);
			}
		});
	}
}
