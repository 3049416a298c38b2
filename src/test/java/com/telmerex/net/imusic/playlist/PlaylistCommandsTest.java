package com.telmerex.net.imusic.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.test.ServerTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's own playlists through the playlist commands, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistCommandsTest extends ServerTestBase {

	@After
	public void signOut() {
		NetConfig.setConfig("sessionId", null, false);
	}

	private static List<Long> ids(List<? extends ResBase> list) {
		List<Long> ids = new ArrayList<Long>();
		for (ResBase res : list) {
			ids.add(res.resId);
		}
		return ids;
	}

	private static PlayList create(String name, String songIds) {
		CmdUserPlaylistIssue issue = new CmdUserPlaylistIssue();
		issue.request.name = name;
		issue.request.describe = "周末听";
		issue.request.isPublic = 1;
		issue.request.label = "安静,夜晚";
		issue.request.songId = songIds;
		send(issue);
		return issue.response.playlist;
	}

	@Test
	public void aCreatedPlaylistIsListedBackWithItsSongs() {
		NetConfig.setConfig("sessionId", "30001", false);
		PlayList created = create("我的夜曲", "1003,1010");
		assertTrue(created.resId > 0);

		CmdBatchAddSongToPlaylist add = new CmdBatchAddSongToPlaylist();
		add.request.resId = created.resId;
		add.request.songList = "1006,1003";
		send(add);
		assertEquals(Arrays.asList(1003L, 1010L, 1006L), ids(add.response.playlist.childrens));

		CmdGetMyPlaylistList mine = new CmdGetMyPlaylistList();
		send(mine);
		assertEquals(1, mine.response.playlist.size());
		assertEquals("我的夜曲", mine.response.playlist.get(0).resName);
		assertEquals("安静,夜晚", mine.response.playlist.get(0).tags);

		CmdGetPlaylistSong songs = new CmdGetPlaylistSong();
		songs.request.resId = created.resId;
		send(songs);
		assertEquals(Arrays.asList(1003L, 1010L, 1006L), ids(songs.response.result));
		assertEquals("夜航船", songs.response.result.get(0).resName);
	}

	@Test
	public void deletedPlaylistsAreNoLongerListed() {
		NetConfig.setConfig("sessionId", "30002", false);
		PlayList first = create("跑步", "1007");
		PlayList second = create("午后", "1001");

		CmdUserBatchDeletePlaylist delete = new CmdUserBatchDeletePlaylist();
		delete.request.resIdList = first.resId + "," + second.resId;
		assertEquals(Arrays.asList("begin", "end"), send(delete).calls);
		CmdGetMyPlaylistList mine = new CmdGetMyPlaylistList();
		send(mine);
		assertTrue(mine.response.playlist.isEmpty());
		assertEquals(Arrays.asList("begin", "error 4 歌单不存在"), send(delete).calls);
	}

	@Test
	public void aGuestCannotCreateAPlaylist() {
		NetConfig.setConfig("sessionId", null, false);
		CmdUserPlaylistIssue issue = new CmdUserPlaylistIssue();
		issue.request.name = "游客歌单";
		assertEquals(Arrays.asList("begin", "error 1 请先登录"), send(issue).calls);
	}
}
