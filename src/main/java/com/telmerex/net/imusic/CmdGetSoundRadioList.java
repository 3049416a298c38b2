/*
 * Models the get_sound_radio_list call. The Request pages through results by page and size and
 * passes a parentPath. fromJSON reads the header and converts each data element into a
 * SoundRadioTags object. Unlike the other radio calls, parentPath is not read back from the reply.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.SoundRadioTags;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取有声电台列表接口 c=get_sound_radio_list
public class CmdGetSoundRadioList {
	public static final String cmdId = "get_sound_radio_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int page;
		public int size;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 有声电台分类
		 */
		public List<SoundRadioTags> data;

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
				data = new ArrayList<SoundRadioTags>();
				JSONArray dataArray = JSONUtil.getJSONArray(json, "data");
				// The null check in the loop condition turns a missing data array into a zero-pass
				// loop, leaving an empty list.
				for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
					SoundRadioTags soundRadioTags = new SoundRadioTags();
					soundRadioTags.fromJSON(dataArray.optJSONObject(i));
					data.add(soundRadioTags);
				}
			}
		}
	}
}
