/*
 * Holds the DIY-availability command: the Request adds nothing to the shared header, and the
 * Response carries three integer flags; both are plain holders with no JSON conversion of their
 * own.
 */
package com.telmerex.net.imusic;

// 是否允许DIY接口 c=cr_diy_is_open
public class CmdCrDiyIsOpen {
    public static final String cmdId = "cr_diy_is_open";

    public Request  request  = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {
    }

    public static class Response extends ResponseHeader {
        /**
         *@AnnotationDescription 说明：如果能够DIY，则返回1，默认为0
         */
        public int crDiyOpen;
        /**
         *@AnnotationDescription 说明1  如果crCanEdit为1，则返回此参数，如果此参数为0，则说明可以试听，此时不允许进行下载操作；
         *如果此参数为1，则说明已经订购，此时可以进行下载操作  2：表示可以退订
         */
        public int canCancelOrder;
        /**
         *@AnnotationDescription 说明2  基础彩铃定制设置拓展，如果为1则表示基础彩铃可定制
         */
        public int crOpen;
    }
}
