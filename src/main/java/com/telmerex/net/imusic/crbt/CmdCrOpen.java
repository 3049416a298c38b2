/*
 * Asks for the confirmation text shown before ringback tones are enabled. Request and reply add no
 * fields, and the text arrives in resInfo.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

// 开通彩铃功能的确认提示，resInfo为提示文字 c=cr_open
public class CmdCrOpen {
	public static final String cmdId = "cr_open";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
