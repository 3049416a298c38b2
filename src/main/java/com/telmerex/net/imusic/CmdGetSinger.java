/*
 * Models the get_singer call, whose Request can name a song or a singer. fromJSON reads the header
 * and then, when the reply has a result object, hands it to a new Singer.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Singer;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 获取歌手信息接口 c=get_singer
public class CmdGetSinger {
	public static final String cmdId = "get_singer";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌曲ID，用于查找其歌手
		 */
		public long resid;
		/**
		 * @AnnotationDescription 歌手名，没有歌曲ID时按名称查找
		 */
		public String singerName;
		public long parentId;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 歌手
		 */
		public Singer result;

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
				JSONObject resultJson = JSONUtil.getJSONObject(json, "result");
				// With no result object, result is not touched: it stays null on a fresh Response,
				// so callers must check it before use.
				if (resultJson != null) {
					result = new Singer();
					result.fromJSON(resultJson);
				}
			}
		}
	}
}
