/*
 * Request and reply model for deleting a single playlist. request gives the id as a boxed Long
 * that may be left null, and deleteIssue chooses whether the playlist-square copy goes too. The
 * reply is only the common header.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import org.json.JSONObject;

// 删除我的歌单接口 c=user_delete_playlist
public class CmdUserDeletePlaylist {
	public static final String cmdId = "user_delete_playlist";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌单ID
		 */
		public Long resId;
		/**
		 * @AnnotationDescription 1：歌单广场的歌单也删除，0：不删除
		 */
		public int deleteIssue;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			// Nothing past the header is parsed.
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
