/*
 * Models the get_res_comments call for paging through the comments on one resource. The Request
 * names the resource by resId and resType and asks for a page by pageNum and maxRows. fromJSON
 * reads the header and totalPage, then maps each element of the list array through the private
 * comment method. That method copies fields one by one and follows the parent chain recursively.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Comment;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取资源评论列表接口 c=get_res_comments
public class CmdGetResComments {
	public static final String cmdId = "get_res_comments";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 资源ID
		 */
		public Long resId;
		/**
		 * @AnnotationDescription 资源类型
		 */
		public Integer resType;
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
		 * @AnnotationDescription 总共页数
		 */
		public Integer totalPage;
		/**
		 * @AnnotationDescription 评论，新的在前
		 */
		public List<Comment> list;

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
				// A reply without totalPage yields 0, so callers see zero pages instead of null.
				totalPage = JSONUtil.getInt(json, "totalPage", 0);
				list = new ArrayList<Comment>();
				JSONArray listArray = JSONUtil.getJSONArray(json, "list");
				for (int i = 0; listArray != null && i < listArray.length(); i++) {
					list.add(comment(listArray.optJSONObject(i)));
				}
			}
		}

		/**
		 * Comment is a plain holder: each entry, and the comment it replies to, is read here.
		 */
		private static Comment comment(JSONObject json) {
			Comment comment = new Comment();
			comment.id = JSONUtil.getLong(json, "id", 0L);
			comment.resid = JSONUtil.getLong(json, "resid", 0L);
			comment.restype = JSONUtil.getInt(json, "restype", 0);
			comment.userId = JSONUtil.getLong(json, "userId", 0L);
			comment.loginAccountId = JSONUtil.getLong(json, "loginAccountId", 0L);
			comment.user = JSONUtil.getString(json, "user", null);
			comment.headImage = JSONUtil.getString(json, "headImage", null);
			comment.content = JSONUtil.getString(json, "content", null);
			comment.province = JSONUtil.getString(json, "province", null);
			comment.source = JSONUtil.getString(json, "source", null);
			comment.createdDate = JSONUtil.getString(json, "createdDate", null);
			comment.canReply = JSONUtil.getInt(json, "canReply", 0);
			comment.canUp = JSONUtil.getInt(json, "canUp", 0);
			// canTodayUp alone defaults to 1 when absent, while canReply and canUp default to 0.
			// For example, an entry carrying only content gets canReply 0, canUp 0 and canTodayUp
			// 1.
			comment.canTodayUp = JSONUtil.getInt(json, "canTodayUp", 1);
			comment.commentUpCount = JSONUtil.getLong(json, "commentUpCount", 0L);
			JSONObject parent = JSONUtil.getJSONObject(json, "parent");
			if (parent != null) {
				// The recursion follows the nesting. A comment that replies to a reply, which
				// itself replies to a third comment, yields a chain three levels deep, ending at
				// the first object with no parent.
				comment.parent = comment(parent);
			}
			return comment;
		}
	}
}
