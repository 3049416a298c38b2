/*
 * Plays a two-song list through the MusicPlayManager singleton and compares the player's address,
 * read from MusicPlayerServiceManager.getMusicUrl, with the musicUrl of the PlayModel objects
 * passed in. The equality shows that the manager writes the resolved address back into those same
 * objects. The second test starts the first song and then skips while it is still loading,
 * checking that the skip wins.
 */
package com.telmerex.imusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.test.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playing a list: the song's address from the server reaches the player through the bound service. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayManagerTest extends Host {

	private static PlayModel song(long resId) {
		PlayModel model = new PlayModel();
		model.resID = resId;
		model.type = 5;
		model.musicType = 0;
		return model;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final MusicPlayManager manager = MusicPlayManager.getInstance(app);

	@Test
	public void aPlayedListReachesThePlayerAndNextMovesToTheSecondSong() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		list.add(song(1001));
		list.add(song(1002));

		manager.play(list);
		assertTrue(waitFor(() -> manager.getPlayStatus() == Status.started, 30000, 0));
		String firstUrl = MusicPlayerServiceManager.getMusicUrl();
		// Equal only because the manager stored the server's address in the model it was handed,
		// which is list.get(0).
		assertEquals(list.get(0).musicUrl, firstUrl);
		// The name was never set on the model, so it comes from the server's reply.
		assertEquals("晴天的约定", manager.getPlayModel().musicName);

		manager.playNext(false);
		// The status may still be started from the first song, so the wait also requires the
		// address to change.
		assertTrue(waitFor(() -> manager.getPlayStatus() == Status.started
				&& !firstUrl.equals(MusicPlayerServiceManager.getMusicUrl()), 30000, 0));
		assertEquals(1002, manager.getPlayModel().resID);
		assertEquals(list.get(1).musicUrl, MusicPlayerServiceManager.getMusicUrl());
	}

	/** 下一首 while the song before still loads: that song's late reply doesn't bring it back. */
	@Test
	public void theNextSongChosenWhileTheFirstLoadsStays() throws InterruptedException {
		List<PlayModel> list = new ArrayList<PlayModel>();
		list.add(song(1001));
		list.add(song(1003));
		// Both models get their addresses before play, so the song that finally plays can be
		// matched by URL.
		list.get(0).musicUrl = server.mediaUrl("song1001_1.wav");
		list.get(1).musicUrl = server.mediaUrl("song1003_1.wav");

		manager.play(list);
		Thread.sleep(500); // the first song's reply comes back; the main looper hands it on only after 下一首
		manager.playNext(false);
		// All three must hold together: started, resID 1003, and 1003's address, so a late switch
		// back to 1001 would fail the wait.
		assertTrue(waitFor(() -> manager.getPlayStatus() == Status.started && manager.getPlayModel().resID == 1003
				&& list.get(1).musicUrl.equals(MusicPlayerServiceManager.getMusicUrl()), 30000, 0));
	}
}
