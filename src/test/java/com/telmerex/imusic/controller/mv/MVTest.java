/*
 * Plays MVs reached from the recommendation page's 更多 link. It covers the list fragment, the
 * network prompt before playing on mobile data, and VideoPlayerActivity with its play report,
 * definition switch and share screen. Each test gets a fresh main activity from the @Before
 * method. openMvList waits for the link and then for the list's first page. tapMv climbs from a
 * title's view to its row and clicks that row. The network is faked through
 * DownloadManagerTest.setConnected and the WiFi-only flag through SettingManager.
 */
package com.telmerex.imusic.controller.mv;

import static com.telmerex.imusic.service.DownloadManagerTest.setConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.mv.VideoPlayerActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.share.APPShareActivity;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MV list from the 推荐 page and the MV player. */
@RunWith(RobolectricTestRunner.class)
public class MVTest extends Host {

	private IMusicMainActivity main;

	@Before
	public void openTheMainScreen() {
		main = UserSteps.openMain();
	}

	/** 推荐MV's 更多: the MV list, once its first page arrived. */
	private View openMvList() {
		// The link exists only after the recommendation page has been built, so both its presence
		// and its visibility are awaited.
		assertTrue(waitFor(() -> main.findViewById(R.id.txtmoremv) != null && main.findViewById(R.id.txtmoremv).isShown(), 30000));
		main.findViewById(R.id.txtmoremv).performClick();
		assertTrue(waitFor(() -> UserSteps.fragment(main, MVListFragment.class) != null
				&& UserSteps.texts(UserSteps.fragment(main, MVListFragment.class).getView()).contains("夜航船"), 30000));
		return UserSteps.fragment(main, MVListFragment.class).getView();
	}

	private void tapMv(View list, String title) {
		View row = UserSteps.find(list, title);
		// Climbs from the title text to the enclosing mv_layout row, the view that is clicked. The
		// title must sit inside such a row, or the cast fails once the top of the tree is passed.
		while (row.getId() != R.id.mv_layout) {
			row = (View) row.getParent();
		}
		row.performClick();
		// The condition is never true, so this call only lets 200 ms of pending work run; its
		// result is ignored.
		waitFor(() -> false, 200);
	}

	@Test
	public void theMvListAsksToLeaveWifiOnlyBeforePlayingOnMobileData() {
		View list = openMvList();
		SettingManager settings = SettingManager.getInstance();
		// WiFi-only on while connected to mobile data is the case that brings up the 网络连接提醒
		// dialog.
		settings.setNetworkCheck(main, true);
		setConnected(true, ConnectivityManager.TYPE_MOBILE);
		try {
			tapMv(list, "夜航船");
			assertTrue(UserSteps.texts(UserSteps.dialog()).toString(), UserSteps.texts(UserSteps.dialog()).contains("网络连接提醒"));
			UserSteps.tap(UserSteps.dialog(), "确定");
			// Confirming the dialog turns WiFi-only off and then opens the player for the tapped
			// MV.
			assertFalse(settings.getNetworkCheck(main));
			VideoPlayerActivity player = UserSteps.opened(VideoPlayerActivity.class);
			assertEquals("夜航船", ((TextView) player.findViewById(R.id.mv_name_textview)).getText().toString());
		} finally {
			// Runs even when an assertion fails, so the WiFi-only flag is always cleared.
			settings.setNetworkCheck(main, false);
		}
	}

	@Test
	public void anMvPlaysItsStandardVideoCountsThePlayAndSwitchesToSuperDefinition() {
		tapMv(openMvList(), "夜航船");
		VideoPlayerActivity player = UserSteps.opened(VideoPlayerActivity.class);
		assertEquals("陈远", ((TextView) player.findViewById(R.id.mv_singer_textview)).getText().toString());
		VideoView video = (VideoView) player.findViewById(R.id.mv_videoview);
		// The standard definition plays the file named mv1003_0.
		assertEquals(server.mediaUrl("mv1003_0.wav"), shadowOf(video).getVideoURIString());
		// the device's decoder has the video ready, and plays it three seconds in: the play is counted
		shadowOf(video).setDuration(60000);
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		video.seekTo(3000);
		// Exactly one mv_play_notify for MV 1003 must reach the server.
		assertTrue(waitFor(() -> server.play.reports("mv_play_notify", 1003) == 1, 30000));

		player.findViewById(R.id.sharpness).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.super_definition).performClick();
		// Choosing 超清 from the popup switches the video to mv1003_1 and relabels the button.
		assertTrue(waitFor(() -> server.mediaUrl("mv1003_1.wav").equals(shadowOf(video).getVideoURIString()), 30000));
		assertEquals("超清", ((TextView) player.findViewById(R.id.sharpness)).getText().toString());

		// 分享: the share screen gets the MV's share from the server and stays open
		player.findViewById(R.id.imgshare).performClick();
		APPShareActivity share = UserSteps.opened(APPShareActivity.class);
		// A click listener on RelativeLayout01 is the sign used here that the share data has been
		// applied.
		assertTrue(waitFor(() -> share.findViewById(R.id.RelativeLayout01).hasOnClickListeners(), 30000, 0));
		assertTrue(UserSteps.texts(share).contains("夜航船"));
		assertFalse(share.isFinishing());
	}
}
