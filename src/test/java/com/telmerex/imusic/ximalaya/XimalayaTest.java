package com.telmerex.imusic.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.cr.CrIndexFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.NetConfig;
import com.telmerex.test.Accounts;
import com.telmerex.test.MainScreenTestBase;
import com.telmerex.test.UserSteps;
import com.telmerex.test.Views;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 喜马拉雅: home, category, album and the VIP zone. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaTest extends MainScreenTestBase {

	/** Opens 喜马拉雅 from 发现 and waits for its categories. */
	private View openHome() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(5);
		fragment(CrIndexFragment.class).getView().findViewById(R.id.cr_function_ximalaya).performClick();
		assertTrue(settleUntil(() -> fragment(XimalayaMainFragment.class) != null
				&& Views.find(fragment(XimalayaMainFragment.class).getView(), "大师讲堂") != null));
		return fragment(XimalayaMainFragment.class).getView();
	}

	/** J31: the home shows seven category tiles and 全部, a row of albums per category and the VIP zone; 全部 lists every category. */
	@Test
	public void browseTheHomeCategoriesAndTheirAlbums() {
		View home = openHome();
		List<String> texts = AppStart.visibleTexts(home);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("音乐", "旅游", "全部", "VIP专区", "华语金曲回顾", "三国演义")));
		assertTrue(texts.indexOf("大师讲堂") < texts.indexOf("华语金曲回顾"));

		home.findViewById(R.id.ximalaya_category_all).performClick();
		Activity all = openStarted();
		assertTrue(settleUntil(() -> Views.find(all.getWindow().getDecorView(), "相声评书") != null));
		UserSteps.tap(all.getWindow().getDecorView(), "相声评书");
		assertTrue(settleUntil(() -> fragment(XimalayaCategoryDetailFragment.class) != null
				&& Views.find(fragment(XimalayaCategoryDetailFragment.class).getView(), "经典相声") != null));
	}

	/** J32: a category shows 热门 and then one row per tag, each with its albums. */
	@Test
	public void browseACategorysTagRows() {
		openHome().findViewById(R.id.ximalaya_sound_book_layout).performClick();
		assertTrue(settleUntil(() -> fragment(XimalayaCategoryDetailFragment.class) != null));
		View category = fragment(XimalayaCategoryDetailFragment.class).getView();
		ListView rows = (ListView) category.findViewById(R.id.listview);
		assertTrue(settleUntil(() -> rows.getAdapter().getCount() == 4 && Views.find(category, "三国演义") != null));
		assertTrue(AppStart.visibleTexts(category).containsAll(Arrays.asList("有声书", "热门")));
		rows.setSelection(3);
		assertTrue(settleUntil(() -> Views.find(category, "悬疑") != null && Views.find(category, "福尔摩斯探案集") != null));
	}

	/** J33: an album lists its tracks newest first, 逆序 turns and keeps the order, a tap plays the track through the Ximalaya player. */
	@Test
	public void openAnAlbumChangeTheOrderAndPlayATrack() {
		openHome();
		tap(fragment(XimalayaMainFragment.class).getView(), "西游记");
		assertTrue(settleUntil(() -> fragment(XimalayaPlayListFragment.class) != null
				&& Views.find(fragment(XimalayaPlayListFragment.class).getView(), "共2期") != null));
		View album = fragment(XimalayaPlayListFragment.class).getView();
		List<String> texts = AppStart.visibleTexts(album);
		assertTrue(texts.toString(), texts.indexOf("第二回") < texts.indexOf("第一回"));

		tap(album, "逆序");
		assertTrue(settleUntil(() -> Views.find(album, "顺序") != null && Views.find(album, "第一回") != null
				&& AppStart.visibleTexts(album).indexOf("第一回") < AppStart.visibleTexts(album).indexOf("第二回")));
		assertTrue(main.getSharedPreferences("mXimalaya", Context.MODE_PRIVATE).getBoolean("isReverse1012", false));

		UserSteps.tap(album, "第二回");
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertTrue(settleUntil(() -> player.getPlayerStatus() == 3));
		assertEquals("第二回", ((Track) player.getCurrSound()).getTrackTitle());
		assertEquals(CommonData.PLAYER_XIMALAYA, AppUtils.getLastPlayer(main));
	}

	/** J30 for a track: the mini player opens the FM player on it, 下一首 plays the album's next track. */
	@Test
	public void theFmPlayerMovesAlongTheAlbum() {
		tap(openHome(), "西游记");
		assertTrue(settleUntil(() -> fragment(XimalayaPlayListFragment.class) != null
				&& Views.find(fragment(XimalayaPlayListFragment.class).getView(), "第二回") != null));
		UserSteps.tap(fragment(XimalayaPlayListFragment.class).getView(), "第二回");
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertTrue(settleUntil(() -> player.getPlayerStatus() == 3));

		main.findViewById(R.id.mini_player).performClick();
		settle(300);
		Activity fm = openStarted();
		TextView title = (TextView) fm.findViewById(R.id.fm_songname_textview);
		assertEquals("第二回", title.getText().toString());
		assertEquals("喜马拉雅", ((TextView) fm.findViewById(R.id.fm_singer_textview)).getText().toString());
		fm.findViewById(R.id.fm_next_btn).performClick();
		assertTrue(settleUntil(() -> player.getPlayerStatus() == 3 && "第一回".equals(((Track) player.getCurrSound()).getTrackTitle())));
		assertTrue(settleUntil(() -> "第一回".contentEquals(title.getText())));
	}

	/** A long album loads 20 tracks, and the rest when the list is scrolled to its end. */
	@Test
	public void aLongAlbumLoadsItsNextPageAtTheEnd() {
		tap(openHome(), "三国演义");
		assertTrue(settleUntil(() -> fragment(XimalayaPlayListFragment.class) != null
				&& Views.find(fragment(XimalayaPlayListFragment.class).getView(), "第23回") != null));
		View album = fragment(XimalayaPlayListFragment.class).getView();
		ListView tracks = (ListView) album.findViewById(R.id.listview);
		assertEquals(20, tracks.getAdapter().getCount() - tracks.getHeaderViewsCount() - tracks.getFooterViewsCount());
		tracks.setSelection(tracks.getAdapter().getCount() - 1);
		assertTrue(settleUntil(() -> tracks.getAdapter().getCount() - tracks.getHeaderViewsCount() - tracks.getFooterViewsCount() == 23));
		tracks.setSelection(tracks.getAdapter().getCount() - 1);
		assertTrue(settleUntil(() -> Views.find(album, "第1回") != null));
	}

	/** Opens the VIP zone's album from the home and taps its newest track. */
	private View tapAVipTrack() {
		tap(openHome(), "大师讲堂");
		assertTrue(settleUntil(() -> fragment(XimalayaPlayListFragment.class) != null
				&& Views.find(fragment(XimalayaPlayListFragment.class).getView(), "第三讲") != null));
		View album = fragment(XimalayaPlayListFragment.class).getView();
		UserSteps.tap(album, "第三讲");
		return album;
	}

	/** Orders the VIP with the SMS code the server sends, in the subscription dialog once it is up. */
	private static void orderBySmsCode(String phone) {
		assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editSmsCode) != null));
		Dialog order = ShadowDialog.getLatestDialog();
		order.findViewById(R.id.smsCodeCountTime).performClick();
		assertTrue(settleUntil(() -> server.accounts.smsCode(phone) != null));
		((EditText) order.findViewById(R.id.editSmsCode)).setText(server.accounts.smsCode(phone));
		order.findViewById(R.id.dialog_single_btnOk).performClick();
		settle(500);
	}

	/** J34: the VIP zone stays shut while the order is unpaid; once the test marks it paid, the order opens it. */
	@Test
	public void aVipAlbumPlaysOnlyAfterAPaidSubscription() {
		Accounts.signIn(server, "13900000021");
		View album = tapAVipTrack();
		Views.tapInDialog("前往开通");
		orderBySmsCode("13900000021");
		assertEquals("话费支付未完成，订购未成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", NetConfig.getStringConfig("ximalaya_vip", "0"));
		UserSteps.tap(album, "第三讲");
		Views.tapInDialog("前往开通");
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertFalse(player.isPlaying());

		server.pays.markPaid("ximalaya_vip_month");
		orderBySmsCode("13900000021");
		assertEquals("1", NetConfig.getStringConfig("ximalaya_vip", "0"));
		UserSteps.tap(album, "第三讲");
		assertTrue(settleUntil(() -> player.getPlayerStatus() == 3));
		assertEquals("第三讲", ((Track) player.getCurrSound()).getTrackTitle());
	}

	/** Without a logged-in phone, a VIP track asks to log in first. */
	@Test
	public void aVipTrackAsksAGuestToLogIn() {
		tapAVipTrack();
		Views.tapInDialog("马上登录");
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertFalse(XmPlayerManager.getInstance(main).isPlaying());
	}
}
