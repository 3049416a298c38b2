package com.telmerex.test;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.IMusicMainActivity;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** What a user sees and taps: texts on a screen or the dialog on top, and a tap on a shown text. */
public final class Ui {

	private Ui() {
	}

	/** The main screen as the launcher opens it, on a device with memory enough for its full pages. */
	public static IMusicMainActivity mainScreen() {
		return mainScreenController().get();
	}

	/** The same, with its controller, for a test that lets it leave and come back. */
	public static ActivityController<IMusicMainActivity> mainScreenController() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2000000000L;
		memory.totalMem = 4000000000L;
		Context app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		return Robolectric.buildActivity(IMusicMainActivity.class).setup();
	}

	/**
	 * The activity of the given type that the app asked to start, opened as the host does; earlier
	 * starts of other screens (e.g. the player the main screen opens) are passed over.
	 */
	public static <T extends Activity> T opened(Class<T> type) {
		return started(type).get();
	}

	/** The same, with its controller, for a test that lets the user leave it. */
	public static <T extends Activity> ActivityController<T> started(Class<T> type) {
		ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		ServerTestBase.idleUntil(() -> {
			Intent intent;
			while (found[0] == null && (intent = shadow.getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					found[0] = intent;
				}
			}
			return found[0] != null;
		}, 30000);
		if (found[0] == null) {
			throw new AssertionError("not started: " + type.getSimpleName());
		}
		return Robolectric.buildActivity(type, found[0]).setup();
	}

	/** The dialog on top, or null when none shows. */
	public static View dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	/**
	 * Taps the shown text, once it shows, as a finger does: the nearest clickable view holding it
	 * takes the click, or the list it is a row of.
	 */
	public static void tap(View root, String text) {
		ServerTestBase.idleUntil(() -> UserSteps.find(root, text) != null, 30000);
		View view = UserSteps.find(root, text);
		if (view == null) {
			throw new AssertionError("not shown: " + text + " in " + AppStart.visibleTexts(root));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				list.performItemClick(view, list.getPositionForView(view), 0);
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
