/*
 * Uploads a recording as Base64 text with the target ring id and a name, sent by POST as the
 * reqMethod field sets; status is 1 when it was saved.
 */
package com.telmerex.net.imusic;

// 录音上传并保存为DIY作品 c=cr_diy_record_upload_save
public class CmdCrDiyRecordUploadSave {
	public static final String cmdId = "cr_diy_record_upload_save";
	/**
	 * 录音数据在表单中提交
	 */
	public String reqMethod = "POST";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 目标彩铃ID
		 */
		public long resid;
		public String diyName;
		/**
		 * @AnnotationDescription 录音数据，Base64编码
		 */
		public String fileBytes;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 1:保存成功
		 */
		public int status;
	}
}
