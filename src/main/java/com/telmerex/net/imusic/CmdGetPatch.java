/*
 * Represents get_patch: the request reports the client version name and the patch file already
 * held, and the response reads PatchInfo objects from "patchList". Parsing is header first, then
 * one PatchInfo per array element.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.PatchInfo;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取补丁接口 c=get_patch
public class CmdGetPatch {
	public static final String cmdId = "get_patch";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 客户端版本名
		 */
		public String majorVersion;
		/**
		 * @AnnotationDescription 已有的补丁文件名，没有时为空
		 */
		public String patchFileName;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 比已有补丁新的补丁
		 */
		public List<PatchInfo> patchList;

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
				// An empty list, not null, means no patch came back, whether the array was empty
				// or missing. A non-object entry still adds a PatchInfo built from null.
				patchList = new ArrayList<PatchInfo>();
				JSONArray patchListArray = JSONUtil.getJSONArray(json, "patchList");
				for (int i = 0; patchListArray != null && i < patchListArray.length(); i++) {
					PatchInfo patchInfo = new PatchInfo();
					patchInfo.fromJSON(patchListArray.optJSONObject(i));
					patchList.add(patchInfo);
				}
			}
		}
	}
}
