/*
 * Request and reply model for listing the user's playlists. request carries the account, the page
 * number, a row limit and parentPath. response.fromJSON turns the reply into a list of PlayList
 * objects plus a parentPath string. The list is rebuilt on every parse, so a reused response never
 * keeps entries from an earlier reply.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取我的歌单接口 c=get_my_playlist_list
public class CmdGetMyPlaylistList {
	public static final String cmdId = "get_my_playlist_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 登录账号，0为未登录
		 */
		public long loginAccountId;
		public int pageNum;
		/**
		 * @AnnotationDescription 最大行数，0为全部
		 */
		public int maxRows;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 我的歌单
		 */
		public List<PlayList> playlist;
		public String parentPath;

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
				// The list is created before the array is read, so a reply with no playlist array
				// still gives an empty list. After a non-null parse, callers can iterate it
				// without a null check.
				playlist = new ArrayList<PlayList>();
				JSONArray playlistArray = JSONUtil.getJSONArray(json, "playlist");
				for (int i = 0; playlistArray != null && i < playlistArray.length(); i++) {
					PlayList playList = new PlayList();
					playList.fromJSON(playlistArray.optJSONObject(i));
					playlist.add(playList);
				}
				// A missing or JSON-null parentPath becomes the empty string, never null.
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
