/*
 * Holds the catalog-more-list command as plain fields. The Request starts at page 1 with 10 rows
 * and selfType "0" unless the caller changes them. The Response carries CatalogBean items from the
 * model package.
 */
package com.telmerex.net.imusic;

import com.telmerex.imusic.model.CatalogBean;

import java.util.List;

// 获取咪咕音乐人歌曲列表  c=get_catalog_more_list
public class CmdGetCatalogMoreList {
	public static final String cmdId = "get_catalog_more_list";

	public Request   request   = new Request();
	public Response  response  = new Response();
	
	public static class Request extends RequestHeader  {
		/**
		 * @AnnotationDescription 栏目ID
		 */
        public Long catalogId;
        public String channelCode;
        public String parentPath;
        public int page = 1;
        public int size = 10;
        public String selfType = "0";
	}
	
	public static class Response extends ResponseHeader  {
		/**
		 * @AnnotationDescription 栏目列表
		 */
		public List<CatalogBean> catalogBeanList;

	}
}
