/*
 * Tests the DownloadManager singleton: start registers it with the app, and downloadAll queues
 * DownloadInfo rows in the database that DefaultDAO reads. The tests poll those rows until their
 * state changes, and they check files on disk, the server's download reports and the local music
 * table. setConnected fakes the system's connectivity broadcast and is also used by
 * PlaybackBehaviourTest. Each test stops the manager at the end because the singleton outlives the
 * test.
 */
package com.telmerex.imusic.service;

import static com.telmerex.test.Host.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.test.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Downloads run by DownloadManager's scheduler once the app has started it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Opens the same database the manager writes to, so rows() sees its progress.
	 */
	private final DefaultDAO dao = new DefaultDAO(app);

	/** A song as the batch screens queue it: id, name and singer. */
	private static DownloadInfo song(long resId, String name, String singer) {
		DownloadInfo info = new DownloadInfo();
		info.resID = resId;
		info.musicName = name;
		info.artist = singer;
		info.resType = 5;
		info.bit = 1;
		return info;
	}

	private List<DownloadInfo> rows() {
		// Only rows with visible = 1, ordered by id ascending, so index 0 is the first row
		// inserted.
		return dao.queryToModel(DownloadInfo.class, true, "visible=?", new String[] { "1" }, "id asc");
	}

	/** The device's connection changes, as the system broadcasts it. */
	public static void setConnected(boolean connected, int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are detailed state, network type, subtype 0, available, and connected;
		// disconnected passes connected false as well.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// Sets the network the app will read when it handles the broadcast below.
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper runs the app's receivers before this method returns, so callers
		// see the reaction at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batchDownloadedSongsEndUpAsLocalMusic() {
		DownloadManager manager = DownloadManager.getInstance();
		// start must come before downloadAll, since the scheduler that runs the queue is started
		// there.
		manager.start(app);
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		list.add(song(1001, "晴天的约定", "林夏"));
		list.add(song(1002, "风中的信", "林夏"));
		manager.downloadAll(app, list);

		assertTrue(waitFor(() -> rows().size() == 2 && rows().get(0).state == DownloadInfo.STATE_END && rows().get(1).state == DownloadInfo.STATE_END, 30000));
		// Picks the row by resID instead of trusting the order: if row 0 has resID 1001, it is
		// index 0, otherwise index 1.
		DownloadInfo first = rows().get(rows().get(0).resID == 1001 ? 0 : 1);
		// The file is named after the song and singer, name-singer.mp3, and must not be empty.
		assertTrue(first.savePath, first.savePath.endsWith("/晴天的约定-林夏.mp3") && new File(first.savePath).length() > 0);
		// The server counts one download report for the second song once its file is done.
		assertTrue(waitFor(() -> server.play.reports("res_download_notify", 1002) == 1, 30000));
		// and it is local music, shown
		assertTrue(waitFor(() -> dao.queryCount(MusicInfo.class, true, "path=? and isFilter=?",
				new String[] { first.savePath, "1" }, null) == 1, 30000));

		// asked again, a song already downloaded is not queued twice
		list.clear();
		list.add(song(1001, "晴天的约定", "林夏"));
		// Asking for a song that is already downloaded shows a toast and queues nothing, so there
		// are still 2 rows.
		manager.downloadAll(app, list);
		assertTrue(waitFor(() -> "歌曲已存在晴天的约定，请到本地音乐中查看吧".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals(2, rows().size());
		manager.stop(app);
	}

	@Test
	public void wifiOnlyHoldsADownloadOnMobileDataUntilWifiReconnects() {
		// Starting on Wi-Fi lets the request be queued while the Wi-Fi-only switch below is on.
		setConnected(true, ConnectivityManager.TYPE_WIFI);
		SettingManager.getInstance().setNetworkCheck(app, true);
		DownloadManager manager = DownloadManager.getInstance();
		manager.start(app);
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		list.add(song(1003, "夜航船", "陈远"));
		try {
			manager.downloadAll(app, list);
			assertTrue(waitFor(() -> rows().size() == 1, 30000));
			// Wi-Fi gives way to mobile data before the download starts: it is held
			setConnected(true, ConnectivityManager.TYPE_MOBILE);
			assertTrue(waitFor(() -> "当前处于仅限Wi-Fi联网模式,无法完成下载".equals(ShadowToast.getTextOfLatestToast()), 30000));
			assertFalse(new File(rows().get(0).savePath).exists());
			assertEquals(DownloadInfo.STATE_PAUSE, rows().get(0).state);

			// Going through disconnected and back to Wi-Fi resumes the held row until it reaches
			// STATE_END with a non-empty file.
			setConnected(false, ConnectivityManager.TYPE_MOBILE);
			setConnected(true, ConnectivityManager.TYPE_WIFI);
			assertTrue(waitFor(() -> rows().get(0).state == DownloadInfo.STATE_END, 30000));
			assertTrue(new File(rows().get(0).savePath).length() > 0);
		} finally {
			// In finally so the switch and the running manager, both held by singletons, do not
			// leak into later tests even when an assertion fails.
			SettingManager.getInstance().setNetworkCheck(app, false);
			manager.stop(app);
		}
	}
}
