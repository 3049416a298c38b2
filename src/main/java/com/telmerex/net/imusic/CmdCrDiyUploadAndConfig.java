/*
 * Uploads a ring file in pieces by POST, each piece Base64 text starting at startPos. The first
 * request sends an empty uploadFilePath, and every later one passes back the path from the
 * previous reply, until uploadStatus is 1. For a 300000-byte file sent in 100000-byte pieces,
 * startPos runs 0, 100000, 200000.
 */
package com.telmerex.net.imusic;

// 分段上传铃音文件，传完后保存为DIY作品并设为彩铃 c=cr_diy_upload_and_config
public class CmdCrDiyUploadAndConfig {
	public static final String cmdId = "cr_diy_upload_and_config";
	/**
	 * 文件数据在表单中提交
	 */
	public String reqMethod = "POST";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 整个文件的MD5
		 */
		public String md5;
		public String ringName;
		/**
		 * @AnnotationDescription 本段在文件中的起始位置
		 */
		public int startPos;
		/**
		 * Size of the whole file, the same in every piece's request.
		 */
		public int fileSize;
		/**
		 * @AnnotationDescription 本段数据，Base64编码
		 */
		public String uploadFile;
		/**
		 * @AnnotationDescription 服务器上的文件路径，首段为空，之后传上次应答的值
		 */
		public String uploadFilePath;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 1:文件已传完且校验通过 0:待续传
		 */
		public int uploadStatus;
		/**
		 * @AnnotationDescription 1:已设为彩铃
		 */
		public int configStatus;
		/**
		 * Must be copied into the next request's uploadFilePath while uploadStatus is 0.
		 */
		public String uploadFilePath;
	}
}
