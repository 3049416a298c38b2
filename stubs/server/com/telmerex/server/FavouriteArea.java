package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Favourite commands of the content server stand-in: favorite, batch_favorite and del_favorite. Each
 * user's favourites (resources in the ResBase form) are kept in memory, newest first.
 */
public class FavouriteArea {

	private final ContentServer server;
	private final Map<String, List<JsonObject>> favourites = new HashMap<String, List<JsonObject>>();

	FavouriteArea(ContentServer server) {
		this.server = server;
		server.register("favorite", this::favorite);
		server.register("batch_favorite", this::batchFavorite);
		server.register("del_favorite", this::delFavorite);
	}

	/** The user's favourites, newest first. */
	public synchronized List<JsonObject> favourites(String user) {
		List<JsonObject> list = favourites.get(user);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			favourites.put(user, list);
		}
		return list;
	}

	private JsonObject find(String user, long resId, int resType) {
		for (JsonObject res : favourites(user)) {
			if (res.get("resId").getAsLong() == resId && res.get("resType").getAsInt() == resType) {
				return res;
			}
		}
		return null;
	}

	private synchronized JsonObject favorite(Params params) {
		JsonObject res = server.res.byType(params.integer("resType", 0), params.lng("resId", 0));
		if (res == null) {
			return ContentServer.error("1", "资源不存在");
		}
		if (find(params.user(), params.lng("resId", 0), params.integer("resType", 0)) != null) {
			return ContentServer.error("2", "已收藏过");
		}
		favourites(params.user()).add(0, res);
		JsonObject reply = ContentServer.ok("已成功添加到收藏");
		reply.add("resObject", res);
		return reply;
	}

	/** resList: "resId_resType_parentId" items joined by commas; the reply lists those newly added. */
	private synchronized JsonObject batchFavorite(Params params) {
		JsonArray added = new JsonArray();
		for (String item : params.str("resList", "").split(",")) {
			String[] parts = item.split("_");
			if (parts.length < 2) {
				continue;
			}
			JsonObject res = server.res.byType(Integer.parseInt(parts[1]), Long.parseLong(parts[0]));
			if (res != null && find(params.user(), Long.parseLong(parts[0]), Integer.parseInt(parts[1])) == null) {
				favourites(params.user()).add(0, res);
				added.add(res);
			}
		}
		if (added.size() == 0) {
			return ContentServer.error("2", "已收藏过");
		}
		JsonObject reply = ContentServer.ok("已成功添加到收藏");
		reply.add("result", added);
		return reply;
	}

	private synchronized JsonObject delFavorite(Params params) {
		JsonObject res = find(params.user(), params.lng("resId", 0), params.integer("resType", 0));
		if (res == null) {
			return ContentServer.error("3", "未收藏该资源");
		}
		favourites(params.user()).remove(res);
		JsonObject reply = ContentServer.ok("已取消收藏");
		reply.add("resObject", res);
		return reply;
	}
}
