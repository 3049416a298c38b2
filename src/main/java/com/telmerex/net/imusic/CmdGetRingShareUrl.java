/*
 * Models the get_ring_share_url call, which fetches what is needed to share one song. The Request
 * names the song by resId and resType. fromJSON reads the header and then six string fields
 * straight from the reply's top level, with no nested objects or arrays. toJSON returns only
 * header data.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 获取歌曲分享内容接口 c=get_ring_share_url
public class CmdGetRingShareUrl {
	public static final String cmdId = "get_ring_share_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌曲ID
		 */
		public long resId;
		/**
		 * @AnnotationDescription 资源类型
		 */
		public int resType;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 试听地址
		 */
		public String musicUrl;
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
		 * @AnnotationDescription 歌曲名
		 */
		public String song;
		/**
		 * @AnnotationDescription 歌手名
		 */
		public String singer;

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
				// Each missing key leaves its field null rather than empty, so callers building a
				// share must check every field they use.
				musicUrl = JSONUtil.getString(json, "musicUrl", null);
				pic = JSONUtil.getString(json, "pic", null);
				content = JSONUtil.getString(json, "content", null);
				shareUrl = JSONUtil.getString(json, "shareUrl", null);
				song = JSONUtil.getString(json, "song", null);
				singer = JSONUtil.getString(json, "singer", null);
			}
		}
	}
}
