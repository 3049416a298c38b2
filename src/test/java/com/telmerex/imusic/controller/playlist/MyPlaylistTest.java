/*
 * Works through a signed-in user's own playlists on the app's screens, then checks the outcome on
 * the server by sending the same commands the app uses: CmdGetMyPlaylistList for the list and
 * CmdGetPlaylistSong for one playlist's songs. Before each test the server is restarted,
 * newProcess is called and an account is signed in. The account is given one playlist, 路上听,
 * holding songs 1001 and 1003. openMyPlaylist and addSingersSongToAPlaylist are the shared
 * navigation paths: the first opens that playlist once it shows two songs, the second goes from
 * the singer search through batch selection to the 添加到 page.
 */
package com.telmerex.imusic.controller.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.fenberen.xjiting.R;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.playlist.fragment.MyPlayListInfoFragment;
import com.telmerex.imusic.controller.playlist.fragment.PlayListInfoActivity;
import com.telmerex.imusic.controller.playlist.fragment.PlaylistSearchFragment;
import com.telmerex.imusic.controller.search.singer.SearchSingerFragment;
import com.telmerex.imusic.controller.search.singer.SelectBatchSongsFragment;
import com.telmerex.imusic.controller.search.singer.SingerDetailFragment;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.music.Status;
import com.telmerex.net.imusic.playlist.CmdGetMyPlaylistList;
import com.telmerex.net.imusic.playlist.CmdGetPlaylistSong;
import com.telmerex.net.imusic.playlist.CmdUserPlaylistIssue;
import com.telmerex.test.Host;
import com.telmerex.test.Accounts;
import com.telmerex.test.UserSteps;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的 → 创建的歌单: a logged-in user's own playlists. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaylistTest extends Host {

	/**
	 * The shared player is read after a tap to see what started and what was queued.
	 */
	private final MusicPlayManager player = MusicPlayManager.getInstance(RuntimeEnvironment.getApplication());

	/** A server that holds only its own data: no user, session or playlist of an earlier test. */
	private void freshServer() throws IOException {
		stopServer();
		startServer();
		newProcess();
	}

	@Before
	public void logInWithAPlaylist() throws IOException {
		freshServer();
		Accounts.signIn(server, "13900000021");
		CmdUserPlaylistIssue issue = new CmdUserPlaylistIssue();
		issue.request.name = "路上听";
		// The two ids are comma-separated. Two songs give the (2首) that openMyPlaylist waits for.
		issue.request.songId = "1001,1003";
		send(issue);
	}

	/** 我的 → 创建的歌单 → 路上听, once its songs show. */
	private static View openMyPlaylist(IMusicMainActivity main) {
		main.findViewById(R.id.mine_btn_ll).performClick();
		UserSteps.tap(main, "路上听");
		View playlist = UserSteps.screenOf(main, MyPlayListInfoFragment.class);
		assertTrue(Host.waitFor(() -> UserSteps.texts(playlist).contains("(2首)"), 30000));
		return playlist;
	}

	@Test
	public void openMyPlaylistAndPlayASong() {
		View playlist = openMyPlaylist(UserSteps.openMain());
		UserSteps.tap(playlist, "夜航船");
		// Tapping a row queues the whole two-song playlist and starts the tapped song.
		assertTrue(Host.waitFor(() -> player.getPlayStatus() == Status.started, 30000));
		assertEquals("夜航船", player.getPlayModel().musicName);
		assertEquals(2, player.getPlayList().size());
	}

	@Test
	public void editMyPlaylistsCoverTitleAndDescription() {
		IMusicMainActivity main = UserSteps.openMain();
		View playlist = openMyPlaylist(main);
		playlist.findViewById(R.id.playlist_desc).performClick();
		PlayListInfoActivity info = UserSteps.opened(PlayListInfoActivity.class);
		info.findViewById(R.id.playlist_info_img).performClick();
		UserSteps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择");
		// the gallery hands back a picture, the crop screen its crop
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		info.findViewById(R.id.playlist_info_title).performClick();
		View dialog = UserSteps.dialog();
		((EditText) UserSteps.find(dialog, "路上听")).setText("通勤路上");
		UserSteps.tap(dialog, "确定");
		info.findViewById(R.id.playlist_info_desc).performClick();
		dialog = UserSteps.dialog();
		UserSteps.findEditText(dialog).setText("上班路上听的歌");
		UserSteps.tap(dialog, "完成");
		UserSteps.tap(info, "保存");
		assertTrue(Host.waitFor(info::isFinishing, 30000));

		CmdGetMyPlaylistList mine = new CmdGetMyPlaylistList();
		send(mine);
		assertEquals("通勤路上", mine.response.playlist.get(0).resName);
		assertEquals("上班路上听的歌", mine.response.playlist.get(0).resDesc);
		// The cropped 300 by 300 bitmap is saved by the app as tempCrop.jpg, and that becomes the
		// playlist's cover.
		assertTrue(mine.response.playlist.get(0).getDefaultBigPic().endsWith("/tempCrop.jpg"));
		// the playlist page shows what the info screen returned
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertTrue(Host.waitFor(() -> UserSteps.texts(playlist).contains("通勤路上"), 30000));
	}

	@Test
	public void addSongsToAnEmptyPlaylistFromAnotherOfMine() {
		CmdUserPlaylistIssue issue = new CmdUserPlaylistIssue();
		// No songId is set, so this second playlist starts empty and offers 添加歌曲.
		issue.request.name = "睡前";
		send(issue);
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.mine_btn_ll).performClick();
		UserSteps.tap(main, "睡前");
		View empty = UserSteps.screenOf(main, MyPlayListInfoFragment.class);
		UserSteps.tap(empty, "添加歌曲");
		// The songs are taken from the other playlist of the same user.
		UserSteps.tap(UserSteps.screenOf(main, PlaylistSearchFragment.class), "路上听");
		FullActivity songs = UserSteps.opened(FullActivity.class);
		UserSteps.tap(songs, "夜航船");
		UserSteps.tap(songs, "确  定");
		assertTrue(Host.waitFor(() -> UserSteps.texts(empty).contains("(1首)"), 30000));
		assertTrue(UserSteps.texts(empty).contains("夜航船"));
		CmdGetPlaylistSong added = new CmdGetPlaylistSong();
		added.request.resId = issue.response.playlist.resId;
		send(added);
		// The chosen 夜航船 is song 1003, the only song now in the new playlist.
		assertEquals(1003, added.response.result.get(0).resId);
	}

	@Test
	public void batchDeleteASongFromMyPlaylist() {
		View playlist = openMyPlaylist(UserSteps.openMain());
		playlist.findViewById(R.id.playlist_batch_select).performClick();
		FullActivity batch = UserSteps.opened(FullActivity.class);
		UserSteps.tap(batch, "晴天的约定");
		UserSteps.tap(batch, "删除");
		UserSteps.tap(UserSteps.dialog(), "确定");
		// Deleting 晴天的约定 leaves one song. The server check below shows the survivor is 1003, so
		// the deleted song was 1001.
		assertTrue(Host.waitFor(() -> UserSteps.texts(playlist).contains("(1首)"), 30000));
		assertFalse(UserSteps.texts(playlist).contains("晴天的约定"));
		CmdGetMyPlaylistList mine = new CmdGetMyPlaylistList();
		send(mine);
		CmdGetPlaylistSong left = new CmdGetPlaylistSong();
		// Index 0 is 路上听, the only playlist this account has.
		left.request.resId = mine.response.playlist.get(0).resId;
		send(left);
		assertEquals(1, left.response.result.size());
		assertEquals(1003, left.response.result.get(0).resId);
	}

	/** A singer's batch selection → 添加到: the page that lists 我喜欢的 and my playlists. */
	private static FullActivity addSingersSongToAPlaylist(IMusicMainActivity main, String song) {
		main.findViewById(R.id.cr_btn_ll).performClick();
		main.findViewById(R.id.cr_function_singer).performClick();
		UserSteps.tap(UserSteps.screenOf(main, SearchSingerFragment.class), "林夏");
		View singer = UserSteps.screenOf(main, SingerDetailFragment.class);
		// Waits for the song to appear; the result is not asserted, and later taps fail if the
		// song is missing.
		Host.waitFor(() -> UserSteps.texts(singer).contains(song), 30000);
		singer.findViewById(R.id.singer_detail_select_batch_icon).performClick();
		UserSteps.tap(UserSteps.screenOf(main, SelectBatchSongsFragment.class), song);
		// The 添加到 entry sits in a popup that appears after a song is selected.
		UserSteps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "添加到");
		return UserSteps.opened(FullActivity.class);
	}

	@Test
	public void addASingersSongToMyPlaylist() {
		IMusicMainActivity main = UserSteps.openMain();
		// 我的 brings my playlists from the server
		main.findViewById(R.id.mine_btn_ll).performClick();
		assertTrue(UserSteps.texts(main).toString(), Host.waitFor(() -> UserSteps.texts(main).contains("路上听"), 30000));
		FullActivity add = addSingersSongToAPlaylist(main, "风中的信");
		UserSteps.tap(add, "路上听");
		CmdGetPlaylistSong songs = new CmdGetPlaylistSong();
		CmdGetMyPlaylistList mine = new CmdGetMyPlaylistList();
		send(mine);
		songs.request.resId = mine.response.playlist.get(0).resId;
		// The command is sent again on each poll until its calls reach end and the list holds
		// three songs. The added song 1002 comes after the two existing ones, at index 2.
		assertTrue(Host.waitFor(() -> send(songs).calls.contains("end") && songs.response.result.size() == 3, 30000));
		assertEquals(1002, songs.response.result.get(2).resId);
	}

	@Test
	public void aSongAlreadyInMyPlaylistIsNotAddedAgain() {
		IMusicMainActivity main = UserSteps.openMain();
		main.findViewById(R.id.mine_btn_ll).performClick();
		assertTrue(Host.waitFor(() -> UserSteps.texts(main).contains("路上听"), 30000));
		UserSteps.tap(addSingersSongToAPlaylist(main, "晴天的约定"), "路上听");
		// 晴天的约定 is song 1001, which is already in the playlist, so adding it is refused with a
		// toast and the server still lists two songs.
		assertTrue(Host.waitFor(() -> "歌曲已经存在于该歌单".equals(ShadowToast.getTextOfLatestToast()), 30000));
		CmdGetMyPlaylistList mine = new CmdGetMyPlaylistList();
		send(mine);
		CmdGetPlaylistSong songs = new CmdGetPlaylistSong();
		songs.request.resId = mine.response.playlist.get(0).resId;
		send(songs);
		assertEquals(2, songs.response.result.size());
	}

	@Test
	public void createANewPlaylistHoldingTheChosenSong() {
		FullActivity add = addSingersSongToAPlaylist(UserSteps.openMain(), "风中的信");
		UserSteps.tap(add, "新建");
		View dialog = UserSteps.dialog();
		UserSteps.findEditText(dialog).setText("林夏精选");
		UserSteps.tap(dialog, "确定");
		assertTrue(Host.waitFor(() -> UserSteps.texts(add).contains("林夏精选"), 30000));
		CmdGetMyPlaylistList mine = new CmdGetMyPlaylistList();
		send(mine);
		// 路上听 also exists, so reading index 0 expects the server to list the newest playlist
		// first.
		assertEquals("林夏精选", mine.response.playlist.get(0).resName);
		CmdGetPlaylistSong songs = new CmdGetPlaylistSong();
		songs.request.resId = mine.response.playlist.get(0).resId;
		send(songs);
		assertEquals(1002, songs.response.result.get(0).resId);
	}

	@Test
	public void aGuestIsAskedToLogInBeforeCreatingAPlaylist() throws IOException {
		freshServer();
		// With no user info, the app treats the user as a guest.
		UserInfoManager.getInstance().setUserInfo(null);
		FullActivity add = addSingersSongToAPlaylist(UserSteps.openMain(), "风中的信");
		UserSteps.tap(add, "新建");
		assertEquals("您还没有登录，请先登录！", ShadowToast.getTextOfLatestToast());
		// Passes if no dialog was ever shown or the last one is closed, so 新建 must not open the
		// name dialog.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}
