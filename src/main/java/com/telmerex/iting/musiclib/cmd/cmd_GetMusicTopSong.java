/*
 * Describes the ranking-detail command. The Request carries a ranking id and paging.
 * Response.fromJSON fills both a song list and an MV list from the same reply and keeps the whole
 * reply object. A ranking fills whichever list it has. After any non-null parse the other list is
 * empty, but never null.
 */
package com.telmerex.iting.musiclib.cmd;

import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.MVInfo;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 排行榜详情：榜单歌曲或MV c=get_music_top_song
public class cmd_GetMusicTopSong {
	public static final String cmdId = "get_music_top_song";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 榜单ID
		 */
		public int resid;
		public int page;
		public int size;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌曲榜的歌曲
		 */
		public List<MySong> songlist;
		/**
		 * @AnnotationDescription MV榜的MV
		 */
		public List<MVInfo> mvlist;
		public String parentPath;
		/**
		 * @AnnotationDescription 整个应答，离线时从缓存文件重新解析
		 */
		public JSONObject jsobject;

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
				// Both lists are rebuilt on every non-null parse. A reply with two songs and no
				// "mvlist" key gives a songlist of 2 and an mvlist of 0.
				songlist = new ArrayList<MySong>();
				JSONArray songlistArray = JSONUtil.getJSONArray(json, "songlist");
				for (int i = 0; songlistArray != null && i < songlistArray.length(); i++) {
					MySong mySong = new MySong();
					mySong.fromJSON(songlistArray.optJSONObject(i));
					songlist.add(mySong);
				}
				mvlist = new ArrayList<MVInfo>();
				JSONArray mvlistArray = JSONUtil.getJSONArray(json, "mvlist");
				// Each MV entry is parsed by MVInfo.fromJSON. Non-object entries are passed to it
				// as null, just like the songs.
				for (int i = 0; mvlistArray != null && i < mvlistArray.length(); i++) {
					MVInfo mvInfo = new MVInfo();
					mvInfo.fromJSON(mvlistArray.optJSONObject(i));
					mvlist.add(mvInfo);
				}
				parentPath = JSONUtil.getString(json, "parentPath", "");
				// Holds the very object that was parsed, not a copy, so later changes to that
				// object show here too.
				jsobject = json;
			}
		}
	}
}
