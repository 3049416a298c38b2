/*
 * Handles get_loading_data_pic, which fetches the launch picture, a channel mark and an optional
 * splash advert. fromJSON keeps a reference to the whole reply, reads three flat fields, then
 * builds a Banner from the "bean" object. The Banner is first filled by its own fromJSON, then has
 * seven fields set again directly from the same object.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Banner;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 获取启动页图片与开屏广告接口 c=get_loading_data_pic
public class CmdGetLoadingDataPic {
	public static final String cmdId = "get_loading_data_pic";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 应答原文，保存后下次启动时再读
		 */
		public JSONObject jsobject;
		/**
		 * @AnnotationDescription 启动页图片地址
		 */
		public String picUrl;
		/**
		 * @AnnotationDescription 启动页底部的渠道标识
		 */
		public String picNum;
		/**
		 * @AnnotationDescription 是否有新的渠道标识
		 */
		public boolean hasNew;
		/**
		 * @AnnotationDescription 开屏广告 bannerType 1:图片广告
		 */
		public Banner bean;

		/**
		 * Only the header is written: the reply is not sent on.
		 */
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// This is the same JSONObject passed in, not a copy, so later changes to it show
				// up here.
				jsobject = json;
				picUrl = JSONUtil.getString(json, "picUrl", null);
				picNum = JSONUtil.getString(json, "picNum", null);
				hasNew = JSONUtil.getBoolean(json, "hasNew", false);
				JSONObject beanObject = JSONUtil.getJSONObject(json, "bean");
				if (beanObject != null) {
					bean = new Banner();
					bean.fromJSON(beanObject);
					// These assignments run after Banner.fromJSON, so for these keys the values
					// read here win over anything fromJSON set. type falls back to "" while the
					// other strings fall back to null.
					bean.name = JSONUtil.getString(beanObject, "name", null);
					bean.type = JSONUtil.getString(beanObject, "type", "");
					bean.pic_url = JSONUtil.getString(beanObject, "pic_url", null);
					bean.large_pic_url = JSONUtil.getString(beanObject, "large_pic_url", null);
					bean.url = JSONUtil.getString(beanObject, "url", null);
					bean.content_id = JSONUtil.getLong(beanObject, "content_id", 0L);
					bean.bannerType = JSONUtil.getInt(beanObject, "bannerType", 0);
				}
			}
		}
	}
}
