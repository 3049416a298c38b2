package com.telmerex.imusic.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.fenberen.xjiting.BuildConfig;
import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.webview.WebViewActivity;
import com.telmerex.imusic.service.LoadingDataManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.music.Status;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app opened again, from a link, and from a push message. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Host {

	/**
	 * This is the Robolectric application for the current test. Settings written through it are
	 * seen by every activity the test builds.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The agreement was accepted for good and the guide seen on an earlier start. */
	private void startedBefore() {
		// The three flags are written before any activity is built, since LoadingActivity reads
		// them when it decides which screens to show.
		SharedPreferencesUtil.setConfig(app, "imusic", "flowhint", true);
		SharedPreferencesUtil.setConfig(app, "imusic", "showGuide", true);
		// The version code is stored as a string, which is why it is concatenated with "".
		SharedPreferencesUtil.setConfig(app, "initialization", "network_last_init_version", "" + BuildConfig.VERSION_CODE);
	}

	@Test
	public void aRelaunchShowsTheSavedAdWhoseTapOpensItsPage() throws Exception {
		startedBefore();
		// what the main screen did 6 s after the earlier start: fetch the splash data, then its pictures
		LoadingDataManager loadingData = new LoadingDataManager(app);
		loadingData.checkLoadingData();
		// The saved "loading_ad" entry appears once `checkLoadingData` has fetched the splash
		// configuration. The pictures can only be fetched after that.
		assertTrue(waitFor(() -> SharedPreferencesUtil.getStringConfig(app, "loading_dpic_config", "loading_ad", null) != null, 30000, 0));
		// The picture download runs on its own thread and is joined, so the files exist before the
		// activity below is built.
		Thread pictures = new Thread(loadingData::getLoadingDataPic);
		pictures.start();
		pictures.join();
		// the ad alone: the full picture's own (empty) click listener would race the ad's
		new java.io.File(loadingData.getLoadingPicPath("full")).delete();

		// No intent is passed here, so LoadingActivity takes the relaunch path driven by the flags
		// and the saved ad.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		View picture = loading.findViewById(R.id.imgContent);
		// The picture is clicked again on every poll until a start request shows up, since the
		// ad's listener may be attached only after the picture loads. `peekNextStartedActivity`
		// leaves the intent queued for the line below.
		assertTrue(waitFor(() -> {
			picture.performClick();
			return shadowOf(app).peekNextStartedActivity() != null;
		}, 30000, 0));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(com.telmerex.iting.musiclib.WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The ad's target URL travels in the "URL" extra. It must match the page the server's
		// splash data points at.
		assertEquals(server.mediaUrl("summer_festival.html"), page.getStringExtra("URL"));
		// Once it has handed over to the ad page, the loading screen is expected to finish itself.
		assertTrue(loading.isFinishing());
	}

	@Test
	public void aPushMessageOpensItsWebPageOverTheMainScreen() {
		startedBefore();
		// The payload goes in the "jsonObject" extra. push_type 2 here carries a title and a web
		// URL.
		Intent push = new Intent(app, LoadingActivity.class)
				.putExtra("jsonObject", "{\"push_type\":2,\"res_name\":\"夏日音乐节\",\"url\":\"http://127.0.0.1/page.html\"}");
		Robolectric.buildActivity(LoadingActivity.class, push).setup();
		// The first start request is the main screen. The web page is only asked for after the
		// main screen is up.
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30000));
		IMusicMainActivity main = UserSteps.opened(IMusicMainActivity.class);
		// Idling the main looper for 1 s runs the delayed posts, including the one that opens the
		// page from the push.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The main screen's own start request was taken by `UserSteps.opened`, so the next one is
		// the web page.
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("夏日音乐节", page.getStringExtra("web_view_title_extra"));
		assertEquals("http://127.0.0.1/page.html", page.getStringExtra("web_view_url_extra"));
	}

	@Test
	public void aPlayLinkOpensTheMainScreenAndPlaysTheSong() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("imusic://open?action=play&resId=1002"))
				.setClass(app, LoadingActivity.class);
		Robolectric.buildActivity(LoadingActivity.class, link).setup();
		IMusicMainActivity main = UserSteps.opened(IMusicMainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		MusicPlayManager player = MusicPlayManager.getInstance(app);
		// Playback starts in MusicPlayManager, the singleton, rather than in any activity. So the
		// test polls its status.
		assertTrue(waitFor(() -> player.getPlayStatus() == Status.started, 30000, 0));
		assertEquals("风中的信", player.getPlayModel().musicName);
	}

	@Test
	public void aLinkWithAnUnreadableIdStillOpensTheMainScreen() {
		// "abc" is not a number. The test only checks that the main screen still opens and is not
		// finishing.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("imusic://open?action=play&resId=abc"))
				.setClass(app, LoadingActivity.class);
		Robolectric.buildActivity(LoadingActivity.class, link).setup();
		IMusicMainActivity main = UserSteps.opened(IMusicMainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(main.isFinishing());
	}
}
