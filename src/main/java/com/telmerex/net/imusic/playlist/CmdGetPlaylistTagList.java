/*
 * Request and reply model for fetching the tags a playlist can be given; the request adds nothing
 * to the common header. response.fromJSON turns the tags array into Tag groups, each holding a
 * type name and its label strings. Missing pieces become empty values instead of nulls.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取歌单可选标签接口 c=get_playlist_tag_list
public class CmdGetPlaylistTagList {
	public static final String cmdId = "get_playlist_tag_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	/**
	 * 一类标签：类名及其下的标签
	 */
	public static class Tag {
		public String typeName;
		public List<String> labelList = new ArrayList<String>();
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 按类分组的标签
		 */
		public List<Tag> tags;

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
				tags = new ArrayList<Tag>();
				JSONArray tagsArray = JSONUtil.getJSONArray(json, "tags");
				for (int i = 0; tagsArray != null && i < tagsArray.length(); i++) {
					// A non-object element gives null here. JSONUtil then returns its defaults, so
					// the Tag gets an empty typeName and no labels, but it is still added to tags.
					JSONObject item = tagsArray.optJSONObject(i);
					Tag tag = new Tag();
					tag.typeName = JSONUtil.getString(item, "typeName", "");
					JSONArray labels = JSONUtil.getJSONArray(item, "labelList");
					for (int j = 0; labels != null && j < labels.length(); j++) {
						// optString turns each element into text, so a numeric label 5 is stored
						// as "5".
						tag.labelList.add(labels.optString(j));
					}
					tags.add(tag);
				}
			}
		}
	}
}
