/*
 * Drives the app's screens in Robolectric tests the way a user would. Activities are built and
 * taken through setup by Robolectric; starts the app requested are read from the shadow
 * application's queue. Texts and views are found by walking a view tree depth first. A tap goes
 * through performClick, performItemClick or raw touch events, then Host.waitFor pauses so the app
 * can react before the test reads the screen again. Lookups by text all go through find(View,
 * String), and tap, row and tapMenuItem then climb parents from the view it returns.
 */
package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.view.CrMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does and sees: opens the main screen or the screen the app asked for, reads the texts
 * of a screen or of the dialog on top, finds and taps a text, a list row or a menu item.
 */
public class UserSteps {

	/** The main screen as the launcher opens it, on the device Host gives (the player service bound). */
	public static IMusicMainActivity openMain() {
		// setup() takes the activity through create, start, postCreate, resume and visible, so
		// get() returns an activity that is already on screen.
		return mainController(null).get();
	}

	/** The same, opened with this intent, with its controller for a test that lets it leave or come back. */
	public static ActivityController<IMusicMainActivity> mainController(Intent intent) {
		ActivityController<IMusicMainActivity> main = Robolectric.buildActivity(IMusicMainActivity.class, intent).setup();
		// The condition never holds, so this only pauses for the whole 1000 ms limit. That gives
		// work begun during setup time to finish before the caller reads the screen.
		Host.waitFor(() -> false, 1000);
		return main;
	}

	/**
	 * The activity of the given type that the app asked to start, once it has, opened as the host does;
	 * starts of other screens (e.g. the player the main screen opens) are passed over.
	 */
	public static <T extends Activity> T opened(Class<T> type) {
		return started(type).get();
	}

	/** The same, with its controller, for a test that lets the user leave it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> started(Class<T> type) {
		// These are one-element arrays because the lambda below may only capture effectively final
		// locals; it hands its results out through them.
		Class<?>[] found = new Class<?>[1];
		Intent[] intent = new Intent[1];
		Host.waitFor(() -> {
			Intent next;
			// getNextStartedActivity removes each start it returns, so the whole queue is drained
			// on every poll. Starts of other types taken here are gone for later calls to started.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				try {
					// An intent with no component (an implicit start) maps to Void.class, which no
					// Activity type is assignable from, so it is passed over.
					Class<?> started = next.getComponent() == null ? Void.class : Class.forName(next.getComponent().getClassName());
					// A request for a supertype also matches a subclass, and found keeps the
					// concrete class so that class is built. If several matching starts are
					// queued, the last one drained wins.
					if (type.isAssignableFrom(started)) {
						found[0] = started;
						intent[0] = next;
					}
				} catch (ClassNotFoundException e) {
					// another app's screen
				}
			}
			return found[0] != null;
		}, 30000, 0);
		if (found[0] == null) {
			throw new AssertionError("not started: " + type.getSimpleName());
		}
		// The cast holds because found passed isAssignableFrom(type). The activity is built with
		// the intent the app sent, so it sees that intent's extras.
		return Robolectric.buildActivity((Class<T>) found[0], intent[0]).setup();
	}

	/** The last fragment of this type that the activity holds, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		T found = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// The loop never stops early, so the last match in getFragments() order is returned,
			// or null if none match.
			found = type.isInstance(fragment) ? (T) fragment : found;
		}
		return found;
	}

	/** The view of the last fragment of this type that the activity holds, once it shows. */
	public static View screenOf(FragmentActivity activity, Class<? extends Fragment> type) {
		// The wait needs both the fragment and its created view; fragment() is looked up afresh on
		// each poll.
		Host.waitFor(() -> fragment(activity, type) != null && fragment(activity, type).getView() != null, 30000);
		return fragment(activity, type).getView();
	}

