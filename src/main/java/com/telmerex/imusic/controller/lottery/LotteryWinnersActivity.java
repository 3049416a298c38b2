/*
 * Shows an activity's winners and claim details from three intent extras. "name" becomes the
 * title, "winnerNames" is a comma-separated list shown one name per line, and "collectInfo" is
 * rendered as HTML. The title bar is saved in initTitleBar and titled in onCreate after
 * super.onCreate, so it relies on the base class calling initTitleBar by then.
 */
package com.telmerex.imusic.controller.lottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

public class LotteryWinnersActivity extends BaseActivity {

	private Context context;
	private TitleBar titleBar;
	private TextView winnersText, collectText;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		this.titleBar = titleBar;
	}

	/**
	 * 是否显示titleBar，是则显示，否则不显示
	 */
	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_winners);
		context = this;
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");// 活动标题
		String winnerNames = intent.getStringExtra("winnerNames");// 用户获奖
		String collectInfo = intent.getStringExtra("collectInfo");
		titleBar.setTitle(name);
		winnersText = (TextView) findViewById(R.id.textview_winners);
		collectText = (TextView) findViewById(R.id.textview_collect);
		// Each comma becomes a <br /> so that Html.fromHtml puts each winner on its own line; for
		// example "A,B" becomes "A<br />B".
		winnersText.setText(Html.fromHtml(winnerNames.replace(",", "<br />")));
		collectText.setText(Html.fromHtml(collectInfo));
	}
}
