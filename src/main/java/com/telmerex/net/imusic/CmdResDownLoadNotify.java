/*
 * Reports a resource download with its id, type, parent id and parent path; the reply holds only
 * the shared header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

import org.json.JSONObject;

// 资源下载上报接口 c=res_download_notify
public class CmdResDownLoadNotify {
	public static final String cmdId = "res_download_notify";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * The ids and type are primitives and hold 0 when unset, while parentPath stays null
		 * unless set.
		 */
		public long resId;
		public int resType;
		public long parentId;
		public String parentPath;
	}

	public static class Response extends ResponseHeader implements JSONAble {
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
			}
		}
	}
}
