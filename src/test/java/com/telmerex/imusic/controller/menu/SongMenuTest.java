/*
 * Tests the more menu of 等一场雨 in the 推荐 page's new-song list, one menu item per test, against the
 * test server. Each test waits until the song is shown, opens its menu through openMenuOf and taps
 * an item. It then checks the effect on the player, the signed-in account's ring area, the
 * DownloadInfo table, the next started activity or the system ringtone.
 */
package com.telmerex.imusic.controller.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;

import com.fenberen.xjiting.R;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.diy.DiyTest;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.mv.VideoPlayerActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.Status;
import com.telmerex.server.RingArea;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A song's more menu on the 推荐 page's new songs: play next, order its CRBT, download, set as ringtone. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest extends Host {

	/**
	 * The application context used by the player, the DAO and the started-activity checks.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private IMusicMainActivity main;

	@Before
	public void openTheRecommendedPage() {
		main = UserSteps.openMain();
		assertTrue(Host.waitFor(() -> UserSteps.find(main.getWindow().getDecorView(), "等一场雨") != null, 30000));
	}

	/** Taps the more arrow of the new song with this name. */
	private void openMenuOf(String song) {
		View row = UserSteps.find(main.getWindow().getDecorView(), song);
		// Climbs from the title text through its parents until a view holds the imgmore icon,
		// which is the song's row, so the click lands on that song's arrow.
		while (row.findViewById(R.id.imgmore) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.imgmore).performClick();
	}

	private List<DownloadInfo> downloaded() {
		// Counts only downloads in state "3"; the VIP test instead counts rows in any state.
		return new DefaultDAO(app).queryToModel(DownloadInfo.class, true, "state=?", new String[] {"3"}, null);
	}

	@Test
	public void playNextPutsTheSongAfterThePlayingOne() {
		MusicPlayManager player = MusicPlayManager.getInstance(app);
		List<PlayModel> list = new ArrayList<PlayModel>();
		// Queues 1003 and 1004 and starts playing them, so there is a current song for 下一首播 to
		// follow.
		for (long resId : new long[] {1003, 1004}) {
			PlayModel model = new PlayModel();
			model.resID = resId;
			model.type = 5;
			list.add(model);
		}
		player.play(list);
		assertTrue(Host.waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		openMenuOf("等一场雨");
		UserSteps.tapMenuItem("下一首播");
		assertEquals("已加入下一首播放", ShadowToast.getTextOfLatestToast());
		// Skipping forward must land on 1006, the id this test expects for the menu's song, rather
		// than on 1004.
		player.playNext(false);
		assertTrue(Host.waitFor(() -> player.getPlayModel().resID == 1006 && player.getPlayStatus() == Status.started, 30000));
	}

	@Test
	public void theCrbtOfASongIsPreviewedAndOrderedOnceTheServiceIsOpenAndPaid() {
		Accounts.signIn(server, "13900000041");
		RingArea.Account account = Accounts.rings(server);
		// the test's own call: this account has opened the service and paid
		account.crOpen = true;
		account.paid = true;
		openMenuOf("等一场雨");
		UserSteps.tapMenuItem("彩铃");
		assertTrue(Host.waitFor(() -> UserSteps.find(UserSteps.dialog(), "恭喜您彩铃订购成功") != null, 30000));
		assertTrue(UserSteps.find(UserSteps.dialog(), "等一场雨（彩铃版）") != null);
		// The long literal matters: contains compares boxed values, so 5003L matches a stored Long
		// where an int would not.
		assertTrue(account.colorRings.contains(5003L));
	}

	@Test
	public void aCrbtIsRefusedWhileUnpaidAndAskedLoggedOut() {
		openMenuOf("等一场雨");
		UserSteps.tapMenuItem("彩铃");
		// Logged out, the 彩铃 item starts LoginActivity instead of ordering.
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Signed in with the service open but paid left false, the order is refused with the
		// unpaid message and no ring is added.
		Accounts.signIn(server, "13900000042");
		Accounts.rings(server).crOpen = true;
		openMenuOf("等一场雨");
		UserSteps.tapMenuItem("彩铃");
		assertTrue(Host.waitFor(() -> UserSteps.find(UserSteps.dialog(), "订购未完成：您的账户尚未付费") != null, 30000));
		assertTrue(Accounts.rings(server).colorRings.isEmpty());
	}

	@Test
	public void aSongDownloadsInTheChosenQuality() {
		openMenuOf("等一场雨");
		UserSteps.tapMenuItem("下载");
		assertTrue(Host.waitFor(() -> UserSteps.find(UserSteps.dialog(), "超高音质") != null, 30000));
		UserSteps.tapRow(UserSteps.dialog(), "标准");
		UserSteps.tap(UserSteps.dialog(), "确定");
		// Waits for the finished row and then checks that it carries bit 1 for the 标准 choice and
		// the song's name.
		assertTrue(Host.waitFor(() -> downloaded().size() == 1, 30000));
		assertEquals(1, downloaded().get(0).bit);
		assertEquals("等一场雨", downloaded().get(0).musicName);
	}

	@Test
	public void theVipQualityShowsTheVipBenefitsInsteadOfDownloading() {
		openMenuOf("等一场雨");
		UserSteps.tapMenuItem("下载");
		assertTrue(Host.waitFor(() -> UserSteps.find(UserSteps.dialog(), "超高音质") != null, 30000));
		UserSteps.tapRow(UserSteps.dialog(), "超高音质");
		UserSteps.tap(UserSteps.dialog(), "查看VIP权益");
		// The condition never holds, so the full 30 s passes before the check that no DownloadInfo
		// row exists in any state.
		Host.waitFor(() -> false, 30000);
		assertTrue(new DefaultDAO(app).queryToModel(DownloadInfo.class, true, null, null, null).isEmpty());
	}

	@Test
	public void playMvOpensTheMvInTheChosenDefinition() {
		openMenuOf("等一场雨");
		UserSteps.tapMenuItem("播放MV");
		UserSteps.tap(UserSteps.dialog(), "高清");
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(server.mediaUrl("mv1006_2.wav"), video.getStringExtra("mvPath"));
	}

	@Test
	public void aSongIsSetAsTheRingtoneAfterItsPreview() {
		// Registers DiyTest's OlderMediaStore under the "media" authority, so the ringtone step's
		// media-store calls have a provider to reach.
		Robolectric.setupContentProvider(DiyTest.OlderMediaStore.class, "media");
		openMenuOf("等一场雨");
		UserSteps.tapMenuItem("设为铃声");
		assertTrue(Host.waitFor(() -> UserSteps.find(UserSteps.dialog(), "振铃试听") != null, 30000));
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(Host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null, 30000));
		// Setting the ringtone must also have produced at least one res_download_notify report for
		// 1006 on the server.
		assertFalse(server.play.reports("res_download_notify", 1006) == 0);
	}
}
