/*
 * Sends a score action such as queryScore for a member and reads back the score. The reply reuses
 * the Data holder of CmdUserScoreSignIn rather than a type of its own.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 积分操作接口，如queryScore查询积分 c=user_score_routing_action
public class CmdUserScoreRoutingAction {
	public static final String cmdId = "user_score_routing_action";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 操作类型 queryScore:查询积分
		 */
		public String actionType;
		/**
		 * @AnnotationDescription 会员ID
		 */
		public String memberId;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 积分信息
		 */
		public CmdUserScoreSignIn.Response.Data data;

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
				JSONObject dataObject = JSONUtil.getJSONObject(json, "data");
				// With no data object in the reply, data stays null, so callers must check it
				// before reading score; a data object without a score key gives 0.
				if (dataObject != null) {
					data = new CmdUserScoreSignIn.Response.Data();
					data.score = JSONUtil.getInt(dataObject, "score", 0);
				}
			}
		}
	}
}
