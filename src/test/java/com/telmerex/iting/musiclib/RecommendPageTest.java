/*
 * Tests the music library's 推荐 page as a user sees it: its sections, the 换一换 guess rotation,
 * playing a new song and today's recommendation, opening the full lists and an MV, the wifi-only
 * prompt, and reuse of earlier content when offline. openRecommended opens the page and waits for
 * its 推荐MV section, so each test starts from a loaded page. Playback is read from one shared
 * MusicPlayManager.
 */
package com.telmerex.iting.musiclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.mv.VideoPlayerActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.music.Status;
import com.telmerex.net.NetConfig;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 音乐库 → 推荐: its sections, new songs, today's recommendation and the recommended MVs. */
@RunWith(RobolectricTestRunner.class)
public class RecommendPageTest extends Host {

	/**
	 * One MusicPlayManager from the application, shared by the tests that check what started
	 * playing.
	 */
	private final MusicPlayManager player = MusicPlayManager.getInstance(RuntimeEnvironment.getApplication());

	/** The main screen on its 推荐 page, once the page's sections have come from the server. */
	private static View openRecommended(IMusicMainActivity main) {
		View page = UserSteps.screenOf(main, MusicLibRecommendFragment.class);
		// The page's texts serve as the failure message, and the appearance of 推荐MV is taken as
		// the sign that the sections have loaded.
		assertTrue(UserSteps.texts(page).toString(), Host.waitFor(() -> UserSteps.texts(page).contains("推荐MV"), 30000));
		return page;
	}

	@Test
	public void theRecommendedPageShowsItsSectionsAndChangesTheGuesses() {
		View page = openRecommended(UserSteps.openMain());
		List<String> texts = UserSteps.texts(page);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("今日推荐", "猜你喜欢", "深夜独处", "周末午后",
				"新歌速递", "晚风", "精选专辑", "夏日来信", "推荐MV", "夜航船")));
		UserSteps.tap(page, "换一换");
		// 换一换 swaps the guess set: 周末午后 disappears and 民谣小站 appears.
		assertTrue(Host.waitFor(() -> !UserSteps.texts(page).contains("周末午后"), 30000));
		assertTrue(UserSteps.texts(page).contains("民谣小站"));
		// past the last page the guesses start again
		UserSteps.tap(page, "换一换");
		assertTrue(Host.waitFor(() -> UserSteps.texts(page).contains("周末午后"), 30000));
	}

	@Test
	public void playANewSongThenOpenAllTheNewSongs() {
		IMusicMainActivity main = UserSteps.openMain();
		View page = openRecommended(main);
		UserSteps.tap(page, "晚风");
		// Tapping a new song starts it at once, and the model's name confirms that the tapped row
		// is the one playing.
		assertTrue(Host.waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		assertEquals("晚风", player.getPlayModel().musicName);
		page.findViewById(R.id.txtmorenewmusic).performClick();
		// txtmorenewmusic opens the full new-song list, titled 民语歌曲推荐, holding five songs.
		View newSongs = UserSteps.screenOf(main, Activity_PlayList.class);
		assertTrue(Host.waitFor(() -> UserSteps.texts(newSongs).containsAll(Arrays.asList("民语歌曲推荐", "共5首", "春天里的你")), 30000));
	}

	@Test
	public void openAllTheFeaturedAlbums() {
		IMusicMainActivity main = UserSteps.openMain();
		openRecommended(main).findViewById(R.id.txtmoralbum).performClick();
		View albums = UserSteps.screenOf(main, Album_Fragment.class);
		assertTrue(Host.waitFor(() -> UserSteps.texts(albums).containsAll(Arrays.asList("夏日来信", "星河")), 30000));
	}

	@Test
	public void openTodaysRecommendationAndPlayItAll() {
		IMusicMainActivity main = UserSteps.openMain();
		// Today's recommendation is located by its Ctrl_TodayRecommend type rather than by text.
		UserSteps.find(openRecommended(main), view -> view instanceof Ctrl_TodayRecommend).performClick();
		View today = UserSteps.screenOf(main, Activity_PlayList.class);
		assertTrue(Host.waitFor(() -> UserSteps.texts(today).contains("晴天的约定"), 30000));
		today.findViewById(R.id.playlist_pall_text).performClick();
		assertTrue(Host.waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		assertEquals("晴天的约定", player.getPlayModel().musicName);
	}

	@Test
	public void playARecommendedMv() {
		UserSteps.tap(openRecommended(UserSteps.openMain()), "夜航船");
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("夜航船", video.getStringExtra("mvName"));
		// The MV path points at the local server on the port it runs on.
		assertTrue(video.getStringExtra("mvPath").startsWith("http://127.0.0.1:" + server.getPort()));
	}

	/** Off wifi with 仅WiFi联网 on, the MV waits for the user to switch that off. */
	@Test
	public void aRecommendedMvOffWifiAsksToLeaveWifiOnlyFirst() {
		View page = openRecommended(UserSteps.openMain());
		// The setting is switched on after the page has loaded, so only the MV tap is gated by it.
		SettingManager.getInstance().setNetworkCheck(RuntimeEnvironment.getApplication(), true);
		UserSteps.tap(page, "夜航船");
		// No video activity starts until the dialog is answered.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertFalse(SettingManager.getInstance().getNetworkCheck(RuntimeEnvironment.getApplication()));
		assertEquals(VideoPlayerActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutANetworkThePageShowsTheLastOneReceived() {
		openRecommended(UserSteps.openMain());
		// the device loses its network and the server can no longer be reached
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the active network info makes ConnectivityManager report no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NetConfig.setConfig("httpUrl", "http://127.0.0.1:1/", false);
		// A second main screen opened now can only show sections that were received earlier, and
		// that is what this wait checks.
		View page = UserSteps.screenOf(UserSteps.openMain(), MusicLibRecommendFragment.class);
		assertTrue(Host.waitFor(() -> UserSteps.texts(page).containsAll(Arrays.asList("新歌速递", "晚风", "推荐MV", "夜航船")), 30000));
	}
}