	/** The dialog on top, once one shows. */
	public static View dialog() {
		// getLatestDialog is the most recently created dialog; the isShowing check keeps waiting
		// while that dialog is dismissed or not yet shown.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
		// The decor view is the root of the dialog's whole window, so title and buttons are
		// searched too.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The texts a user sees under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	/**
	 * Starts from the decor view, so everything in the activity's window is read, not only its
	 * content view.
	 */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		// A view's own text comes before its children's, and empty texts are left out. For
		// example, a layout holding a TextView "Play" and then a Button "Stop" gives ["Play",
		// "Stop"], because Button is a TextView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Waits until the text shows under root, then taps it where a finger would: the clickable view that
	 * holds it, else its list row, else (a row its list takes no taps on) the nearest view around it
	 * that takes taps.
	 */
	public static void tap(View root, String text) {
		// On timeout the message lists every text that is shown, so a test failure tells what the
		// screen held instead.
		if (!Host.waitFor(() -> find(root, text) != null, 30000)) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		// find is run again because the lambda could not hand its result out. The last shown match
		// in depth-first order is tapped.
		View view = find(root, text);
		// Walks from the text's view up through its View parents; the loop ends at the top, where
		// the parent is no longer a View.
		for (View around = view; around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null) {
			if (around.isClickable()) {
				around.performClick();
				answered();
				return;
			}
			// The view is a direct child of a list, that is, a row. Rows are tapped through the
			// list's item listener. Without a listener the loop breaks, so clickable views above
			// the list are not tried here and the search falls through to the one below.
			if (around.getParent() instanceof AdapterView) {
				if (((AdapterView<?>) around.getParent()).getOnItemClickListener() != null) {
					tapRow(around);
					return;
				}
				break;
			}
		}
		// Each step searches a larger subtree, so the nearest enclosing subtree that holds a click
		// listener decides. Within that subtree the first view in depth-first order wins, even
		// when hidden, and it may be a sibling of the text rather than an ancestor.
		for (View around = view; ; around = (View) around.getParent()) {
			View target = find(around, View::hasOnClickListeners);
			if (target != null) {
				target.performClick();
				answered();
				return;
			}
		}
	}

	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** Taps the list row that shows this text, as the list hands a tap on a row to its listener. */
	public static void tapRow(View root, String text) {
		// row() climbs to the list's direct child, which the private tapRow needs as its argument.
		tapRow(row(root, text));
	}

	private static void tapRow(View row) {
		// The row must be a direct child of an AdapterView; row() and tap() only pass such views.
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// The position comes from the view and the id from the adapter at that position, the same
		// arguments a real tap on the row delivers to the item listener.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		answered();
	}

	/** Lets the app answer a tap: its posts of the next 300 ms, and replies from other threads. */
	private static void answered() {
		// A never-true condition, so this always pauses for the full 300 ms.
		Host.waitFor(() -> false, 300, 20);
	}

	/** The list row that shows this text. */
	public static View row(View root, String text) {
		View view = find(root, text);
		// The climb stops only at a direct child of an AdapterView, so the text must show and sit
		// inside a list row.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Presses the song menu's item with this text (menu items answer touches, not clicks). */
	public static void tapMenuItem(String text) {
		// dialog() first waits for a showing dialog, and only that dialog's window is searched.
		View view = find(dialog(), text);
		// Climbs from the matched text to the CrMenuItem that holds it; the text must be inside
		// one.
		while (!(view instanceof CrMenuItem)) {
			view = (View) view.getParent();
		}
		// obtain(downTime, eventTime, action, x, y, metaState): a press at (1, 1), inside the
		// item, and then a release at the same point make one touch.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		answered();
	}

	/** The last shown text field under root. */
	public static EditText findEditText(View view) {
		// Only a shown EditText counts.
		EditText found = view.isShown() && view instanceof EditText ? (EditText) view : null;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText inner = findEditText(((ViewGroup) view).getChildAt(i));
				// A descendant's match replaces the view's own, and later children replace earlier
				// ones, so the last field in depth-first order is returned.
				found = inner != null ? inner : found;
			}
		}
		return found;
	}

	/** The last shown view under root whose text is this one. */
	public static TextView find(View view, String text) {
		TextView found = null;
		// contentEquals compares the whole text exactly and is case-sensitive, so "Play" does not
		// match a view showing "Play all".
		if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			found = (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView inner = find(group.getChildAt(i), text);
				// Later matches replace earlier ones, so the last shown match in depth-first order
				// wins, and a match in a child beats the parent's own.
				found = inner != null ? inner : found;
			}
		}
		return found;
	}

	/** The first view under root (depth first, shown or not) that passes the test, or null. */
	public static View find(View root, Predicate<View> test) {
		// Unlike find(View, String), this returns the first match, and it does not check isShown,
		// so hidden views match too.
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view with this id, also inside the pages an ActivityGroup hosts (findViewById stops at their windows). */
	public static View byId(Activity activity, int id) {
		// When hosted pages reuse an id, the first view in depth-first order over the whole window
		// wins.
		return find(activity.getWindow().getDecorView(), view -> view.getId() == id);
	}

	/** The first view of the type under root. */
	public static <T extends View> T first(View root, Class<T> type) {
		// When nothing matches, find returns null and type.cast(null) returns null, so callers get
		// null rather than an exception.
		return type.cast(find(root, type::isInstance));
	}
}
