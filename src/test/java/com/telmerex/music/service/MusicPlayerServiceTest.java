/*
 * Tests MusicPlayerService through MusicPlayerServiceManager's static API, with Robolectric
 * binding it to the service instance that Host.device built. Each test binds and starts a song
 * through play and drains the main looper. It then reads state back through the manager while the
 * registered handler collects every Status the service posts. The handler is registered before any
 * playback and removed after each test, together with the binding and the service, so statuses
 * from one test never reach another test's list.
 */
package com.telmerex.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmerex.music.PlayerManager;
import com.telmerex.music.Status;
import com.telmerex.test.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player service as MusicPlayerServiceManager binds and drives it. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest extends Host {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every Status delivered to the handler, in arrival order; the last entry is the most recent
	 * change.
	 */
	private final List<Status> heard = new ArrayList<Status>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The service passes the new Status as the message object.
			heard.add((Status) msg.obj);
		}
	};
	/**
	 * The binding returned by play; unbindService needs it after the test.
	 */
	private ContextWrapper connection;

	@Before
	public void bindService() {
		MusicPlayerServiceManager.registerPlayerStatusChangeHandler(handler);
	}

	@After
	public void unbindService() {
		// The handler goes first, so statuses produced while unbinding and destroying the service
		// are not recorded.
		MusicPlayerServiceManager.unregisterPlayerStatusChangeHandler(handler);
		MusicPlayerServiceManager.unbindService(connection);
		MusicPlayerService.getInstance().onDestroy();
	}

	/** Binds as MusicPlayManager does; the test plays the system's part and delivers the start. */
	private void play(String url, String playerType) {
		connection = MusicPlayerServiceManager.bindService(app, url, playerType);
		// Robolectric only records startService calls, so the test hands the recorded intent to
		// onStartCommand itself, with no flags and start id 1.
		MusicPlayerService.getInstance().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		// Runs the status messages the start posted, so heard is filled before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aBoundSongStartsAndEachStatusReachesTheHandler() {
		play("http://127.0.0.1/a.mp3", PlayerManager.MEDIA_PLAYER);

		assertEquals(Status.started, MusicPlayerServiceManager.getPlayerStatus());
		assertEquals("http://127.0.0.1/a.mp3", MusicPlayerServiceManager.getMusicUrl());
		// 180000 is the duration Host.device's media info gives every source.
		assertEquals(180000, MusicPlayerServiceManager.getDuration());
		assertTrue(heard.contains(Status.prepared));
		assertEquals(Status.started, heard.get(heard.size() - 1));

		MusicPlayerServiceManager.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Status.paused, heard.get(heard.size() - 1));
	}

	@Test
	public void unpluggedHeadphonesPauseAndMarkTheSong() {
		play("http://127.0.0.1/a.mp3", PlayerManager.MEDIA_PLAYER);

		// The broadcast the system sends when audio is about to leave the headphones for the
		// speaker.
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Status.paused, MusicPlayerServiceManager.getPlayerStatus());
		assertTrue(MusicPlayerService.getInstance().getHeadphoneIsOn());
	}

	@Test
	public void aStartAskingForTheExoPlayerPlaysThroughIt() {
		play("http://127.0.0.1/a.mp3", PlayerManager.MusicExoPlayer);
		// Polls with the clock standing still, for up to 30 s of real time, instead of relying on
		// play's single idle pass.
		Host.waitFor(() -> MusicPlayerServiceManager.getPlayerStatus() == Status.started, 30000, 0);

		assertEquals(PlayerManager.MusicExoPlayer, PlayerManager.getPlayerType());
		assertEquals(Status.started, MusicPlayerServiceManager.getPlayerStatus());
		assertEquals(Status.started, heard.get(heard.size() - 1));
	}
}
