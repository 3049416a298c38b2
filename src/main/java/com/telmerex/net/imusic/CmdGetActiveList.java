/*
 * Fetches raffle activities for one catalogue, or all of them with resId 0. The response maps its
 * header through the shared header methods and builds two lists of Active, top ads and activities,
 * from the reply arrays.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Active;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取抽奖活动列表接口 c=get_active_list
public class CmdGetActiveList {
	public static final String cmdId = "get_active_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 活动目录id，0为全部
		 */
		public Long resId;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 顶部广告
		 */
		public List<Active> advertiseList;
		/**
		 * @AnnotationDescription 活动列表
		 */
		public List<Active> activeList;

		/**
		 * Only the header is written: the reply is not sent on.
		 */
		public JSONObject toJSON(JSONObject json) {
			// A null target gets a new object, so a JSON object is always returned.
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// Both lists are always replaced, and stay empty rather than null when their key
				// is missing.
				advertiseList = new ArrayList<Active>();
				JSONArray advertiseListArray = JSONUtil.getJSONArray(json, "advertiseList");
				// The null check sits in the loop condition, so a missing array simply skips the
				// loop.
				for (int i = 0; advertiseListArray != null && i < advertiseListArray.length(); i++) {
					Active active = new Active();
					// Elements keep the reply's order.
					active.fromJSON(advertiseListArray.optJSONObject(i));
					advertiseList.add(active);
				}
				activeList = new ArrayList<Active>();
				JSONArray activeListArray = JSONUtil.getJSONArray(json, "activeList");
				for (int i = 0; activeListArray != null && i < activeListArray.length(); i++) {
					Active active = new Active();
					active.fromJSON(activeListArray.optJSONObject(i));
					activeList.add(active);
				}
			}
		}
	}
}
