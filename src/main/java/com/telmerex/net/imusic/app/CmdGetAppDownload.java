/*
 * Asks for an app's version and download address by app id, under command id "get_app_download";
 * the request and response objects are created with the command.
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 通过应用ID，获取应用的版本号和下载地址
 */
public class CmdGetAppDownload {
    public static final String cmdId = "get_app_download";

    public Request request = new Request();
    public Response response = new Response();

    public String getMarkId() {
        // Key example: appId 5 gives "get_app_download_5".
        return "get_app_download_" + request.appId;
    }

    public static class Request extends RequestHeader {
        public long appId;// app标示
    }

    public static class Response extends ResponseHeader {
        public String version;
        public String downloadUrl;
    }

}
