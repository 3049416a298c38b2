/*
 * Command sending only the common request header; the reply lists the background music clips
 * offered for ring customization.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.BackgroundMusic;

import java.util.List;

// 彩铃定制背景音乐列表 c=cr_diy_backgound_music_list
public class CmdCrDiyBackgoundMusicList {
	public static final String cmdId = "cr_diy_backgound_music_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public List<BackgroundMusic> list;
	}
}
