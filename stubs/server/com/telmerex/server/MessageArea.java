/*
 * Keeps notification read state, feedback threads, comments and likes only in memory, keyed by
 * reader: "u" plus the userId when signed in, else "s" plus the session user, so signing in
 * switches to a separate state. Notifications list the reader's own reply notices first, then the
 * fixed messages.json list, each marked read by id, and the unread count covers all of them before
 * paging. One nextId counter numbers feedback, answers and comments alike. replyComment calls
 * sendComment and then reads comments.get(0) as the new reply, which holds because sendComment
 * inserts at index 0 within the same synchronized call. A like is keyed by reader, comment id and
 * today's date, so the same reader can like again the next day, and getComments reports canTodayUp
 * from that same key.
 */
package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Message commands of the content server stand-in: system notifications (listed, marked read; a
 * reply to a user's comment adds a kind 7 notification for its author), the
 * user's feedback with its replies and ratings, and comments on resources (sent, replied to, liked
 * once a day, listed newest first). All is kept in memory per reader: the signed-in user, else the
 * session. Data: messages.json (notifications, suggested comment texts).
 */
public class MessageArea {

	private final ContentServer server;
	private final Map<String, Set<Integer>> readNotifies = new HashMap<String, Set<Integer>>();
	private final Map<String, List<JsonObject>> advises = new HashMap<String, List<JsonObject>>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	/** "reader comment-id date" of each like. */
	private final Set<String> likes = new HashSet<String>();
	private int nextId = 1;
	/** Comment-reply notifications by reader, newest first. */
	private final Map<String, List<JsonObject>> replyNotifies = new HashMap<String, List<JsonObject>>();
	/** Ids of reply notifications, apart from those of messages.json. */
	private int nextNotifyId = 100001;

	MessageArea(ContentServer server) {
		this.server = server;
		server.register("get_notifies", this::getNotifies);
		server.register("read_notify", this::readNotify);
		server.register("send_advise", this::sendAdvise);
		server.register("get_advise_list", this::getAdviseList);
		server.register("get_advise_reply_list", this::getAdviseReplyList);
		server.register("send_advise_feedback", this::sendAdviseFeedback);
		server.register("send_res_comment", params -> sendComment(params, null));
		server.register("reply_res_comment", this::replyComment);
		server.register("get_res_comments", this::getComments);
		server.register("up_res_comment", this::upComment);
		server.register("get_present_commend_list", this::presentComments);
	}

	private String reader(Params params) {
		JsonObject user = server.accounts.user(params);
		return user != null ? "u" + user.get("userId").getAsLong() : "s" + params.user();
	}

	private synchronized Set<Integer> readNotifies(String reader) {
		Set<Integer> read = readNotifies.get(reader);
		if (read == null) {
			read = new HashSet<Integer>();
			readNotifies.put(reader, read);
		}
		return read;
	}

	/** The notifications of messages.json, a song's name and audio filled in from its "song" id. */
	private synchronized JsonObject getNotifies(Params params) {
		Set<Integer> read = readNotifies(reader(params));
		JsonArray all = new JsonArray();
		int unread = 0;
		for (JsonObject notify : replies(reader(params))) {
			JsonObject item = notify.deepCopy();
			boolean isRead = read.contains(item.get("id").getAsInt());
			item.addProperty("isRead", isRead ? 1 : 0);
			unread += isRead ? 0 : 1;
			all.add(item);
		}
		for (JsonElement item : server.data.object("messages").getAsJsonArray("notifications")) {
			JsonObject notify = item.getAsJsonObject().deepCopy();
			if (notify.has("song")) {
				JsonObject song = server.res.song(notify.remove("song").getAsLong());
				notify.add("resId", song.get("resId"));
				notify.add("resName", song.get("resName"));
				notify.add("resType", song.get("resType"));
				notify.addProperty("url", server.mediaUrl("song" + song.get("resId").getAsLong() + ".wav"));
			} else {
				notify.addProperty("url", server.res.url(notify.get("url").getAsString()));
			}
			boolean isRead = read.contains(notify.get("id").getAsInt());
			notify.addProperty("isRead", isRead ? 1 : 0);
			unread += isRead ? 0 : 1;
			all.add(notify);
		}
		ContentServer.Page page = new ContentServer.Page(all, params.integer("pageNum", 1), params.integer("maxRows", 20));
		JsonObject reply = new JsonObject();
		reply.addProperty("unreadCount", unread);
		reply.add("notifies", page.items);
		return reply;
	}

