/*
 * Robolectric tests for the 歌单 and 电台 tabs of the music library and for the private FM. Before
 * each test the main screen is opened fresh; tests pick a tab by ViewPager index (2 for 歌单, 4 for
 * 电台), find views by text or id with UserSteps, and poll with waitFor. A playlist opens as an
 * Activity_PlayList fragment inside the main screen, while playback is checked through the
 * MusicPlayManager instance for the main screen. One test points httpUrl at an unreachable local
 * port to check the failure toast.
 */
package com.telmerex.imusic.controller.songForm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.PlayerActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.iting.musiclib.Ctrl_PrivateFM;
import com.telmerex.iting.musiclib.MusicLibRecommendFragment;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.NetConfig;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 歌单 and 电台 tabs of the music library, and the private FM. */
@RunWith(RobolectricTestRunner.class)
public class SongFormAndRadioTest extends Host {

	/**
	 * Set anew before each test by openTheMainScreen.
	 */
	private IMusicMainActivity main;

	@Before
	public void openTheMainScreen() {
		main = UserSteps.openMain();
	}

	/** The 歌单 tab sorts by 最热, filters by a category picked in 歌单分类, and opens a playlist. */
	@Test
	public void browseSharedPlaylistsByOrderAndCategoryThenOpenOne() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
		// tab is the fragment's root view, searched by text for the rest of the test.
		View tab = UserSteps.fragment(main, SongFormMusicFragment.class).getView();
		// 清晨好心情 is in the default listing, so finding it marks the first load as done.
		assertTrue(waitFor(() -> UserSteps.find(tab, "清晨好心情") != null, 30000));
		// button_two switches the order, and in 最热 order 怀旧金曲 comes before 深夜独处.
		tab.findViewById(R.id.button_two).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(tab).indexOf("怀旧金曲") < UserSteps.texts(tab).indexOf("深夜独处"), 30000));

		tab.findViewById(R.id.bt_category_music).performClick();
		// The category picker is looked up as a plain Activity.
		Activity category = UserSteps.opened(Activity.class);
		assertTrue(waitFor(() -> UserSteps.find(category.getWindow().getDecorView(), "雨天") != null, 30000));
		((View) UserSteps.find(category.getWindow().getDecorView(), "雨天").getParent()).performClick();
		// Clicking the parent of the 雨天 label picks that category; the list counts as filtered
		// once 深夜独处 is gone.
		assertTrue(waitFor(() -> UserSteps.find(tab, "深夜独处") == null, 30000));
		List<String> texts = UserSteps.texts(tab);
		// The texts go into the failure message, so a wrong listing shows what was on screen.
		assertTrue(texts.toString(), texts.contains("雨天") && texts.contains("雨天听歌"));

		// The first song_form_layout row is opened; under 雨天 this is the playlist checked below.
		UserSteps.find(tab, view -> view.getId() == R.id.song_form_layout).performClick();
		assertTrue(waitFor(() -> UserSteps.texts(main).contains("共4首"), 30000));
		// The playlist fragment opens inside the main screen with 4 songs, and its resid argument
		// must be 4005.
		assertEquals(4005, UserSteps.fragment(main, Activity_PlayList.class).getArguments().getLong("resid"));
	}

	/** A playlist favourited from the 歌单 tab shows its new count in the tab on the way back. */
	@Test
	public void aFavouriteMadeInAPlaylistShowsInTheTab() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
		View tab = UserSteps.fragment(main, SongFormMusicFragment.class).getView();
		// The tab writes its count with a leading space, so the count of 860 before the favourite
		// is matched as " 860".
		assertTrue(waitFor(() -> UserSteps.find(tab, "清晨好心情") != null && UserSteps.find(tab, " 860") != null, 30000));
		UserSteps.tap(tab, "清晨好心情");
		assertTrue(waitFor(() -> UserSteps.texts(main).contains("共4首"), 30000));
		View playlist = UserSteps.fragment(main, Activity_PlayList.class).getView();
		playlist.findViewById(R.id.playlist_fav_img).performClick();
		// Inside the playlist the count shows without the space, and 861 is one more than the 860
		// seen before.
		assertTrue(waitFor(() -> UserSteps.find(playlist, "861") != null, 30000));
		// title_icon leads back to the tab, which must then show the new count without the test
		// reloading it.
		playlist.findViewById(R.id.title_icon).performClick();
		// The wait needs both: the playlist fragment gone and the tab's count at 861.
		assertTrue(waitFor(() -> UserSteps.fragment(main, Activity_PlayList.class) == null && UserSteps.find(tab, " 861") != null, 30000));
	}

	/** A category without shared playlists hides the list and says so. */
	@Test
	public void anEmptyCategorySaysThereIsNoData() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
		// list is the list view itself, so the isShown and alpha checks apply to it alone.
		View list = UserSteps.fragment(main, SongFormMusicFragment.class).getView().findViewById(R.id.listview);
		// the list has faded in, as a user sees it
		assertTrue(waitFor(() -> UserSteps.find(list, "清晨好心情") != null && list.getAlpha() == 1f, 30000));
		// The category arrives by broadcast with the EXTRA_TAGID extra, skipping the picker
		// screen; 快乐 is a category with no shared playlists.
		main.sendBroadcast(new Intent("COM.TELMEREX.IMUSIC.CONTROLLER.SONG_FORM_TAG").putExtra("EXTRA_TAGID", "快乐"));
		// An empty result hides the list instead of showing an empty one.
		assertTrue(waitFor(() -> !list.isShown(), 30000));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
	}

	/** The 电台 tab's 场景 category plays a station's songs and opens the player. */
	@Test
	public void chooseARadioCategoryAndPlayAStation() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(4);
		View tab = UserSteps.fragment(main, RadioFragment.class).getView();
		assertTrue(waitFor(() -> UserSteps.find(tab, "场景") != null, 30000));
		// The left column's items are RadioLeftItemView rows, and the one holding 场景 is clicked
		// rather than the label itself.
		UserSteps.find(tab, view -> view instanceof RadioLeftItemView && UserSteps.find(view, "场景") != null).performClick();
		assertTrue(waitFor(() -> UserSteps.find(tab, "开车路上") != null, 30000));

		// The station row is found by its id together with the 开车路上 label inside it.
		UserSteps.find(tab, view -> view.getId() == R.id.rl_radio_list_item && UserSteps.find(view, "开车路上") != null).performClick();
		// The player screen is checked on the application's queue of started activities, before
		// the station's songs have loaded.
		assertEquals(PlayerActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		// The play list then fills with the station's 4 songs, and the first to play is 故乡的云.
		assertTrue(waitFor(() -> player.getPlayList().size() == 4, 30000));
		assertEquals("故乡的云", player.getPlayModel().musicName);

		// with the network gone, a station says that its songs could not be loaded
		NetConfig.setConfig("httpUrl", "http://127.0.0.1:1/none", false);
		// With httpUrl at port 1 of the local host, the same station click cannot reach the server
		// and must end in the 加载失败 toast.
		UserSteps.find(tab, view -> view.getId() == R.id.rl_radio_list_item && UserSteps.find(view, "开车路上") != null).performClick();
		assertTrue(waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()), 30000));
	}

	/** The 私人FM card opens the private FM, which plays the server's picks and moves on with 下一首. */
	@Test
	public void privateFmPlaysTheServersPicksOneAfterAnother() {
		// The 私人FM card is found as a Ctrl_PrivateFM view within the recommend fragment, and its
		// rl_today_recommend area is clicked.
		UserSteps.find(UserSteps.fragment(main, MusicLibRecommendFragment.class).getView(), view -> view instanceof Ctrl_PrivateFM).findViewById(R.id.rl_today_recommend)
				.performClick();
		Activity fm = UserSteps.opened(Activity.class);
		TextView song = (TextView) fm.findViewById(R.id.fm_songname_textview);
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		// The FM counts as playing once the player's current song matches the name on screen; both
		// are polled, since either may arrive first.
		assertTrue(waitFor(() -> player.getPlayModel() != null && player.getPlayModel().musicName.contentEquals(song.getText()), 30000));
		// Opening the FM records it as the last player used.
		assertEquals(CommonData.PLAYER_PRIVATE_FM, AppUtils.getLastPlayer(main));
		// The first name is kept so the next step can prove that 下一首 changes the song.
		String first = song.getText().toString();

		fm.findViewById(R.id.fm_next_btn).performClick();
		// 下一首 must change the name shown and keep the player in step with it.
		assertTrue(waitFor(() -> !first.contentEquals(song.getText()) && player.getPlayModel().musicName.contentEquals(song.getText()), 30000));
	}
}
