/*
 * Command with only the shared headers both ways; the quick-open outcome is read from the response
 * header.
 */
package com.telmerex.net.imusic;

// 快速开通彩铃及彩铃DIY c=cr_diy_quick_open
public class CmdCrDiyQuickOpen {
	public static final String cmdId = "cr_diy_quick_open";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
