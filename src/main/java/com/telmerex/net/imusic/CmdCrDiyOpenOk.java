/*
 * Command with only the shared headers both ways; whether opening succeeded is read from the
 * response header.
 */
package com.telmerex.net.imusic;

// 开通彩铃DIY c=cr_diy_open_ok
public class CmdCrDiyOpenOk {
	public static final String cmdId = "cr_diy_open_ok";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
