/*
 * Holds the query for one billboard's resources under get_screen_projection_res. Besides type,
 * province and paging, the request carries a billboard id and a cache key. The response brings the
 * resources back as MultiScreenResBase items. Both halves exist from construction, so callers set
 * request fields directly.
 */
package com.telmerex.imusic.multiscreen.cmd;

import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import java.util.List;

/**
 * 查询投屏榜单的资源
 */
public class CmdGetScreenProjectionRes {
	public static final String cmdId = "get_screen_projection_res";
    public Request request = null;
    public Response response = null;

    public CmdGetScreenProjectionRes() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public int resType;
        public String province;
        public String cacheKey;
        public String billBoardId;
        public int pageNum;
        public int maxRows;
    }

    public static class Response extends ResponseHeader {
    	public List<MultiScreenResBase> spCommonResInfo;
    }
}
