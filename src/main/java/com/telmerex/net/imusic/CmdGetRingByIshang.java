/*
 * Declares the cr_diy_ishang_get_ring call as plain field holders; unlike most commands here, its
 * Response class defines no fromJSON or toJSON of its own.
 */
package com.telmerex.net.imusic;

// 爱尚版获取铃音下载地址和歌词 c=cr_diy_ishang_get_ring
public class CmdGetRingByIshang {
	public static final String cmdId = "cr_diy_ishang_get_ring";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		/**
		 * @AnnotationDescription 5:下载
		 */
		public int kind;
		public int resType;
		public int bitRate;
		public long parentId;
	}

	public static class Response extends ResponseHeader {
		public long resId;
		/**
		 * @AnnotationDescription 歌曲名称
		 */
		public String songer;
		public String fullDownloadUrl;
		public String lyric;
	}
}
