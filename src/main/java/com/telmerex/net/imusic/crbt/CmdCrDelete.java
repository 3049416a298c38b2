/*
 * Deletes one ringback tone or music box by resId. The reply holds only the header inherited from
 * ResponseHeader.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

// 删除我的彩铃或音乐盒 c=cr_delete
public class CmdCrDelete {
	public static final String cmdId = "cr_delete";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 彩铃或音乐盒ID
		 */
		public long resId;
	}

	public static class Response extends ResponseHeader {
	}
}
