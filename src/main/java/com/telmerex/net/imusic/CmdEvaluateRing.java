/*
 * Votes a resource up or down, naming it by resId and resType and the vote by evaType; the reply
 * has only the header.
 */
package com.telmerex.net.imusic;

// 顶、踩歌曲 c=evaluate_ring
public class CmdEvaluateRing {
	public static final String cmdId = "evaluate_ring";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		public int resType;
		/**
		 * @AnnotationDescription 1:顶 2:踩
		 */
		public int evaType;
	}

	public static class Response extends ResponseHeader {
	}
}
