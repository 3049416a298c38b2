package com.telmerex.imusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.fragment.ListenHistoryFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.test.ServerTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** What the player does around the songs it plays: modes, history, settings (jobs A2 24, 26, 38-41). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackBehaviourTest extends ServerTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private MusicPlayManager manager;
	private ServiceController<MusicPlayerService> service;

	static PlayModel song(long resId) {
		PlayModel model = new PlayModel();
		model.resID = resId;
		model.type = 5;
		model.musicType = 0;
		return model;
	}

	/** Runs the main looper, delayed posts included, until the condition holds. */
	static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		for (long waited = 0; waited < timeoutMillis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	@Before
	public void bindThePlayerService() {
		// one process a test: the app's singletons start with this test's application
		ReflectionHelpers.setStaticField(MusicPlayManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ListenHistoryService.class, "instance", null);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		manager = MusicPlayManager.getInstance(app);
		service = Robolectric.buildService(MusicPlayerService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				service.get().onBind(null));
	}

	@After
	public void stopPlaying() {
		manager.setPlayMode(MusicPlayManager.PLAY_MODE_LIST);
		manager.stopPlayMusic(true);
		service.destroy();
	}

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
		assertTrue(waitFor(() -> playing(1001), 5000));

		// the song ends: reported once, then played again
		assertTrue(waitFor(() -> server.play.reports("res_play_notify", 1001) == 1, 5000));
		assertTrue(waitFor(() -> playing(1001), 5000));

		manager.setPlayMode(MusicPlayManager.PLAY_MODE_LIST);
		assertTrue(waitFor(() -> playing(1002), 8000));
	}

	@Test
	public void aFinishedSongShowsUnderRecentlyPlayed() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		list.add(song(1003));
		manager.play(list);
		assertTrue(waitFor(() -> server.play.reports("res_play_notify", 1003) == 1, 8000));

		IMusicMainActivity main = Robolectric.buildActivity(IMusicMainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.home_history_songs) != null, 3000);
		main.findViewById(R.id.home_history_songs).performClick();
		assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof ListenHistoryFragment, 3000));
		View history = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
		assertTrue(waitFor(() -> AppStart.visibleTexts(history).contains("夜航船"), 3000));
	}
}
