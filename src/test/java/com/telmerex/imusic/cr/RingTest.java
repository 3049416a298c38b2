/*
 * Opens the ring-back tone screens the way the app does: from the Discover function view, from a
 * push intent, or through ActivityFunctionManager. It then checks what they list against the
 * server's ring catalogue. Tests that need a user sign in first and edit the server-side account
 * from Accounts.rings before opening a screen, so the screen loads that state. Previews are
 * checked through the CRPlayer singleton's play status and resource id.
 */
package com.telmerex.imusic.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.ximalaya.XimalayaMainFragment;
import com.telmerex.net.NetConfig;
import com.telmerex.server.RingArea;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Ring-back tone: the screens opened as the Discover grid and the app open them. */
@RunWith(RobolectricTestRunner.class)
public class RingTest extends Host {

	@Before
	public void mediaInfo() {
		// Gives every data source a 30000 ms duration and no preparation delay, so preview players
		// can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@Test
	public void catalogueListsHotRingsAndPreviewPlaysOne() {
		// The function view is built on the host activity only so its ring button can be clicked,
		// which starts RingIndexActivity.
		new CrIndexFunctionView2(Host.activity()).findViewById(R.id.cr_function_ring).performClick();
		RingIndexActivity screen = UserSteps.opened(RingIndexActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(screen.getWindow().getDecorView()).contains("夜航船（彩铃版）"), 30000, 0));
		UserSteps.tap(screen, "夜航船（彩铃版）");
		// GetPlayStatus returning true means a preview is playing, and getResId then tells which
		// ring it is.
		assertTrue(waitFor(() -> CRPlayer.getInstance().GetPlayStatus(), 30000, 0));
		assertEquals(5002, CRPlayer.getInstance().getResId());
	}

