package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DiyProduct;

import java.util.List;

// 彩铃DIY达人榜 c=cr_diy_author_ranking
public class CmdCrDiyAuthorRanking {
	/**
	 * Paged request for the DIY author ranking; pageNum and maxRows choose the page, and the reply
	 * holds one DiyProduct per author.
	 */
	public static final String cmdId = "cr_diy_author_ranking";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int pageNum;
		/**
		 * Number of rows asked for per page.
		 */
		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		/**
		 * @AnnotationDescription 达人列表，按作品总收听数排序：userId、userName、userImg，listens、zans为作品合计，totals为作品数
		 */
		public List<DiyProduct> list;
	}
}
