/*
 * Checks VIP subscription and payment flows against the server held by Host. PayTask's result
 * status is a static switch that a test sets before paying. Each test signs in or opens a payment
 * screen, taps the pay controls, and polls toasts, dialogs or NetConfig's itingVip. The paid state
 * is reached only after both setting the status and marking the order paid on the server. @After
 * resets these static values so they do not carry into the next test.
 */
package com.telmerex.imusic.controller.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.more.MoreMainFragment;
import com.telmerex.imusic.controller.search.SearchResultFragment;
import com.telmerex.imusic.controller.webview.WebViewActivity;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** VIP and payment: nothing is paid unless the test's own call says so. */
@RunWith(RobolectricTestRunner.class)
public class VipPayTest extends Host {

	@After
	public void unpaidAgain() {
		// Restores the unpaid status and clears both VIP flags, so every test starts unpaid.
		PayTask.setResultStatus("6001");
		NetConfig.setConfig("itingVip", 0, false);
		NetConfig.setConfig("subscribeInSideSwitch", 0, false);
	}

	private static String loadedUrl(WebViewActivity web) {
		// Returns the URL the page's WebView was last asked to load, read through its shadow.
		return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	@Test
	public void xinjiangPackageOpensItsPayPageAndTheStatusLightsOnceSubscribed() {
		Accounts.signIn(server, "13900002001");
		ActivityController<IMusicMainActivity> controller = UserSteps.mainController(null);
		IMusicMainActivity main = controller.get();
		// The More screen is added directly as a fragment. The looper is then idled so the screen
		// lays out before its grid is read.
		main.addFragment(new MoreMainFragment());
		shadowOf(Looper.getMainLooper()).idle();
		View screen = main.findViewById(R.id.more_gridview);
		assertTrue(waitFor(() -> UserSteps.texts(screen).contains("爱听新疆"), 30000, 0));
		UserSteps.tap(screen, "我要包月");
		// For this account, 我要包月 opens the Xinjiang pay URL from the config, which is compared
		// with what the WebView loaded.
		assertEquals(NetConfig.getStringConfig("XinJiangVipPayUrl", ""), loadedUrl(UserSteps.opened(WebViewActivity.class)));

		UserSteps.tap(screen, "爱听新疆");
		UserSteps.opened(WebViewActivity.class);
		// A return to the main screen is simulated by pause and resume. The clock is then advanced
		// ten seconds, and a one-second wait lets any reply land.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> false, 1000, 0);
		// Nothing is subscribed yet, so itingVip must still be 0.
		assertEquals(0, NetConfig.getIntConfig("itingVip", 0));
		// the test's own call: the account subscribes on the pay page; the retry a minute later finds it
		server.rings.account(NetConfig.getStringConfig("sessionId", "")).subscriptions.add("xinjiang_vip");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Once the subscription is found, itingVip becomes 1 and 我要包月 opens VipMainActivity
		// instead of the pay page.
		assertTrue(waitFor(() -> NetConfig.getIntConfig("itingVip", 0) == 1, 30000, 0));

		UserSteps.tap(screen, "我要包月");
		VipMainActivity vip = UserSteps.opened(VipMainActivity.class);
		ImageView icon = (ImageView) vip.findViewById(R.id.vip_show_icon);
		// The lit icon is checked by the resource id its drawable was created from.
		assertEquals(R.drawable.vip_light, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void vipBoughtWithAlipayOnlyWhenPaid() {
		Accounts.signIn(server, "13900002002");
		// A plain activity serves as the starter, and the payment screen is then read as the
		// activity it opened.
		VipPaymentActivity.startVipPaymentAcitivity(Robolectric.setupActivity(Activity.class), null);
		VipPaymentActivity payment = UserSteps.opened(VipPaymentActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(payment).contains("应付金额10元，请选择付款方式"), 30000, 0));
		payment.findViewById(R.id.vip_payment_ensure_pay_btn).performClick();
		// With the status left by unpaidAgain, paying ends with this toast.
		assertTrue(waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));

		PayTask.setResultStatus("9000");
		// Both steps are needed: with the status alone the server has no record and the app
		// answers "订单未支付", as the last test shows.
		server.pays.markPaid("vip_month");
		payment.findViewById(R.id.vip_payment_ensure_pay_btn).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(UserSteps.dialog()).contains("您已开通爱听VIP包月"), 30000, 0));
		// The button label has spaces inside it, so the tap must match that exact text.
		UserSteps.tap(UserSteps.dialog(), "确    定");
		assertEquals(1, NetConfig.getIntConfig("itingVip", 0));
		// Confirming the dialog finishes the payment activity.
		assertTrue(payment.isFinishing());
	}

	/** A priced song tapped in a search's list is not played: its purchase is offered, and paying is refused unpaid. */
	@Test
	public void aPricedSongIsOfferedForSaleInsteadOfPlayedAndItsPayIsRefusedUnpaid() {
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.search_btn).performClick();
		UserSteps.tap(main, "搜索歌曲、歌手、专辑");
		((EditText) main.findViewById(R.id.search_main_edit)).setText("胡杨");
		main.findViewById(R.id.search_main_button).performClick();
		UserSteps.tap(UserSteps.screenOf(main, SearchResultFragment.class), "金色胡杨");
		View dialog = UserSteps.dialog();
		// The dialog texts are the failure message, so a mismatch shows the dialog's content.
		assertTrue(UserSteps.texts(dialog).toString(), UserSteps.texts(dialog).contains("《金色胡杨》为付费歌曲，2元购买后即可收听"));
		UserSteps.tap(dialog, "立即购买");
		assertTrue(Host.waitFor(() -> "支付未完成，购买未成功".equals(ShadowToast.getTextOfLatestToast()), 30000));
		// No music URL was set, so the priced song never reached the player.
		assertEquals(null, MusicPlayerServiceManager.getMusicUrl());
	}

	@Test
	public void aPaymentTheServerHasNotRecordedOrWechatMissingOpensNothing() {
		VipPaymentActivity.startVipPaymentAcitivity(Robolectric.setupActivity(Activity.class), null);
		VipPaymentActivity payment = UserSteps.opened(VipPaymentActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(payment).contains("微信支付"), 30000, 0));
		PayTask.setResultStatus("9000");
		// The status says paid but the server has no record of the order, so the app reports it
		// unpaid and itingVip stays 0.
		payment.findViewById(R.id.vip_payment_ensure_pay_btn).performClick();
		assertTrue(waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
		assertEquals(0, NetConfig.getIntConfig("itingVip", 0));

		UserSteps.tap(payment.getWindow().getDecorView(), "微信支付");
		payment.findViewById(R.id.vip_payment_ensure_pay_btn).performClick();
		// Read without waiting, so this refusal comes straight from the tap.
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
	}
}
