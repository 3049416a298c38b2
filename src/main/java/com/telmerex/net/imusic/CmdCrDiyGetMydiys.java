package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DiyProduct;

import java.util.List;

// 获取我的彩铃DIY列表 c=cr_diy_get_mydiys
public class CmdCrDiyGetMydiys {
	public static final String cmdId = "cr_diy_get_mydiys";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * 
	 * @Description: 请求参数
	 */
	public static class Request extends RequestHeader {
	    /**
	     * @AnnotationDescription 用户ID
	     */
		public String userId;
		/**
         * @AnnotationDescription 页码  第一页为0
         */
		public int    pageNum;
		/**
         * @AnnotationDescription 显示数目
         */
		public int    maxRows;
	}

	/**
	 * 
	 * @Description: 响应参数
	 */
	public static class Response extends ResponseHeader {
	    /**
         * @AnnotationDescription 用户ID  数据库返回
         */
		public String userId;
        /**
         * @AnnotationDescription 用户昵称  如：**用户
         */
        public String userName;
        /**
		 * @AnnotationDescription 用户头像地址
		 */
        public String userImg;
        /**
         * @AnnotationDescription 总页数  根据每页显示数目与总数计算
         */
		public int    totalPage;
        /**
         * @AnnotationDescription 当前编号  预留接口
         */
		public int    pageNum;
		/**
         * @AnnotationDescription 总数  DIY列表数量
         */
		public int    totals;
		/**
         * @AnnotationDescription 总数  预留
         */ 
		public int    totalRows;
		/**
         * @AnnotationDescription  DIY列表
         */  
	    public List<DiyProduct> list;
	}
}
