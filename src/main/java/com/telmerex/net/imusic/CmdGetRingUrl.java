/*
 * Declares the get_ring_url call as plain holders with no JSON code of their own; the reply's
 * result wraps the single url in the nested RingUrl class.
 */
package com.telmerex.net.imusic;

// 获取彩铃试听地址 c=get_ring_url
public class CmdGetRingUrl {
	public static final String cmdId = "get_ring_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 彩铃ID
		 */
		public long resId;
		/**
		 * @AnnotationDescription 码率
		 */
		public int kbps;
		/**
		 * @AnnotationDescription 地址类型 1:试听
		 */
		public int type;
		public long parentId;
	}

	public static class Response extends ResponseHeader {
		public RingUrl result;
	}

	public static class RingUrl {
		public String url;
	}
}
