/*
 * Models get_music_list_by_song_id: the request asks for the playlists that include one song,
 * paged by page and size. The response reads those playlists as MusicPlayList objects from
 * "musicPlayListList". The header is parsed first, then each array element in order.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.MusicPlayList;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取收录歌曲的歌单接口 c=get_music_list_by_song_id
public class CmdGetMusicListBySongId {
	public static final String cmdId = "get_music_list_by_song_id";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌曲ID
		 */
		public int resid;
		public int page;
		public int size;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌单
		 */
		public List<MusicPlayList> musicPlayListList;

		/**
		 * Only the header is written: the reply is not sent on.
		 */
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				musicPlayListList = new ArrayList<MusicPlayList>();
				JSONArray musicPlayListListArray = JSONUtil.getJSONArray(json, "musicPlayListList");
				for (int i = 0; musicPlayListListArray != null && i < musicPlayListListArray.length(); i++) {
					MusicPlayList musicPlayList = new MusicPlayList();
					musicPlayList.fromJSON(musicPlayListListArray.optJSONObject(i));
					musicPlayListList.add(musicPlayList);
				}
			}
		}
	}
}
