package com.telmerex.net.imusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmerex.imusic.multiscreen.cmd.CmdAddFavSp;
import com.telmerex.imusic.multiscreen.cmd.CmdGetfavSP;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.CmdBatchDelFavorite;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.RadioTags;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Singer;
import com.telmerex.net.imusic.element.Song;
import com.telmerex.net.imusic.element.Text;
import com.telmerex.test.ServerTestBase;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Music content commands (search, favourites, radio, song forms, TV favourites) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicContentCommandsTest extends ServerTestBase {

	@After
	public void signOut() {
		NetConfig.setConfig("sessionId", null, false);
	}

	private static List<String> names(List<ResBase> list) {
		List<String> names = new ArrayList<String>();
		for (ResBase res : list) {
			names.add(res.resName);
		}
		return names;
	}

	@Test
	public void searchReturnsTheMatchingSongsPageByPage() {
		CmdSearch cmd = new CmdSearch();
		cmd.request.key = "林夏";
		cmd.request.type = 1;
		cmd.request.pageNum = 1;
		cmd.request.maxRows = 1;
		cmd.request.responseType = "Ring";
		assertEquals(Arrays.asList("begin", "end"), send(cmd).calls);
		assertEquals(2, cmd.response.totalPage.intValue());
		assertEquals(Arrays.asList("晴天的约定"), names(cmd.response.resList));
		assertEquals("林夏", ((Ring) cmd.response.resList.get(0)).singer);

		cmd.request.pageNum = 2;
		send(cmd);
		assertEquals(Arrays.asList("风中的信"), names(cmd.response.resList));
	}

	@Test
	public void resTypeDecidesTheElementClass() throws Exception {
		assertTrue(ResBase.getResFromJSON(new JSONObject("{\"resType\":3,\"resName\":\"标题\"}")) instanceof Text);
		RadioTags radio = (RadioTags) ResBase.getResFromJSON(new JSONObject(
				"{\"resType\":80,\"tag_type_name\":\"心情\",\"tag\":[{\"tag_id\":\"7101\",\"tag_name\":\"轻松午后\"}]}"));
		assertEquals("轻松午后", radio.tag.get(0).tag_name);

		CmdSearch cmd = new CmdSearch();
		cmd.request.key = "夜";
		cmd.request.type = 5;
		send(cmd);
		assertEquals(Arrays.asList("深夜独处"), names(cmd.response.resList));
		assertTrue(cmd.response.resList.get(0) instanceof PlayList);
		cmd.request.key = "星河";
		cmd.request.type = 2;
		send(cmd);
		assertTrue(cmd.response.resList.get(0) instanceof Singer);
	}

	@Test
	public void lyricSearchFindsTheSongsWhoseLyricHoldsTheKey() {
		CmdSearch cmd = new CmdSearch();
		cmd.request.key = "故乡的云";
		cmd.request.type = 4;
		send(cmd);
		assertEquals(1, cmd.response.resList.size());
		assertTrue(((Ring) cmd.response.resList.get(0)).lyric.contains("它不停地向我召唤"));
	}

	@Test
	public void favouritesAreListedBackAndBatchDeleted() {
		NetConfig.setConfig("sessionId", "20001", false);
		CmdFavorite favorite = new CmdFavorite();
		favorite.request.resId = 1003L;
		favorite.request.resType = 5;
		send(favorite);
		favorite.request.resId = 4002L;
		favorite.request.resType = 34;
		send(favorite);

		CmdGetFavoriteList list = new CmdGetFavoriteList();
		send(list);
		assertEquals(Arrays.asList("深夜独处", "夜航船"), names(list.response.resList));

		CmdBatchDelFavorite delete = new CmdBatchDelFavorite();
		delete.request.resId = "1003|4002";
		delete.request.resTypes = "5|34";
		assertEquals(Arrays.asList("begin", "end"), send(delete).calls);
		send(list);
		assertTrue(list.response.resList.isEmpty());
		assertEquals(Arrays.asList("begin", "error 3 未收藏该资源"), send(delete).calls);
	}

	@Test
	public void aRadioOfTheTagsPlaysItsSongs() {
		CmdGetRadioTags tags = new CmdGetRadioTags();
		send(tags);
		RadioTags mood = tags.response.data.get(0);
		assertEquals("心情", mood.tag_type_name);

		CmdGetRadioSongs songs = new CmdGetRadioSongs();
		songs.request.tag_id = mood.tag.get(0).tag_id;
		songs.request.page = 1;
		songs.request.size = 10;
		send(songs);
		Song first = songs.response.songlist.get(0);
		assertEquals(4, songs.response.songlist.size());
		assertEquals("晴天的约定", first.song_name);
		assertEquals(server.mediaUrl("song1001.wav"), first.qqInfo.qq_url_list.get(0).url);
	}

	@Test
	public void eachPageOfTheSquareHasItsOwnCachedReply() {
		CmdGetSharePlaylist first = new CmdGetSharePlaylist();
		first.request.resid = "hot";
		first.request.page = 1;
		first.request.size = 2;
		send(first);
		assertEquals("怀旧金曲", first.response.data.get(0).songlistname);

		CmdGetSharePlaylist second = new CmdGetSharePlaylist();
		second.request.resid = "hot";
		second.request.page = 2;
		second.request.size = 2;
		assertEquals(Arrays.asList("begin", "end"), send(second).calls);
		assertEquals("清晨好心情", second.response.data.get(0).songlistname);

		second.request.page = 1;
		assertEquals(Arrays.asList("begin", "cache", "end"), send(second).calls);
	}

	@Test
	public void tvFavouritesAreListedBackByType() {
		NetConfig.setConfig("sessionId", "20002", false);
		CmdAddFavSp add = new CmdAddFavSp();
		add.request.resList = "song1001|440000_1001_1001,mv1003#1003|440000";
		add.request.resType = 5;
		send(add);
		assertEquals(Arrays.asList("song1001"), add.response.screenProjectionIdList);

		CmdGetfavSP list = new CmdGetfavSP();
		list.request.resType = 6;
		list.request.pageNum = 1;
		list.request.maxRows = 20;
		send(list);
		assertEquals(1, list.response.sum);
		assertEquals("夜航船", list.response.resList.get(0).resName);
		assertFalse(list.response.resList.get(0).mvContentId.isEmpty());
	}

	@Test
	public void downloadQualitiesPointAtAudioTheServerServes() throws Exception {
		CmdGetBitRateList cmd = new CmdGetBitRateList();
		cmd.request.resId = 1004;
		cmd.request.resType = 5;
		cmd.request.configBitRate = 2;
		assertEquals(Arrays.asList("begin", "end"), send(cmd).calls);
		List<String> names = new ArrayList<String>();
		for (DialogElement.Button button : cmd.response.result.buttons) {
			names.add(button.text);
		}
		assertEquals(Arrays.asList("流畅", "标准"), names);

		JSONObject choice = new JSONObject(cmd.response.result.buttons.get(1).url.replace("msg://", ""));
		assertEquals("download", choice.getString("type"));
		assertEquals(1, choice.getInt("bit"));
		assertEquals("RIFF", header(choice.getString("url")));
	}

	@Test
	public void aSongsListenAddressIsPlayableAudioAndItsRingtoneIsListed() throws Exception {
		CmdGetRing listen = new CmdGetRing();
		listen.request.kind = 4;
		listen.request.resId = 1001;
		listen.request.resType = 5;
		listen.request.bitRate = 1;
		assertEquals(Arrays.asList("begin", "end"), send(listen).calls);
		assertEquals("晴天的约定", listen.response.songer);
		assertEquals("林夏", listen.response.singger);
		assertEquals(1, listen.response.flag.mvFlag);
		assertEquals("RIFF", header(listen.response.fullListUrl));

		CmdGetRing ringtone = new CmdGetRing();
		ringtone.request.kind = 3;
		ringtone.request.resId = 1003;
		send(ringtone);
		assertEquals(1003, ringtone.response.rings.get(0).ringId);
		assertEquals("RIFF", header(ringtone.response.rings.get(0).ringUrl));
	}

	/** The first four bytes of a file the stand-in serves. */
	private static String header(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] header = new byte[4];
		assertEquals(4, in.read(header));
		in.close();
		return new String(header, "US-ASCII");
	}
}
