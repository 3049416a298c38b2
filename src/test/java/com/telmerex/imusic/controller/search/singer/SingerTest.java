/*
 * Walks the Discover singer screens from the main activity. openSinger taps through the function
 * grid to a singer's detail page and waits until its songs include "晴天的约定". The tests then check
 * the hot and category lists, play-all and batch play. They read the result from the
 * MusicPlayManager obtained from the application.
 */
package com.telmerex.imusic.controller.search.singer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.Status;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 发现 → 歌手: hot singers and categories, a singer's page, and batch selection of its songs. */
@RunWith(RobolectricTestRunner.class)
public class SingerTest extends Host {

	private final MusicPlayManager player = MusicPlayManager.getInstance(RuntimeEnvironment.getApplication());

	private static View openSinger(IMusicMainActivity main, String name) {
		main.findViewById(R.id.cr_btn_ll).performClick();
		main.findViewById(R.id.cr_function_singer).performClick();
		UserSteps.tap(UserSteps.screenOf(main, SearchSingerFragment.class), name);
		View singer = UserSteps.screenOf(main, SingerDetailFragment.class);
		// The waitFor result is ignored here. If the songs never load, the caller's later
		// assertions fail instead.
		Host.waitFor(() -> UserSteps.texts(singer).contains("晴天的约定"), 30000);
		return singer;
	}

	@Test
	public void browseHotSingersAndASingerCategory() {
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.cr_btn_ll).performClick();
		main.findViewById(R.id.cr_function_singer).performClick();
		View singers = UserSteps.screenOf(main, SearchSingerFragment.class);
		assertTrue(Host.waitFor(() -> UserSteps.texts(singers).containsAll(java.util.Arrays.asList("陈远", "林夏", "星河乐队", "苏晴", "周小北")), 30000));
		UserSteps.tap(singers, "华语女歌手");
		View category = UserSteps.screenOf(main, SingerListFragment.class);
		assertTrue(Host.waitFor(() -> UserSteps.texts(category).contains("苏晴"), 30000));
		List<String> texts = UserSteps.texts(category);
		// A category shows only its own singers: 林夏 must be listed, and 陈远 from the hot list must
		// be absent.
		assertTrue(texts.toString(), texts.contains("林夏") && !texts.contains("陈远"));
	}

	@Test
	public void openASingerAndPlayAllHerSongs() {
		View singer = openSinger(UserSteps.openMain(), "林夏");
		assertTrue(UserSteps.texts(singer).contains("清新风格的女歌手"));
		UserSteps.tap(singer, "播放全部");
		assertTrue(Host.waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		assertEquals("晴天的约定", player.getPlayModel().musicName);
		// 播放全部 queues both of the singer's songs and starts with the first row.
		assertEquals(2, player.getPlayList().size());
	}

	@Test
	public void batchSelectASingersSongAndPlayIt() {
		IMusicMainActivity main = UserSteps.openMain();
		openSinger(main, "林夏").findViewById(R.id.singer_detail_select_batch_icon).performClick();
		View batch = UserSteps.screenOf(main, SelectBatchSongsFragment.class);
		UserSteps.tap(batch, "风中的信");
		// Selecting a song pops up an action window, and 播放 is tapped inside its content view.
		// Only the one selected song is queued.
		UserSteps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "播放");
		assertTrue(Host.waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		assertEquals("风中的信", player.getPlayModel().musicName);
		assertEquals(1, player.getPlayList().size());
	}
}
