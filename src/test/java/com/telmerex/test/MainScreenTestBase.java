package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.MiniPlayerManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.NetConfig;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of tests that work on the main screen: IMusicMainActivity opened as the launcher leaves it
 * on the host's device, in what is for the app a new process, and the views a user finds on it.
 */
public abstract class MainScreenTestBase extends ServerTestBase {

	protected ActivityController<IMusicMainActivity> mainController;
	protected IMusicMainActivity main;

	@Before
	public void openMainScreen() {
		Host.device();
		// a new process: no settings, user or players kept in memory from another test
		((Map<?, ?>) ReflectionHelpers.getStaticField(NetConfig.class, "configs")).clear();
		pointNetConfigAtServer();
		ReflectionHelpers.setStaticField(UserInfoManager.class, "instance", null);
		UserInfoManager.getInstance().getUserInfo(RuntimeEnvironment.getApplication()); // as the application's start does
		ReflectionHelpers.setStaticField(MusicPlayManager.class, "instance", null);
		ReflectionHelpers.setStaticField(MiniPlayerManager.class, "instance", null);
		ReflectionHelpers.setStaticField(XmPlayerManager.class, "sInstance", null);
		mainController = Robolectric.buildActivity(IMusicMainActivity.class).setup();
		main = mainController.get();
		settle(1000);
	}

	/** Lets the app's network replies and delayed posts run for about this long. */
	public static void settle(long millis) {
		for (long waited = 0; waited < millis; waited += 100) {
			idleUntil(() -> false, 20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Idles in 100 ms steps of app time until the condition holds, 30 s of real time at most. */
	public static boolean settleUntil(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			if (condition.getAsBoolean()) {
				return true;
			}
			settle(100);
		}
		return condition.getAsBoolean();
	}

	/** The fragment of this class the app last added, or null. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T fragment(Class<T> type) {
		T found = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				found = (T) fragment;
			}
		}
		return found;
	}

	/** The texts a user sees on the screen. */
	protected List<String> screenTexts() {
		return AppStart.visibleTexts(main.getWindow().getDecorView());
	}

	/** The first view under root (depth first) that passes the test, or null. */
	public static View find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The intent of the activity the app last asked to start, or null. */
	public static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the title-bar icon with this name (its name may be hidden) under root. */
	public static void tapTitleIcon(View root, String name) {
		View label = find(root, view -> view instanceof TextView && name.contentEquals(((TextView) view).getText()));
		((View) label.getParent()).performClick();
	}

	/** Taps the shown text under root where a finger would: on the nearest view around it that takes taps. */
	public static void tap(View root, String text) {
		View around = Views.find(root, text);
		View target = null;
		while (target == null) {
			target = find(around, View::hasOnClickListeners);
			around = (View) around.getParent();
		}
		target.performClick();
	}
}
