/*
 * Paged request for the DIY works ranking; pageNum and maxRows choose the page, ordered by likes.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DiyProduct;

import java.util.List;

// 彩铃DIY作品榜 c=cr_diy_works_ranking
public class CmdCrDiyWorksRanking {
	public static final String cmdId = "cr_diy_works_ranking";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int pageNum;
		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 作品列表，按点赞数排序
		 */
		public List<DiyProduct> list;
	}
}
