package com.telmerex.imusic.controller.songForm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.PlayerActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.Ctrl_PrivateFM;
import com.telmerex.iting.musiclib.MusicLibRecommendFragment;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.test.MainScreenTestBase;
import com.telmerex.test.Views;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 歌单 and 电台 tabs of the music library, and the private FM. */
@RunWith(RobolectricTestRunner.class)
public class SongFormAndRadioTest extends MainScreenTestBase {

	/** J24: the 歌单 tab sorts by 最热, filters by a category picked in 歌单分类, and opens a playlist. */
	@Test
	public void browseSharedPlaylistsByOrderAndCategoryThenOpenOne() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
		View tab = fragment(SongFormMusicFragment.class).getView();
		assertTrue(settleUntil(() -> Views.find(tab, "清晨好心情") != null));
		tab.findViewById(R.id.button_two).performClick();
		assertTrue(settleUntil(() -> AppStart.visibleTexts(tab).indexOf("怀旧金曲") < AppStart.visibleTexts(tab).indexOf("深夜独处")));

		tab.findViewById(R.id.bt_category_music).performClick();
		Activity category = openStarted();
		assertTrue(settleUntil(() -> Views.find(category.getWindow().getDecorView(), "雨天") != null));
		((View) Views.find(category.getWindow().getDecorView(), "雨天").getParent()).performClick();
		assertTrue(settleUntil(() -> Views.find(tab, "深夜独处") == null));
		List<String> texts = AppStart.visibleTexts(tab);
		assertTrue(texts.toString(), texts.contains("雨天") && texts.contains("雨天听歌"));

		find(tab, view -> view.getId() == R.id.song_form_layout).performClick();
		assertTrue(settleUntil(() -> screenTexts().contains("共4首")));
		assertEquals(4005, fragment(Activity_PlayList.class).getArguments().getLong("resid"));
	}

	/** A playlist favourited from the 歌单 tab shows its new count in the tab on the way back. */
	@Test
	public void aFavouriteMadeInAPlaylistShowsInTheTab() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
		View tab = fragment(SongFormMusicFragment.class).getView();
		assertTrue(settleUntil(() -> Views.find(tab, "清晨好心情") != null && Views.find(tab, " 860") != null));
		tap(tab, "清晨好心情");
		assertTrue(settleUntil(() -> screenTexts().contains("共4首")));
		View playlist = fragment(Activity_PlayList.class).getView();
		playlist.findViewById(R.id.playlist_fav_img).performClick();
		assertTrue(settleUntil(() -> Views.find(playlist, "861") != null));
		playlist.findViewById(R.id.title_icon).performClick();
		assertTrue(settleUntil(() -> fragment(Activity_PlayList.class) == null && Views.find(tab, " 861") != null));
	}

	/** A category without shared playlists hides the list and says so. */
	@Test
	public void anEmptyCategorySaysThereIsNoData() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
		View list = fragment(SongFormMusicFragment.class).getView().findViewById(R.id.listview);
		assertTrue(settleUntil(() -> Views.find(list, "清晨好心情") != null));
		main.sendBroadcast(new Intent("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_TAG").putExtra("EXTRA_TAGID", "快乐"));
		assertTrue(settleUntil(() -> !list.isShown()));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
	}

	/** J25: the 电台 tab's 场景 category plays a station's songs and opens the player. */
	@Test
	public void chooseARadioCategoryAndPlayAStation() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(4);
		View tab = fragment(RadioFragment.class).getView();
		assertTrue(settleUntil(() -> Views.find(tab, "场景") != null));
		find(tab, view -> view instanceof RadioLeftItemView && Views.find(view, "场景") != null).performClick();
		assertTrue(settleUntil(() -> Views.find(tab, "开车路上") != null));

		find(tab, view -> view.getId() == R.id.rl_radio_list_item && Views.find(view, "开车路上") != null).performClick();
		assertEquals(PlayerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		assertTrue(settleUntil(() -> player.getPlayList().size() == 4));
		assertEquals("故乡的云", player.getPlayModel().musicName);
	}

	/** J26: the 私人FM card opens the private FM, which plays the server's picks and moves on with 下一首. */
	@Test
	public void privateFmPlaysTheServersPicksOneAfterAnother() {
		find(fragment(MusicLibRecommendFragment.class).getView(), view -> view instanceof Ctrl_PrivateFM).findViewById(R.id.rl_today_recommend)
				.performClick();
		Activity fm = openStarted();
		TextView song = (TextView) fm.findViewById(R.id.fm_songname_textview);
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		assertTrue(settleUntil(() -> player.getPlayModel() != null && player.getPlayModel().musicName.contentEquals(song.getText())));
		assertEquals(CommonData.PLAYER_PRIVATE_FM, AppUtils.getLastPlayer(main));
		String first = song.getText().toString();

		fm.findViewById(R.id.fm_next_btn).performClick();
		assertTrue(settleUntil(() -> !first.contentEquals(song.getText()) && player.getPlayModel().musicName.contentEquals(song.getText())));
	}
}
