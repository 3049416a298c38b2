/*
 * Holds the advertisement-list command, with a catalog ID in the Request and a list of
 * AdvertiseOld entries in the Response.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.AdvertiseOld;

import java.util.List;

// 获取广告接口接口 c=get_advertise_list
public class CmdGetAdvertiseList {
	public static final String cmdId = "get_advertise_list";

	public Request   request   = new Request();
	public Response  response  = new Response();
	
	/**
	 * Builds a per-catalog key: catalogId 5 gives get_advertise_list_5, and with no request it is
	 * the bare command ID.
	 */
	public String getMarkId(){
		if(request!=null){
			return "get_advertise_list_"+request.catalogId;
		}
		else{
			return "get_advertise_list";
		}
	}
	
	public static class Request extends RequestHeader {
		public int      catalogId;
	}
	
	public static class Response  extends ResponseHeader {
		/**
		 * @AnnotationDescription 返回对象
		 */
		public List<AdvertiseOld> result;
	}
}
