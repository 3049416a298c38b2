/*
 * Robolectric tests that drive the feedback, points and comment screens end to end against the
 * server inherited from Host. Each test opens a screen through UserSteps, acts on its views, and
 * polls with waitFor for up to 30 seconds until the expected text or toast appears. The first test
 * chains four screens: write, the user's own list, the reply thread, and a reply screen rebuilt
 * from its intent. The points test signs in first, and the last two tests cover sending, liking
 * and refusing comments on ResourcesComment. ShadowToast gives only the latest toast, so each
 * toast check comes right after the action it belongs to.
 */
package com.telmerex.imusic.controller.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.more.feedback.FeedBackMineActivity;
import com.telmerex.imusic.controller.more.feedback.FeedBackReplyActivity;
import com.telmerex.imusic.controller.more.feedback.FeedBackWriteActivity;
import com.telmerex.imusic.controller.more.jifen.JiFenMissionActivity;
import com.telmerex.imusic.controller.more.resComment.ResourcesComment;
import com.telmerex.imusic.view.Paginator;
import com.telmerex.net.imusic.element.Advise;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Feedback, points and comments. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPointsCommentTest extends Host {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void feedbackIsSentAnsweredRatedAndFollowedUp() {
		IMusicMainActivity main = UserSteps.openMain();
		main.addFragment(new MoreMainFragment());
		// The tap needs the 意见反馈 entry on screen, so the test waits for it after adding the
		// fragment.
		assertTrue(waitFor(() -> UserSteps.texts(main).contains("意见反馈"), 30000, 0));
		UserSteps.tap(main.getWindow().getDecorView(), "意见反馈");
		FeedBackWriteActivity write = UserSteps.opened(FeedBackWriteActivity.class);
		((EditText) write.findViewById(R.id.more_feedback_write_str)).setText("歌词有时不同步");
		UserSteps.tap(write.getWindow().getDecorView(), "提交");
		// The write screen finishing marks the submission as done, and only then is the latest
		// toast checked.
		assertTrue(waitFor(write::isFinishing, 30000, 0));
		assertEquals("反馈已提交，感谢您的意见", ShadowToast.getTextOfLatestToast());

		// The finished write screen's view tree is still used here to reach the 我的反馈 link.
		UserSteps.tap(write.getWindow().getDecorView(), "我的反馈");
		FeedBackMineActivity mine = UserSteps.opened(FeedBackMineActivity.class);
		// The new entry is listed as 未回复, so the list has loaded before item 0 is read.
		assertTrue(waitFor(() -> UserSteps.texts(mine).contains("未回复"), 30000, 0));
		// Item 0 is taken as the entry just submitted, and its id is what the server's answer is
		// attached to.
		Advise advise = (Advise) ((ListView) mine.findViewById(R.id.list_view_just)).getAdapter().getItem(0);
		// The answer is put on the server side directly, so the reply screen has a reply to load.
		server.messages.answer(advise.id, "已修复，请更新到最新版本");

		FeedBackReplyActivity.show(mine, advise);
		FeedBackReplyActivity reply = UserSteps.opened(FeedBackReplyActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(reply).contains("已修复，请更新到最新版本"), 30000, 0));
		// 很满意 is one of the rating buttons; after the thank-you toast, btnFeedback1 must be the
		// selected one.
		UserSteps.tap(reply.getWindow().getDecorView(), "很满意");
		assertTrue(waitFor(() -> "感谢您的评价".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		assertTrue(reply.findViewById(R.id.btnFeedback1).isSelected());
		((EditText) reply.findViewById(R.id.edtAdvise)).setText("更新后好了");
		// The follow-up goes through btnSendAdvise and must then appear among the screen's texts.
		reply.findViewById(R.id.btnSendAdvise).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(reply).contains("更新后好了"), 30000, 0));

		// the process is killed while the screen is away, and the system opens it again from its intent
		ReflectionHelpers.setStaticField(FeedBackReplyActivity.class, "currentAdvise", null);
		// With the static field cleared, rebuilding from the same intent checks that the reply
		// thread is loaded again from what the intent carries.
		FeedBackReplyActivity restored = Robolectric.buildActivity(FeedBackReplyActivity.class, reply.getIntent()).setup().get();
		assertTrue(waitFor(() -> UserSteps.texts(restored).contains("已修复，请更新到最新版本"), 30000, 0));
	}

	@Test
	public void pointsShowTasksAndDailySignInAddsScore() {
		// A fixed account is signed in so the points screen has a user whose score starts at 0, as
		// the checks below expect.
		Accounts.signIn(server, "13900001001");
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.home_jifen_layout).performClick();
		JiFenMissionActivity points = UserSteps.opened(JiFenMissionActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(points).contains("每日签到"), 30000, 0));
		// Besides sign-in, the screen must list the other tasks with their action buttons.
		assertTrue(UserSteps.texts(points).containsAll(java.util.Arrays.asList("我的积分：0", "去完善", "立即邀请", "去开通")));
		UserSteps.tap(points.getWindow().getDecorView(), "签到");
		// One sign-in takes the score from 0 to 5, matching the +5 in the toast.
		assertTrue(waitFor(() -> UserSteps.texts(points).contains("我的积分：5"), 30000, 0));
		assertEquals("签到成功,积分+5", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAlbumCommentIsSentShownAndLiked() {
		// A bare Activity is enough as the caller of show, which opens the comment screen for the
		// given resource.
		ResourcesComment.show(Robolectric.setupActivity(Activity.class), 3001, 44, "夏日来信", "林夏");
		ResourcesComment comments = UserSteps.opened(ResourcesComment.class);
		// the list's first page has come (its empty text shows from the start)
		assertTrue(waitFor(() -> !((Paginator) ReflectionHelpers.getField(comments, "paginator")).isLoading(), 30000, 0));
		((EditText) comments.findViewById(R.id.comment_editview)).setText("夏天听正好");
		comments.findViewById(R.id.comment_button).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(comments).contains("夏天听正好"), 30000, 0));
		// findViewById returns the first matching row, so the like lands on the first comment in
		// the list.
		comments.findViewById(R.id.comment_item_ding_layout).performClick();
		assertTrue(waitFor(() -> "顶+1".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		// A like count of 1 must appear among the screen's texts.
		assertTrue(UserSteps.texts(comments).contains("1"));
	}

	@Test
	public void unsupportedResourcesAndEmptyCommentsAreRefused() {
		Activity caller = Robolectric.setupActivity(Activity.class);
		// This resource is refused before any screen opens, so the toast is the only result
		// checked.
		ResourcesComment.show(caller, 4001, 4, "彩铃", "");
		assertEquals("此资源不支持评论", ShadowToast.getTextOfLatestToast());

		// The same caller is reused for a resource that does open the comment screen.
		ResourcesComment.show(caller, 3001, 44, "夏日来信", "林夏");
		ResourcesComment comments = UserSteps.opened(ResourcesComment.class);
		((EditText) comments.findViewById(R.id.comment_editview)).setText("  ");
		// A comment made only of spaces counts as empty and is refused with a toast.
		comments.findViewById(R.id.comment_button).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
	}
}
