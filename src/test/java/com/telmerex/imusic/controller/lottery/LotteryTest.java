package com.telmerex.imusic.controller.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.lottery.view.ViewFlow;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.test.ServerTestBase;
import com.telmerex.test.Ui;
import com.telmerex.test.UserSteps;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Prize activities and their winners (job 53). */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest extends ServerTestBase {

	@Test
	public void activitiesAreListedAndAFinishedOneShowsItsWinners() {
		ActivityFunctionManager.showLotteryMain(Robolectric.setupActivity(Activity.class));
		LotteryMainActivity lottery = Ui.opened(LotteryMainActivity.class);
		assertTrue(idleUntil(() -> UserSteps.texts(lottery).containsAll(Arrays.asList("夏日音乐节抽奖", "进行中", "彩铃DIY大赛", "已结束")), 30000));
		Ui.tap(lottery.findViewById(R.id.listview), "彩铃DIY大赛");
		Intent link = shadowOf(lottery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(server.mediaUrl("diy_contest.html"), link.getDataString());

		ViewFlow banner = (ViewFlow) lottery.findViewById(R.id.viewflow);
		banner.setSelection(1);
		banner.getSelectedView().performClick();
		LotteryDetailActivity detail = Ui.opened(LotteryDetailActivity.class);
		assertTrue(idleUntil(() -> UserSteps.texts(detail).contains("已结束"), 30000));
		detail.findViewById(R.id.btn_winners).performClick();
		LotteryWinnersActivity winners = Ui.opened(LotteryWinnersActivity.class);
		assertEquals("用户13800000001\n用户13800000002\n用户13800000003",
				((TextView) winners.findViewById(R.id.textview_winners)).getText().toString());
		assertTrue(((TextView) winners.findViewById(R.id.textview_collect)).getText().toString().startsWith("获奖用户请于7月31日前"));
	}
}
