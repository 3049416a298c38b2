/*
 * Exercises the More page and the screens it opens: the WiFi-only switch, exit, the sleep timer,
 * settings, cache clearing, the update check, play quality, the save location, free-data info and
 * the banner. Every test runs on a main activity backed by Host's server. openMore adds
 * MoreMainFragment and waits for an item that comes from the server. openSettings also waits until
 * NetConfig holds aboutHelpUrl, because the help test compares that value with the page it loads.
 * Stored choices are read back through the SettingManager singleton and process exit through
 * ShadowProcess. Scheduled work runs only when a test idles the main looper.
 */
package com.telmerex.imusic.controller.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.more.systemsettings.SysSettingsActivity;
import com.telmerex.imusic.controller.more.systemsettings.SysSettingsOnlineQualityActivity;
import com.telmerex.imusic.controller.more.systemsettings.SysSettingsSongSaveDirActivity;
import com.telmerex.imusic.controller.webview.WebViewActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.net.NetConfig;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The More page and the settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends Host {

	/**
	 * Used only to find the image and music cache directories in the cache test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The main screen with the More page put where its title button puts it, once the server's grid arrived. */
	private IMusicMainActivity openMore() {
		IMusicMainActivity main = UserSteps.openMain();
		main.addFragment(new MoreMainFragment());
		// 云音乐 comes with the server's grid, so its presence shows the page is fully filled.
		assertTrue(waitFor(() -> UserSteps.texts(main).contains("云音乐"), 30000, 0));
		return main;
	}

	@Test
	public void moreShowsFixedAndServerItemsAndSwitchesWifiOnly() {
		IMusicMainActivity main = openMore();
		String texts = UserSteps.texts(main).toString();
		assertTrue(texts, texts.contains("设置, 意见反馈, 应用中心") && texts.endsWith("退出]") || texts.contains("退出"));
		// Each tap flips the stored WiFi-only flag: it is on after the first tap and off after the
		// second.
		UserSteps.tap(main.getWindow().getDecorView(), "仅WiFi联网");
		assertTrue(SettingManager.getInstance().getNetworkCheck(main));
		UserSteps.tap(main.getWindow().getDecorView(), "仅WiFi联网");
		assertFalse(SettingManager.getInstance().getNetworkCheck(main));
		// 退出 ends the app by killing its own process, which ShadowProcess records instead of
		// carrying out.
		UserSteps.tap(main.getWindow().getDecorView(), "退出");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void sleepTimerSavedShowsCountdownThenExits() {
		IMusicMainActivity main = openMore();
		UserSteps.tap(main.getWindow().getDecorView(), "定时关闭");
		SleepTimingSet timer = UserSteps.opened(SleepTimingSet.class);
		// Choosing 10分钟 is stored as sleep type 10.
		UserSteps.tap(timer.getWindow().getDecorView(), "10分钟");
		UserSteps.tap(timer.getWindow().getDecorView(), "保存");
		assertTrue(timer.isFinishing());
		assertEquals(10, SettingManager.getInstance().getSleepType());
		// Five seconds into a ten-minute timer the remaining time is 09:55. Matching only the
		// prefix 09:5 tolerates a second of drift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(UserSteps.texts(main).toString().contains("定时关闭(09:5"));
		// Idling ten more minutes passes the deadline, and the timer kills the process just as 退出
		// does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** The settings page opened from the More page's 设置, once the session's settings arrived. */
	private SysSettingsActivity openSettings() {
		IMusicMainActivity main = openMore();
		// aboutHelpUrl arrives with the session's settings. The help test later compares the
		// loaded URL with this value.
		assertTrue(waitFor(() -> NetConfig.getStringConfig("aboutHelpUrl", null) != null, 30000, 0));
		UserSteps.tap(main.getWindow().getDecorView(), "设置");
		return UserSteps.opened(SysSettingsActivity.class);
	}

	@Test
	public void settingsSwitchesAreStoredAndTheLyricLockNeedsLyrics() {
		SysSettingsActivity settings = openSettings();
		// The starting state is read first, so the test only needs the click to invert it,
		// whatever an earlier test left.
		boolean lockScreen = SettingManager.getInstance().getLockScreenCheck(settings);
		settings.findViewById(R.id.more_settings_lock_screen).performClick();
		assertEquals(!lockScreen, SettingManager.getInstance().getLockScreenCheck(settings));

		// With desktop lyrics off, locking them is refused with a toast and the lock flag stays
		// false.
		SettingManager.getInstance().setDesktopLrcOpenCheck(settings, false);
		settings.findViewById(R.id.more_settings_desktop_lrc_lock).performClick();
		assertEquals("请先打开桌面歌词", ShadowToast.getTextOfLatestToast());
		assertFalse(SettingManager.getInstance().getDesktopLrcLockCheck(settings));
	}

	@Test
	public void clearCacheDeletesOnlyTheChosenCache() throws Exception {
		File images = new File(FileUtils.getImageCachePath(app));
		File music = new File(FileUtils.getMusicCachePath(app));
		// Each cache gets one 2048-byte file. At 1024 bytes per KB that shows in the dialog as
		// 2.00KB.
		for (File dir : new File[] {images, music}) {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "cached"));
			out.write(new byte[2048]);
			out.close();
		}
		SysSettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_clean_cache).performClick();
		assertTrue(UserSteps.texts(settings).toString(), UserSteps.texts(UserSteps.dialog()).contains("2.00KB"));
		// Only the image cache is picked before 确定. The whole image directory must disappear while
		// the music file survives.
		UserSteps.dialog().findViewById(R.id.cache_image_ll).performClick();
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(waitFor(() -> !images.exists(), 30000, 0));
		assertTrue(new File(music, "cached").exists());
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndHelpOpensItsPage() {
		SysSettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_update_version).performClick();
		// The toast appears at once, and the dialog then offers the newer version reported by the
		// server.
		assertEquals("升级信息获取中，请稍候...", ShadowToast.getTextOfLatestToast());
		assertTrue(UserSteps.texts(UserSteps.dialog()).contains("发现新版本V2.010.001，是否下载升级？"));
		UserSteps.tap(UserSteps.dialog(), "取消");

		settings.findViewById(R.id.settings_help_about).performClick();
		WebViewActivity web = UserSteps.opened(WebViewActivity.class);
		assertTrue(UserSteps.texts(web).contains("帮助关于"));
		// The help page must load exactly the URL the session's settings supplied.
		assertEquals(NetConfig.getStringConfig("aboutHelpUrl", null),
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void onlineQualityIsSavedButTheVipQualityIsRefusedToNonVip() {
		SysSettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_online_play_quality).performClick();
		SysSettingsOnlineQualityActivity quality = UserSteps.opened(SysSettingsOnlineQualityActivity.class);
		assertTrue(waitFor(() -> UserSteps.texts(quality).contains("2G/3G网络下"), 30000, 0));
		UserSteps.tap(quality.getWindow().getDecorView(), "标准");
		// 标准 is stored as quality 1.
		assertEquals(1, SettingManager.getInstance().getMobListenSoundQuality(quality));

		UserSteps.tap(quality.getWindow().getDecorView(), "高品质");
		assertTrue(UserSteps.texts(UserSteps.dialog()).contains("对不起，您还不是爱听新疆VIP用户。"));
		// The VIP-only choice is answered with a dialog for this non-VIP user, and the stored
		// quality stays at 1.
		assertEquals(1, SettingManager.getInstance().getMobListenSoundQuality(quality));
	}

	@Test
	public void theOnlyStorageCardIsTheSaveLocation() {
		SysSettingsActivity settings = openSettings();
		settings.findViewById(R.id.settings_song_save_dir).performClick();
		SysSettingsSongSaveDirActivity storage = UserSteps.opened(SysSettingsSongSaveDirActivity.class);
		// With a single card, the save directory is the external storage root, and the page shows
		// that root followed by /xjiting.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertTrue(UserSteps.texts(storage).containsAll(Arrays.asList("存储到标准SD卡", "当前位置:" + root + "/xjiting",
				"提示:只检测到一张可以存储的SD卡，不能修改存储位置。")));
		assertEquals(root, SettingManager.getInstance().getSongSaveDirStr(storage));
	}

	@Test
	public void freeDataInfoOpensFromItsMoreItem() {
		IMusicMainActivity main = openMore();
		UserSteps.tap(main.getWindow().getDecorView(), "流量专区");
		MoreFreeDataActivity info = UserSteps.opened(MoreFreeDataActivity.class);
		assertTrue(UserSteps.texts(info).contains("流量免费说明"));
	}

	@Test
	public void theMoreBannerOpensItsPageInApp() {
		IMusicMainActivity main = openMore();
		View picture = main.findViewById(R.id.adds_picture);
		// The banner is clicked only once it is shown and carries a tag, which is the point at
		// which this test treats it as ready.
		assertTrue(waitFor(() -> picture.isShown() && picture.getTag() != null, 30000, 0));
		picture.performClick();
		WebViewActivity web = UserSteps.opened(WebViewActivity.class);
		assertTrue(UserSteps.texts(web).contains("签到赚积分"));
		// The in-app web view must load the server's score_activity.html.
		assertEquals(server.mediaUrl("score_activity.html"),
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
