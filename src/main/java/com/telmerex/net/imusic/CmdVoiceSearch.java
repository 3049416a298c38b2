/*
 * Uploads a recorded file for voice search (voiceType 2) or song recognition (voiceType 3) with
 * paging, and reads back the recognised keyword as searchKey.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import java.io.File;

import org.json.JSONObject;

// 语音搜索、听歌识曲接口 c=voice_search
public class CmdVoiceSearch {
	public static final String cmdId = "voice_search";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 2语音搜索 3听歌识曲
		 */
		public int voiceType;
		public int pageNum;
		public int maxRows;
		/**
		 * @AnnotationDescription 录音文件
		 */
		public File voiceData;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 识别出的关键字，未识别时为空
		 */
		public String searchKey;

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
				// The default is null rather than empty, so a missing key reads as not recognised
				// and callers test searchKey for null before searching.
				searchKey = JSONUtil.getString(json, "searchKey", null);
			}
		}
	}
}
