/*
 * Bundles the request and response for the search_screen_projection_list command. The constructor
 * creates both, so neither field is null right after construction.
 */
package com.telmerex.imusic.multiscreen.cmd;

import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import java.util.List;

/**
 * 查询投屏资源列表
 */
public class CmdSearchScreenProjectionList {
	public static final String cmdId = "search_screen_projection_list";
    public Request request = null;
    public Response response = null;

    public CmdSearchScreenProjectionList() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String key;
        public String province;
        /**
         * pageNum and maxRows page the search, and the Response's resList carries the resources
         * found.
         */
        public int pageNum;
        public int maxRows;
        public String responseType; 
    }

    public static class Response extends ResponseHeader {
    	public List<MultiScreenResBase> resList;
    }
}
