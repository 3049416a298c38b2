package com.telmerex.net.imusic;

// 保存DIY接口 c=cr_diy_edit_save
public class CmdCrDiyEditSave {
	public static final String cmdId = "cr_diy_edit_save";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * 
	 * @Description: 请求参数
	 */
	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription DIY资源ID，必须是铃音或有声音频
		 */
		public int    resid;
		/**
         * @AnnotationDescription DIY资源名称
         */
		public String diyName;
		/**
		 * @AnnotationDescription 音频的开始时间  默认不传，视为ARM铃音，当diyName为ARM或者金曲MIDI是传0 
		 */
		public int    startTime;
		/**
         * @AnnotationDescription 音频的结束时间  默认不传，视为ARM铃音，当diyName为ARM或者金曲MIDI是传0
         */
		public int    endTime;
	}

	/**
	 * 
	 * @Description: 响应参数
	 */
	public static class Response extends ResponseHeader {
	    /**
		 * @AnnotationDescription 用户ID
		 */
		public String userId;
		 /**
         * @AnnotationDescription 用户登录昵称  如：**用户，关于是否需要显示默认昵称还是需要正常的昵称业务确定。
         */
		public String userName;
		 /**
         * @AnnotationDescription  DIY资源ID  保存成功之后产生的新的资源
         */
		public String diyId;
		 /**
         * @AnnotationDescription DIY资源Type  预留接口  目前都为1定义：0:完整MIDI
         */
		public int    diyType;
		/**
		 * @AnnotationDescription 资源Url  预留接口
		 */
		public String diyUrl;
		/**
         * @AnnotationDescription  状态码  0.默认   1.马赛克
		 */
        public int    status;
        /**
         * @AnnotationDescription DIY资源名称
         */
        public String diyName;
	}
}
