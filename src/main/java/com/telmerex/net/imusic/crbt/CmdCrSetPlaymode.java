/*
 * Switches ringback playback between fixed (1) and random (2). The reply carries only resCode and
 * resInfo.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

// 设置彩铃播放模式 c=cr_set_playmode
public class CmdCrSetPlaymode {
	public static final String cmdId = "cr_set_playmode";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 播放模式 1:固定播放 2:随机播放
		 */
		public int playmode;
	}

	public static class Response extends ResponseHeader {
	}
}
