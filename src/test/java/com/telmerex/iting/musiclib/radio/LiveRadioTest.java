/*
 * Drives the radio screens of the app under Robolectric the way a user would. Each test opens
 * Ctrl_Radio from CrIndexFragment through openFromDiscover and taps rows found by their text. It
 * then checks the shared XmPlayerManager singleton, the remembered last player or the FM player
 * activity. Every wait goes through Host.waitFor, which advances the main looper's clock, so the
 * 30000 limits are clock time, not real time. JUnit runs Host's @Before before this class's own,
 * so the app's singletons are already reset when the main activity is opened.
 */
package com.telmerex.iting.musiclib.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.fm.FMPlayerActivity;
import com.telmerex.imusic.cr.CrIndexFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 收音机 (live radio through the Ximalaya SDK), its search and the FM player screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest extends Host {

	/**
	 * The main activity opened for the current test; every lookup of fragments and views starts
	 * from it.
	 */
	private IMusicMainActivity main;

	@Before
	public void openTheMainScreen() {
		main = UserSteps.openMain();
	}

	/** Opens an entry of the 发现 page and waits for the fragment it adds. */
	private <T extends android.support.v4.app.Fragment> T openFromDiscover(int entry, Class<T> type) {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(5);
		// Item 5 of the main pager is selected first so that CrIndexFragment's view is there to
		// look the entry up in; the new fragment is only searched for after the click, and it is
		// polled for because it may not exist at once.
		UserSteps.fragment(main, CrIndexFragment.class).getView().findViewById(entry).performClick();
		// Polls for up to 30000 ms of the looper's clock in 100 ms steps; the assertion fails the
		// test if the fragment never appears, so the return below never yields null.
		assertTrue(waitFor(() -> UserSteps.fragment(main, type) != null, 30000));
		return UserSteps.fragment(main, type);
	}

	/** A 全国 station plays through the Ximalaya player and shows up under 我的 → 最近收听. */
	@Test
	public void playANationalStationAndFindItInRecent() {
		Ctrl_Radio radio = openFromDiscover(R.id.cr_function_radio, Ctrl_Radio.class);
		ViewPager pages = (ViewPager) radio.getView().findViewById(R.id.pager);
		// The national station list sits on the INDEX_PROVINCE page of the radio pager.
		pages.setCurrentItem(Ctrl_Radio.INDEX_PROVINCE);
		assertTrue(waitFor(() -> UserSteps.find(pages, "中国之声") != null, 30000));
		UserSteps.row(pages, "中国之声").performClick();

		XmPlayerManager player = XmPlayerManager.getInstance(main);
		// Playback is confirmed on the SDK player itself, polled until its status reaches 3.
		assertTrue(waitFor(() -> player.getPlayerStatus() == 3, 30000));
		assertEquals("中国之声", ((Radio) player.getCurrSound()).getRadioName());
		// Starting a station also records the FM player as the app's last player.
		assertEquals(CommonData.PLAYER_FM, AppUtils.getLastPlayer(main));
		pages.setCurrentItem(Ctrl_Radio.INDEX_MY);
		// The inner find picks the MyRadioView page out of the pager, and the outer one looks for
		// the station's name only inside it, so a match on the national page doesn't count.
		assertTrue(waitFor(() -> UserSteps.find(UserSteps.find(pages, view -> view instanceof MyRadioView), "中国之声") != null, 30000));
	}

	/** 全国 → 选择省份: picking a province lists that province's stations instead of the national ones. */
	@Test
	public void pickingAProvinceListsItsStations() {
		Ctrl_Radio radio = openFromDiscover(R.id.cr_function_radio, Ctrl_Radio.class);
		ViewPager pages = (ViewPager) radio.getView().findViewById(R.id.pager);
		pages.setCurrentItem(Ctrl_Radio.INDEX_PROVINCE);
		// The national list is held by its view type so that later checks look only inside it.
		View national = UserSteps.find(pages, view -> view instanceof GrobalRadioView);
		assertTrue(waitFor(() -> UserSteps.find(national, "中国之声") != null, 30000));
		national.findViewById(R.id.catalog).performClick();
		// The catalog button starts a separate activity, taken as the one the app last opened.
		Activity provinces = UserSteps.opened(Activity.class);
		assertTrue(waitFor(() -> UserSteps.find(provinces.getWindow().getDecorView(), "北京") != null, 30000));
		UserSteps.tap(provinces.getWindow().getDecorView(), "北京");
		// Choosing a province closes the picker at once.
		assertTrue(provinces.isFinishing());
		assertTrue(waitFor(() -> UserSteps.find(national, "北京音乐广播") != null, 30000));
		List<String> texts = UserSteps.texts(national);
		// The full list of texts is the failure message; the list must now carry the chosen
		// province, and neither a national station nor a station of another province.
		assertTrue(texts.toString(), texts.contains("北京") && !texts.contains("中国之声") && !texts.contains("广东新闻广播"));
	}

	/** A search by name lists the matching stations, and a tap plays one. */
	@Test
	public void searchStationsAndPlayOne() {
		// After the radio screen opens, the search entry is found as the TextView reading 搜索 and
		// clicked through its parent view rather than the text itself.
		Ctrl_Radio radio = openFromDiscover(R.id.cr_function_radio, Ctrl_Radio.class);
		((View) UserSteps.find(radio.getView(), view -> view instanceof TextView && "搜索".contentEquals(((TextView) view).getText())).getParent()).performClick();
		assertTrue(waitFor(() -> UserSteps.fragment(main, RadioSearchFragment.class) != null, 30000));
		View search = UserSteps.fragment(main, RadioSearchFragment.class).getView();
		((EditText) search.findViewById(R.id.search_input_txt)).setText("音乐");
		// search_do submits the text set on the input field just above.
		search.findViewById(R.id.search_do).performClick();
		assertTrue(waitFor(() -> UserSteps.find(search, "北京音乐广播") != null, 30000));
		List<String> texts = UserSteps.texts(search);
		// A station matching the query must be listed, and a national station that doesn't match
		// must not.
		assertTrue(texts.toString(), texts.contains("音乐之声") && !texts.contains("中国之声"));

		UserSteps.row(search, "北京音乐广播").performClick();
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertTrue(waitFor(() -> player.getPlayerStatus() == 3, 30000));
		assertEquals("北京音乐广播", ((Radio) player.getCurrSound()).getRadioName());
	}

	/** The mini player opens the FM player on the station; 下一首 moves along the list, 收藏 keeps it. */
	@Test
	public void controlAStationFromTheFmPlayer() throws InterruptedException {
		Ctrl_Radio radio = openFromDiscover(R.id.cr_function_radio, Ctrl_Radio.class);
		ViewPager pages = (ViewPager) radio.getView().findViewById(R.id.pager);
		pages.setCurrentItem(Ctrl_Radio.INDEX_PROVINCE);
		assertTrue(waitFor(() -> UserSteps.find(pages, "中国之声") != null, 30000));
		UserSteps.row(pages, "中国之声").performClick();
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertTrue(waitFor(() -> player.getPlayerStatus() == 3, 30000));

		// The mini player, not a station row, is what opens the FM player activity here.
		main.findViewById(R.id.mini_player).performClick();
		// A condition that never holds makes waitFor just run 300 ms of the looper's clock, so the
		// activity started by the click exists before it is read.
		waitFor(() -> false, 300);
		Activity fm = UserSteps.opened(Activity.class);
		assertEquals(FMPlayerActivity.class, fm.getClass());
		TextView name = (TextView) fm.findViewById(R.id.fm_songname_textview);
		assertEquals("中国之声", name.getText().toString());
		// The FM player shows the station in the song name field and 收音机 in the singer field.
		assertEquals("收音机", ((TextView) fm.findViewById(R.id.fm_singer_textview)).getText().toString());

		fm.findViewById(R.id.fm_next_btn).performClick();
		// The name label changes right after the tap, while the SDK player is polled below until
		// it actually plays the next station.
		assertEquals("经济之声", name.getText().toString());
		assertTrue(waitFor(() -> player.getPlayerStatus() == 3 && "经济之声".equals(((Radio) player.getCurrSound()).getRadioName()), 30000));
		Thread.sleep(510); // the player drops a tap within 500 ms of the last one
		fm.findViewById(R.id.fm_fav_btn).performClick();
		// The favourite is checked through RadioManager's stored state, not through the screen.
		assertTrue(RadioManager.getInstance(fm).queryIsFav(5002));
	}
}
