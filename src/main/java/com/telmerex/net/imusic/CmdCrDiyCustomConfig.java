/*
 * Sets the DIY work diyId as default ringback, incoming tone or both, chosen by diytpye; success
 * is 1 when the setting took effect.
 */
package com.telmerex.net.imusic;

// 将DIY作品设为彩铃 c=cr_diy_custom_config
public class CmdCrDiyCustomConfig {
	public static final String cmdId = "cr_diy_custom_config";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long diyId;
		/**
		 * @AnnotationDescription 0:默认彩铃 1:默认收件音 2:彩铃收件音同时设置
		 */
		public int diytpye;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 1:设置成功
		 */
		public int success;
	}
}
