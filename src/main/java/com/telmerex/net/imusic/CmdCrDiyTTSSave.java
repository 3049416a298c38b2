/*
 * Saves a mixed text-to-speech tone under a DIY name, given by the URL that CmdCrDiyRingTTS
 * returned; status is 1 when saved.
 */
package com.telmerex.net.imusic;

// 保存文字转语音彩铃为DIY作品 c=cr_diy_tts_save
public class CmdCrDiyTTSSave {
	public static final String cmdId = "cr_diy_tts_save";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String diyName;
		/**
		 * @AnnotationDescription 混音后的铃音地址
		 */
		public String resUrl;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 1:保存成功
		 */
		public int status;
	}
}
