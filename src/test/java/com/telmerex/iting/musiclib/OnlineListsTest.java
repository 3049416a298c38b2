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
import com.telmerex.imusic.controller.AppStart;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.songForm.SongRankingFragment;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.iting.musiclib.model.Banner;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.model.FileManager;
import com.telmerex.test.MainScreenTestBase;
import com.telmerex.test.UserSteps;
import com.telmerex.test.Views;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The music library's online lists: banners and H5 activities, playlists, albums, ranking and catalog lists. */
@RunWith(RobolectricTestRunner.class)
public class OnlineListsTest extends MainScreenTestBase {

	/** Whether a user's favourites on the server hold this resource. */
	private static boolean favourited(long resId) {
		return server.favourites.users().stream().anyMatch(user -> server.favourites.favourites(user).stream()
				.anyMatch(res -> res.get("resId").getAsLong() == resId));
	}

	/** J18: an H5 activity of the 推荐 page opens in the in-app web page, with the app's user agent. */
	@Test
	public void openAnH5ActivityInTheWebPage() {
		MusicLibRecommendFragment recommend = fragment(MusicLibRecommendFragment.class);
		find(recommend.getView(), view -> view instanceof Ctrl_RecommendActs && Views.find(view, "彩铃DIY") != null)
				.performClick();
		settle(500);
		Activity_WebViewPage page = fragment(Activity_WebViewPage.class);
		assertNotNull(page);
		assertNotNull(Views.find(page.getView(), "彩铃DIY"));
		WebView web = (WebView) page.getView().findViewById(R.id.wvweb);
		assertEquals(server.mediaUrl("diy.html"), shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getUserAgentString().endsWith(" xjiTing/V2.009.001.696ctch1"));
	}

