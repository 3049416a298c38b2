/*
 * Requests a list of apps filtered by list type and tag, and returns them in the response's
 * appList under command id "get_app_list".
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.App;

import java.util.List;

/**
 * 获取应用列表
 */
public class CmdGetAppList {
    public static final String cmdId = "get_app_list";

    public Request request = new Request();
    public Response response = new Response();

    public String getMarkId() {
        // Both filters go into the key, so listType 1 with a null tag gives "get_app_list_1_null"
        // through string concatenation.
        return "get_app_list_" + request.listType + "_" + request.tag;
    }

    public static class Request extends RequestHeader {
        public int listType;// 列表类型
        public String tag;// 类型标签(主题分类标签)
    }

    public static class Response extends ResponseHeader {
        public List<App> appList;// 应用列表
    }

}
