/*
 * Carries the daily sign-in request for a member and parses the resulting score into Data, the
 * holder that CmdUserScoreRoutingAction also fills.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 积分签到接口：每天一次，签到加积分 c=user_score_sign_in
public class CmdUserScoreSignIn {
	public static final String cmdId = "user_score_sign_in";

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
		 * @AnnotationDescription 签到成功后的积分，签到失败时为null
		 */
		public Data data;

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

		/**
		 * Fields are not reset here, so a reused Response keeps the old Data when a new reply has
		 * none.
		 */
		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				JSONObject dataObject = JSONUtil.getJSONObject(json, "data");
				// data is only created when the reply has a data object, which is how a failed
				// sign-in leaves it null; a missing score inside reads as 0.
				if (dataObject != null) {
					data = new Data();
					data.score = JSONUtil.getInt(dataObject, "score", 0);
				}
			}
		}

		/**
		 * 积分信息
		 */
		public static class Data {
			/**
			 * 当前积分
			 */
			public int score;
		}
	}
}
