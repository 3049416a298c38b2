/*
 * Describes get_notifies: a paged request for system messages, and a response holding the unread
 * count plus Notification entries from "notifies". fromJSON reads the header, then the count, then
 * builds the list in array order.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Notification;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取系统消息接口 c=get_notifies
public class CmdGetNotifies {
	public static final String cmdId = "get_notifies";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 页码，第一页为1
		 */
		public int pageNum;
		/**
		 * @AnnotationDescription 每页显示数目
		 */
		public int maxRows;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 未读消息数
		 */
		public Integer unreadCount;
		/**
		 * @AnnotationDescription 消息列表
		 */
		public List<Notification> notifies;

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
				unreadCount = JSONUtil.getInt(json, "unreadCount", 0);
				notifies = new ArrayList<Notification>();
				JSONArray notifiesArray = JSONUtil.getJSONArray(json, "notifies");
				// A missing array and an empty one both leave notifies as an empty list, so a
				// caller cannot tell them apart from this field.
				for (int i = 0; notifiesArray != null && i < notifiesArray.length(); i++) {
					Notification notification = new Notification();
					notification.fromJSON(notifiesArray.optJSONObject(i));
					notifies.add(notification);
				}
			}
		}
	}
}
