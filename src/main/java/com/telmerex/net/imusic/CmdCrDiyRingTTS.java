/*
 * Sends text, a speaker number and a background audio URL to be spoken and mixed; the reply gives
 * the mixed tone's URL, the value CmdCrDiyTTSSave takes as resUrl.
 */
package com.telmerex.net.imusic;

// 文字转语音并与背景音乐混音 c=cr_diy_ring_tts
public class CmdCrDiyRingTTS {
	public static final String cmdId = "cr_diy_ring_tts";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String tTSText;
		/**
		 * @AnnotationDescription 发音人编号
		 */
		public String SpeakerNo;
		public String bgAudioUrl;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 混音后的铃音地址
		 */
		public String resultAudioUrl;
	}
}
