/*
 * Request and reply model for publishing a playlist, either creating it or replacing it as a
 * whole. request carries the name, description, visibility, comma-separated labels, a local cover
 * image file and comma-separated song ids. response.fromJSON reads the header, then the resulting
 * playlist.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.util.JSONUtil;

import java.io.File;

import org.json.JSONObject;

// 发布（新建或整体更新）我的歌单接口 c=user_playlist_issue
public class CmdUserPlaylistIssue {
	public static final String cmdId = "user_playlist_issue";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌单ID，0为新建
		 */
		public long resId;
		public String name;
		public String describe;
		/**
		 * @AnnotationDescription 1公开
		 */
		public int isPublic;
		/**
		 * @AnnotationDescription 标签，以英文逗号分隔
		 */
		public String label;
		/**
		 * @AnnotationDescription 本地封面图片
		 */
		public File pics;
		/**
		 * @AnnotationDescription 歌曲ID，以英文逗号分隔
		 */
		public String songId;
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
				// A PlayList is created only when the reply holds a JSON object under playlist.
				// Otherwise the field stays null on a fresh response, so callers must check it
				// before use.
				JSONObject playlistJson = JSONUtil.getJSONObject(json, "playlist");
				if (playlistJson != null) {
					playlist = new PlayList();
					playlist.fromJSON(playlistJson);
				}
			}
		}
	}
}
