/*
 * A request and response pair for the add_fav_sp command. The caller fills in request, sends the
 * object and reads response. The constructor creates both halves, so neither is null at the start.
 * The resType field sits beside the comma-joined keys.
 */
package com.telmerex.imusic.multiscreen.cmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import java.util.List;

/**
 * 收藏投屏资源
 */
public class CmdAddFavSp {
	public static final String cmdId = "add_fav_sp";
    public Request request = null;
    public Response response = null;

    public CmdAddFavSp() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String resList; // 资源key，以英文逗号分隔
        public int resType;
    }

    public static class Response extends ResponseHeader {
    	public List<String> screenProjectionIdList; // 收藏后的投屏资源ID
    }
}
