/*
 * Adds one song to one of the user's playlists by their ids and parses the playlist returned in
 * the reply into a PlayList.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 添加一首歌曲到我的歌单接口 c=add_song_to_playlist
public class CmdAddSongToPlaylist {
	public static final String cmdId = "add_song_to_playlist";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌单ID
		 */
		public long resId;
		/**
		 * @AnnotationDescription 歌曲ID
		 */
		public long songId;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌单
		 */
		public PlayList playlist;

		/**
		 * Only the header is written: the reply is not sent on.
		 */
		public JSONObject toJSON(JSONObject json) {
			// A null target is replaced by a new JSONObject, so the return is never null.
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				JSONObject playlistJson = JSONUtil.getJSONObject(json, "playlist");
				// playlist is only built when the reply includes it, so it stays null on replies
				// without one; PlayList.fromJSON reads its fields.
				if (playlistJson != null) {
					playlist = new PlayList();
					playlist.fromJSON(playlistJson);
				}
			}
		}
	}
}
