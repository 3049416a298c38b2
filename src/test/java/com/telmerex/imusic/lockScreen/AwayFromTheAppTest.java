/*
 * Robolectric tests for the lock-screen player and the desktop lyric while music plays and the app
 * is left. Before each test two songs are handed to MusicPlayManager, and the test waits until
 * playback has started. Each test turns a setting on, takes the service that setting started from
 * the application's queue of started services, and runs it by hand, since Robolectric only records
 * startService calls. The lock test then sends a screen-off broadcast and presses next on the lock
 * screen. The lyric test marks the process as in the background, stops the main screen and
 * inspects the overlay window.
 */
package com.telmerex.imusic.lockScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DeskLrcService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.music.Status;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The lock-screen player and the desktop lyric, while a song plays and the app is left. */
@RunWith(RobolectricTestRunner.class)
public class AwayFromTheAppTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both tests start, advance and read playback through this instance.
	 */
	private final MusicPlayManager player = MusicPlayManager.getInstance(app);

	@Before
	public void playTwoSongs() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		String[] names = {"夜航船", "故乡的云"};
		for (int i = 0; i < names.length; i++) {
			PlayModel model = new PlayModel();
			// The songs get resIDs 1003 and 1004, and the lock test expects 1004 after its next
			// press.
			model.resID = 1003 + i;
			model.type = 5;
			model.musicName = names[i];
			model.songerName = "陈远";
			list.add(model);
		}
		player.play(list);
		// Each test begins with 夜航船 playing.
		assertTrue(waitFor(() -> player.getPlayStatus() == Status.started, 30000, 0));
	}

	@Test
	public void theLockScreenSwitchShowsTheSongWhenTheScreenGoesOffAndItsNextButtonPlaysTheNext() throws Exception {
		// Turning the switch on starts LockService, which is the next started service and is run
		// here by hand.
		SettingManager.getInstance().setLockScreenCheck(app, true);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LockService.class.getName(), service.getComponent().getClassName());
		// create followed by startCommand with flags 0 and start id 1 runs the service as the
		// system would.
		Robolectric.buildService(LockService.class, service).create().startCommand(0, 1);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// A never-true condition makes waitFor simply wait 100 ms, giving the screen-off handling
		// time to open LockActivity.
		waitFor(() -> false, 100, 0);
		LockActivity lock = UserSteps.opened(LockActivity.class);
		assertEquals("夜航船", ((TextView) lock.findViewById(R.id.lock_song_name)).getText().toString());
		Thread.sleep(510);
		lock.findViewById(R.id.lock_btnPlayNext).performClick();
		// The next button must reach resID 1004 and leave it playing.
		assertTrue(waitFor(() -> player.getPlayModel().resID == 1004 && player.getPlayStatus() == Status.started, 30000, 0));
		// The lock screen's song name follows the change to 故乡的云.
		assertTrue(waitFor(() -> "故乡的云".equals(((TextView) lock.findViewById(R.id.lock_song_name)).getText().toString()), 30000, 0));
	}

	@Test
	public void leavingTheAppWithTheDesktopLyricOnShowsItOverOtherApps() {
		SettingManager.getInstance().setDesktopLrcOpenCheck(app, true);
		// main is a controller, so the test can pause and stop it itself.
		org.robolectric.android.controller.ActivityController<IMusicMainActivity> main = UserSteps.mainController(null);
		// the host: once the user leaves, the app's process is in the background
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		// A cached importance marks the app's process as in the background to ActivityManager, as
		// it is once the user has left.
		process.processName = app.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		// Pausing and stopping the main screen leads to the desktop lyric service being started.
		main.pause().stop();

		Intent service = shadowOf(app).getNextStartedService();
		// Other services may be started first, so the queue is read until DeskLrcService turns up.
		while (!DeskLrcService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		ServiceController<DeskLrcService> desk = Robolectric.buildService(DeskLrcService.class, service).create().startCommand(0, 1);
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
		// The overlay is taken to be the last view added to the window manager.
		View overlay = shown.get(shown.size() - 1);
		View lyric = overlay.findViewById(R.id.desktop_text_lrc);
		// The lyric text must be visible inside that overlay.
		assertTrue(lyric.isShown());

		// once the desktop lyric is closed, the player no longer calls into it
		desk.destroy();
		// After the service is destroyed, a pause must leave the overlay as it was: still VISIBLE
		// 100 ms later.
		player.pause();
		waitFor(() -> false, 100, 0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}
}
