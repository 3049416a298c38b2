/*
 * Request and reply model for deleting several playlists at once; request.resIdList holds the ids
 * joined by commas. The reply carries only the common header, which fromJSON reads and toJSON
 * writes.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import org.json.JSONObject;

// 批量删除我的歌单接口 c=user_batch_delete_playlist
public class CmdUserBatchDeletePlaylist {
	public static final String cmdId = "user_batch_delete_playlist";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌单ID，以英文逗号分隔
		 */
		public String resIdList;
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
			// A null reply leaves the header fields unchanged.
			if (json != null) {
				super.headerFromJSON(json);
			}
		}
	}
}
