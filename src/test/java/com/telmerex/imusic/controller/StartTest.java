/*
 * Runs the whole first start through `AppStart.start` (agreement accepted, guide passed) and
 * checks that the main screen's content fragment is MainFragmentNew. It checks that the 推荐 page
 * lists the server's new songs. A tap on one must hand its URL to the player service.
 */
package com.telmerex.imusic.controller;

import static org.junit.Assert.assertTrue;

import com.telmerex.imusic.controller.fragment.MainFragmentNew;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start goes through the agreement and the guide to the main screen's 推荐 page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {

	@Test
	public void firstStartShowsTheRecommendedPageFromTheServer() {
		IMusicMainActivity main = AppStart.start(server);
		assertTrue(main.getSupportFragmentManager().findFragmentById(com.fenberen.xjiting.R.id.content_fragment)
				instanceof MainFragmentNew);
		List<String> texts = UserSteps.texts(main.getWindow().getDecorView());
		// the 推荐 page's new songs come from the stand-in's data
		assertTrue(texts.toString(), texts.contains("新歌速递") && texts.contains("春天里的你"));

		// a new song tapped there reaches the player service
		UserSteps.tap(main.getSupportFragmentManager().findFragmentById(com.fenberen.xjiting.R.id.content_fragment).getView(), "晚风");
		// The URL is null until the service is asked to play, and `String.valueOf` turns that into
		// "null". The check passes once the song's "/song1010.wav" address is set.
		assertTrue(Host.waitFor(() -> String.valueOf(MusicPlayerServiceManager.getMusicUrl()).endsWith("/song1010.wav"), 30000));
	}
}
