/*
 * Holds the paged query for get_screen_projection_list. The request names a resource type, a
 * province and a page, given by pageNum and maxRows. The response returns billboard ids and a
 * cache key, the same kinds of value that the resource query's request carries as billBoardId and
 * cacheKey. Both halves exist from construction.
 */
package com.telmerex.imusic.multiscreen.cmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import java.util.List;

/**
 * 查询投屏榜单
 */
public class CmdGetScreenProjectionList {
	public static final String cmdId = "get_screen_projection_list";
    public Request request = null;
    public Response response = null;

    public CmdGetScreenProjectionList() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public int resType;
        public String province;
        public int pageNum;
        public int maxRows;
    }

    public static class Response extends ResponseHeader {
    	public List<String> billboardIdList; // 榜单ID，形如 榜单_资源类型
    	public String component; // 榜单缓存key
    }
}
