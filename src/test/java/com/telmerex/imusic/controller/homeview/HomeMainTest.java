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
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.test.Host;
import com.telmerex.test.ServerTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J15-J18: the 我的 page: my account and sign-in, my collections, my created and favourite playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeMainTest extends ServerTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private IMusicMainActivity main;

	@After
	public void logOut() {
		Host.logOut();
	}

	/** Opens the main screen and its 我的 page, and lets the start's syncs (3 s on) be done. */
	private void openMine() {
		Host.device();
		main = Robolectric.buildActivity(IMusicMainActivity.class).setup().get();
		main.findViewById(R.id.mine_btn_ll).performClick();
		Host.waitFor(() -> false, 4000);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void myHeaderShowsMeAndTheSignInAddsPoints() {
		Host.logIn(server, "13900000021");
		openMine();
		assertTrue(Host.waitFor(() -> text(R.id.home_login_state_name).startsWith("爱听用户"), 3000));
		assertEquals("积分(0)", text(R.id.home_jifen_textview));
		main.findViewById(R.id.home_sign_in_btn).performClick();
		assertTrue(idleUntil(() -> "已签到".equals(text(R.id.home_sign_in_btn)), 5000));
		assertEquals("积分(5)", text(R.id.home_jifen_textview));
	}

	@Test
	public void theCollectionRowsCountAndOpenTheirPages() {
		openMine();
		assertEquals("0首", text(R.id.home_local_songs_num));
		assertEquals("0首", text(R.id.home_down_songs_num));
		main.findViewById(R.id.home_local_songs).performClick();
		assertEquals(ScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.home_down_songs).performClick();
		idleUntil(() -> false, 100);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof DownloadFragment);
	}

	@Test
	public void aNewPlaylistShowsUnderMineAndItsMenuDeletesIt() {
		Host.logIn(server, "13900000022");
		openMine();
		View mine = main.findViewById(R.id.home_playlist_layout);
		Host.find(mine, "新建").performClick();
		Host.inDialog(EditText.class).setText("周末");
		Host.tap("确定");
		assertTrue(idleUntil(() -> Host.find(mine, "周末") != null, 5000));
		assertTrue(server.playlists.squarePlaylists().stream().anyMatch(playlist -> "周末".equals(playlist.get("name").getAsString())));

		ListView rows = (ListView) mine.findViewById(R.id.playlist_listview);
		rows.getChildAt(1).findViewById(R.id.playlist_item_more).performClick();
		Host.tap("删除");
		Host.tap("确定");
		assertTrue(idleUntil(() -> Host.find(mine, "周末") == null, 5000));
		assertTrue(server.playlists.squarePlaylists().stream().noneMatch(playlist -> "周末".equals(playlist.get("name").getAsString())));
	}

	@Test
	public void aFavouritePlaylistShowsUnderMineUntilItsMenuTakesItBack() {
		Host.device();
		Host.logIn(server, "13900000023");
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
		assertTrue(idleUntil(() -> done[0], 5000));
		openMine();
		View favourites = (View) Host.find(main.findViewById(R.id.home_playlist_layout), "收藏的歌单").getParent().getParent();
		assertTrue(Host.waitFor(() -> Host.find(favourites, "深夜独处") != null, 3000));
		((ListView) favourites.findViewById(R.id.playlist_listview)).getChildAt(0).findViewById(R.id.playlist_item_more).performClick();
		Host.tap("取消收藏");
		Host.tap("确定");
		assertTrue(idleUntil(() -> Host.find(favourites, "深夜独处") == null, 5000));
		assertTrue(server.favourites.favourites(server.favourites.users().get(0)).isEmpty());
	}
}
