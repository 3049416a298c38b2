/*
 * End-to-end checks of the 我的 tab against the server that Host provides. The first test sends
 * favourites as server commands before the main screen opens. The second pins one of two playlists
 * through its row menu. The third adds a batch of online songs to 我喜欢的. Each test signs in its own
 * account before acting. Results are read back from visible texts and toasts, from the
 * FavoriteManager callback, from the server's favourites store and from the local DefaultDAO
 * tables.
 */
package com.telmerex.imusic.controller.homeview;

import static com.telmerex.test.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.fenberen.xjiting.R;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.localmusic.LocalMusicTest;
import com.telmerex.imusic.controller.playlist.fragment.Add2PlayListManager;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.playlist.CmdUserPlaylistIssue;
import com.telmerex.test.Accounts;
import com.telmerex.test.Host;
import com.telmerex.test.UserSteps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的: favourites kept on the server come back once the app has authorized; my playlists pinned. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest extends Host {

	/**
	 * Sends one CmdFavorite for the signed-in session through Host's send. The tests pass resType
	 * 5 for a song and 34 for a playlist, as the first test's comment pairs them.
	 */
	private static void favourite(long resId, int resType) {
		CmdFavorite favorite = new CmdFavorite();
		favorite.request.resId = resId;
		favorite.request.resType = resType;
		send(favorite);
	}

	@Test
	public void theServersFavouritesAreSyncedAndTheSongsCountWithTheLocalOnes() throws IOException {
		Accounts.signIn(server, "13900000031");
		// made on the server from another screen: a song and a playlist
		favourite(1001, 5);
		favourite(4002, 34);
		// and one local song liked on this phone
		MusicInfo local = new MusicInfo();
		// A real 30-second file on the card, so the liked local row points at a file that exists.
		// isFilter "1" is set the same way scannedSongsOpened stores its songs.
		local.path = LocalMusicTest.songFile("Music", "海边", 30);
		local.musicName = "海边";
		local.isFavorite = true;
		local.isFilter = "1";
		new DefaultDAO(RuntimeEnvironment.getApplication()).insert(local);

		IMusicMainActivity main = UserSteps.openMain();
		// the authorized app syncs its favourites three seconds later
		waitFor(() -> false, 3500);
		main.findViewById(R.id.mine_btn_ll).performClick();
		View mine = main.findViewById(R.id.home_playlist_layout);
		// 深夜独处 comes from none of this test's own setup. Its appearance in the 我的 list shows that
		// the server's data has loaded before 我喜欢的 is tapped.
		assertTrue(waitFor(() -> UserSteps.texts(mine).contains("深夜独处"), 30000));
		UserSteps.tapRow(mine, "我喜欢的");
		// 我喜欢的: the synced song and the local one
		assertTrue(waitFor(() -> UserSteps.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("播放全部", "(2首)")), 30000));

		// the songs are counted, local and online, not the playlist
		int[] count = { -1 };
		// getAllFavCount answers through a Handler on the main looper, so the count arrives later
		// as msg.arg1. The one-element array lets the anonymous class write it, and its -1 start
		// means an unanswered call cannot pass. The expected 2 is song 1001 plus the local song;
		// playlist 4002 is not counted.
		FavoriteManager.getInstance(main).getAllFavCount(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				count[0] = msg.arg1;
			}
		});
		assertTrue(waitFor(() -> count[0] == 2, 30000));
	}

	@Test
	public void aPinnedPlaylistComesFirstUnderMine() {
		Accounts.signIn(server, "13900000032");
		// Two playlists, each created with song 1001, give the list something to reorder.
		for (String name : new String[] { "早晨", "夜晚" }) {
			CmdUserPlaylistIssue issue = new CmdUserPlaylistIssue();
			issue.request.name = name;
			issue.request.songId = "1001";
			send(issue);
		}
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.mine_btn_ll).performClick();
		View mine = main.findViewById(R.id.home_playlist_layout);
		assertTrue(waitFor(() -> UserSteps.texts(mine).containsAll(Arrays.asList("早晨", "夜晚")), 30000));

		// The playlist shown lower of the two is the one pinned, so the check holds whatever order
		// the server returns. For example, if 早晨 sits at index 4 and 夜晚 at index 3, 早晨 is pinned.
		String last = UserSteps.texts(mine).indexOf("早晨") > UserSteps.texts(mine).indexOf("夜晚") ? "早晨" : "夜晚";
		// The more icon is searched inside that row only, so the menu that opens belongs to that
		// playlist and not to the first view carrying the same id.
		UserSteps.find(UserSteps.row(mine, last), view -> view.getId() == R.id.playlist_item_more).performClick();
		UserSteps.tapMenuItem("置顶");
		assertTrue(waitFor(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()), 30000));
		// right after the 我喜欢的 row
		assertTrue(waitFor(() -> UserSteps.texts(mine).indexOf(last) == UserSteps.texts(mine).indexOf("我喜欢的") + 1, 30000));
	}

	@Test
	public void songsAddedToMyFavouritesAreFavouritedTogether() {
		Accounts.signIn(server, "13900000033");
		List<ResBase> songs = new ArrayList<ResBase>();
		// Two Ring songs, ids 1005 and 1006, with resType 5, passed as ResBase as the batch
		// screens pass them.
		for (long resId : new long[] { 1005, 1006 }) {
			Ring song = new Ring();
			song.resId = resId;
			song.resType = 5;
			songs.add(song);
		}
		// what the song menu's 收藏到 and the batch screens do
		Add2PlayListManager.instance(Host.activity()).addOnline2Playlist(songs);
		// addOnline2Playlist opens the playlist picker as a FullActivity, where 我喜欢的 is tapped.
		FullActivity add = UserSteps.opened(FullActivity.class);
		UserSteps.tapRow(add.getWindow().getDecorView(), "我喜欢的");
		assertTrue(waitFor(() -> "已成功添加到收藏".equals(ShadowToast.getTextOfLatestToast()), 30000));
		// Only the server favourites of the current sessionId with ids from 1005 to 1006 are
		// counted, so any other favourites the account holds cannot change the expected 2.
		assertTrue(server.favourites.favourites(NetConfig.getStringConfig("sessionId", "")).stream()
				.filter(res -> res.get("resId").getAsLong() >= 1005 && res.get("resId").getAsLong() <= 1006).count() == 2);
		// Locally, both songs must be stored as OnlineResource rows with parentId "1" and resType
		// "5", bound as strings to the ? placeholders.
		assertEquals(2, new DefaultDAO(add).queryCount(OnlineResource.class, true, "parentId=? and resType=?",
				new String[] { "1", "5" }, null));
	}
}
