/*
 * Defines get_hot_singer: a request with only the shared header, and a response whose fromJSON
 * reads the header, then turns each entry of "resList" into a Singer. toJSON stops at the header,
 * so the singer list is only ever read, never written.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Singer;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取热门歌手接口 c=get_hot_singer
public class CmdGetHotSinger {
	public static final String cmdId = "get_hot_singer";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 热门歌手
		 */
		public List<Singer> resList;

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
				// Creating the list before the lookup guarantees a non-null, possibly empty list
				// after any non-null reply.
				resList = new ArrayList<Singer>();
				JSONArray resListArray = JSONUtil.getJSONArray(json, "resList");
				for (int i = 0; resListArray != null && i < resListArray.length(); i++) {
					Singer singer = new Singer();
					singer.fromJSON(resListArray.optJSONObject(i));
					resList.add(singer);
				}
			}
		}
	}
}
