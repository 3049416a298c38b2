/*
 * Covers the music library's online list screens: the 推荐 page's H5 activity and banners, online
 * playlists, an album, a ranking, a column and a catalog opened by intent. The main activity is
 * kept through its ActivityController so that one test can deliver a new intent to it. Screens are
 * found as fragments inside that activity and judged by their texts. Server-side effects such as
 * favourites are checked by scanning every user's favourites, and playback is checked through
 * MusicPlayManager's model and list.
 */
package com.telmerex.iting.musiclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.songForm.SongRankingFragment;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.iting.musiclib.model.Banner;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.model.FileManager;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The music library's online lists: banners and H5 activities, playlists, albums, ranking and catalog lists. */
@RunWith(RobolectricTestRunner.class)
public class OnlineListsTest extends Host {

	private ActivityController<IMusicMainActivity> mainController;
	private IMusicMainActivity main;

	@Before
	public void openTheMainScreen() {
		// The controller is kept alongside the activity so that newIntent can be delivered in
		// openACatalogFromAnAction.
		mainController = UserSteps.mainController(null);
		main = mainController.get();
	}

	/** Whether a user's favourites on the server hold this resource. */
	private static boolean favourited(long resId) {
		// Every user's list is scanned, so the check holds whichever account the app favourited
		// under. resId is compared as a long.
		return server.favourites.users().stream().anyMatch(user -> server.favourites.favourites(user).stream()
				.anyMatch(res -> res.get("resId").getAsLong() == resId));
	}

	/** An H5 activity of the 推荐 page opens in the in-app web page, with the app's user agent. */
	@Test
	public void openAnH5ActivityInTheWebPage() {
		MusicLibRecommendFragment recommend = UserSteps.fragment(main, MusicLibRecommendFragment.class);
		// Several Ctrl_RecommendActs views can exist, so the one holding 彩铃DIY is picked.
		UserSteps.find(recommend.getView(), view -> view instanceof Ctrl_RecommendActs && UserSteps.find(view, "彩铃DIY") != null)
				.performClick();
		// A never-true condition makes this a fixed 500 pause while the web page fragment
		// attaches.
		waitFor(() -> false, 500);
		Activity_WebViewPage page = UserSteps.fragment(main, Activity_WebViewPage.class);
		assertNotNull(page);
		assertNotNull(UserSteps.find(page.getView(), "彩铃DIY"));
		WebView web = (WebView) page.getView().findViewById(R.id.wvweb);
		// The URL the WebView last loaded, read from its shadow, must be the server's diy.html.
		assertEquals(server.mediaUrl("diy.html"), shadowOf(web).getLastLoadedUrl());
		// Only the end of the user agent is compared, with the app's marker appended after a
		// space.
		assertTrue(web.getSettings().getUserAgentString().endsWith(" xjiTing/V2.009.001.696ctch1"));
	}

	/** With 仅WiFi联网 on and no WiFi, a link banner asks first; 确定 turns the setting off and opens it in the browser. */
	@Test
	public void aLinkBannerOffWifiAsksBeforeOpeningTheBrowser() {
		// Turning 仅WiFi联网 on before the tap is what makes the banner ask for confirmation instead
		// of opening.
		SettingManager.getInstance().setNetworkCheck(main, true);
		MusicLibRecommendFragment recommend = UserSteps.fragment(main, MusicLibRecommendFragment.class);
		UserSteps.find(recommend.getView(), view -> view.getTag() instanceof Banner && "3".equals(((Banner) view.getTag()).type))
				.performClick();
		// No activity has started yet, because the banner only raised the confirmation dialog.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		UserSteps.tap(UserSteps.dialog(), "确定");
		// 确定 clears the setting and then opens the link, so both are checked after the single tap.
		assertFalse(SettingManager.getInstance().getNetworkCheck(main));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The link leaves the app as a plain ACTION_VIEW intent whose data is festival.html's URL.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.mediaUrl("festival.html"), browser.getDataString());
	}

