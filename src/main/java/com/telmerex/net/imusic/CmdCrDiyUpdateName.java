/*
 * Renames the DIY work diyId to diyName; the reply status is 1 when the change was made.
 */
package com.telmerex.net.imusic;

// 修改DIY作品名称 c=cr_diy_update_name
public class CmdCrDiyUpdateName {
	public static final String cmdId = "cr_diy_update_name";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long diyId;
		public String diyName;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 1:修改成功
		 */
		public int status;
	}
}
