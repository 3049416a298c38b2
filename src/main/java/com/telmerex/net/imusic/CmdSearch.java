/*
 * Runs a search by keyword, type and page, and reads back the page count and a list of resources
 * built by ResBase.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONObject;

// 搜索接口 c=search
public class CmdSearch {
	public static final String cmdId = "search";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 关键字
		 */
		public String key;
		/**
		 * @AnnotationDescription 1歌曲 2歌手 4歌词 5歌单 6MV
		 */
		public int type;
		/**
		 * @AnnotationDescription 从1开始
		 */
		public int pageNum;
		public int maxRows;
		public String parentPath;
		/**
		 * @AnnotationDescription Ring、Singer、Playlist或MV
		 */
		public String responseType;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * This field is boxed, but fromJSON always sets it, to 0 when the reply has no usable
		 * value.
		 */
		public Integer totalPage;
		/**
		 * @AnnotationDescription 搜索结果
		 */
		public List<ResBase> resList;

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
				totalPage = JSONUtil.getInt(json, "totalPage", 0);
				// The array, possibly null, goes straight to ResBase.getResListFormJSONArray,
				// which alone decides how each element becomes a resource and whether an absent
				// array gives null or an empty list.
				resList = ResBase.getResListFormJSONArray(JSONUtil.getJSONArray(json, "resList"));
			}
		}
	}
}
