/*
 * Tests PlayerActivity opened on a two-song queue (1003 "夜航船", 1004 "故乡的云") that is already
 * playing through the MusicPlayManager singleton. The tests cover the queue list, the favourite
 * heart, lyric search with its time offset and error report, and the singer page's related
 * playlists. Results are checked on the player, on FavoriteManager, on the test server's
 * favourites and on toasts. The centre page's buttons ignore a tap within 500 ms of the previous
 * one, so those are pressed through `tap`.
 */
package com.telmerex.imusic.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.Status;
import com.telmerex.net.NetConfig;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The full player's queue, centre and singer pages, opened on a playing list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The player is a singleton, so the activity built in setup shows this same instance's queue
	 * and state.
	 */
	private final MusicPlayManager player = MusicPlayManager.getInstance(app);
	private PlayerActivity activity;

	/**
	 * The activity is built only after playback has started, so it opens on a queue with a current
	 * song.
	 */
	@Before
	public void playTwoSongsAndOpenThePlayer() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		String[] names = {"夜航船", "故乡的云"};
		for (int i = 0; i < names.length; i++) {
			PlayModel model = new PlayModel();
			model.resID = 1003 + i;
			model.type = 5;
			model.musicName = names[i];
			// Both models name the same singer. The singer page asserts "歌手：陈远" from this value.
			model.songerName = "陈远";
			list.add(model);
		}
		player.play(list);
		assertTrue(waitFor(() -> player.getPlayStatus() == Status.started, 30000, 0));
		activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
	}

	/** Taps a view of the centre page, which drops a second tap within 500 ms. */
	private void tap(int id) throws InterruptedException {
		// Waiting 510 ms, just over the 500 ms window, makes sure each tap counts, including the
		// first one after setup.
		Thread.sleep(510);
		activity.findViewById(id).performClick();
	}

	@Test
	public void theQueueListsThePlayingSongsAndATapPlaysOne() {
		ListView queue = (ListView) activity.findViewById(R.id.player_playlist_listview);
		waitFor(() -> queue.getChildCount() == 2, 30000, 0);
		assertEquals("故乡的云", ((TextView) queue.getChildAt(1).findViewById(R.id.songname_textview)).getText().toString());
		// The first row carries the playing label because 1003 is the current song.
		assertEquals(View.VISIBLE, queue.getChildAt(0).findViewById(R.id.playing_label_imageview).getVisibility());
		// Tapping row 1 switches playback to its song, 1004.
		queue.getChildAt(1).performClick();
		assertTrue(waitFor(() -> player.getPlayModel().resID == 1004 && player.getPlayStatus() == Status.started, 30000, 0));
	}

	@Test
	public void theHeartFavouritesThePlayingSongAndASecondTapTakesItBack() throws Exception {
		View heart = activity.findViewById(R.id.player_fav_btn);
		tap(R.id.player_fav_btn);
		// FavoriteManager is updated after the server answers, so the check is polled.
		assertTrue(waitFor(() -> FavoriteManager.getInstance(app).playModelIsFav(player.getPlayModel()), 30000, 0));
		assertTrue(heart.isSelected());
		// The server's list is keyed by the session id, which defaults to "0" when none is saved.
		// The first entry must be the song playing when the heart was tapped.
		assertEquals(1003, server.favourites.favourites(NetConfig.getStringConfig("sessionId", "0")).get(0).get("resId").getAsLong());

		// A second tap on a favourited song removes it. The heart then loses its selected state.
		tap(R.id.player_fav_btn);
		assertTrue(waitFor(() -> !FavoriteManager.getInstance(app).playModelIsFav(player.getPlayModel()), 30000, 0));
		assertFalse(heart.isSelected());
	}

	@Test
	public void aSearchedLyricShowsItsTimeShiftsAndAnErrorIsReported() throws Exception {
		tap(R.id.player_lyricSearch_btn);
		UserSteps.tap(UserSteps.dialog(), "搜索");
		// `String.valueOf` gives "null" for a lyric not yet set, so the check simply fails until
		// the searched lyric arrives.
		assertTrue(waitFor(() -> String.valueOf(player.getPlayModel().lrc).contains("夜色里一盏灯"), 30000, 0));
		tap(R.id.player_lyricOffset_btn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_lyricOffset_panel).getVisibility());
		// Each plus step shifts the lyric by 0.5 s. From 0 that gives the toast "0.5秒" and an
		// offset of 500 ms on the player.
		tap(R.id.lyric_offset_plus);
		assertEquals("歌词时间 0.5秒", ShadowToast.getTextOfLatestToast());
		assertEquals(500, player.getPlayModelLrcOffset());
		// The error dialog's "歌词与歌曲不同步" choice sends a report. "感谢您的反馈" appears once the server
		// has answered.
		tap(R.id.player_error_btn);
		UserSteps.tap(UserSteps.dialog(), "歌词与歌曲不同步");
		assertTrue(waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()), 30000, 0));
	}

	@Test
	public void theSingerPageShowsTheSingerAndOpensARelatedPlaylist() {
		assertEquals("歌手：陈远", ((TextView) activity.findViewById(R.id.player_page_left_singername)).getText().toString());
		ListView playlists = (ListView) activity.findViewById(R.id.player_gedan_listView);
		// The related playlists load from the server after the activity opens.
		assertTrue(waitFor(() -> playlists.getChildCount() > 0, 30000));
		assertEquals("深夜独处", ((TextView) playlists.getChildAt(0).findViewById(R.id.player_gedan_name_textView)).getText().toString());
		playlists.getChildAt(0).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(FullActivity.class.getName(), started.getComponent().getClassName());
		// The playlist opens in FullActivity with "isShowMiniPlayer" set, so the mini player stays
		// visible over it.
		assertTrue(started.getBooleanExtra("isShowMiniPlayer", false));
	}
}
