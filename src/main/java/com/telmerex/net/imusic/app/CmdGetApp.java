/*
 * Pairs a request carrying an app id with a response holding one App, under the command id
 * "get_app"; both objects are created with the command.
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.App;

/**
 * 根据appId获取app信息
 */
public class CmdGetApp {
    public static final String cmdId = "get_app";

    public Request request = new Request();
    public Response response = new Response();

    /**
     * Builds a key from the id; for example, appId 42 gives "get_app_42".
     */
    public String getMarkId() {
        return "get_app_" + request.appId;
    }

    public static class Request extends RequestHeader {
        public long appId;// app标示
    }

    public static class Response extends ResponseHeader {
        public App result;
    }

}
