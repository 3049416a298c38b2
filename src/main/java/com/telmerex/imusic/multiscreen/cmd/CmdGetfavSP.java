/*
 * Holds the paged query for favourited screen projection resources under get_fav_sp. The request
 * carries type, province, pageNum and maxRows. In the response, resList holds only the requested
 * page, while sum counts every favourite. Both halves exist from construction.
 */
package com.telmerex.imusic.multiscreen.cmd;

import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import java.util.List;

/**
 * 查询收藏的投屏资源
 */
public class CmdGetfavSP {
	public static final String cmdId = "get_fav_sp";
    public Request request = null;
    public Response response = null;

    public CmdGetfavSP() {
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
    	public List<MultiScreenResBase> resList;
    	public int sum; // 收藏总数
    }
}
