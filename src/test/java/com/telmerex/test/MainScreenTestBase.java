package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.IMusicMainActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Base of tests that work on the main screen: IMusicMainActivity opened as the launcher leaves it
 * (a device with enough memory for the full main screen, media info for the player), and the
 * views a user finds on it.
 */
public abstract class MainScreenTestBase extends ServerTestBase {

	protected ActivityController<IMusicMainActivity> mainController;
	protected IMusicMainActivity main;

	@Before
	public void openMainScreen() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2000000000L;
		memory.totalMem = 4000000000L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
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

	/** Idles in 100 ms steps of app time until the condition holds, 5 s at most. */
	public static boolean settleUntil(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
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

	/** The shown TextView with this text under root, or null. */
	public static TextView findText(View root, String text) {
		return (TextView) find(root, view -> view instanceof TextView && view.isShown()
				&& text.contentEquals(((TextView) view).getText()));
	}

	/** Taps the shown view with this text in the dialog on top; false when there is none. */
	public static boolean tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View button = dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), text);
		if (button != null) {
			button.performClick();
		}
		return button != null;
	}
}
