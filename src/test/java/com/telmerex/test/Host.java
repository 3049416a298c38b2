package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.MiniPlayerManager;
import com.telmerex.imusic.controller.menu.MenuEvent;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.net.NetConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/** The device's part under Robolectric: memory, a running task, media info, storage, and the bound player service. */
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

	/**
	 * Runs the main looper 100 ms of its clock at a time, delayed posts included, until the condition
	 * holds or the app's clock has moved on by clockMillis; replies from other threads get 10 ms a step.
	 */
	public static boolean waitFor(BooleanSupplier condition, long clockMillis) {
		for (long passed = 0; passed < clockMillis; passed += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Forgets the user the singleton keeps beyond the test. */
	public static void logOut() {
		NetConfig.setConfig("sessionId", null, false);
		UserInfoManager.getInstance().setUserInfo(null);
	}

	/** Taps the list row that shows this text, as the list's item click. */
	public static void tapRow(View root, String text) {
		View row = Views.find(root, text);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The first view of the type in the dialog on top. */
	public static <T extends View> T inDialog(Class<T> type) {
		return first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
	}

	public static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A new process for each test: the app's singletons that keep a context (an application or an
	 * activity of an earlier test, which Robolectric has since dropped) are gone.
	 */
	private static void newProcess() {
		Class<?>[] singletons = {FavoriteManager.class, PlayListManager.class, DownloadManager.class,
				MiniPlayerManager.class, MenuEvent.class, ServiceManager.class};
		try {
			for (Class<?> type : singletons) {
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** An outside app of the device that answers the action (and the schemes). */
	private static void deviceApp(ComponentName component, String action, String... schemes) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes) {
			filter.addDataScheme(scheme);
		}
		ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		manager.addActivityIfNotPresent(component);
		manager.addIntentFilterForActivity(component, filter);
	}

	public static void device() {
		newProcess();
		Application app = RuntimeEnvironment.getApplication();
		// activities start as on a device: one the manifest doesn't declare fails, and the outside
		// apps every device has answer, a browser and the system's chooser
		shadowOf(app).checkActivities(true);
		deviceApp(new ComponentName("com.android.browser", "BrowserActivity"), Intent.ACTION_VIEW, "http", "https");
		deviceApp(new ComponentName("android", "ChooserActivity"), Intent.ACTION_CHOOSER);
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
		// a storage card with 400 MB free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				Robolectric.buildService(MusicPlayerService.class).create().get().onBind(null));
	}
}
