/*
 * Models the get_share_playlist call for browsing shared playlists, with a one-hour cache lifetime
 * and a key that separates cached replies. The Request selects an ordering through resid, plus a
 * tag, a page and a page size. fromJSON turns the data array into SongForm objects and reads
 * parentPath.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.SongForm;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取歌单广场接口 c=get_share_playlist
public class CmdGetSharePlaylist {
	public static final String cmdId = "get_share_playlist";

	/**
	 * 缓存时间（秒）：缓存未过期时先以networkCache送出缓存的应答
	 */
	public Integer cacheTimeOut = 3600;

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Cached replies are kept apart per order, tag and page.
	 */
	public String getMarkId() {
		// For resid hot, tagName null and page 2 this gives get_share_playlist_hot_null_2, because
		// concatenating a null gives the text null. size and parentPath are not part of the key.
		return "get_share_playlist_" + request.resid + "_" + request.tagName + "_" + request.page;
	}

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription tj推荐 hot最热 newest最新
		 */
		public String resid;
		public int page;
		public int size;
		public String parentPath;
		/**
		 * @AnnotationDescription 分类标签，不填为全部
		 */
		public String tagName;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌单
		 */
		public List<SongForm> data;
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
				data = new ArrayList<SongForm>();
				JSONArray dataArray = JSONUtil.getJSONArray(json, "data");
				for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
					SongForm songForm = new SongForm();
					songForm.fromJSON(dataArray.optJSONObject(i));
					data.add(songForm);
				}
				// Defaults to an empty string when absent.
				parentPath = JSONUtil.getString(json, "parentPath", "");
			}
		}
	}
}
