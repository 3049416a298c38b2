package com.telmerex.iting.musiclib.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.model.CommonData;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.fm.FMPlayerActivity;
import com.telmerex.imusic.cr.CrIndexFragment;
import com.telmerex.test.MainScreenTestBase;
import com.telmerex.test.Views;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 收音机 (live radio through the Ximalaya SDK), its search and the FM player screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest extends MainScreenTestBase {

	/** Opens an entry of the 发现 page and waits for the fragment it adds. */
	private <T extends android.support.v4.app.Fragment> T openFromDiscover(int entry, Class<T> type) {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(5);
		fragment(CrIndexFragment.class).getView().findViewById(entry).performClick();
		assertTrue(settleUntil(() -> fragment(type) != null));
		return fragment(type);
	}

	/** The shown station row with this name under root, or null. */
	private static View station(View root, String name) {
		View row = Views.find(root, name);
		while (row != null && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** J28: a 全国 station plays through the Ximalaya player and shows up under 我的 → 最近收听. */
	@Test
	public void playANationalStationAndFindItInRecent() {
		Ctrl_Radio radio = openFromDiscover(R.id.cr_function_radio, Ctrl_Radio.class);
		ViewPager pages = (ViewPager) radio.getView().findViewById(R.id.pager);
		pages.setCurrentItem(Ctrl_Radio.INDEX_PROVINCE);
		assertTrue(settleUntil(() -> station(pages, "中国之声") != null));
		station(pages, "中国之声").performClick();

		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertTrue(settleUntil(() -> player.getPlayerStatus() == 3));
		assertEquals("中国之声", ((Radio) player.getCurrSound()).getRadioName());
		assertEquals(CommonData.PLAYER_FM, AppUtils.getLastPlayer(main));
		pages.setCurrentItem(Ctrl_Radio.INDEX_MY);
		assertTrue(settleUntil(() -> station(find(pages, view -> view instanceof MyRadioView), "中国之声") != null));
	}

	/** 全国 → 选择省份: picking a province lists that province's stations instead of the national ones. */
	@Test
	public void pickingAProvinceListsItsStations() {
		Ctrl_Radio radio = openFromDiscover(R.id.cr_function_radio, Ctrl_Radio.class);
		ViewPager pages = (ViewPager) radio.getView().findViewById(R.id.pager);
		pages.setCurrentItem(Ctrl_Radio.INDEX_PROVINCE);
		View national = find(pages, view -> view instanceof GrobalRadioView);
		assertTrue(settleUntil(() -> station(national, "中国之声") != null));
		national.findViewById(R.id.catalog).performClick();
		Activity provinces = openStarted();
		assertTrue(settleUntil(() -> Views.find(provinces.getWindow().getDecorView(), "北京") != null));
		tap(provinces.getWindow().getDecorView(), "北京");
		assertTrue(provinces.isFinishing());
		assertTrue(settleUntil(() -> station(national, "北京音乐广播") != null));
		List<String> texts = AppStart.visibleTexts(national);
		assertTrue(texts.toString(), texts.contains("北京") && !texts.contains("中国之声") && !texts.contains("广东新闻广播"));
	}

	/** J29: a search by name lists the matching stations, and a tap plays one. */
	@Test
	public void searchStationsAndPlayOne() {
		Ctrl_Radio radio = openFromDiscover(R.id.cr_function_radio, Ctrl_Radio.class);
		tapTitleIcon(radio.getView(), "搜索");
		assertTrue(settleUntil(() -> fragment(RadioSearchFragment.class) != null));
		View search = fragment(RadioSearchFragment.class).getView();
		((EditText) search.findViewById(R.id.search_input_txt)).setText("音乐");
		search.findViewById(R.id.search_do).performClick();
		assertTrue(settleUntil(() -> station(search, "北京音乐广播") != null));
		List<String> texts = AppStart.visibleTexts(search);
		assertTrue(texts.toString(), texts.contains("音乐之声") && !texts.contains("中国之声"));

		station(search, "北京音乐广播").performClick();
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertTrue(settleUntil(() -> player.getPlayerStatus() == 3));
		assertEquals("北京音乐广播", ((Radio) player.getCurrSound()).getRadioName());
	}

	/** J30: the mini player opens the FM player on the station; 下一首 moves along the list, 收藏 keeps it. */
	@Test
	public void controlAStationFromTheFmPlayer() throws InterruptedException {
		Ctrl_Radio radio = openFromDiscover(R.id.cr_function_radio, Ctrl_Radio.class);
		ViewPager pages = (ViewPager) radio.getView().findViewById(R.id.pager);
		pages.setCurrentItem(Ctrl_Radio.INDEX_PROVINCE);
		assertTrue(settleUntil(() -> station(pages, "中国之声") != null));
		station(pages, "中国之声").performClick();
		XmPlayerManager player = XmPlayerManager.getInstance(main);
		assertTrue(settleUntil(() -> player.getPlayerStatus() == 3));

		main.findViewById(R.id.mini_player).performClick();
		settle(300);
		Activity fm = openStarted();
		assertEquals(FMPlayerActivity.class, fm.getClass());
		TextView name = (TextView) fm.findViewById(R.id.fm_songname_textview);
		assertEquals("中国之声", name.getText().toString());
		assertEquals("收音机", ((TextView) fm.findViewById(R.id.fm_singer_textview)).getText().toString());

		fm.findViewById(R.id.fm_next_btn).performClick();
		assertEquals("经济之声", name.getText().toString());
		assertTrue(settleUntil(() -> player.getPlayerStatus() == 3 && "经济之声".equals(((Radio) player.getCurrSound()).getRadioName())));
		Thread.sleep(510); // the player drops a tap within 500 ms of the last one
		fm.findViewById(R.id.fm_fav_btn).performClick();
		assertTrue(RadioManager.getInstance(fm).queryIsFav(5002));
	}
}
