/*
 * Exercises the Ximalaya section reached from the main screen's 发现 page: the category home, a
 * category's tag rows, album track lists with order toggling and paging, the FM player, and the
 * VIP gate. Each test starts from the main activity opened in setUp and navigates by clicks and
 * taps. Content comes from the server provided by Host, so the tests wait for text to appear.
 * Playback is checked through XmPlayerManager's status and its current Track. The VIP flow
 * combines the subscription dialog, SMS codes read from the server's accounts, and a payment flag
 * the test sets.
 */
package com.telmerex.imusic.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.cr.CrIndexFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.NetConfig;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 喜马拉雅: home, category, album and the VIP zone. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaTest extends Host {

	private IMusicMainActivity main;

	@Before
	public void openTheMainScreen() {
		main = UserSteps.openMain();
	}

	/** Opens 喜马拉雅 from 发现 and waits for its categories. */
	private View openHome() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(5);
		UserSteps.fragment(main, CrIndexFragment.class).getView().findViewById(R.id.cr_function_ximalaya).performClick();
		// The home fragment is attached before its data arrives, so readiness is taken from the
		// 大师讲堂 tile rather than from the fragment alone.
		assertTrue(waitFor(() -> UserSteps.fragment(main, XimalayaMainFragment.class) != null
				&& UserSteps.find(UserSteps.fragment(main, XimalayaMainFragment.class).getView(), "大师讲堂") != null, 30000));
		return UserSteps.fragment(main, XimalayaMainFragment.class).getView();
	}

	/** The home shows seven category tiles and 全部, a row of albums per category and the VIP zone; 全部 lists every category. */
	@Test
	public void browseTheHomeCategoriesAndTheirAlbums() {
		View home = openHome();
		List<String> texts = UserSteps.texts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("音乐", "旅游", "全部", "VIP专区", "华语金曲回顾", "三国演义")));
		// Texts come in layout order, so 大师讲堂 appearing before 华语金曲回顾 shows that the VIP zone's
		// album sits above the category album rows.
		assertTrue(texts.indexOf("大师讲堂") < texts.indexOf("华语金曲回顾"));

		home.findViewById(R.id.ximalaya_category_all).performClick();
		// 全部 opens a separate activity rather than a fragment, so it is fetched through
		// UserSteps.opened. Its category list loads on its own, hence the wait for 相声评书.
		Activity all = UserSteps.opened(Activity.class);
		assertTrue(waitFor(() -> UserSteps.find(all.getWindow().getDecorView(), "相声评书") != null, 30000));
		UserSteps.tap(all.getWindow().getDecorView(), "相声评书");
		// Picking a category there brings XimalayaCategoryDetailFragment up inside the main
		// activity. Its readiness is recognised by the 经典相声 content.
		assertTrue(waitFor(() -> UserSteps.fragment(main, XimalayaCategoryDetailFragment.class) != null
				&& UserSteps.find(UserSteps.fragment(main, XimalayaCategoryDetailFragment.class).getView(), "经典相声") != null, 30000));
	}

	/** A category shows 热门 and then one row per tag, each with its albums. */
	@Test
	public void browseACategorysTagRows() {
		openHome().findViewById(R.id.ximalaya_sound_book_layout).performClick();
		assertTrue(waitFor(() -> UserSteps.fragment(main, XimalayaCategoryDetailFragment.class) != null, 30000));
		View category = UserSteps.fragment(main, XimalayaCategoryDetailFragment.class).getView();
		ListView rows = (ListView) category.findViewById(R.id.listview);
		// The wait needs both the four-row adapter count and an album title, because the row
		// content can fill in after the count is reached.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 4 && UserSteps.find(category, "三国演义") != null, 30000));
		assertTrue(UserSteps.texts(category).containsAll(Arrays.asList("有声书", "热门")));
		// A ListView only builds views for visible rows, so the last row (index 3) is selected
		// before its 悬疑 tag and album can be found.
		rows.setSelection(3);
		assertTrue(waitFor(() -> UserSteps.find(category, "悬疑") != null && UserSteps.find(category, "福尔摩斯探案集") != null, 30000));
	}

	/** An album lists its tracks newest first, 逆序 turns and keeps the order, a tap plays the track through the Ximalaya player. */
	@Test
	public void openAnAlbumChangeTheOrderAndPlayATrack() {
		openHome();
		UserSteps.tap(UserSteps.fragment(main, XimalayaMainFragment.class).getView(), "西游记");
		assertTrue(waitFor(() -> UserSteps.fragment(main, XimalayaPlayListFragment.class) != null
				&& UserSteps.find(UserSteps.fragment(main, XimalayaPlayListFragment.class).getView(), "共2期") != null, 30000));
		View album = UserSteps.fragment(main, XimalayaPlayListFragment.class).getView();
		List<String> texts = UserSteps.texts(album);
		// A freshly opened album lists newest first, so 第二回 precedes 第一回.
		assertTrue(texts.toString(), texts.indexOf("第二回") < texts.indexOf("第一回"));

		UserSteps.tap(album, "逆序");
		// After 逆序, the label changes to 顺序 and the list reloads in ascending order. All three
		// conditions share one wait because the reload is asynchronous.
		assertTrue(waitFor(() -> UserSteps.find(album, "顺序") != null && UserSteps.find(album, "第一回") != null
				&& UserSteps.texts(album).indexOf("第一回") < UserSteps.texts(album).indexOf("第二回"), 30000));
		// The reversed order is persisted in the mXimalaya preferences under isReverse1012.
		assertTrue(main.getSharedPreferences("mXimalaya", Context.MODE_PRIVATE).getBoolean("isReverse1012", false));

		UserSteps.tap(album, "第二回");
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		// getCurrSound is read only after the player status reaches 3, the same status every
		// playback check in this class waits for.
		assertTrue(waitFor(() -> player.getPlayerStatus() == 3, 30000));
		assertEquals("第二回", ((Track) player.getCurrSound()).getTrackTitle());
		// Playing a track through Ximalaya also records it as the last player used, which AppUtils
		// reports.
		assertEquals(CommonData.PLAYER_XIMALAYA, AppUtils.getLastPlayer(main));
	}

	/** The mini player opens the FM player on a track, 下一首 plays the album's next track. */
	@Test
	public void theFmPlayerMovesAlongTheAlbum() {
		UserSteps.tap(openHome(), "西游记");
		assertTrue(waitFor(() -> UserSteps.fragment(main, XimalayaPlayListFragment.class) != null
				&& UserSteps.find(UserSteps.fragment(main, XimalayaPlayListFragment.class).getView(), "第二回") != null, 30000));
		UserSteps.tap(UserSteps.fragment(main, XimalayaPlayListFragment.class).getView(), "第二回");
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertTrue(waitFor(() -> player.getPlayerStatus() == 3, 30000));

		main.findViewById(R.id.mini_player).performClick();
		// A condition that is never true turns waitFor into a fixed 300 pause, giving the FM
		// activity time to start before UserSteps.opened reads it.
		waitFor(() -> false, 300);
		Activity fm = UserSteps.opened(Activity.class);
		TextView title = (TextView) fm.findViewById(R.id.fm_songname_textview);
		assertEquals("第二回", title.getText().toString());
		// For these tracks the singer line shows 喜马拉雅 instead of an artist.
		assertEquals("喜马拉雅", ((TextView) fm.findViewById(R.id.fm_singer_textview)).getText().toString());
		fm.findViewById(R.id.fm_next_btn).performClick();
		// In the album's newest-first order, 下一首 moves playback from 第二回 to 第一回.
		assertTrue(waitFor(() -> player.getPlayerStatus() == 3 && "第一回".equals(((Track) player.getCurrSound()).getTrackTitle()), 30000));
		// The title view updates separately from the player, so it gets its own wait.
		assertTrue(waitFor(() -> "第一回".contentEquals(title.getText()), 30000));
	}

	/** A long album loads 20 tracks, and the rest when the list is scrolled to its end. */
	@Test
	public void aLongAlbumLoadsItsNextPageAtTheEnd() {
		UserSteps.tap(openHome(), "三国演义");
		assertTrue(waitFor(() -> UserSteps.fragment(main, XimalayaPlayListFragment.class) != null
				&& UserSteps.find(UserSteps.fragment(main, XimalayaPlayListFragment.class).getView(), "第23回") != null, 30000));
		View album = UserSteps.fragment(main, XimalayaPlayListFragment.class).getView();
		ListView tracks = (ListView) album.findViewById(R.id.listview);
		// The track count is the adapter count minus header and footer views. The first page holds
		// 20 tracks.
		assertEquals(20, tracks.getAdapter().getCount() - tracks.getHeaderViewsCount() - tracks.getFooterViewsCount());
		// Selecting the last adapter position scrolls the list to its end, and the next page is
		// loaded from there.
		tracks.setSelection(tracks.getAdapter().getCount() - 1);
		// 20 + 3 = 23 once the second page has arrived.
		assertTrue(waitFor(() -> tracks.getAdapter().getCount() - tracks.getHeaderViewsCount() - tracks.getFooterViewsCount() == 23, 30000));
		// A second scroll to the new end is needed before 第1回, the oldest and last row, is laid
		// out and can be found.
		tracks.setSelection(tracks.getAdapter().getCount() - 1);
		assertTrue(waitFor(() -> UserSteps.find(album, "第1回") != null, 30000));
	}

	/** Opens the VIP zone's album from the home and taps its newest track. */
	private View tapAVipTrack() {
		UserSteps.tap(openHome(), "大师讲堂");
		assertTrue(waitFor(() -> UserSteps.fragment(main, XimalayaPlayListFragment.class) != null
				&& UserSteps.find(UserSteps.fragment(main, XimalayaPlayListFragment.class).getView(), "第三讲") != null, 30000));
		View album = UserSteps.fragment(main, XimalayaPlayListFragment.class).getView();
		// The tap on the newest VIP track triggers the gate. Each caller handles the dialog that
		// follows.
		UserSteps.tap(album, "第三讲");
		return album;
	}

	/** Orders the VIP with the SMS code the server sends, in the subscription dialog once it is up. */
	private static void orderBySmsCode(String phone) {
		// getLatestDialog returns the most recent dialog. The wait ends when that dialog is the
		// subscription dialog with the SMS field, not the earlier prompt.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editSmsCode) != null, 30000));
		Dialog order = ShadowDialog.getLatestDialog();
		order.findViewById(R.id.smsCodeCountTime).performClick();
		// smsCodeCountTime requests a code. The server's accounts keep codes per phone, so the
		// test reads the code there and types it in.
		assertTrue(waitFor(() -> server.accounts.smsCode(phone) != null, 30000));
		((EditText) order.findViewById(R.id.editSmsCode)).setText(server.accounts.smsCode(phone));
		order.findViewById(R.id.dialog_single_btnOk).performClick();
	}

	/** The VIP zone stays shut while the order is unpaid; once the test marks it paid, the order opens it. */
	@Test
	public void aVipAlbumPlaysOnlyAfterAPaidSubscription() {
		// Signing this phone in first makes the VIP tap lead to 前往开通 instead of the login prompt
		// covered by the last test.
		Accounts.signIn(server, "13900000021");
		View album = tapAVipTrack();
		UserSteps.tap(UserSteps.dialog(), "前往开通");
		orderBySmsCode("13900000021");
		// Before markPaid, the order comes back unpaid: a toast reports it and the ximalaya_vip
		// config stays 0.
		assertTrue(waitFor(() -> "话费支付未完成，订购未成功".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals("0", NetConfig.getStringConfig("ximalaya_vip", "0"));
		UserSteps.tap(album, "第三讲");
		// Tapping the track again brings the prompt back, showing that the failed order unlocked
		// nothing and that no playback started.
		UserSteps.tap(UserSteps.dialog(), "前往开通");
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertFalse(player.isPlaying());

		// markPaid flags the monthly product on the server, so the second order goes through.
		server.pays.markPaid("ximalaya_vip_month");
		orderBySmsCode("13900000021");
		// Success shows up as NetConfig's ximalaya_vip turning to 1, after which the same track
		// plays.
		assertTrue(waitFor(() -> "1".equals(NetConfig.getStringConfig("ximalaya_vip", "0")), 30000));
		UserSteps.tap(album, "第三讲");
		assertTrue(waitFor(() -> player.getPlayerStatus() == 3, 30000));
		assertEquals("第三讲", ((Track) player.getCurrSound()).getTrackTitle());
	}

	/** Without a logged-in phone, a VIP track asks to log in first. */
	@Test
	public void aVipTrackAsksAGuestToLogIn() {
		tapAVipTrack();
		UserSteps.tap(UserSteps.dialog(), "马上登录");
		// As a guest, tapping 马上登录 starts LoginActivity, which is read as the next started
		// activity from the application's shadow.
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(XmPlayerManager.getInstance(main).isPlaying());
	}
}
