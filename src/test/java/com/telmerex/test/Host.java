/*
 * Base class for the app's Robolectric tests. It runs one ContentServer per test class and resets
 * the app's static state before every test, so each test begins as a new process. It also fakes
 * the device and tears down the player and database after each test. newProcess runs before a
 * subclass's own @Before, so the app already points at the server when tests open screens. waitFor
 * advances the main looper, by clock or in real time, and send with RecordingHandler turns
 * NetworkManager's callbacks into a list that tests can assert on.
 */
package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.fenberen.xjiting.yxapi.YXShareUtil;
import com.telmerex.globalLibrary.database.DatabaseHelper;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.MiniPlayerManager;
import com.telmerex.imusic.controller.menu.MenuEvent;
import com.telmerex.imusic.controller.wxapi.WXShareUtil;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.SystemMsgManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkHandler;
import com.telmerex.net.NetworkManager;
import com.telmerex.server.ContentServer;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host under Robolectric: the content server stand-in (one per test class, on a free port), each
 * test a new process of the app pointed at it, the device (memory, a running task, media info, storage,
 * the bound player service), and the waits for the main looper.
 */
public class Host {

	/**
	 * Static, so that the class-level start and stop and every test of the class share one server;
	 * NetworkManagerTest replaces it after a restart.
	 */
	protected static ContentServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 makes the server take any free port, and getHttpUrl reports the one chosen.
		server = new ContentServer().start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * A new process for each test: the app's singletons that keep a context (an application or an
	 * activity of an earlier test, which Robolectric has since dropped), its settings, user and
	 * remembered taps are gone; NetConfig "httpUrl" points at this class's server; it runs on the device.
	 */
	@Before
	public void newProcess() {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<?> type : new Class<?>[] {FavoriteManager.class, PlayListManager.class, DownloadManager.class,
				MiniPlayerManager.class, MenuEvent.class, ServiceManager.class, UserInfoManager.class, ListenHistoryService.class,
				SettingManager.class, SystemMsgManager.class}) {
			// Clearing each singleton's static field drops the object bound to an earlier test's
			// context.
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		ReflectionHelpers.setStaticField(XmPlayerManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(WXShareUtil.class, "api", null);
		ReflectionHelpers.setStaticField(YXShareUtil.class, "api", null);
		// Cleared before init, so nothing from an earlier test survives in the map that init
		// starts from.
		ReflectionHelpers.<Map<?, ?>>getStaticField(NetConfig.class, "configs").clear();
		NetConfig.init(app);
		// Set after init, so the server's address is what the app uses for every request this test
		// makes.
		NetConfig.setConfig("httpUrl", server.getHttpUrl(), true);
		// Tap times recorded by an earlier test are forgotten, so they are never compared with
		// this test's taps.
		ReflectionHelpers.<Map<?, ?>>getStaticField(EventHelper.class, "lastEventTimes").clear();
		UserInfoManager.getInstance().getUserInfo(app); // as the application's start does
		// Runs for every test, since Robolectric gives each test a new application whose shadows
		// start out reset.
		device();
	}

	/**
	 * The end of the process: the player stops and is no longer told of the service's status, and
	 * the database helper with its checked tables goes, so that the next test (its fields included)
	 * makes its own of both.
	 */
	@After
	public void endProcess() {
		// MusicPlayManager is read from its field rather than through getInstance, so a test that
		// never played doesn't create one here.
		MusicPlayManager player = ReflectionHelpers.getStaticField(MusicPlayManager.class, "instance");
		if (player != null) {
			// Playback stops before the status handler is removed and the singleton is dropped.
			stopPlaying();
			if (ReflectionHelpers.getField(player, "playerStatusHandler") != null) {
				// Otherwise the dropped player would keep receiving the service's status changes
				// in the next test.
				MusicPlayerServiceManager.unregisterPlayerStatusChangeHandler(ReflectionHelpers.getField(player, "playerStatusHandler"));
			}
			ReflectionHelpers.setStaticField(MusicPlayManager.class, "instance", null);
		}
		// The helper and its list of created table names go together, so the next helper creates
		// its tables again instead of taking them as present.
		ReflectionHelpers.setStaticField(DefaultDAO.class, "sHelper", null);
		ReflectionHelpers.<Collection<?>>getStaticField(DatabaseHelper.class, "CREATE_TABLE_NAME").clear();
	}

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

	/** Runs the main looper 100 ms of its clock at a time until the condition holds or clockMillis pass. */
	public static boolean waitFor(BooleanSupplier condition, long clockMillis) {
		// Example: 30000 ms gives up to 300 steps of 100 ms of clock, each followed by 25 ms of
		// real sleep.
		return waitFor(condition, clockMillis, 100);
	}

	/**
	 * Runs the main looper until the condition holds: stepMillis of its clock at a time, delayed posts
	 * included, for millis of the clock; or with stepMillis 0 only the tasks due, the clock standing
	 * still, for millis of real time. Replies from other threads get a quarter of the clock's step in
	 * real time, 10 ms at least.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis, long stepMillis) {
		long end = System.currentTimeMillis() + millis;
		// With a step, the loop counts clock time in passed; with step 0, passed stays 0 and only
		// the real-time end bounds the loop.
		for (long passed = 0; stepMillis > 0 ? passed < millis : System.currentTimeMillis() < end; passed += stepMillis) {
			if (stepMillis > 0) {
				// idleFor advances the clock and runs the posts falling due within it.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			} else {
				// idle runs only the tasks already due; delayed posts stay queued.
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// Gives other threads time to post replies: 25 ms for a 100 ms step, and 10 ms
				// when the step is 0.
				Thread.sleep(Math.max(10, stepMillis / 4));
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		// One last check catches a condition met during the final sleep.
		return condition.getAsBoolean();
	}

	/** Sends the command through NetworkManager and waits for its networkEnd or networkError. */
	public static RecordingHandler send(Object cmd) {
		RecordingHandler handler = new RecordingHandler();
		// The handler is built on the application context; await then drives the looper until a
		// final callback arrives.
		NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), cmd, handler);
		return handler.await();
	}

	/** A NetworkHandler that records its callbacks in order ("begin", "cache", "end", "error code msg"). */
	public static class RecordingHandler extends NetworkHandler {
		/**
		 * Callbacks in the order they arrived; an error carries its code and message in one entry,
		 * for example "error -1 null".
		 */
		public final List<String> calls = new ArrayList<String>();
		/**
		 * The command given by the most recent callback.
		 */
		public Object result;

		public RecordingHandler() {
			super(RuntimeEnvironment.getApplication());
		}

		/** Runs the main looper until networkEnd or networkError arrives. */
		public RecordingHandler await() {
			// cache is not a final callback, so a cached reply is followed by waiting for end; the
			// limit is 30 s of real time, with the clock standing still.
			waitFor(() -> calls.contains("end") || calls.stream().anyMatch(call -> call.startsWith("error")), 30000, 0);
			return this;
		}

		@Override
		protected void networkBegin() {
			calls.add("begin");
		}

		@Override
		protected void networkCache(Object cmd) {
			calls.add("cache");
			result = cmd;
		}

		@Override
		protected void networkEnd(Object cmd) {
			calls.add("end");
			result = cmd;
		}

		@Override
		protected void networkError(Object cmd, String errCode, String errMsg) {
			calls.add("error " + errCode + " " + errMsg);
			result = cmd;
		}
	}

	/** A plain activity that stands for the screen a job is started from. */
	public static Activity activity() {
		// setup runs create, start and resume, giving a visible activity.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** An outside app of the device that answers the action for the data: its schemes, or a "type/*". */
	private static void deviceApp(ComponentName component, String action, String... data) {
		IntentFilter filter = new IntentFilter(action);
		// Implicit activity intents carry the default category, so a filter without it would not
		// match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : data) {
			try {
				if (scheme.contains("/")) {
					filter.addDataType(scheme);
				} else {
					filter.addDataScheme(scheme);
				}
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// A malformed type is a mistake in this setup, so it fails the test.
				throw new AssertionError(e);
			}
		}
		ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The activity is registered before its filter is attached to it.
		manager.addActivityIfNotPresent(component);
		manager.addIntentFilterForActivity(component, filter);
	}

	/** The device: memory, a running task, media info, a storage card, the player service, and its apps. */
	private static void device() {
		Application app = RuntimeEnvironment.getApplication();
		// activities start as on a device: one the manifest doesn't declare fails, and the outside
		// apps a device has answer: a browser, the system's chooser, and a gallery that picks and crops
		shadowOf(app).checkActivities(true);
		deviceApp(new ComponentName("com.android.browser", "BrowserActivity"), Intent.ACTION_VIEW, "http", "https");
		deviceApp(new ComponentName("android", "ChooserActivity"), Intent.ACTION_CHOOSER);
		deviceApp(new ComponentName("com.android.gallery", "PickActivity"), Intent.ACTION_PICK, "image/*");
		deviceApp(new ComponentName("com.android.gallery", "CropActivity"), "com.android.camera.action.CROP", "image/*");
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Half of 4000000000 bytes is reported available.
		memory.availMem = 2000000000L;
		memory.totalMem = 4000000000L;
		shadowOf(manager).setMemoryInfo(memory);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A single running task, with the main activity both at the top and at the base.
		task.topActivity = task.baseActivity = new ComponentName(app, IMusicMainActivity.class);
		task.numRunning = 1;
		shadowOf(manager).setTasks(Arrays.asList(task));
		// Every data source reports a duration of 180000 ms and no delay before it is prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// a storage card with 400 MB free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 blocks in total, free and available, in the order registerStats takes them.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Binding to MusicPlayerService hands back the binder of a service Robolectric creates
		// here, one for each test.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				Robolectric.buildService(MusicPlayerService.class).create().get().onBind(null));
	}
}
