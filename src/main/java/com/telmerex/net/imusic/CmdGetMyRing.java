/*
 * Models get_my_ring, the ring list of one catalog page, cached for cacheTimeOut seconds under a
 * key built from cmdId and ids. Its Response does not implement JSONAble and has no toJSON.
 * fromJSON reads the header, parentPath and the "songs" array as newSong objects.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.newSong;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取彩铃栏目的铃音列表 c=get_my_ring
public class CmdGetMyRing {
	public static final String cmdId = "get_my_ring";

	/**
	 * 缓存时间（秒）：缓存未过期时先以networkCache送出缓存的列表
	 */
	public Integer cacheTimeOut = 600;

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * One cache entry per catalog page, e.g. "get_my_ring_63368043_4_1_20".
	 */
	public String getMarkId() {
		return cmdId + "_" + request.ids;
	}

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 栏目ID_资源类型_页码_每页数目，如 63368043_4_1_20
		 */
		public String ids;
		public String parentPath;
	}

	public static class Response extends ResponseHeader {
		public String parentPath;
		public List<newSong> songs;

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				parentPath = JSONUtil.getString(json, "parentPath", null);
				JSONArray array = JSONUtil.getJSONArray(json, "songs");
				// Unlike the sibling commands, the list is created only when the array exists.
				// When "songs" is missing, songs stays null or keeps an earlier list.
				if (array != null) {
					songs = new ArrayList<newSong>();
					for (int i = 0; i < array.length(); i++) {
						newSong song = new newSong();
						song.fromJSON(array.optJSONObject(i));
						songs.add(song);
					}
				}
			}
		}
	}
}
