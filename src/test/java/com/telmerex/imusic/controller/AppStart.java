package com.telmerex.imusic.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.net.NetConfig;
import com.telmerex.server.ContentServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start (README): the content server stand-in, then the launcher LoadingActivity through the
 * user agreement (accepted) and the first-run guide to IMusicMainActivity; prints the first page's
 * visible texts and saves the screen to target/start.png. Run with `mvn -q test -Dtest=AppStart`.
 * This class does only what the host and the user do: it starts the activities the app asks for,
 * taps what a user taps, and points NetConfig "httpUrl" at the stand-in's port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Starts the app from its launcher and returns the main screen once its first page shows. */
	public static IMusicMainActivity start(ContentServer server) {
		Context app = RuntimeEnvironment.getApplication();
		// the host: a device with enough memory for the full main screen, and media info for the player,
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2000000000L;
		memory.totalMem = 4000000000L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// and the player service's binder for the app's bindService, which Robolectric doesn't make
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				Robolectric.buildService(MusicPlayerService.class).create().get().onBind(null));
		// starting an activity the manifest doesn't declare fails, as on a device
		shadowOf((android.app.Application) app).checkActivities(true);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, LoadingActivity.class);
		Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
		final IMusicMainActivity[] main = new IMusicMainActivity[1];
		waitFor(server, () -> {
			tap("同意");
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				String name = next.getComponent().getClassName();
				if (name.equals(GuideActivity.class.getName())) {
					GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
					ViewPager pager = (ViewPager) guide.findViewById(com.fenberen.xjiting.R.id.guide_pager);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					guide.findViewById(com.fenberen.xjiting.R.id.guide_start).performClick();
				} else if (name.equals(IMusicMainActivity.class.getName())) {
					main[0] = Robolectric.buildActivity(IMusicMainActivity.class, next).setup().get();
				}
			}
			return main[0] != null;
		}, 30000);
		waitFor(server, () -> !visibleTexts(main[0].getWindow().getDecorView()).isEmpty(), 30000);
		// let the first page's content arrive from the stand-in
		for (int i = 0; i < 50; i++) {
			waitFor(server, () -> false, 100);
		}
		return main[0];
	}

	/** Runs the main looper in 100 ms steps until the condition holds, keeping httpUrl on the stand-in. */
	static boolean waitFor(ContentServer server, BooleanSupplier condition, long timeoutMillis) {
		for (long waited = 0; waited <= timeoutMillis; waited += 100) {
			if (!server.getHttpUrl().equals(NetConfig.getStringConfig("httpUrl", ""))) {
				NetConfig.setConfig("httpUrl", server.getHttpUrl(), false);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Taps the button with this text in the dialog on top, if one shows. */
	static void tap(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View button = find(dialog.getWindow().getDecorView(), text);
			if (button != null) {
				button.performClick();
			}
		}
	}

	static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts a user sees on the screen, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer().start(0);
		try {
			Activity main = start(server);
			View screen = main.getWindow().getDecorView();
			System.out.println("== " + main.getClass().getSimpleName() + ": " + visibleTexts(screen));
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/start.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screen saved to target/start.png");
		} finally {
			server.stop();
		}
	}
}
