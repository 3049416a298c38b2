package com.telmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.music.service.MusicPlayerService;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What a user does on a screen: open the main screen, read its texts, tap a text or a list row. */
public class UserSteps {

	/** The main screen as the launcher opens it on a device with enough memory, with the player service the app binds. */
	public static IMusicMainActivity openMain() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2000000000L;
		memory.totalMem = 4000000000L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				service.onBind(null));
		IMusicMainActivity main = Robolectric.buildActivity(IMusicMainActivity.class).setup().get();
		ServerTestBase.idleUntil(() -> false, 300);
		return main;
	}

	/** The view of the last fragment of this type that the activity holds, once it shows. */
	public static View screenOf(FragmentActivity activity, Class<? extends Fragment> type) {
		Fragment[] found = new Fragment[1];
		ServerTestBase.idleUntil(() -> {
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				found[0] = type.isInstance(fragment) && fragment.getView() != null ? fragment : found[0];
			}
			return found[0] != null;
		}, 5000);
		return found[0].getView();
	}

	/** The dialog on top, once one shows. */
	public static View dialog() {
		ServerTestBase.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	public static List<String> texts(View root) {
		return AppStart.visibleTexts(root);
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Waits until the text shows under root, then taps it (a list row by a row click). */
	public static void tap(View root, String text) {
		if (!ServerTestBase.idleUntil(() -> find(root, text) != null, 5000)) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		View view = find(root, text);
		View row = view;
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				list.performItemClick(row, list.getPositionForView(row), 0);
				ServerTestBase.idleUntil(() -> false, 100);
				return;
			}
			row = (View) parent;
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		ServerTestBase.idleUntil(() -> false, 100);
	}

	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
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