	/** An online playlist shows its songs, plays them all and is favourited on the server. */
	@Test
	public void openAPlaylistPlayItAllAndFavouriteIt() {
		// Opens playlist 4001 directly through CommonData.RunToPlayList instead of navigating to
		// it.
		CommonData.RunToPlayList(main, 4001, "200", CommonData.Playlist);
		waitFor(() -> !UserSteps.texts(main).isEmpty() && UserSteps.texts(main).contains("共4首"), 30000);
		Activity_PlayList list = UserSteps.fragment(main, Activity_PlayList.class);
		assertTrue(UserSteps.texts(main).toString(), UserSteps.texts(main).containsAll(Arrays.asList("清晨好心情", "音乐小编", "晴天的约定")));

		list.getView().findViewById(R.id.playlist_pall_text).performClick();
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		// Play-all hands all four songs to the player at once, with 晴天的约定 as the current song.
		assertEquals(4, player.getPlayList().size());
		assertEquals("晴天的约定", player.getPlayModel().musicName);

		list.getView().findViewById(R.id.playlist_fav_img).performClick();
		// After the favourite click, the test waits for the text 861 to appear on the page before
		// checking the server.
		assertTrue(waitFor(() -> UserSteps.find(list.getView(), "861") != null, 30000));
		assertTrue(favourited(4001));
	}

