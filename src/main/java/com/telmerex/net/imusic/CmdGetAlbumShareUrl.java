/*
 * Represents get_album_share_url: the request carries an album id and type, and the response reads
 * five share strings from flat top-level keys after the header. There are no nested objects, so
 * fromJSON is a straight sequence of string lookups.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 获取专辑（歌单、歌手）分享内容接口 c=get_album_share_url
public class CmdGetAlbumShareUrl {
	public static final String cmdId = "get_album_share_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 专辑ID
		 */
		public long albumId;
		/**
		 * @AnnotationDescription 资源类型
		 */
		public int albumType;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 名称
		 */
		public String album;
		/**
		 * @AnnotationDescription 描述
		 */
		public String desc;
		/**
		 * @AnnotationDescription 图片地址
		 */
		public String pic;
		/**
		 * @AnnotationDescription 分享文字
		 */
		public String content;
		/**
		 * @AnnotationDescription 分享链接
		 */
		public String shareUrl;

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
				// Every field is reassigned on each non-null reply, so nothing from an earlier
				// parse survives. The fallback passed to JSONUtil.getString is null for all five,
				// so callers should be ready for null strings.
				album = JSONUtil.getString(json, "album", null);
				desc = JSONUtil.getString(json, "desc", null);
				pic = JSONUtil.getString(json, "pic", null);
				content = JSONUtil.getString(json, "content", null);
				shareUrl = JSONUtil.getString(json, "shareUrl", null);
			}
		}
	}
}
