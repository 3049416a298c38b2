package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DiyProduct;

import java.util.List;

// 获取最热彩铃DIY列表 c=cr_diy_get_hottest_ring
public class CmdCrDiyGetHot {
	public static final String cmdId = "cr_diy_get_hottest_ring";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * 
	 * @Description:	  请求参数
	 */
	public static class Request extends RequestHeader {
	      /**
         * @AnnotationDescription  用户ID
         */
        public String userId;
        /**
         * @AnnotationDescription 页码  第一页为0
         */
	    public int    pageNum;
	    /**
         * @AnnotationDescription 每页显示数目
         */
	    public int    maxRows;
	}

	/**
	 * 
	 * @Description: 响应参数
	 */
	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 总共页数  根据每页显示数目与总数计算
		 */
	    public int totalPage;
	    /**
	     * @AnnotationDescription 当前页码
	     */
        public int pageNum;
        /**
         * @AnnotationDescription 总数
         */
        public int totalRows;
        /**
         * @AnnotationDescription 结果
         */
        public List<DiyProduct> list;
	}
}
