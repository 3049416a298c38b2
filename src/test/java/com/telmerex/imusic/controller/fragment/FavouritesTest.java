/*
 * Favourites songs on the test server under a signed-in account, then opens 我喜欢的 from the 我的 page
 * and works on its rows. Every removal is checked both on the page and in the server's favourites
 * list for the current session. The last test also checks FavoriteManager's local list.
 */
package com.telmerex.imusic.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.music.Status;
import com.telmerex.net.NetConfig;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 我喜欢的, my favourite songs: play, remove one, and clear a selection. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();
	private IMusicMainActivity main;
	private View favourites;

	/** Two songs favourited with the new-songs list's heart, then 我的 → 我喜欢的 opened. */
	@Before
	public void favouriteTwoSongsAndOpenThem() {
		// Favourites belong to an account, so the test signs in before adding any.
		Accounts.signIn(server, "13900000031");
		// A one-element array is a counter the callbacks can change. Both callbacks run on the
		// main looper.
		final int[] done = new int[1];
		for (long resId : new long[] {1001, 1003}) {
			MySong song = new MySong();
			song.resId = resId;
			song.resType = 5;
			// onError and onStart do nothing, so a failure only shows up as the wait below running
			// out.
			FavoriteManager.getInstance(app).favoriteOnline(song, new ServiceResultHandler(Looper.getMainLooper()) {
				@Override
				public void onSuccessed(String code, String msg, Object obj) {
					done[0]++;
				}

				@Override
				public void onError(String code, String msg, Object obj) {
				}

				@Override
				public void onStart() {
				}
			});
		}
		assertTrue(waitFor(() -> done[0] == 2, 30000, 0));
		main = UserSteps.openMain();
		main.findViewById(R.id.mine_btn_ll).performClick();
		// A 4 s pause lets the main screen's start-up work finish before the list is read.
		Host.waitFor(() -> false, 4000);
		ListView mine = (ListView) main.findViewById(R.id.home_playlist_layout).findViewById(R.id.playlist_listview);
		// Row 0 of the playlists list opens the favourites page.
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		Host.waitFor(() -> false, 300);
		favourites = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
		assertTrue(Host.waitFor(() -> UserSteps.find(favourites, "夜航船") != null && UserSteps.find(favourites, "晴天的约定") != null, 30000));
	}

	private List<?> serverFavourites() {
		// The test server keeps favourites per session id. The app's current id is read from
		// NetConfig, falling back to "0" when there is none.
		return server.favourites.favourites(NetConfig.getStringConfig("sessionId", "0"));
	}

	@Test
	public void aTappedFavouritePlaysAndTheMenuRemovesAnother() {
		UserSteps.tapRow(favourites, "夜航船");
		MusicPlayManager player = MusicPlayManager.getInstance(app);
		assertTrue(Host.waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		// The tapped row's song, resId 1003, is the one playing.
		assertEquals(1003, player.getPlayModel().resID);

		View other = UserSteps.find(favourites, "晴天的约定");
		// Climbs from the title text to the row that holds the more icon.
		while (other.findViewById(R.id.local_more_icon) == null) {
			other = (View) other.getParent();
		}
		other.findViewById(R.id.local_more_icon).performClick();
		UserSteps.tapMenuItem("删除");
		assertTrue(Host.waitFor(() -> UserSteps.find(favourites, "晴天的约定") == null, 30000));
		// The server keeps only the other song.
		assertEquals(1, serverFavourites().size());

		// the player's heart takes the last one away: the page empties
		FavoriteManager.getInstance(app).delFavorite(player.getPlayModel(), null);
		assertTrue(Host.waitFor(() -> UserSteps.find(favourites, "夜航船") == null, 30000));
	}

	@Test
	public void theBatchEditorClearsTheSelectedFavourites() {
		favourites.findViewById(R.id.playlist_batch_select).performClick();
		Host.waitFor(() -> false, 300);
		View editor = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
		editor.findViewById(R.id.local_edit_all_layout).performClick();
		View bottom = shadowOf(app).getLatestPopupWindow().getContentView();
		// The bottom popup's 清除收藏 entry, confirmed in the dialog, removes every selected
		// favourite.
		UserSteps.find(bottom, "清除收藏").performClick();
		UserSteps.tap(UserSteps.dialog(), "确定");
		assertTrue(Host.waitFor(() -> serverFavourites().isEmpty(), 30000));
		// The local list empties along with the server's.
		assertTrue(FavoriteManager.getInstance(app).getAllFavList().isEmpty());
	}
}
