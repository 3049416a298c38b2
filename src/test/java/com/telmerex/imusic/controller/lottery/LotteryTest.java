/*
 * Opens the lottery list through ActivityFunctionManager from a bare activity and checks the
 * activities the test server returns, one in progress and one ended. Tapping the 彩铃DIY大赛 row opens
 * its page through ACTION_VIEW. The banner's second item opens the detail screen, whose winners
 * button leads to the winner list and the collection notice.
 */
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
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Prize activities and their winners. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest extends Host {

	@Test
	public void activitiesAreListedAndAFinishedOneShowsItsWinners() {
		// A plain Activity is enough as the context that starts the lottery screen.
		ActivityFunctionManager.showLotteryMain(Robolectric.setupActivity(Activity.class));
		LotteryMainActivity lottery = UserSteps.opened(LotteryMainActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(lottery).containsAll(Arrays.asList("夏日音乐节抽奖", "进行中", "彩铃DIY大赛", "已结束")), 30000, 0));
		UserSteps.tap(lottery.findViewById(R.id.listview), "彩铃DIY大赛");
		// The intent is taken from the lottery screen's shadow, so only activities started by that
		// screen count.
		Intent link = shadowOf(lottery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(server.mediaUrl("diy_contest.html"), link.getDataString());

		ViewFlow banner = (ViewFlow) lottery.findViewById(R.id.viewflow);
		// Selection 1 is the banner's second page, and clicking its view stands for the user's
		// tap.
		banner.setSelection(1);
		banner.getSelectedView().performClick();
		LotteryDetailActivity detail = UserSteps.opened(LotteryDetailActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(detail).contains("已结束"), 30000, 0));
		detail.findViewById(R.id.btn_winners).performClick();
		LotteryWinnersActivity winners = UserSteps.opened(LotteryWinnersActivity.class);
		// The winners are joined by newlines into a single TextView.
		assertEquals("用户13800000001\n用户13800000002\n用户13800000003",
				((TextView) winners.findViewById(R.id.textview_winners)).getText().toString());
		assertTrue(((TextView) winners.findViewById(R.id.textview_collect)).getText().toString().startsWith("获奖用户请于7月31日前"));
	}
}
