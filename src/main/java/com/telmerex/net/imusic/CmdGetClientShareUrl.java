/*
 * Wraps get_client_share_url: the request names a share channel in source, and the response reads
 * a title, text, download-page link and picture for recommending the client. fromJSON fills the
 * four strings from top-level keys after the header. toJSON emits only the header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 获取客户端推荐分享内容接口 c=get_client_share_url
public class CmdGetClientShareUrl {
	public static final String cmdId = "get_client_share_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 分享渠道，如Weixin
		 */
		public String source;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 分享标题
		 */
		public String shareClientTitle;
		/**
		 * @AnnotationDescription 分享文字
		 */
		public String shareClientText;
		/**
		 * @AnnotationDescription 下载页链接
		 */
		public String shareWebUrl;
		/**
		 * @AnnotationDescription 图片地址
		 */
		public String shareClientPic;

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
				// All four are reassigned on each non-null reply with null as the fallback for
				// every key, so a caller should be ready for a null string.
				shareClientTitle = JSONUtil.getString(json, "shareClientTitle", null);
				shareClientText = JSONUtil.getString(json, "shareClientText", null);
				shareWebUrl = JSONUtil.getString(json, "shareWebUrl", null);
				shareClientPic = JSONUtil.getString(json, "shareClientPic", null);
			}
		}
	}
}
