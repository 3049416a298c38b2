package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.service.MusicPlayerService;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device's part under Robolectric: memory, a running task, media info, and the bound player service. */
public class Host {

	/**
	 * Stops the player singleton that outlives each test. Its receiver may have been registered
	 * under an earlier test's application, which Robolectric has since dropped.
	 */
	public static void stopPlaying() {
		try {
			MusicPlayManager.getInstance(RuntimeEnvironment.getApplication()).stopPlayMusic(true);
		} catch (IllegalArgumentException e) {
			// the receiver went with that earlier application
		}
	}

	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2000000000L;
		memory.totalMem = 4000000000L;
		shadowOf(manager).setMemoryInfo(memory);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, IMusicMainActivity.class);
		task.numRunning = 1;
		shadowOf(manager).setTasks(Arrays.asList(task));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				Robolectric.buildService(MusicPlayerService.class).create().get().onBind(null));
	}
}
