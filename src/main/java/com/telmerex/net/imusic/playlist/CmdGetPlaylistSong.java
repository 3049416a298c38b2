/*
 * Request and reply model for fetching one page of a playlist's songs. request names the playlist
 * by resId, with pageNum and parentPath. response.fromJSON fills result with one Ring per array
 * element, reads parentPath and keeps the whole reply object. The result list is recreated on each
 * parse.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取我的歌单中的歌曲接口 c=get_playlist_song
public class CmdGetPlaylistSong {
	public static final String cmdId = "get_playlist_song";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌单ID
		 */
		public long resId;
		public int pageNum;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌曲
		 */
		public List<Ring> result;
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
				// The list is created before the array is read, so a reply without result yields
				// an empty list, not null.
				result = new ArrayList<Ring>();
				JSONArray resultArray = JSONUtil.getJSONArray(json, "result");
				for (int i = 0; resultArray != null && i < resultArray.length(); i++) {
					Ring ring = new Ring();
					ring.fromJSON(resultArray.optJSONObject(i));
					result.add(ring);
				}
				parentPath = JSONUtil.getString(json, "parentPath", "");
				// This stores the same JSONObject reference, not a copy, so later changes to json
				// show through jsobject.
				jsobject = json;
			}
		}
	}
}
