package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.view.CrMenuItem;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user sees and taps on a screen or a dialog, found by its text. */
public final class Views {

	private Views() {
	}

	public static List<String> texts(Activity activity) {
		return AppStart.visibleTexts(activity.getWindow().getDecorView());
	}

	/** The texts of the dialog on top, empty when none shows. */
	public static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return AppStart.visibleTexts(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : new View(RuntimeEnvironment.getApplication()));
	}

	/** The shown TextView with exactly this text, or null. */
	public static TextView find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view with this id, also inside the pages an ActivityGroup hosts (findViewById stops at their windows). */
	public static View byId(Activity activity, int id) {
		return byId(activity.getWindow().getDecorView(), id);
	}

	/** The first view of this type under root. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T byId(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = byId(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View byId(View view, int id) {
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = byId(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row that shows this text. */
	public static View row(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Taps the list row that shows this text, as the list hands a tap on a row to its listener. */
	public static void tapRow(Activity activity, String text) {
		View row = row(activity, text);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle(100);
	}

	/** Taps the shown view with this text on the activity, or its nearest clickable parent. */
	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** Taps the shown view with this text in the dialog on top. */
	public static void tapInDialog(String text) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Presses the song menu's item with this text (menu items answer touches, not clicks). */
	public static void tapMenuItem(String text) {
		idle(100);
		View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		while (!(view instanceof CrMenuItem)) {
			view = (View) view.getParent();
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(100);
	}

	private static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in " + AppStart.visibleTexts(root));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle(100);
	}

	/** A plain activity that stands for the screen a job is started from. */
	public static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The main screen as the start opens it, on a device with enough memory for the full main screen (as AppStart). */
	public static IMusicMainActivity main(Intent intent) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2000000000L;
		memory.totalMem = 4000000000L;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		return Robolectric.buildActivity(IMusicMainActivity.class, intent).setup().get();
	}

	/** Opens the last activity of this class the app asked to start, skipping the others it asked for. */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent;
		Intent found = null;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				found = intent;
			}
		}
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName() + " started");
		}
		return Robolectric.buildActivity(type, found).setup().get();
	}

	/** Lets the main looper's clock pass this many milliseconds. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