	private synchronized JsonObject readNotify(Params params) {
		int id = params.integer("id", 0);
		if (find(replies(reader(params)), id) != null) {
			readNotifies(reader(params)).add(id);
			return ContentServer.ok("已读");
		}
		for (JsonElement item : server.data.object("messages").getAsJsonArray("notifications")) {
			if (item.getAsJsonObject().get("id").getAsInt() == id) {
				readNotifies(reader(params)).add(id);
				return ContentServer.ok("已读");
			}
		}
		return ContentServer.error("1", "消息不存在");
	}

	private synchronized List<JsonObject> advises(String reader) {
		List<JsonObject> list = advises.get(reader);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			advises.put(reader, list);
		}
		return list;
	}

	private static JsonObject find(List<JsonObject> items, int id) {
		for (JsonObject item : items) {
			if (item.get("id").getAsInt() == id) {
				return item;
			}
		}
		return null;
	}

	/** A new feedback, or with adviseId a follow-up question on the user's own feedback. */
	private synchronized JsonObject sendAdvise(Params params) {
		String content = params.str("content", "").trim();
		if (content.isEmpty()) {
			return ContentServer.error("2", "请输入反馈内容");
		}
		List<JsonObject> list = advises(reader(params));
		JsonObject message = new JsonObject();
		message.addProperty("id", nextId++);
		message.addProperty("content", content);
		message.addProperty("time", AccountArea.now());
		if (params.str("adviseId", "").isEmpty()) {
			message.addProperty("flag", 0);
			message.add("replies", new JsonArray());
			list.add(0, message);
			return ContentServer.ok("反馈已提交，感谢您的意见");
		}
		JsonObject advise = find(list, params.integer("adviseId", 0));
		if (advise == null) {
			return ContentServer.error("3", "反馈不存在");
		}
		message.addProperty("type", 0);
		advise.getAsJsonArray("replies").add(message);
		return ContentServer.ok("补充反馈已提交");
	}

	/** The service desk answers a reader's feedback (type 1); the feedback then counts as replied. */
	public synchronized void answer(int adviseId, String content) {
		for (List<JsonObject> list : advises.values()) {
			JsonObject advise = find(list, adviseId);
			if (advise != null) {
				JsonObject reply = new JsonObject();
				reply.addProperty("id", nextId++);
				reply.addProperty("type", 1);
				reply.addProperty("content", content);
				reply.addProperty("time", AccountArea.now());
				reply.addProperty("feedback", 0);
				advise.getAsJsonArray("replies").add(reply);
				advise.addProperty("flag", 1);
			}
		}
	}

	private synchronized JsonObject getAdviseList(Params params) {
		JsonArray results = new JsonArray();
		for (JsonObject advise : advises(reader(params))) {
			JsonObject item = advise.deepCopy();
			item.remove("replies");
			results.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("results", results);
		return reply;
	}

	/** The feedback itself as the first question, then the follow-ups and answers in order. */
	private synchronized JsonObject getAdviseReplyList(Params params) {
		JsonObject advise = find(advises(reader(params)), params.integer("adviseId", 0));
		if (advise == null) {
			return ContentServer.error("3", "反馈不存在");
		}
		JsonObject question = advise.deepCopy();
		question.remove("replies");
		question.addProperty("type", 0);
		question.addProperty("flag", advise.get("flag").getAsInt() == 0 ? "未回复" : "已回复");
		JsonArray results = new JsonArray();
		results.add(question);
		results.addAll(advise.getAsJsonArray("replies"));
		JsonObject reply = new JsonObject();
		reply.add("results", results);
		return reply;
	}

	private synchronized JsonObject sendAdviseFeedback(Params params) {
		int feedback = params.integer("feedback", 0);
		if (feedback < 1 || feedback > 4) {
			return ContentServer.error("4", "满意度不正确");
		}
		for (JsonObject advise : advises(reader(params))) {
			for (JsonElement item : advise.getAsJsonArray("replies")) {
				JsonObject answer = item.getAsJsonObject();
				if (answer.get("id").getAsInt() == params.integer("replyId", 0) && answer.get("type").getAsInt() == 1) {
					answer.addProperty("feedback", feedback);
					return ContentServer.ok("感谢您的评价");
				}
			}
		}
		return ContentServer.error("5", "回复不存在");
	}

	/** A comment on resId/resType, by the signed-in user or anonymous; parent is the comment replied to. */
	private synchronized JsonObject sendComment(Params params, JsonObject parent) {
		int resType = params.integer("resType", 0);
		long resId = params.lng("resId", 0);
		String content = params.str("content", "").trim();
		JsonObject res = server.res.byType(resType, resId);
		if (res == null) {
			return ContentServer.error("1", "资源不存在");
		}
		if (content.isEmpty() || content.length() > 140) {
			return ContentServer.error("6", "评论内容为1-140字");
		}
		JsonObject user = server.accounts.user(params);
		JsonObject comment = new JsonObject();
		comment.addProperty("id", nextId++);
		comment.addProperty("resid", resId);
		comment.addProperty("restype", resType);
		comment.addProperty("userId", user == null ? 0 : user.get("userId").getAsLong());
		comment.addProperty("loginAccountId", user == null ? 0 : user.get("loginAccountId").getAsLong());
		comment.addProperty("user", user == null ? "" : user.get("nickName").getAsString());
		if (user != null && user.has("headImage")) {
			comment.add("headImage", user.get("headImage"));
		}
		if (user != null && user.has("province")) {
			comment.add("province", user.get("province"));
		}
		comment.addProperty("content", content);
		comment.addProperty("source", "爱听新疆");
		comment.addProperty("createdDate", AccountArea.now());
		comment.addProperty("canReply", 1);
		comment.addProperty("canUp", 1);
		comment.addProperty("commentUpCount", 0);
		if (parent != null) {
			comment.add("parent", parent);
		}
		comments.add(0, comment);
		JsonObject reply = ContentServer.ok(parent == null ? "评论发送成功" : "回复评论发送成功");
		reply.add("resObject", res);
		return reply;
	}

	private synchronized JsonObject comment(Params params) {
		for (JsonObject comment : comments) {
			if (comment.get("id").getAsLong() == params.lng("commentId", 0) && comment.get("resid").getAsLong() == params.lng("resId", 0)) {
				return comment;
			}
		}
		return null;
	}

	private synchronized List<JsonObject> replies(String reader) {
		List<JsonObject> list = replyNotifies.get(reader);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			replyNotifies.put(reader, list);
		}
		return list;
	}

	/** A sent reply also tells the author of the comment, when signed in, of it. */
	private synchronized JsonObject replyComment(Params params) {
		JsonObject parent = comment(params);
		if (parent == null) {
			return ContentServer.error("7", "评论不存在");
		}
		JsonObject reply = sendComment(params, parent.deepCopy());
		if ("0".equals(reply.get("resCode").getAsString()) && parent.get("userId").getAsLong() > 0) {
			JsonObject res = reply.getAsJsonObject("resObject");
			JsonObject notify = new JsonObject();
			notify.addProperty("id", nextNotifyId++);
			notify.addProperty("kind", 7);
			notify.addProperty("resId", params.lng("resId", 0));
			notify.addProperty("resType", params.integer("resType", 0));
			if (res.has("resName")) {
				notify.add("resName", res.get("resName"));
			}
			notify.addProperty("message", comments.get(0).get("user").getAsString() + "回复了你的评论：" + comments.get(0).get("content").getAsString());
			notify.addProperty("createdDate", AccountArea.now());
			notify.addProperty("displayType", 0);
			notify.addProperty("canDelete", 1);
			replies("u" + parent.get("userId").getAsLong()).add(0, notify);
		}
		return reply;
	}

	private synchronized JsonObject getComments(Params params) {
		String reader = reader(params);
		JsonArray all = new JsonArray();
		for (JsonObject comment : comments) {
			if (comment.get("resid").getAsLong() == params.lng("resId", 0) && comment.get("restype").getAsInt() == params.integer("resType", 0)) {
				JsonObject item = comment.deepCopy();
				item.addProperty("canTodayUp", likes.contains(reader + " " + comment.get("id") + " " + AccountArea.today()) ? 0 : 1);
				all.add(item);
			}
		}
		ContentServer.Page page = new ContentServer.Page(all, params.integer("pageNum", 1), params.integer("maxRows", 10));
		JsonObject reply = new JsonObject();
		reply.addProperty("totalPage", page.totalPage);
		reply.add("list", page.items);
		return reply;
	}

	/** Each reader may like a comment once a day; a second like is refused with code 52. */
	private synchronized JsonObject upComment(Params params) {
		JsonObject comment = comment(params);
		if (comment == null) {
			return ContentServer.error("7", "评论不存在");
		}
		if (!likes.add(reader(params) + " " + comment.get("id") + " " + AccountArea.today())) {
			return ContentServer.error("52", "今天已经顶过这条评论了");
		}
		comment.addProperty("commentUpCount", comment.get("commentUpCount").getAsLong() + 1);
		JsonObject reply = ContentServer.ok("顶+1");
		reply.add("commentUpCount", comment.get("commentUpCount"));
		return reply;
	}

	/** Suggested texts for type 3, resource comments. */
	private JsonObject presentComments(Params params) {
		JsonObject reply = new JsonObject();
		reply.add("result", params.integer("type", 0) == 3
				? server.data.object("messages").get("presentComments") : new JsonArray());
		return reply;
	}
}
