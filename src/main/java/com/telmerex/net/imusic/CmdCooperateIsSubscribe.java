/*
 * Holds the subscription-check command: the constructor creates one Request, carrying a product_id
 * over the shared header, and one Response, carrying a single boolean flag; neither part converts
 * itself to JSON here.
 */
package com.telmerex.net.imusic;

public class CmdCooperateIsSubscribe {
    public static final String cmdId = "cooperate_is_subscribe";
    public Request   request = null;
    public Response  response = null;

    public CmdCooperateIsSubscribe() {
        this.request = new CmdCooperateIsSubscribe.Request();
        this.response = new CmdCooperateIsSubscribe.Response();
    }

    public static class Request extends RequestHeader{
        /**
         * @AnnotationDescription 订阅的产品Id  铃音、间奏、盒惠群音乐的产品ID，彩铃资源的资源ID
         */
        public String  product_id;
    }

    public static class Response extends ResponseHeader{
        /**
         * @AnnotationDescription 是否订阅， true:订阅、false：未订阅  表示登录用户是否订阅指定产品。（只适用彩铃铃音、间奏、盒惠群音乐）
         */
        public boolean isSubscribe;
    }
}