	/** A pushed ring list (push_type 4) opens with the pushed catalogue's rings under its title. */
	@Test
	public void pushedRingListShowsThatCatalogue() {
		// The push arrives as a JSON string in the "jsonObject" extra, with the type, the
		// catalogue id and the title.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), IMusicMainActivity.class)
				.putExtra("jsonObject", "{\"push_type\":4,\"res_id\":\"63550950\",\"title\":\"来电铃声\"}");
		UserSteps.mainController(push).get();
		// A fixed 1.5-second wait, using a condition that is never true, lets the main activity
		// handle the push before the opened activity is read.
		Host.waitFor(() -> false, 1500);
		RingListActivity screen = UserSteps.opened(RingListActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(screen).contains("春天里的你（彩铃版）"), 30000, 0));
		// This title comes from the push itself, not from the catalogue.
		assertTrue(UserSteps.texts(screen).contains("来电铃声"));
	}

	/** 我的彩铃: the rings and the default ring listed, random mode chosen, a ring previewed and deleted. */
	@Test
	public void myColourRingsSwitchToRandomPreviewAndDelete() throws Exception {
		Accounts.signIn(server, "13900000301");
		RingArea.Account account = Accounts.rings(server);
		// The account is edited before the screen opens: the service is on, it holds two rings,
		// and 5001 is the default.
		account.crOpen = true;
		account.colorRings.add(5001L);
		account.colorRings.add(5003L);
		account.defaultRing = 5001;
		ActivityFunctionManager.showMyColorRing(Host.activity());
		MyColorRing screen = UserSteps.opened(MyColorRing.class);
		assertTrue(waitFor(() -> UserSteps.texts(screen).contains("等一场雨（彩铃版）"), 30000, 0));

		screen.findViewById(R.id.mycr_suiji_layout).performClick();
		// Random mode sets the account's playmode to 2 on the server and hides the default-ring
		// row.
		assertTrue(waitFor(() -> account.playmode == 2, 30000, 0));
		// The result of this wait is ignored, and the next line asserts that the row is hidden.
		waitFor(() -> !screen.findViewById(R.id.lindefault).isShown(), 1000, 0);
		assertFalse(screen.findViewById(R.id.lindefault).isShown());

		Thread.sleep(500);
		UserSteps.tap(screen, "等一场雨（彩铃版）");
		assertTrue(waitFor(() -> CRPlayer.getInstance().GetPlayStatus(), 30000, 0));
		assertEquals(5003, CRPlayer.getInstance().getResId());

		Thread.sleep(500);
		// The row is located by its title, and its right-hand icon opens the menu that holds 删除.
		UserSteps.row(screen.getWindow().getDecorView(), "等一场雨（彩铃版）").findViewById(R.id.item_right_icon).performClick();
		UserSteps.tapMenuItem("删除");
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(waitFor(() -> !UserSteps.texts(screen).contains("等一场雨（彩铃版）"), 30000, 0));
		// Deleting 5003 leaves only 5001 in the server's list.
		assertEquals(Arrays.asList(5001L), account.colorRings);
	}

	/** Opening the ring-back service asks the server's confirmation, then is refused while unpaid. */
	@Test
	public void openingTheServiceIsRefusedWhileUnpaid() {
		Accounts.signIn(server, "13900000302");
		ActivityFunctionManager.showMyColorRing(Host.activity());
		MyColorRing screen = UserSteps.opened(MyColorRing.class);
		assertTrue(waitFor(() -> screen.findViewById(R.id.open_view).isShown(), 30000, 0));
		screen.findViewById(R.id.open_btn).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(UserSteps.dialog()).contains("开通彩铃功能5元/月，开通后可为来电设置个性彩铃，确定开通吗？"), 30000, 0));
		UserSteps.tap(UserSteps.dialog(), "开通");
		assertTrue(waitFor(() -> "开通失败：您的账户尚未付费".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		// The refused opening leaves crOpen false on the server.
		assertFalse(Accounts.rings(server).crOpen);
	}

	/** A pushed music box (push_type 5 gives its id): its rings listed and previewed; ordering is refused while the service is not open. */
	@Test
	public void musicBoxPreviewedAndOrderRefusedWhileNotOpen() {
		Accounts.signIn(server, "13900000401");
		// The box id travels in the "resid" extra as a long.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingBoxActivity.class).putExtra("resid", 6002L);
		RingBoxActivity screen = Robolectric.buildActivity(RingBoxActivity.class, intent).setup().get();
		assertTrue(waitFor(() -> UserSteps.texts(screen).contains("星河漫游（彩铃版）"), 30000, 0));
		assertTrue(UserSteps.texts(screen).contains("动感铃音盒"));
		UserSteps.tap(screen, "星河漫游（彩铃版）");
		assertTrue(waitFor(() -> CRPlayer.getInstance().GetPlayStatus(), 30000, 0));
		assertEquals(5004, CRPlayer.getInstance().getResId());

		screen.findViewById(R.id.txtorder).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(UserSteps.dialog()).contains("您尚未开通彩铃功能，请先开通彩铃功能再订购"), 30000, 0));
		// The refused order adds nothing to the account's boxes.
		assertTrue(Accounts.rings(server).ringBoxes.isEmpty());
	}

	/** A box in 我的彩铃 opens its own page, where it can't be ordered again. */
	@Test
	public void ownMusicBoxCannotBeOrderedAgain() {
		Accounts.signIn(server, "13900000402");
		Accounts.rings(server).crOpen = true;
		// The account already owns box 6001 and has the service open, so 我的彩铃 lists that box.
		Accounts.rings(server).ringBoxes.add(6001L);
		ActivityFunctionManager.showMyColorRing(Host.activity());
		MyColorRing mine = UserSteps.opened(MyColorRing.class);
		assertTrue(waitFor(() -> UserSteps.texts(mine).contains("温馨铃音盒"), 30000, 0));
		UserSteps.tap(mine, "温馨铃音盒");
		RingBoxActivity box = UserSteps.opened(RingBoxActivity.class);
		assertTrue(UserSteps.texts(box).contains("晴天的约定（彩铃版）"));
		// An owned box shows its order button disabled.
		assertFalse(box.findViewById(R.id.txtorder).isEnabled());
	}

	/** The music-box list (points task "音乐盒") shows the boxes; a tap opens that box. */
	@Test
	public void musicBoxListOpensTheTappedBox() {
		// setup() takes the activity through create, start and resume, so it begins loading before
		// the list is polled.
		RingBoxListActivity screen = Robolectric.buildActivity(RingBoxListActivity.class).setup().get();
		assertTrue(waitFor(() -> UserSteps.texts(screen).contains("动感铃音盒"), 30000, 0));
		UserSteps.tap(screen, "温馨铃音盒");
		RingBoxActivity box = UserSteps.opened(RingBoxActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(box).contains("夜航船（彩铃版）"), 30000, 0));
	}

	/** 有声读物 on the Discover grid authorizes first, then opens the Ximalaya page through the proxy the server gives. */
	@Test
	public void ximalayaOpensAfterAuthorizing() {
		// Signs in as a guest and clears proxy_host, so any value there afterwards can only come
		// from the authorization reply.
		Accounts.guest();
		NetConfig.setConfig("proxy_host", null, false);
		IMusicMainActivity main = UserSteps.openMain();
		new CrIndexFunctionView2(R.id.content_fragment, main).findViewById(R.id.cr_function_ximalaya).performClick();
		assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof XimalayaMainFragment, 30000, 0));
		// The app stores the host from the server's reply as proxy_host.
		assertEquals("127.0.0.1", NetConfig.getStringConfig("proxy_host", ""));
	}

	/** Without an answer to the authorization the Ximalaya page stays shut. */
	@Test
	public void ximalayaStaysShutWhenAuthorizationFails() {
		NetConfig.setConfig("proxy_host", null, false);
		// httpUrl is pointed at an address that gives no answer, so authorization fails with the
		// toast below.
		NetConfig.setConfig("httpUrl", "http://127.0.0.1:1/none", false);
		IMusicMainActivity main = UserSteps.openMain();
		new CrIndexFunctionView2(R.id.content_fragment, main).findViewById(R.id.cr_function_ximalaya).performClick();
		assertTrue(waitFor(() -> "爱听鉴权失败".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		// After the failure, the content area must not hold the Ximalaya fragment.
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof XimalayaMainFragment);
	}
}
