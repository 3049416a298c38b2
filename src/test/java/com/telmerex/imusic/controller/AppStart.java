/*
 * Drives the app's first launch the way a device and a user would, and saves a picture of the
 * result. `start` builds the launcher activity and then polls. Each round it taps "同意" on any open
 * dialog, steps through GuideActivity to its last page, and builds IMusicMainActivity once the app
 * asks for it. The `start` test then prints the main screen's texts and draws its window into
 * target/start.png. `start` is public and static so that other tests can reach the main screen
 * through the same first-run path.
 */
package com.telmerex.imusic.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telmerex.net.NetConfig;
import com.telmerex.server.ContentServer;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the content server stand-in, then the launcher LoadingActivity through the
 * user agreement (accepted) and the first-run guide to IMusicMainActivity; prints the first page's
 * visible texts and saves the screen to target/start.png. Run with `mvn -q test -Dtest=AppStart`.
 * This class does only what the host and the user do: it starts the activities the app asks for,
 * taps what a user taps, and points NetConfig "httpUrl" at the stand-in's port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Host {

	/** Starts the app from its launcher and returns the main screen once its first page shows. */
	public static IMusicMainActivity start(ContentServer server) {
		// on the device that Host gives each test
		Application app = RuntimeEnvironment.getApplication();
		// The intent carries ACTION_MAIN with the launcher category, as the home screen sends it,
		// so LoadingActivity takes its normal first-start path.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, LoadingActivity.class);
		// `setup()` runs the activity through create, start and resume. Any dialog or activity
		// start it asks for is only recorded by Robolectric, and the polling loop below handles
		// it.
		Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
		// The lambda can only capture effectively final locals, so a one-element array holds the
		// main activity once it is built.
		final IMusicMainActivity[] main = new IMusicMainActivity[1];
		waitFor(() -> {
			// the first start clears the saved settings: httpUrl is pointed at the stand-in again
			NetConfig.setConfig("httpUrl", server.getHttpUrl(), false);
			// Only the most recent dialog is checked, and it is tapped only while it is showing
			// and holds "同意". Other dialogs are left alone.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && UserSteps.find(dialog.getWindow().getDecorView(), "同意") != null) {
				UserSteps.tap(dialog.getWindow().getDecorView(), "同意");
			}
			// `getNextStartedActivity` removes the intent from Robolectric's queue, so each
			// requested start is handled once. A null result means nothing new was asked for in
			// this round.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				String name = next.getComponent().getClassName();
				if (name.equals(GuideActivity.class.getName())) {
					GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
					ViewPager pager = (ViewPager) guide.findViewById(com.fenberen.xjiting.R.id.guide_pager);
					// Guide pages are skipped by jumping straight to the adapter's last index.
					// With a count of 4, for example, this is item 3, where the guide_start view
					// is expected to sit.
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					// The click should make the guide ask for the main activity. A later round of
					// the loop picks up that request and builds it.
					guide.findViewById(com.fenberen.xjiting.R.id.guide_start).performClick();
				} else if (name.equals(IMusicMainActivity.class.getName())) {
					main[0] = Robolectric.buildActivity(IMusicMainActivity.class, next).setup().get();
				}
			}
			// The loop ends only once the main activity exists. Otherwise it keeps polling until
			// the 30 s limit.
			return main[0] != null;
		}, 30000);
		// An empty text list means the main screen has not drawn its first page yet.
		waitFor(() -> !UserSteps.texts(main[0]).isEmpty(), 30000);
		// let the first page's content arrive from the stand-in
		waitFor(() -> false, 5000);
		return main[0];
	}

	@Test
	public void start() throws Exception {
		Activity main = start(server);
		View screen = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getSimpleName() + ": " + UserSteps.texts(screen));
		// The bitmap takes the decor view's laid-out size. ARGB_8888 keeps full colour and alpha
		// for the saved image.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen saved to target/start.png");
	}
}
