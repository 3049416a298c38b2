/*
 * Opens the share screen through ShareManager from a plain Activity, waits for APPShareActivity,
 * and taps a channel row by its layout id. Each test then checks the server's share count for that
 * channel and resource, and the toast shown by the channel's entry activity. The last two tests
 * cover an incoming request to pick a song and a page with no address, which is refused.
 */
package com.telmerex.imusic.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenberen.xjiting.R;
import com.fenberen.xjiting.wxapi.WXEntryActivity;
import com.fenberen.xjiting.yxapi.YXEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.telmerex.imusic.controller.LoadingActivity;
import com.telmerex.imusic.controller.wxapi.WXShareUtil;
import com.telmerex.imusic.share.weibo.SinaWeiboV2;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing a song, an album, a web page and the app, and coming back from the channel. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends Host {

	/**
	 * A new caller is set up for each test, since JUnit creates a fresh test instance each time.
	 */
	private final Activity caller = Robolectric.setupActivity(Activity.class);

	@Test
	public void aSongSharedToWechatFriendsIsReported() {
		ShareManager.showShareDialog(caller, 1001, 0, "晴天的约定", "");
		APPShareActivity share = UserSteps.opened(APPShareActivity.class);
		// The share text is filled from the server, so the test waits for the singer's name before
		// tapping a channel.
		assertTrue(waitFor(() -> UserSteps.texts(share).contains("林夏"), 30000, 0));
		share.findViewById(R.id.RelativeLayout01).performClick();
		// shares(channel, id) counts the server's share reports; the WeChat-friends row reports
		// under Weixin with the song's id.
		assertTrue(waitFor(() -> server.appData.shares("Weixin", 1001) == 1, 30000, 0));
		UserSteps.opened(WXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAlbumSharedToWeiboIsPostedWithTheTypedText() {
		ShareManager.showShareAlbumDialog(caller, 3001, 2, "夏日来信", "林夏");
		APPShareActivity share = UserSteps.opened(APPShareActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(share).contains("写给夏天的一封信"), 30000, 0));
		// The Weibo row opens a dialog; the typed text is posted when btnOk is pressed.
		share.findViewById(R.id.RelativeLayout04).performClick();
		((EditText) UserSteps.dialog().findViewById(R.id.edtShareContent)).setText("夏天必听");
		UserSteps.dialog().findViewById(R.id.btnOk).performClick();
		UserSteps.opened(SinaWeiboV2.class);
		assertTrue(waitFor(() -> server.appData.shares("Weibo", 3001) == 1, 30000, 0));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWebPageSharedToYixinIsReported() {
		// A web page has no resource id, so its report is counted under -1.
		ShareManager.showShareWeb(caller, "参与抽奖赢取演唱会门票", "夏日音乐节抽奖", server.mediaUrl("summer_festival.html"), "shareClientPic");
		APPShareActivity share = UserSteps.opened(APPShareActivity.class);
		assertTrue(UserSteps.texts(share).contains("夏日音乐节抽奖"));
		share.findViewById(R.id.RelativeLayout06).performClick();
		assertTrue(waitFor(() -> server.appData.shares("Yixin", -1) == 1, 30000, 0));
		UserSteps.opened(YXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** The app's start authorizes first, which brings the share text the server configures. */
	@Test
	public void theAppIsRecommendedToYixinFriendsAndThroughTheSystemShare() {
		// Authorizing as a guest first brings the share text the server configures, which the
		// screen then shows.
		Accounts.guest();
		ShareManager.showShareApp(caller);
		APPShareActivity share = UserSteps.opened(APPShareActivity.class);
		assertTrue(UserSteps.texts(share).contains("爱听新疆"));
		share.findViewById(R.id.RelativeLayout06).performClick();
		UserSteps.opened(YXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The system share row starts a chooser wrapping an ACTION_SEND-style intent in
		// EXTRA_INTENT, whose text begins with the configured share text.
		share.findViewById(R.id.RelativeLayout05).performClick();
		Intent chooser = org.robolectric.Shadows.shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("爱听新疆：海量正版音乐"));
		assertTrue(waitFor(() -> server.appData.shares("other", -1) == 1, 30000, 0));
	}

	/** WeChat asks the app for a song to send: the app starts to let the user pick one. */
	@Test
	public void wechatAskingForASongStartsTheAppToPickOne() {
		// The extras mimic what WeChat's SDK sends: a get-message command and a transaction id.
		Intent ask = new Intent(caller, WXEntryActivity.class).putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX)
				.putExtra("_wxapi_basereq_transaction", "wx42");
		Robolectric.buildActivity(WXEntryActivity.class, ask).setup();
		Intent start = org.robolectric.Shadows.shadowOf(caller.getApplication()).getNextStartedActivity();
		// The entry activity starts LoadingActivity with the wx_share_select action so the user
		// can pick a song.
		assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("wx_share_select", start.getAction());
		// The transaction is kept by WXShareUtil so the later reply can be matched to the request.
		assertEquals("wx42", WXShareUtil.getTransaction());
	}

	@Test
	public void aPageWithoutAnAddressIsNotShared() {
		// An empty address is refused with a toast, and no activity is started.
		ShareManager.showShareWeb(caller, "参与抽奖赢取演唱会门票", "夏日音乐节抽奖", "", "shareClientPic");
		assertEquals("当前网页不支持分享", ShadowToast.getTextOfLatestToast());
		assertEquals(null, org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity());
	}
}
