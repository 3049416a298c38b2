/*
 * Request and reply model for changing a playlist's properties. request names the playlist by
 * resId and carries the name, description, comma-separated labels and the public and on-top flags.
 * response.fromJSON reads the header, then the returned playlist when the reply contains one.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 修改我的歌单属性接口 c=modify_playlist
public class CmdModifyPlayList {
	public static final String cmdId = "modify_playlist";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌单ID
		 */
		public long resId;
		public String name;
		public String describe;
		/**
		 * @AnnotationDescription 标签，以英文逗号分隔
		 */
		public String label;
		/**
		 * @AnnotationDescription 1公开
		 */
		public int isPublic;
		/**
		 * @AnnotationDescription 1置顶
		 */
		public int ontop;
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
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// getJSONObject returns null for a missing key or a non-object value. In that case
				// playlist keeps its previous value, which is null on a fresh response.
				JSONObject playlistJson = JSONUtil.getJSONObject(json, "playlist");
				if (playlistJson != null) {
					playlist = new PlayList();
					playlist.fromJSON(playlistJson);
				}
			}
		}
	}
}
