/*
 * Deletes one or more DIY works in a single request, their ids joined in one string; the reply has
 * only the header.
 */
package com.telmerex.net.imusic;

// 删除我的DIY作品 c=cr_diy_del_new
public class CmdCrDiyDelNew {
	public static final String cmdId = "cr_diy_del_new";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 作品ID，多个以|分隔，如 8101|8102
		 */
		public String diyId;
	}

	public static class Response extends ResponseHeader {
	}
}
