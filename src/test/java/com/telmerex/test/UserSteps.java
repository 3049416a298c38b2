package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.IMusicMainActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on a screen: open the main screen, read its texts, tap a text or a list row. */
public class UserSteps {

	/** The main screen as the launcher opens it, on the device Host gives (the player service bound). */
	public static IMusicMainActivity openMain() {
		Host.device();
		IMusicMainActivity main = Views.main(null);
		waitUntil(() -> false, 300);
		return main;
	}

	/** The view of the last fragment of this type that the activity holds, once it shows. */
	public static View screenOf(FragmentActivity activity, Class<? extends Fragment> type) {
		Fragment[] found = new Fragment[1];
		waitUntil(() -> {
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				found[0] = type.isInstance(fragment) && fragment.getView() != null ? fragment : found[0];
			}
			return found[0] != null;
		}, 30000);
		return found[0].getView();
	}

	/**
	 * Runs the main looper in 20 ms steps of its clock (so delayed posts run too) until the
	 * condition holds or timeoutMillis pass; returns whether it holds.
	 */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
		for (long end = System.currentTimeMillis() + timeoutMillis; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** The dialog on top, once one shows. */
	public static View dialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	public static List<String> texts(View root) {
		return AppStart.visibleTexts(root);
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Waits until the text shows under root, then taps it: the clickable view that holds it, else its list row. */
	public static void tap(View root, String text) {
		if (!waitUntil(() -> find(root, text) != null, 30000)) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		View view = find(root, text);
		while (!view.isClickable() && view.getParent() instanceof View) {
			View parent = (View) view.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				list.performItemClick(view, list.getPositionForView(view), 0);
				waitUntil(() -> false, 100);
				return;
			}
			view = parent;
		}
		view.performClick();
		waitUntil(() -> false, 100);
	}

	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** The last shown text field under root. */
	public static EditText findEditText(View view) {
		EditText found = view.isShown() && view instanceof EditText ? (EditText) view : null;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText inner = findEditText(((ViewGroup) view).getChildAt(i));
				found = inner != null ? inner : found;
			}
		}
		return found;
	}

	/** The last shown view under root whose text is this one. */
	public static View find(View view, String text) {
		View found = null;
		if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			found = view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View inner = find(group.getChildAt(i), text);
				found = inner != null ? inner : found;
			}
		}
		return found;
	}
}
