/*
 * Opens the main screen, switches to its 我的 page and checks that page against the test server. It
 * covers the header for a signed-in account, the local and downloaded collection rows, and the
 * created and favourite playlist sections. Accounts.signIn sets the account before or after the
 * page opens. Results are checked in the page's text, in toasts, and in the playlists and
 * favourites the server holds.
 */
package com.telmerex.imusic.controller.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.fragment.DownloadFragment;
import com.telmerex.imusic.controller.localmusic.scan.ScanActivity;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The 我的 page: my account and sign-in, my collections, my created and favourite playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeMainTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();
	private IMusicMainActivity main;

	/** Opens the main screen and its 我的 page, and lets the start's syncs (3 s on) be done. */
	private void openMine() {
		main = UserSteps.openMain();
		main.findViewById(R.id.mine_btn_ll).performClick();
		Host.waitFor(() -> false, 4000);
	}

	private String text(int id) {
		// Reads the TextView's current text each time, so a wait sees changes on every poll.
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void myHeaderShowsMeAndTheSignInAddsPoints() {
		Accounts.signIn(server, "13900000021");
		openMine();
		// The name shows once the account data arrives, and a new account starts at 0 points.
		assertTrue(Host.waitFor(() -> text(R.id.home_login_state_name).startsWith("爱听用户"), 30000));
		assertEquals("积分(0)", text(R.id.home_jifen_textview));
		main.findViewById(R.id.home_sign_in_btn).performClick();
		// Signing in turns the button into 已签到 and adds 5 points.
		assertTrue(waitFor(() -> "已签到".equals(text(R.id.home_sign_in_btn)), 30000, 0));
		assertEquals("积分(5)", text(R.id.home_jifen_textview));
	}

	@Test
	public void theCollectionRowsCountAndOpenTheirPages() {
		// No one is signed in here, so both collection counts are 0, with nothing scanned or
		// downloaded.
		openMine();
		assertEquals("0首", text(R.id.home_local_songs_num));
		assertEquals("0首", text(R.id.home_down_songs_num));
		main.findViewById(R.id.home_local_songs).performClick();
		// Local songs starts ScanActivity. The shadow records the intent instead of running the
		// activity.
		assertEquals(ScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.home_down_songs).performClick();
		waitFor(() -> false, 100, 0);
		// Downloads swaps the content fragment instead of starting an activity.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof DownloadFragment);
	}

	@Test
	public void aNewPlaylistShowsUnderMineAndItsMenuDeletesIt() {
		Accounts.signIn(server, "13900000022");
		openMine();
		View mine = main.findViewById(R.id.home_playlist_layout);
		UserSteps.find(mine, "新建").performClick();
		// The dialog's first EditText takes the new playlist's name.
		UserSteps.first(UserSteps.dialog(), EditText.class).setText("周末");
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(waitFor(() -> UserSteps.find(mine, "周末") != null, 30000, 0));
		// The server holds the new playlist among its square playlists, matched by its name field.
		assertTrue(server.playlists.squarePlaylists().stream().anyMatch(playlist -> "周末".equals(playlist.get("name").getAsString())));

		ListView rows = (ListView) mine.findViewById(R.id.playlist_listview);
		// The new playlist is row 1; row 0 is the row FavouritesTest opens as 我喜欢的.
		rows.getChildAt(1).findViewById(R.id.playlist_item_more).performClick();
		UserSteps.tapMenuItem("删除");
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(waitFor(() -> UserSteps.find(mine, "周末") == null, 30000, 0));
		assertTrue(server.playlists.squarePlaylists().stream().noneMatch(playlist -> "周末".equals(playlist.get("name").getAsString())));
	}

	@Test
	public void aSecondPlaylistOfTheSameNameAndAGuestsNewPlaylistAreRefused() {
		openMine();
		View mine = main.findViewById(R.id.home_playlist_layout);
		UserSteps.find(mine, "新建").performClick();
		// Before sign-in, 新建 only shows a toast.
		assertEquals("您还没有登录，请先登录！", ShadowToast.getTextOfLatestToast());

		Accounts.signIn(server, "13900000024");
		// After sign-in while the page is open, the same button opens the name dialog.
		UserSteps.find(mine, "新建").performClick();
		UserSteps.first(UserSteps.dialog(), EditText.class).setText("周末");
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(waitFor(() -> UserSteps.find(mine, "周末") != null, 30000, 0));
		UserSteps.find(mine, "新建").performClick();
		UserSteps.first(UserSteps.dialog(), EditText.class).setText("周末");
		UserSteps.tap(UserSteps.dialog(), "确定");
		// A second playlist with a name already used is refused with a toast, and the server keeps
		// just one.
		assertEquals("歌单名已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.playlists.squarePlaylists().stream().filter(playlist -> "周末".equals(playlist.get("name").getAsString())).count());
	}

	@Test
	public void aFavouritePlaylistShowsUnderMineUntilItsMenuTakesItBack() {
		Accounts.signIn(server, "13900000023");
		// what the playlist page's heart does
		PlayList playlist = new PlayList();
		playlist.resId = 4002;
		playlist.resName = "深夜独处";
		final boolean[] done = new boolean[1];
		FavoriteManager.getInstance(app).favoriteOnline(playlist, new ServiceResultHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccessed(String code, String msg, Object obj) {
				done[0] = true;
			}

			@Override
			public void onError(String code, String msg, Object obj) {
			}

			@Override
			public void onStart() {
			}
		});
		assertTrue(waitFor(() -> done[0], 30000, 0));
		openMine();
		// The 收藏的歌单 header sits two levels below its section, and that section holds the section's
		// own playlist list.
		View favourites = (View) UserSteps.find(main.findViewById(R.id.home_playlist_layout), "收藏的歌单").getParent().getParent();
		assertTrue(Host.waitFor(() -> UserSteps.find(favourites, "深夜独处") != null, 30000));
		((ListView) favourites.findViewById(R.id.playlist_listview)).getChildAt(0).findViewById(R.id.playlist_item_more).performClick();
		// Row 0 of that list is the favourite; 取消收藏 in its menu, once confirmed, takes it back.
		UserSteps.tapMenuItem("取消收藏");
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(waitFor(() -> UserSteps.find(favourites, "深夜独处") == null, 30000, 0));
		// The server's favourites for the session are then empty.
		assertTrue(server.favourites.favourites(NetConfig.getStringConfig("sessionId", "0")).isEmpty());
	}
}
