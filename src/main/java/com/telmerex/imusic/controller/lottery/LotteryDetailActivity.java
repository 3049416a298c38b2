/*
 * Shows one activity fetched by resId. onCreate wires the winners button, shows a progress message
 * and asks LotteryGetDataManager for the list; the handler then fills the page from the first
 * entry through showActive. The active field is set only in showActive, and the winners button
 * reads it, so the button depends on showActive having run.
 */
package com.telmerex.imusic.controller.lottery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.CmdGetActiveList;
import com.telmerex.net.imusic.element.Active;
import com.fenberen.xjiting.R;

/**
 * 活动详情：按 resId 取一个活动，显示图片、时间、状态和说明，有获奖名单时可查看
 */
public class LotteryDetailActivity extends ProgressBaseActivity {
	private TitleBar titleBar;
	private Active active;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		this.titleBar = titleBar;
		titleBar.setTitle("活动详情");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_detail);
		findViewById(R.id.btn_winners).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotteryDetailActivity.this, LotteryWinnersActivity.class);
				intent.putExtra("name", active.name);
				intent.putExtra("winnerNames", active.winnerNames);
				// A null collectInfo is passed as an empty string, so the winners page always
				// receives a string.
				intent.putExtra("collectInfo", active.collectInfo != null ? active.collectInfo : "");
				startActivity(intent);
			}
		});
		showPregress("数据加载中，请稍等...", true);
		// A missing resId is sent as 0.
		long resId = getIntent().getLongExtra("resId", 0L);
		LotteryGetDataManager.getIntance().getActiveList(this, resId, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closePregress();
				// What 0 carries the finished command. Any other value carries the error text,
				// which is shown as a toast when present.
				if (msg.what == 0) {
					CmdGetActiveList data = (CmdGetActiveList) msg.obj;
					if (data.response.activeList != null && !data.response.activeList.isEmpty()) {
						showActive(data.response.activeList.get(0));
					} else {
						// An empty or null list leaves a progress message up saying the activity
						// does not exist or has gone offline.
						showPregress("活动不存在或已下线", false);
					}
				} else if (msg.obj != null) {
					AppUtils.showToastWarn(LotteryDetailActivity.this, msg.obj.toString());
				}
			}
		});
	}

	private void showActive(Active active) {
		this.active = active;
		titleBar.setTitle(active.name);
		((TextView) findViewById(R.id.title)).setText(active.name);
		((TextView) findViewById(R.id.time)).setText(active.fromDate);
		TextView statusText = (TextView) findViewById(R.id.statusTv);
		statusText.setText(active.status);
		// Only the ended status string switches the label to the ended background; every other
		// status keeps the layout's background.
		if ("已结束".equals(active.status)) {
			statusText.setBackgroundResource(R.drawable.iting_v2_lottery_status_end_btn_shape);
		}
		// The description is parsed as HTML. An empty one leaves the layout's text in place.
		if (!TextUtils.isEmpty(active.desc)) {
			((TextView) findViewById(R.id.description)).setText(Html.fromHtml(active.desc));
		}
		SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.icon);
		// The icon is preferred and the logo is used only when the icon is empty. With both empty
		// the picture is hidden.
		String picture = !TextUtils.isEmpty(active.icon) ? active.icon : active.logo;
		if (!TextUtils.isEmpty(picture)) {
			image.setImageURI(Uri.parse(picture));
		} else {
			image.setVisibility(View.GONE);
		}
		// The winners page needs the list of names; it is offered once the draw has one.
		findViewById(R.id.btn_winners).setVisibility(TextUtils.isEmpty(active.winnerNames) ? View.GONE : View.VISIBLE);
	}
}
