/*
 * Sets a ringback tone or music box as the default by resId and parentPath. When the reply's
 * nextHtml is not empty, it names a further page to show.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

// 设置默认彩铃 c=cr_set_default
public class CmdCrSetDefault {
	public static final String cmdId = "cr_set_default";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 彩铃或音乐盒ID
		 */
		public long resId;
		public String parentPath;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 需要继续操作时的后续页面，为空时设置已完成
		 */
		public String nextHtml;
	}
}