	/** A favourited playlist's info shows its name, description, tags and the user who collected it. */
	@Test
	public void seeAPlaylistsInfoAndItsCollectors() {
		CommonData.RunToPlayList(main, 4002, "200", CommonData.Playlist);
		waitFor(() -> UserSteps.texts(main).contains("共3首"), 30000);
		Activity_PlayList list = UserSteps.fragment(main, Activity_PlayList.class);
		list.getView().findViewById(R.id.playlist_fav_img).performClick();
		// Favouriting first gives the playlist a collector, which the info screen needs in order
		// to show the avatar checked below.
		waitFor(() -> UserSteps.find(list.getView(), "1321") != null, 30000);

		list.getView().findViewById(R.id.playlist_desc).performClick();
		// A fixed 500 pause lets Activity_GedanInfo attach before it is looked up.
		waitFor(() -> false, 500);
		Activity_GedanInfo info = UserSteps.fragment(main, Activity_GedanInfo.class);
		List<String> texts = UserSteps.texts(info.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("歌单信息", "深夜独处", "一个人的夜晚也很好", "安静", "夜晚")));
		View avatar = info.getView().findViewById(R.id.imgrecentfav);
		assertTrue(avatar.isShown());
		avatar.performClick();
		// Clicking the collector's avatar starts Activity_UserHome as a new activity, not as a
		// fragment.
		Intent userHome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Activity_UserHome.class.getName(), userHome.getComponent().getClassName());
	}

	/** An album from a banner lists its songs and, favourited, is kept for offline use. */
	@Test
	public void openAnAlbumFromABannerAndFavouriteIt() {
		MusicLibRecommendFragment recommend = UserSteps.fragment(main, MusicLibRecommendFragment.class);
		// swipe to the album banner, the second of the stand-in's four (page 0 is the last one's copy)
		((ViewPager) recommend.getView().findViewById(R.id.vp)).setCurrentItem(2);
		// A fixed pause lets the pager settle so the album banner's view is laid out and findable.
		waitFor(() -> false, 300);
		// The album banner is chosen by its Banner tag's type, 44.
		UserSteps.find(recommend.getView(), view -> view.getTag() instanceof Banner && "44".equals(((Banner) view.getTag()).type))
				.performClick();
		waitFor(() -> UserSteps.texts(main).contains("共2首"), 30000);
		Activity_PlayList album = UserSteps.fragment(main, Activity_PlayList.class);
		List<String> texts = UserSteps.texts(album.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("苏晴新专辑《城南》", "小城故事多")));

		album.getView().findViewById(R.id.playlist_fav_img).performClick();
		// Favouriting records resId 3003 on the server, then caches the playlist in FileManager
		// under itingcache_fav_playlist3003. These are two separate waits because each completes
		// on its own.
		assertTrue(waitFor(() -> favourited(3003), 30000));
		assertTrue(waitFor(() -> FileManager.getFileData("itingcache_fav_playlist3003") != null, 30000));
	}

	/** A ranking of the 排行榜 tab lists its songs numbered, the top three in orange. */
	@Test
	public void openARankingFromTheRankingTab() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
		// Page 3 of the main pager holds SongRankingFragment.
		ListView rankings = (ListView) UserSteps.fragment(main, SongRankingFragment.class).getView().findViewById(R.id.listview_sound);
		// The adapter is set only once the ranking list has arrived, so the click must wait for
		// it.
		assertTrue(waitFor(() -> rankings.getAdapter() != null, 30000));
		// Item position 1 (id 1) opens the 收藏榜 ranking.
		rankings.performItemClick(null, 1, 1);
		waitFor(() -> UserSteps.texts(main).contains("共10首"), 30000);
		Activity_PlayList ranking = UserSteps.fragment(main, Activity_PlayList.class);
		List<String> texts = UserSteps.texts(ranking.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("收藏榜", "1", "2")));
		// Rank 1 is drawn in rgb(255, 156, 90), the orange used for the top three.
		assertEquals(Color.rgb(255, 156, 90), UserSteps.find(ranking.getView(), "1").getCurrentTextColor());
	}

	/** A column banner opens the column's song list, dated today, and plays from a row. */
	@Test
	public void openAColumnFromABannerAndPlayFromIt() {
		MusicLibRecommendFragment recommend = UserSteps.fragment(main, MusicLibRecommendFragment.class);
		((ViewPager) recommend.getView().findViewById(R.id.vp)).setCurrentItem(3);
		waitFor(() -> false, 300);
		// The column banner is chosen by its Banner tag's type, 32.
		UserSteps.find(recommend.getView(), view -> view.getTag() instanceof Banner && "32".equals(((Banner) view.getTag()).type))
				.performClick();
		assertTrue(waitFor(() -> UserSteps.texts(main).contains("共3首"), 30000));
		View column = UserSteps.fragment(main, Activity_PlayList.class).getView();
		List<String> texts = UserSteps.texts(column);
		// The column's date line is today's date followed by a trailing space, so the expected
		// text is built the same way at run time.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("经典老歌", "故乡的云", new SimpleDateFormat("yyyy年MM月dd日 ").format(new Date()))));
		UserSteps.tap(column, "小城故事多");
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		// Tapping one row loads all three column songs and makes the tapped song current.
		assertEquals(3, player.getPlayList().size());
		assertEquals("小城故事多", player.getPlayModel().musicName);
	}

	/** An action from outside opens a catalog's song list as an 活动页, without the batch button. */
	@Test
	public void openACatalogFromAnAction() {
		// A new ACTION_GOTO_MUSIC_LIST intent sent to the running activity carries resId, mytype
		// and name. The activity opens a catalog song list from these.
		mainController.newIntent(new Intent(IMusicMainActivity.ACTION_GOTO_MUSIC_LIST).putExtra("resId", 63831042L)
				.putExtra("mytype", 1).putExtra("name", "热门铃声"));
		waitFor(() -> UserSteps.texts(main).contains("共4首"), 30000);
		Activity_PlayList catalog = UserSteps.fragment(main, Activity_PlayList.class);
		List<String> texts = UserSteps.texts(catalog.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("晴天的约定", "夜航船")));
		// A catalog opened this way hides the batch-select control.
		assertFalse(catalog.getView().findViewById(R.id.playlist_batch_select).isShown());
	}
}
