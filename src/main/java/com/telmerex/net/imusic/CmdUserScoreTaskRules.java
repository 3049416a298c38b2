/*
 * Fetches a member's score, the exchange page address and four task lists (daily, invite, freshman
 * and purchase), and turns each list into Mission objects through the shared missions helper.
 * fromJSON reads the header first, then the plain fields, then calls missions once per list key.
 * Adding a task category therefore needs a new field plus one more call.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Mission;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 积分任务接口：我的积分和各类任务的完成状态 c=user_score_task_rules
public class CmdUserScoreTaskRules {
	public static final String cmdId = "user_score_task_rules";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 会员ID
		 */
		public String memberId;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 我的积分
		 */
		public int myScore;
		/**
		 * @AnnotationDescription 积分兑换页地址
		 */
		public String scoreUrl;
		/**
		 * @AnnotationDescription 每日任务
		 */
		public List<Mission> datadaily;
		/**
		 * @AnnotationDescription 邀请任务
		 */
		public List<Mission> datainvite;
		/**
		 * @AnnotationDescription 新手任务
		 */
		public List<Mission> datafreshman;
		/**
		 * @AnnotationDescription 购买任务
		 */
		public List<Mission> datapurchase;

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
				myScore = JSONUtil.getInt(json, "myScore", 0);
				scoreUrl = JSONUtil.getString(json, "scoreUrl", null);
				// After a non-null parse each list is a new ArrayList, possibly empty but never
				// null, so screens can iterate without checks.
				datadaily = missions(json, "datadaily");
				datainvite = missions(json, "datainvite");
				datafreshman = missions(json, "datafreshman");
				datapurchase = missions(json, "datapurchase");
			}
		}

		/**
		 * Mission is a plain holder: each entry is read here.
		 */
		private static List<Mission> missions(JSONObject json, String key) {
			List<Mission> list = new ArrayList<Mission>();
			JSONArray array = JSONUtil.getJSONArray(json, key);
			// The null test sits in the loop condition, so a missing key gives an empty list; for
			// example, an array of 3 entries yields 3 Missions in the same order.
			for (int i = 0; array != null && i < array.length(); i++) {
				// optJSONObject gives null for an entry that is not an object; that null is passed
				// to JSONUtil as is, and a Mission is still added.
				JSONObject item = array.optJSONObject(i);
				Mission mission = new Mission();
				mission.taskTypeId = JSONUtil.getString(item, "taskTypeId", "");
				mission.taskType = JSONUtil.getString(item, "taskType", "");
				mission.taskState = JSONUtil.getInt(item, "taskState", 0);
				mission.taskName = JSONUtil.getString(item, "taskName", "");
				mission.score = JSONUtil.getInt(item, "score", 0);
				mission.taskRemark = JSONUtil.getString(item, "taskRemark", "");
				list.add(mission);
			}
			return list;
		}
	}
}
