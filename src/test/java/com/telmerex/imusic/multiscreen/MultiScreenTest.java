/*
 * Drives the TV push screen as a user would, under Robolectric. Each test opens it through
 * openTvPush, which keeps the ActivityController in screen so leave can close the activity after
 * every test. bind taps the connect prompt, checks that a CaptureActivity was started for a
 * result, and feeds back a scanned string. It then waits for the success toast and for the prompt
 * to vanish. Tests then check the province kept by MultiScreenProvinceManager, the play status of
 * the MultiScreenPlayManager singleton, the search history in shared preferences and the
 * favourites page, relying on Host and UserSteps to wait, tap and collect text.
 */
package com.telmerex.imusic.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Arrays;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;
import com.zxing.qrcode.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** TV push: the box is the control library's stand-in, bound by a scanned code. */
@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest extends Host {

	/**
	 * Set only by openTvPush; leave assumes every test called it, otherwise screen is still null
	 * when leave runs.
	 */
	private ActivityController<MultiScreenMainActivity> screen;

	/** The user leaves the TV push area, which lets the box library go. */
	@After
	public void leave() {
		// Going through the controller runs pause, stop and destroy in lifecycle order rather than
		// just dropping the activity.
		screen.pause().stop().destroy();
		// The condition is never true, so waitFor spends its whole limit, a pause after the
		// destroy before the next test begins.
		waitFor(() -> false, 500, 0);
	}

	/** The TV push area opened from its card on the 推荐 page, with no box bound yet. */
	private MultiScreenMainActivity openTvPush() {
		IMusicMainActivity main = UserSteps.openMain();
		// tap finds its target by text, so the card label has to be rendered before the tap.
		assertTrue(waitFor(() -> UserSteps.texts(main).contains("手机投屏"), 30000, 0));
		UserSteps.tap(main.getWindow().getDecorView(), "手机投屏");
		// The tap launches the activity; the returned controller is kept so leave can close it.
		screen = UserSteps.started(MultiScreenMainActivity.class);
		MultiScreenMainActivity tv = screen.get();
		// The connect prompt shows that no box is bound; bind and the unbind test both rely on its
		// appearing and vanishing.
		assertTrue(waitFor(() -> UserSteps.texts(tv).contains("扫码连接电视机顶盒"), 30000, 0));
		return tv;
	}

	/** The view of a page of the TV push area's pager. */
	private static View page(MultiScreenMainActivity tv, Class<? extends Fragment> type) {
		// The pages are child fragments of the fragment tagged BASE_FRAGMENT_TAG, so the lookup
		// goes through its child manager and returns the first page of the asked type.
		Fragment main = tv.getSupportFragmentManager().findFragmentByTag(MultiScreenMainActivity.BASE_FRAGMENT_TAG);
		for (Fragment page : main.getChildFragmentManager().getFragments()) {
			if (type.isInstance(page)) {
				return page.getView();
			}
		}
		// Reached when the pager has not created that page yet, for instance before its tab was
		// tapped.
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** Scans the box's code, as the scanner hands it back, and waits for the bind. */
	private static void bind(MultiScreenMainActivity tv) {
		// Emptying the queue of started activities makes the next check see the scanner launched
		// by this tap, not something started earlier.
		shadowOf(tv).clearNextStartedActivities();
		UserSteps.tap(tv.getWindow().getDecorView(), "扫码连接电视机顶盒");
		ShadowActivity.IntentForResult scan = shadowOf(tv).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// receiveResult delivers the intent as if the scanner had returned RESULT_OK; the result
		// extra carries the userid, stbId and provice fields the activity reads.
		shadowOf(tv).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "userid=tv0991001&stbId=STB20160801&provice=新疆"));
		assertTrue(waitFor(() -> "绑定设备成功".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		// the box answers online: the connect prompt gives way
		assertTrue(waitFor(() -> !UserSteps.texts(tv).contains("扫码连接电视机顶盒"), 30000, 0));
	}

	@Test
	public void aScannedBoxIsBoundForItsProvinceThenUnbound() {
		MultiScreenMainActivity tv = openTvPush();
		bind(tv);
		// The province parsed from the scanned string is what the manager keeps after a bind.
		assertEquals("新疆", MultiScreenProvinceManager.getInstance(tv).getProvince());

		// Tapping the bind status in the title bar asks whether to unbind, and 确定 in that dialog
		// confirms it.
		tv.findViewById(R.id.layout_ms_titlebar_bind_status).performClick();
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(waitFor(() -> "解绑设备成功".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		// After unbinding, the kept province is the empty string and the connect prompt is back.
		assertEquals("", MultiScreenProvinceManager.getInstance(tv).getProvince());
		assertTrue(UserSteps.texts(tv).contains("扫码连接电视机顶盒"));
	}

	@Test
	public void aSongPushedToTheBoxIsControlledFromThePlayer() {
		MultiScreenMainActivity tv = openTvPush();
		bind(tv);
		// The song page exists only after its tab is chosen, so this tap must come before page()
		// looks it up.
		UserSteps.tap(tv.findViewById(R.id.indicator), "高清音乐");
		UserSteps.tap(page(tv, MultiScreenSongFragment.class), "晴天的约定");
		MultiScreenPlayManager box = MultiScreenPlayManager.getInstance();
		// Pushing to the box is asynchronous, so the singleton's status is polled until it reports
		// playing.
		assertTrue(waitFor(() -> box.getPlayStatus() == MultiScreenPlayManager.Status.playing, 30000, 0));
		assertTrue(UserSteps.texts(tv.findViewById(R.id.layout_bottom)).containsAll(Arrays.asList("晴天的约定", "林夏")));
		// iv_play toggles: pressed while playing, the box moves to pause; iv_play_next then starts
		// the following song playing again.
		tv.findViewById(R.id.iv_play).performClick();
		assertTrue(waitFor(() -> box.getPlayStatus() == MultiScreenPlayManager.Status.pause, 30000, 0));
		tv.findViewById(R.id.iv_play_next).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(tv.findViewById(R.id.layout_bottom)).contains("等一场雨")
				&& box.getPlayStatus() == MultiScreenPlayManager.Status.playing, 30000, 0));
		tv.findViewById(R.id.iv_stop_play).performClick();
		// Only asserts that the box left the playing state, not which state it ended in.
		assertTrue(waitFor(() -> box.getPlayStatus() != MultiScreenPlayManager.Status.playing, 30000, 0));
	}

	@Test
	public void searchFindsProjectableSongsAndKeepsTheKeyword() {
		MultiScreenMainActivity tv = openTvPush();
		tv.findViewById(R.id.layout_ms_titlebar_search).performClick();
		// Idling the main looper lets the fragment transaction started by the search button commit
		// before findFragmentById looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		MultiScreenSearchFragment search = (MultiScreenSearchFragment) tv.getSupportFragmentManager()
				.findFragmentById(R.id.framelayout_conetent_fragment);
		((EditText) search.getView().findViewById(R.id.search_input_txt)).setText("晴天");
		search.getView().findViewById(R.id.search_do).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(search.getView()).contains("晴天的约定"), 30000, 0));
		// The message of this assertion is the page's text list, so a failure shows what the
		// search returned.
		assertTrue(UserSteps.texts(search.getView()).toString(), !UserSteps.texts(search.getView()).contains("等一场雨"));
		// The keyword just searched sits at the front of the stored history string, hence
		// startsWith rather than equals.
		assertTrue(tv.getSharedPreferences("imusic", 0).getString("multiscreensearchhistory", "").startsWith("晴天"));
	}

	@Test
	public void aFavouriteSongShowsUnderMine() {
		// Signing in before opening the screen makes the favourite belong to that account.
		Accounts.signIn(server, "13900003001");
		MultiScreenMainActivity tv = openTvPush();
		UserSteps.tap(tv.findViewById(R.id.indicator), "高清音乐");
		View songs = page(tv, MultiScreenSongFragment.class);
		assertTrue(waitFor(() -> UserSteps.find(songs, "晴天的约定") != null, 30000, 0));
		View row = UserSteps.find(songs, "晴天的约定");
		// find returns the view holding the song title, so the loop climbs its parents until it
		// reaches the row that contains the imgmore button.
		while (row.findViewById(R.id.imgmore) == null) {
			row = (View) row.getParent();
		}
		View heart = row.findViewById(R.id.imgmore);
		heart.performClick();
		assertTrue(waitFor(() -> "已成功添加到收藏".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		UserSteps.tap(tv.findViewById(R.id.indicator), "我的");
		View mine = page(tv, MultiScreenMyFragment.class);
		UserSteps.tap(mine, "高清音乐");
		// The 我的 page counts favourites, so one added song shows as (1首) next to its title.
		assertTrue(waitFor(() -> UserSteps.texts(mine).containsAll(Arrays.asList("(1首)", "晴天的约定")), 30000, 0));

		// The same button tapped again removes the favourite, and the mine page drops the song.
		heart.performClick();
		assertTrue(waitFor(() -> !UserSteps.texts(mine).contains("晴天的约定"), 30000, 0));
	}

	@Test
	public void withNoBoxBoundASongIsNotPushedAndTheBindDialogOffersTheScanner() {
		MultiScreenMainActivity tv = openTvPush();
		UserSteps.tap(tv.findViewById(R.id.indicator), "高清音乐");
		UserSteps.tap(page(tv, MultiScreenSongFragment.class), "晴天的约定");
		// With nothing bound, tapping a song opens the bind dialog instead of pushing it.
		assertTrue(UserSteps.texts(UserSteps.dialog()).contains("您还未添加设备，是否扫描二维码添加新设备？"));
		// A null play resource shows that nothing was handed to the box.
		assertEquals(null, MultiScreenPlayManager.getInstance().getPlayResBase());
		shadowOf(tv).clearNextStartedActivities();
		// Confirming the dialog starts the scanner for a result, the same launch bind checks.
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(tv).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
