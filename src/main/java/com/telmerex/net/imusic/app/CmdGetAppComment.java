/*
 * Describes one page of the comment query for a resource. The request names the resource, the page
 * and the page size, and the response returns paging totals plus that page's comments.
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.AppComment;

import java.util.List;

/**
 * 获取应用网络评论
 */
public class CmdGetAppComment {
    public static final String cmdId = "get_app_comment";

    public Request request = new Request();
    public Response response = new Response();

    /**
     * pageCount is left out of the key, so resId 7 and page 2 give "get_app_comment_7_2" whatever
     * the page size.
     */
    public String getMarkId() {
        return "get_app_comment_" + request.resId + "_" + request.page;
    }

    public static class Request extends RequestHeader {
        public long resId;
        public int page;
        public int pageCount;
    }

    public static class Response extends ResponseHeader {
        public long appId;// 应用ID
        public int currentPage;// 当前页
        public int totalPage;// 总页数
        public int commentCount;// 总个数
        public List<AppComment> commentList;// 评论列表
    }

}
