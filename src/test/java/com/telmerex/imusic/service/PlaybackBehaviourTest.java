/*
 * Tests what MusicPlayManager does around playback: repeat modes, play reports and history, the
 * Wi-Fi-only and listen-and-save switches, quality per connection, the headset key, daily
 * recommendations and private FM. @Before makes every media source last 3000 ms so songs end
 * during a wait, and playing() is the shared check for the current song. Settings are changed
 * inside try/finally because SettingManager and the player are singletons shared by later tests.
 */
package com.telmerex.imusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.telmerex.imusic.service.DownloadManagerTest.setConnected;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.fragment.ListenHistoryFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** What the player does around the songs it plays: modes, history, settings. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackBehaviourTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();
	private MusicPlayManager manager;

	static PlayModel song(long resId) {
		PlayModel model = new PlayModel();
		model.resID = resId;
		model.type = 5;
		model.musicType = 0;
		return model;
	}

	@Before
	public void songsOfThreeSeconds() {
		// MediaInfo takes a duration of 3000 ms and a preparation delay of 0, so each song
		// prepares at once and finishes after three seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		manager = MusicPlayManager.getInstance(app);
	}

	/**
	 * True only when playback has started and the current model exists and has the given resID.
	 */
	private boolean playing(long resId) {
		return manager.getPlayStatus() == Status.started && manager.getPlayModel() != null
				&& manager.getPlayModel().resID == resId;
	}

	@Test
	public void singleModeRepeatsAFinishedSongAndListModeMovesOn() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		list.add(song(1001));
		list.add(song(1002));
		manager.setPlayMode(MusicPlayManager.PLAY_MODE_SINGLE);
		manager.play(list);
		assertTrue(waitFor(() -> playing(1001), 30000));

		// the song ends: reported once, then played again
		assertTrue(waitFor(() -> server.play.reports("res_play_notify", 1001) == 1, 30000));
		assertTrue(waitFor(() -> playing(1001), 30000));

		manager.setPlayMode(MusicPlayManager.PLAY_MODE_LIST);
		// Switching to list mode takes effect at the next end, which comes within the 8000 ms wait
		// for a three-second song.
		assertTrue(waitFor(() -> playing(1002), 8000));
	}

	@Test
	public void aFinishedSongShowsUnderRecentlyPlayed() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		list.add(song(1003));
		manager.play(list);
		// The play report arrives when the song ends, so this waits for it to finish.
		assertTrue(waitFor(() -> server.play.reports("res_play_notify", 1003) == 1, 8000));

		IMusicMainActivity main = UserSteps.openMain();
		waitFor(() -> main.findViewById(R.id.home_history_songs) != null, 30000);
		main.findViewById(R.id.home_history_songs).performClick();
		assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof ListenHistoryFragment, 30000));
		View history = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
		// The finished song's title appears in the history fragment opened from the home page.
		assertTrue(waitFor(() -> UserSteps.texts(history).contains("夜航船"), 30000));
	}

	@Test
	public void wifiOnlyRefusesOnlineSongsOnMobileData() {
		// With mobile data active and the Wi-Fi-only switch on, an online song is refused with a
		// toast and never starts.
		setConnected(true, ConnectivityManager.TYPE_MOBILE);
		SettingManager.getInstance().setNetworkCheck(app, true);
		try {
			List<PlayModel> list = new ArrayList<PlayModel>();
			list.add(song(1004));
			manager.play(list);
			assertTrue(waitFor(() -> "仅限Wi-Fi联网".equals(ShadowToast.getTextOfLatestToast()), 30000));
			assertNotEquals(Status.started, manager.getPlayStatus());

			// with the switch off, the refused song plays from its own address
			SettingManager.getInstance().setNetworkCheck(app, false);
			manager.play(list);
			assertTrue(waitFor(() -> playing(1004), 30000));
			assertTrue(MusicPlayerServiceManager.getMusicUrl().endsWith("/song1004_0.wav"));
		} finally {
			SettingManager.getInstance().setNetworkCheck(app, false);
		}
	}

	@Test
	public void listenAndSaveKeepsTheLyricAndPicturesInTheDownloadFolder() throws Exception {
		SettingManager.getInstance().setListensaveCheck(app, true);
		try {
			List<PlayModel> list = new ArrayList<PlayModel>();
			list.add(song(1001));
			manager.play(list);
			assertTrue(waitFor(() -> playing(1001), 30000));
			// Listen-and-save stores the lyric as name-singer.lrc in the download folder and a
			// folder of the same base name holding exactly one file.
			String saved = FileUtils.getMusicDownloadPath(app) + "/晴天的约定-林夏";
			assertTrue(waitFor(() -> new File(saved + ".lrc").length() > 0
					&& new File(saved).list() != null && new File(saved).list().length == 1, 30000));
			// The saved lyric must match the server's lyric for 1001 exactly.
			assertEquals(server.play.lyric(1001), Files.readString(Paths.get(saved + ".lrc")));
		} finally {
			SettingManager.getInstance().setListensaveCheck(app, false);
		}
	}

	@Test
	public void listeningQualityIsTheSettingForTheConnection() {
		SettingManager settings = SettingManager.getInstance();
		// The Wi-Fi setting is changed to 2 while the mobile setting keeps its value, so the two
		// addresses below differ by connection.
		settings.setWifiListenSoundQuality(app, 2);
		try {
			setConnected(true, ConnectivityManager.TYPE_WIFI);
			List<PlayModel> list = new ArrayList<PlayModel>();
			list.add(song(1001));
			list.add(song(1002));
			manager.play(list);
			assertTrue(waitFor(() -> playing(1001), 30000));
			// On Wi-Fi the chosen address is the file for setting 2.
			assertTrue(MusicPlayerServiceManager.getMusicUrl().endsWith("/song1001_2.wav"));

			// the mobile setting is still 流畅
			setConnected(true, ConnectivityManager.TYPE_MOBILE);
			manager.playNext(false);
			assertTrue(waitFor(() -> playing(1002), 30000));
			assertTrue(MusicPlayerServiceManager.getMusicUrl().endsWith("/song1002_0.wav"));
		} finally {
			// Restores the Wi-Fi quality to 0.
			settings.setWifiListenSoundQuality(app, 0);
		}
	}

	private void pressHeadsetKey() {
		// Each press sends a down event and an up event, as a real key does, and the looper is
		// then idled so the app's receiver handles both.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theHeadsetKeyPausesResumesAndSkipsOnlyWithLineControlOn() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		list.add(song(1005));
		list.add(song(1006));
		manager.play(list);
		assertTrue(waitFor(() -> playing(1005), 30000));

		// One press pauses, the next resumes, and two presses in a row skip to the next song.
		pressHeadsetKey();
		assertTrue(waitFor(() -> manager.getPlayStatus() == Status.paused, 30000));
		pressHeadsetKey();
		assertTrue(waitFor(() -> playing(1005), 30000));
		pressHeadsetKey();
		pressHeadsetKey();
		assertTrue(waitFor(() -> playing(1006), 30000));

		SettingManager.getInstance().setLinecontroCheck(app, false);
		try {
			pressHeadsetKey();
			// A fixed pause gives an ignored press time to act; the song must still be 1006
			// afterwards.
			waitFor(() -> false, 1000);
			assertTrue(playing(1006));
		} finally {
			SettingManager.getInstance().setLinecontroCheck(app, true);
		}
	}

	@Test
	public void dailyRecommendedSongsFromTheMessagesGoToTheFrontOfTheQueue() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		list.add(song(1005));
		manager.play(list);
		assertTrue(waitFor(() -> playing(1005), 30000));

		// Fetching system messages adds that day's recommended songs ahead of the current one, so
		// the queue becomes 1001, 1003, 1005, with 5 messages unread.
		SystemMsgManager.getInstance().getSystemMsgfromService(app, 1);
		assertTrue(waitFor(() -> manager.getPlayList().size() == 3, 30000));
		assertEquals(1001, manager.getPlayList().get(0).resID);
		assertEquals(1003, manager.getPlayList().get(1).resID);
		assertEquals(1005, manager.getPlayList().get(2).resID);
		assertEquals(5, SystemMsgManager.getInstance().getUnReadCount());
	}

	@Test
	public void privateFmFetchesTheNextSongWhenOneEnds() {
		// Passing null starts the stream from the server's first song; its parentPath is "200" and
		// the last player is recorded as private FM.
		manager.playPrivateFm((PlayModel) null);
		assertTrue(waitFor(() -> manager.getPlayStatus() == Status.started, 30000));
		long first = manager.getPlayModel().resID;
		assertEquals("200", manager.getPlayModel().parentPath);
		assertEquals(CommonData.PLAYER_PRIVATE_FM, AppUtils.getLastPlayer(app));
		// heard to the end, the stream moves on to a song heard less
		assertTrue(waitFor(() -> manager.getPlayStatus() == Status.started && manager.getPlayModel().resID != first, 8000));
		// Restores PLAYER_MAIN so later tests do not start out in private FM.
		AppUtils.setLastPlayer(app, CommonData.PLAYER_MAIN);
	}
}
