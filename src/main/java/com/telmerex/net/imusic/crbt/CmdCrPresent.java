/*
 * Gives a ringback tone to a friend's mobile number with a message. resId, parentId, parentPath
 * and resType identify the item, and the reply is only the header.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

// 赠送彩铃给好友 c=cr_present
public class CmdCrPresent {
	public static final String cmdId = "cr_present";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		public long parentId;
		public String parentPath;
		public int resType;
		/**
		 * @AnnotationDescription 好友手机号
		 */
		public String mobile;
		/**
		 * @AnnotationDescription 赠言
		 */
		public String content;
	}

	public static class Response extends ResponseHeader {
	}
}
