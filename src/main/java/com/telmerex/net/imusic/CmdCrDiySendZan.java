/*
 * Likes the DIY work diyId; the reply gives the work's like count after this like is counted.
 */
package com.telmerex.net.imusic;

// DIY作品点赞 c=cr_diy_send_zan
public class CmdCrDiySendZan {
	public static final String cmdId = "cr_diy_send_zan";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long diyId;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 点赞后的点赞数
		 */
		public int zanNum;
	}
}
