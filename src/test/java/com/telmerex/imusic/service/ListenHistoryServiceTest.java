/*
 * Uses the ListenHistoryService singleton: syncAddListenHistory records a song and notifies the
 * registered listener, and getAllListenHistory returns one row per song, newest first.
 * getListenHistoryCount answers later through a Handler message whose what is LISTEN_HISTORY_COUNT
 * and whose arg1 is the count. deleteLocal removes a local song by path and deleteBatch removes
 * songs by model.
 */
package com.telmerex.imusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.test.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Play history: what was played, newest first, one row a song; deleting local files and batches. */
@RunWith(RobolectricTestRunner.class)
public class ListenHistoryServiceTest extends Host {

	/**
	 * Online songs are identified by resID, while local ones carry their file path in musicUrl.
	 */
	private static PlayModel online(long resId, String name) {
		PlayModel model = new PlayModel();
		model.resID = resId;
		model.type = 5;
		model.musicName = name;
		model.musicType = PlayModel.TYPE_ONLINE;
		return model;
	}

	private static PlayModel local(String path, String name) {
		PlayModel model = new PlayModel();
		model.musicUrl = path;
		model.musicName = name;
		model.musicType = PlayModel.TYPE_LOCAL;
		return model;
	}

	private static List<String> names(List<PlayModel> models) {
		List<String> names = new ArrayList<String>();
		for (PlayModel model : models) {
			names.add(model.musicName);
		}
		return names;
	}

	@Test
	public void playedSongsAreListedNewestFirstOnceEach() throws Exception {
		ListenHistoryService history = ListenHistoryService.getInstance(RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous listener increment a counter the test can read.
		final int[] changes = new int[1];
		ListenHistoryService.OnListenHistoryChangeListener listener = new ListenHistoryService.OnListenHistoryChangeListener() {
			@Override
			public void change() {
				changes[0]++;
			}
		};
		history.setOnListenHistoryChangeListener(listener);

		history.syncAddListenHistory(online(1001, "晴天"), null);
		// The short sleeps keep the adds at distinct moments, so the newest-first order does not
		// depend on ties.
		Thread.sleep(2);
		history.syncAddListenHistory(local("/sdcard/xjiting/shared/稻香-周杰伦.mp3", "稻香"), null);
		Thread.sleep(2);
		history.syncAddListenHistory(online(1002, "七里香"), null);
		Thread.sleep(2);
		// Playing 1001 again moves it to the front instead of adding a row, giving 晴天, 七里香, 稻香,
		// while the listener still fires once for each of the 4 adds.
		history.syncAddListenHistory(online(1001, "晴天"), null);
		assertEquals(Arrays.asList("晴天", "七里香", "稻香"), names(history.getAllListenHistory()));
		assertEquals(4, changes[0]);

		// -1 means no answer yet, and -2 marks a message with an unexpected what.
		final int[] count = {-1};
		history.getListenHistoryCount(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				count[0] = msg.what == ListenHistoryService.LISTEN_HISTORY_COUNT ? msg.arg1 : -2;
			}
		});
		waitFor(() -> count[0] != -1, 3000, 0);
		// 4 plays but 3 rows, since the repeated song kept a single row.
		assertEquals(3, count[0]);

		// Deleting by the file path removes only the local entry, leaving the two online songs.
		history.deleteLocal("/sdcard/xjiting/shared/稻香-周杰伦.mp3", null);
		assertEquals(Arrays.asList("晴天", "七里香"), names(history.getAllListenHistory()));
		history.deleteBatch(Arrays.asList(online(1002, "七里香"), online(1001, "晴天")), null);
		assertTrue(history.getAllListenHistory().isEmpty());
		// The service is a singleton, so the listener is removed to stop it counting in later
		// tests.
		history.removeListenHistoryChangeListener(listener);
	}
}