	/** With 仅WiFi联网 on and no WiFi, a link banner asks first; 确定 turns the setting off and opens it in the browser. */
	@Test
	public void aLinkBannerOffWifiAsksBeforeOpeningTheBrowser() {
		SettingManager.getInstance().setNetworkCheck(main, true);
		MusicLibRecommendFragment recommend = fragment(MusicLibRecommendFragment.class);
		find(recommend.getView(), view -> view.getTag() instanceof Banner && "3".equals(((Banner) view.getTag()).type))
				.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Views.tapInDialog("确定");
		assertFalse(SettingManager.getInstance().getNetworkCheck(main));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.mediaUrl("festival.html"), browser.getDataString());
	}

	/** J19: an online playlist shows its songs, plays them all and is favourited on the server. */
	@Test
	public void openAPlaylistPlayItAllAndFavouriteIt() {
		CommonData.RunToPlayList(main, 4001, "200", CommonData.Playlist);
		settleUntil(() -> !screenTexts().isEmpty() && screenTexts().contains("共4首"));
		Activity_PlayList list = fragment(Activity_PlayList.class);
		assertTrue(screenTexts().toString(), screenTexts().containsAll(Arrays.asList("清晨好心情", "音乐小编", "晴天的约定")));

		list.getView().findViewById(R.id.playlist_pall_text).performClick();
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		assertEquals(4, player.getPlayList().size());
		assertEquals("晴天的约定", player.getPlayModel().musicName);

		list.getView().findViewById(R.id.playlist_fav_img).performClick();
		assertTrue(settleUntil(() -> Views.find(list.getView(), "861") != null));
		assertTrue(favourited(4001));
	}

	/** J20: a favourited playlist's info shows its name, description, tags and the user who collected it. */
	@Test
	public void seeAPlaylistsInfoAndItsCollectors() {
		CommonData.RunToPlayList(main, 4002, "200", CommonData.Playlist);
		settleUntil(() -> screenTexts().contains("共3首"));
		Activity_PlayList list = fragment(Activity_PlayList.class);
		list.getView().findViewById(R.id.playlist_fav_img).performClick();
		settleUntil(() -> Views.find(list.getView(), "1321") != null);

		list.getView().findViewById(R.id.playlist_desc).performClick();
		settle(500);
		Activity_GedanInfo info = fragment(Activity_GedanInfo.class);
		List<String> texts = AppStart.visibleTexts(info.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("歌单信息", "深夜独处", "一个人的夜晚也很好", "安静", "夜晚")));
		View avatar = info.getView().findViewById(R.id.imgrecentfav);
		assertTrue(avatar.isShown());
		avatar.performClick();
		Intent userHome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Activity_UserHome.class.getName(), userHome.getComponent().getClassName());
	}

	/** J21: an album from a banner lists its songs and, favourited, is kept for offline use. */
	@Test
	public void openAnAlbumFromABannerAndFavouriteIt() {
		MusicLibRecommendFragment recommend = fragment(MusicLibRecommendFragment.class);
		// swipe to the album banner, the second of the stand-in's four (page 0 is the last one's copy)
		((ViewPager) recommend.getView().findViewById(R.id.vp)).setCurrentItem(2);
		settle(300);
		find(recommend.getView(), view -> view.getTag() instanceof Banner && "44".equals(((Banner) view.getTag()).type))
				.performClick();
		settleUntil(() -> screenTexts().contains("共2首"));
		Activity_PlayList album = fragment(Activity_PlayList.class);
		List<String> texts = AppStart.visibleTexts(album.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("苏晴新专辑《城南》", "小城故事多")));

		album.getView().findViewById(R.id.playlist_fav_img).performClick();
		assertTrue(settleUntil(() -> favourited(3003)));
		assertTrue(settleUntil(() -> FileManager.getFileData("itingcache_fav_playlist3003") != null));
	}

	/** J22: a ranking of the 排行榜 tab lists its songs numbered, the top three in orange. */
	@Test
	public void openARankingFromTheRankingTab() {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
		ListView rankings = (ListView) fragment(SongRankingFragment.class).getView().findViewById(R.id.listview_sound);
		assertTrue(settleUntil(() -> rankings.getAdapter() != null));
		rankings.performItemClick(null, 1, 1);
		settleUntil(() -> screenTexts().contains("共10首"));
		Activity_PlayList ranking = fragment(Activity_PlayList.class);
		List<String> texts = AppStart.visibleTexts(ranking.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("收藏榜", "1", "2")));
		assertEquals(Color.rgb(255, 156, 90), Views.find(ranking.getView(), "1").getCurrentTextColor());
	}

	/** J23: a column banner opens the column's song list, dated today, and plays from a row. */
	@Test
	public void openAColumnFromABannerAndPlayFromIt() {
		MusicLibRecommendFragment recommend = fragment(MusicLibRecommendFragment.class);
		((ViewPager) recommend.getView().findViewById(R.id.vp)).setCurrentItem(3);
		settle(300);
		find(recommend.getView(), view -> view.getTag() instanceof Banner && "32".equals(((Banner) view.getTag()).type))
				.performClick();
		assertTrue(settleUntil(() -> screenTexts().contains("共3首")));
		View column = fragment(Activity_PlayList.class).getView();
		List<String> texts = AppStart.visibleTexts(column);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("经典老歌", "故乡的云", new SimpleDateFormat("yyyy年MM月dd日 ").format(new Date()))));
		UserSteps.tap(column, "小城故事多");
		MusicPlayManager player = MusicPlayManager.getInstance(main);
		assertEquals(3, player.getPlayList().size());
		assertEquals("小城故事多", player.getPlayModel().musicName);
	}

	/** An action from outside opens a catalog's song list as an 活动页, without the batch button. */
	@Test
	public void openACatalogFromAnAction() {
		mainController.newIntent(new Intent(IMusicMainActivity.ACTION_GOTO_MUSIC_LIST).putExtra("resId", 63831042L)
				.putExtra("mytype", 1).putExtra("name", "热门铃声"));
		settleUntil(() -> screenTexts().contains("共4首"));
		Activity_PlayList catalog = fragment(Activity_PlayList.class);
		List<String> texts = AppStart.visibleTexts(catalog.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("晴天的约定", "夜航船")));
		assertFalse(catalog.getView().findViewById(R.id.playlist_batch_select).isShown());
	}
}
