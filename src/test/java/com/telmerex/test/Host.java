package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.MiniPlayerManager;
import com.telmerex.imusic.controller.login.LoginUtils;
import com.telmerex.imusic.controller.menu.MenuEvent;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.CrMenuItem;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.CmdUserRegister;
import com.telmerex.server.ContentServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

	/** Registers the phone on the stand-in, then logs in through the app's own login, as its login screen does. */
	public static void logIn(ContentServer server, String phone) {
		// the start's authorisation gives the session the login goes on in
		NetConfig.setConfig("isAuthenticated", null, false);
		LoginUtils.userAuthorize(null);
		ServerTestBase.idleUntil(() -> NetConfig.getStringConfig("isAuthenticated", null) != null, 5000);
		CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
		sms.request.phone = phone;
		ServerTestBase.send(sms);
		CmdUserRegister register = new CmdUserRegister();
		register.request.phone = phone;
		register.request.verifycode = server.accounts.smsCode(phone);
		register.request.password = "secret88";
		register.request.incode = "";
		register.request.mail = "";
		ServerTestBase.send(register);
		LoginUtils.login(RuntimeEnvironment.getApplication(), phone, "secret88", null);
		ServerTestBase.idleUntil(() -> UserInfoManager.getInstance().isLogin(), 5000);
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

	/**
	 * Taps the text in the dialog on top: the view that shows it, or the nearest one around it that
	 * takes taps (a menu item takes the touch itself).
	 */
	public static void tap(String text) {
		View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners() && !(view instanceof CrMenuItem)) {
			view = (View) view.getParent();
		}
		if (view instanceof CrMenuItem) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		} else {
			view.performClick();
		}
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

	public static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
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

	public static void device() {
		newProcess();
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
