/*
 * Models get_playlist_collector_list: a paged request naming one playlist by resId, and a response
 * listing the users who collected it as UserInfo objects from "result". fromJSON parses the
 * header, then each array element in order. toJSON goes no further than the header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取歌单收藏者接口 c=get_playlist_collector_list
public class CmdGetPlaylistCollectorList {
	public static final String cmdId = "get_playlist_collector_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌单ID
		 */
		public long resId;
		public int pageNum;
		public int maxRows;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 收藏该歌单的用户
		 */
		public List<UserInfo> result;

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
				// Replaced on each non-null reply, so a caller paging through collectors must keep
				// earlier pages itself.
				result = new ArrayList<UserInfo>();
				JSONArray resultArray = JSONUtil.getJSONArray(json, "result");
				for (int i = 0; resultArray != null && i < resultArray.length(); i++) {
					UserInfo userInfo = new UserInfo();
					userInfo.fromJSON(resultArray.optJSONObject(i));
					result.add(userInfo);
				}
			}
		}
	}
}
