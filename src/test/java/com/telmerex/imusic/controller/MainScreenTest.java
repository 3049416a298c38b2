/*
 * Exercises IMusicMainActivity after `UserSteps.openMain` has opened it before each test. The
 * tests cover switching pages from the header, search over the pages, the double back press, the
 * menu dialog, the mini player and the notification broadcasts. They also cover hot-word search
 * and the playlist category filter. Playback goes through the MusicPlayManager singleton, so both
 * the screen and the assertions read the same player state. Song names, singers, words and
 * playlists come from the test server's data, so the expected texts depend on that data.
 */
package com.telmerex.imusic.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.fragment.MainFragmentNew;
import com.telmerex.imusic.controller.fragment.SearchFragment;
import com.telmerex.imusic.controller.more.systemsettings.SysSettingsActivity;
import com.telmerex.imusic.controller.search.SearchResultFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.Status;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's pages, menu, mini player and the notification's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * MusicPlayManager is a singleton on the application. The screen shows this same instance's
	 * state, and the tests drive and read it.
	 */
	private final MusicPlayManager player = MusicPlayManager.getInstance(app);
	private IMusicMainActivity main;

	@Before
	public void openTheMainScreen() {
		// This runs before each test, so every test starts on a freshly opened main screen.
		main = UserSteps.openMain();
	}

	/** Plays two songs from the server and waits until the first one plays. */
	private List<PlayModel> playTwoSongs() {
		// Each model sets only a resID and type 5. The names shown later, such as "夜航船", must come
		// from the server's data for 1003.
		List<PlayModel> list = new ArrayList<PlayModel>();
		for (long resId : new long[] {1003, 1004}) {
			PlayModel model = new PlayModel();
			model.resID = resId;
			model.type = 5;
			list.add(model);
		}
		player.play(list);
		// Returns only once the first song (1003) is playing. The list is returned so callers can
		// refer to the queue.
		assertTrue(waitFor(() -> player.getPlayStatus() == Status.started, 30000, 0));
		return list;
	}

	@Test
	public void theHeaderSwitchesPagesSearchOpensOverThemAndBackLeavesInTwoPresses() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// The main screen opens on the online page.
		assertEquals(MainFragmentNew.PAGE_ONLINE, pager.getCurrentItem());
		main.findViewById(R.id.mine_btn_ll).performClick();
		assertEquals(MainFragmentNew.PAGE_MINE, pager.getCurrentItem());
		// Switching to the mine page sends the "com.telmerex.iting.update.userscore" broadcast.
		// Robolectric records every sent broadcast, so the test checks that one such intent
		// exists.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(sent -> "com.telmerex.iting.update.userscore".equals(sent.getAction())));

		main.findViewById(R.id.search_btn).performClick();
		// The condition never holds, so this call only lets 100 ms pass. That gives the fragment
		// transaction time to commit.
		waitFor(() -> false, 100, 0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof SearchFragment);
		// With search open, the first back press returns to MainFragmentNew without leaving the
		// screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> false, 100, 0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof MainFragmentNew);

		// The first back press on the main fragment only shows the toast. The second one, right
		// after, moves the task to the back.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回到桌面", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void theMenuKeyOpensTheMenuWhoseSettingsItemOpensTheSettings() {
		// The menu key opens a Dialog, not an options menu. It is read back through ShadowDialog.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		menu.findViewById(R.id.menu_item_system).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SysSettingsActivity.class.getName(), started.getComponent().getClassName());
		// The settings item both starts SysSettingsActivity and closes the menu.
		assertFalse(menu.isShowing());
	}

	@Test
	public void theMiniPlayerShowsTheSongAndPausesAndOpensThePlayer() {
		TextView song = (TextView) main.findViewById(R.id.mini_player_song_textview);
		playTwoSongs();
		// The mini player fills in the name and singer once the server's details for 1003 arrive,
		// so it is polled.
		assertTrue(waitFor(() -> "夜航船".equals(song.getText().toString()), 30000, 0));
		assertEquals("陈远", ((TextView) main.findViewById(R.id.mini_player_singer_textview)).getText().toString());
		// Tapping the button while playing pauses. The status change is observed on the player,
		// not on the button.
		main.findViewById(R.id.mini_player_play_or_pause_btn).performClick();
		assertTrue(waitFor(() -> player.getPlayStatus() == Status.paused, 30000, 0));
		main.findViewById(R.id.mini_player).performClick();
		assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theNotificationButtonsPauseAndPlayTheNextSong() {
		playTwoSongs();
		// The notification buttons reach the screen as broadcasts with these action constants,
		// sent here directly.
		app.sendBroadcast(new Intent(IMusicMainActivity.StatuBarPlayState));
		assertTrue(waitFor(() -> player.getPlayStatus() == Status.paused, 30000, 0));
		app.sendBroadcast(new Intent(IMusicMainActivity.StatuBarNext));
		// Next moves from 1003 to 1004, and playback resumes even though it was paused just
		// before.
		assertTrue(waitFor(() -> player.getPlayModel().resID == 1004 && player.getPlayStatus() == Status.started, 30000, 0));
	}

	@Test
	public void aHotWordSearchesItAndChangeShowsTheNextWords() {
		main.findViewById(R.id.search_btn).performClick();
		Host.waitFor(() -> false, 300);
		GridView words = (GridView) main.findViewById(R.id.search_hot_words_grid);
		// The hot-word grid shows six words at a time. The first comes from the server's first
		// page of hot words.
		assertTrue(Host.waitFor(() -> words.getChildCount() == 6, 30000));
		assertEquals("晴天的约定", ((TextView) words.getChildAt(0)).getText().toString());
		main.findViewById(R.id.search_hot_words_refresh).performClick();
		// The refresh loads the next set. Item 1 of the new set is the word searched below.
		assertTrue(Host.waitFor(() -> "追光者之歌".equals(((TextView) words.getChildAt(1)).getText().toString()), 30000));
		// `performItemClick` calls the grid's item listener with position 1 and id 0, as a tap on
		// that cell would.
		words.performItemClick(words.getChildAt(1), 1, 0);
		Host.waitFor(() -> false, 300);
		View results = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof SearchResultFragment);
		assertTrue(Host.waitFor(() -> UserSteps.find(results, "追光者之歌") != null && UserSteps.find(results, "星河乐队") != null, 30000));
	}

	@Test
	public void aPickedPlaylistCategoryFiltersThePlaylistsPage() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// INDEX_GEDAN is the playlists page. The pause lets it lay out before its category button
		// is clicked.
		pager.setCurrentItem(MainFragmentNew.INDEX_GEDAN);
		Host.waitFor(() -> false, 500);
		main.findViewById(R.id.bt_category_music).performClick();
		MusicCategoryActivity categories = UserSteps.opened(MusicCategoryActivity.class);
		assertTrue(Host.waitFor(() -> UserSteps.find(categories.getWindow().getDecorView(), "运动") != null, 30000));
		UserSteps.tap(categories, "运动");
		// Picking a category closes the category screen and hands the choice back to the main
		// screen.
		assertTrue(categories.isFinishing());
		Button button = (Button) main.findViewById(R.id.bt_category_music);
		View page = button;
		// The loop climbs from the button to the pager's direct child, which is the whole
		// playlists page. The search below then stays within that page.
		while (page.getParent() != pager) {
			page = (View) page.getParent();
		}
		View playlists = page;
		// The filter holds only when the button shows the picked category, a playlist in "运动" is
		// listed, and one outside it ("深夜独处") is gone.
		assertTrue(Host.waitFor(() -> "运动".equals(button.getText().toString())
				&& UserSteps.find(playlists, "跑步节奏") != null && UserSteps.find(playlists, "深夜独处") == null, 30000));
	}
}
