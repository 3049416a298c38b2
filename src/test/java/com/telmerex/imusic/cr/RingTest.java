package com.telmerex.imusic.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.ximalaya.XimalayaMainFragment;
import com.telmerex.net.NetConfig;
import com.telmerex.server.RingArea;
import com.telmerex.test.Accounts;
import com.telmerex.test.ServerTestBase;
import com.telmerex.test.Views;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Ring-back tone jobs (C.md 1-6): the screens opened as the Discover grid and the app open them. */
@RunWith(RobolectricTestRunner.class)
public class RingTest extends ServerTestBase {

	@Before
	public void mediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@Test
	public void catalogueListsHotRingsAndPreviewPlaysOne() {
		new CrIndexFunctionView2(Views.host()).findViewById(R.id.cr_function_ring).performClick();
		RingIndexActivity screen = openStarted();
		assertTrue(idleUntil(() -> AppStart.visibleTexts(screen.getWindow().getDecorView()).contains("夜航船（彩铃版）"), 30000));
		Views.tap(screen, "夜航船（彩铃版）");
		assertTrue(idleUntil(() -> CRPlayer.getInstance().GetPlayStatus(), 30000));
		assertEquals(5002, CRPlayer.getInstance().getResId());
	}

	/** A pushed ring list (push_type 4) opens with the pushed catalogue's rings under its title. */
	@Test
	public void pushedRingListShowsThatCatalogue() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), IMusicMainActivity.class)
				.putExtra("jsonObject", "{\"push_type\":4,\"res_id\":\"63550950\",\"title\":\"来电铃声\"}");
		Views.main(push);
		Views.idle(1500);
		RingListActivity screen = Views.open(RingListActivity.class);
		assertTrue(idleUntil(() -> Views.texts(screen).contains("春天里的你（彩铃版）"), 30000));
		assertTrue(Views.texts(screen).contains("来电铃声"));
	}

	/** 我的彩铃: the rings and the default ring listed, random mode chosen, a ring previewed and deleted. */
	@Test
	public void myColourRingsSwitchToRandomPreviewAndDelete() throws Exception {
		Accounts.signIn(server, "13900000301");
		RingArea.Account account = Accounts.rings(server);
		account.crOpen = true;
		account.colorRings.add(5001L);
		account.colorRings.add(5003L);
		account.defaultRing = 5001;
		ActivityFunctionManager.showMyColorRing(Views.host());
		MyColorRing screen = Views.open(MyColorRing.class);
		assertTrue(idleUntil(() -> Views.texts(screen).contains("等一场雨（彩铃版）"), 30000));

		screen.findViewById(R.id.mycr_suiji_layout).performClick();
		assertTrue(idleUntil(() -> account.playmode == 2, 30000));
		idleUntil(() -> !screen.findViewById(R.id.lindefault).isShown(), 1000);
		assertFalse(screen.findViewById(R.id.lindefault).isShown());

		Thread.sleep(500);
		Views.tap(screen, "等一场雨（彩铃版）");
		assertTrue(idleUntil(() -> CRPlayer.getInstance().GetPlayStatus(), 30000));
		assertEquals(5003, CRPlayer.getInstance().getResId());

		Thread.sleep(500);
		Views.row(screen, "等一场雨（彩铃版）").findViewById(R.id.item_right_icon).performClick();
		Views.tapMenuItem("删除");
		Views.tapInDialog("确定");
		assertTrue(idleUntil(() -> !Views.texts(screen).contains("等一场雨（彩铃版）"), 30000));
		assertEquals(Arrays.asList(5001L), account.colorRings);
	}

	/** Opening the ring-back service asks the server's confirmation, then is refused while unpaid. */
	@Test
	public void openingTheServiceIsRefusedWhileUnpaid() {
		Accounts.signIn(server, "13900000302");
		ActivityFunctionManager.showMyColorRing(Views.host());
		MyColorRing screen = Views.open(MyColorRing.class);
		assertTrue(idleUntil(() -> screen.findViewById(R.id.open_view).isShown(), 30000));
		screen.findViewById(R.id.open_btn).performClick();
		assertTrue(idleUntil(() -> Views.dialogTexts().contains("开通彩铃功能5元/月，开通后可为来电设置个性彩铃，确定开通吗？"), 30000));
		Views.tapInDialog("开通");
		assertTrue(idleUntil(() -> "开通失败：您的账户尚未付费".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertFalse(Accounts.rings(server).crOpen);
	}

	/** A pushed music box (push_type 5 gives its id): its rings listed and previewed; ordering is refused while the service is not open. */
	@Test
	public void musicBoxPreviewedAndOrderRefusedWhileNotOpen() {
		Accounts.signIn(server, "13900000401");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingBoxActivity.class).putExtra("resid", 6002L);
		RingBoxActivity screen = Robolectric.buildActivity(RingBoxActivity.class, intent).setup().get();
		assertTrue(idleUntil(() -> Views.texts(screen).contains("星河漫游（彩铃版）"), 30000));
		assertTrue(Views.texts(screen).contains("动感铃音盒"));
		Views.tap(screen, "星河漫游（彩铃版）");
		assertTrue(idleUntil(() -> CRPlayer.getInstance().GetPlayStatus(), 30000));
		assertEquals(5004, CRPlayer.getInstance().getResId());

		screen.findViewById(R.id.txtorder).performClick();
		assertTrue(idleUntil(() -> Views.dialogTexts().contains("您尚未开通彩铃功能，请先开通彩铃功能再订购"), 30000));
		assertTrue(Accounts.rings(server).ringBoxes.isEmpty());
	}

	/** A box in 我的彩铃 opens its own page, where it can't be ordered again. */
	@Test
	public void ownMusicBoxCannotBeOrderedAgain() {
		Accounts.signIn(server, "13900000402");
		Accounts.rings(server).crOpen = true;
		Accounts.rings(server).ringBoxes.add(6001L);
		ActivityFunctionManager.showMyColorRing(Views.host());
		MyColorRing mine = Views.open(MyColorRing.class);
		assertTrue(idleUntil(() -> Views.texts(mine).contains("温馨铃音盒"), 30000));
		Views.tap(mine, "温馨铃音盒");
		RingBoxActivity box = Views.open(RingBoxActivity.class);
		assertTrue(Views.texts(box).contains("晴天的约定（彩铃版）"));
		assertFalse(box.findViewById(R.id.txtorder).isEnabled());
	}

	/** The music-box list (points task "音乐盒") shows the boxes; a tap opens that box. */
	@Test
	public void musicBoxListOpensTheTappedBox() {
		RingBoxListActivity screen = Robolectric.buildActivity(RingBoxListActivity.class).setup().get();
		assertTrue(idleUntil(() -> Views.texts(screen).contains("动感铃音盒"), 30000));
		Views.tap(screen, "温馨铃音盒");
		RingBoxActivity box = Views.open(RingBoxActivity.class);
		assertTrue(idleUntil(() -> Views.texts(box).contains("夜航船（彩铃版）"), 30000));
	}

	/** 有声读物 on the Discover grid authorizes first, then opens the Ximalaya page through the proxy the server gives. */
	@Test
	public void ximalayaOpensAfterAuthorizing() {
		Accounts.guest();
		NetConfig.setConfig("proxy_host", null, false);
		IMusicMainActivity main = Views.main(null);
		new CrIndexFunctionView2(R.id.content_fragment, main).findViewById(R.id.cr_function_ximalaya).performClick();
		assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof XimalayaMainFragment, 30000));
		assertEquals("127.0.0.1", NetConfig.getStringConfig("proxy_host", ""));
	}

	/** Without an answer to the authorization the Ximalaya page stays shut. */
	@Test
	public void ximalayaStaysShutWhenAuthorizationFails() {
		NetConfig.setConfig("proxy_host", null, false);
		NetConfig.setConfig("httpUrl", "http://127.0.0.1:1/none", false);
		IMusicMainActivity main = Views.main(null);
		new CrIndexFunctionView2(R.id.content_fragment, main).findViewById(R.id.cr_function_ximalaya).performClick();
		assertTrue(idleUntil(() -> "爱听鉴权失败".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof XimalayaMainFragment);
	}
}
