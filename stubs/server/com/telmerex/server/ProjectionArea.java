package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TV-push (screen projection) lists and favourites of the content server stand-in:
 * get_screen_projection_list (the billboards, one per ranking, as "rank_resType"),
 * get_screen_projection_res (a billboard's songs, paged), and each user's projection favourites
 * (add_fav_sp, del_fav_sp, get_fav_sp with the total in sum). A resource is named by its
 * screenProjectionId ("song1001", "mv1003"); the keys the app sends add "#", "|" or "_" parts after
 * it. Data: songs.json, music.json (ranks).
 */
public class ProjectionArea {

	private final ContentServer server;
	/** Each user's favourite screenProjectionIds, newest first. */
	private final Map<String, List<String>> favourites = new HashMap<String, List<String>>();

	ProjectionArea(ContentServer server) {
		this.server = server;
		server.register("get_screen_projection_list", this::billboards);
		server.register("get_screen_projection_res", this::billboardSongs);
		server.register("add_fav_sp", params -> change(params, true));
		server.register("del_fav_sp", params -> change(params, false));
		server.register("get_fav_sp", this::favouriteList);
	}

	/** The resource of a screenProjectionId in the app's MultiScreenResBase form, or null. */
	private JsonObject item(String screenProjectionId, String province) {
		boolean mv = screenProjectionId.startsWith("mv");
		JsonObject song;
		if (!mv && !screenProjectionId.startsWith("song")) {
			return null;
		}
		try {
			song = server.res.song(Long.parseLong(screenProjectionId.substring(mv ? 2 : 4)));
		} catch (RuntimeException e) {
			return null;
		}
		if (song == null || mv && song.getAsJsonObject("flag").get("mvFlag").getAsInt() != 1) {
			return null;
		}
		String id = String.valueOf(song.get("resId").getAsLong());
		JsonObject item = new JsonObject();
		item.addProperty("screenProjectionId", screenProjectionId);
		item.addProperty("resId", song.get("resId").getAsLong());
		item.addProperty("resType", mv ? 6 : 5);
		item.addProperty("resName", song.get("resName").getAsString());
		item.addProperty("singer", song.get("singer").getAsString());
		item.addProperty("resDesc", song.get("album").getAsString());
		item.addProperty("image", song.get("resPic").getAsString());
		item.addProperty("newSongId", mv ? "" : id);
		item.addProperty("resourceId", mv ? "" : id);
		item.addProperty("mvContentId", mv ? id : "");
		item.addProperty("province", province);
		return item;
	}

	private JsonObject billboards(Params params) {
		JsonArray ids = new JsonArray();
		for (JsonElement rank : server.data.object("music").getAsJsonArray("ranks")) {
			boolean mv = rank.getAsJsonObject().has("mv");
			if ((params.integer("resType", 5) == 6) == mv) {
				ids.add(rank.getAsJsonObject().get("resid").getAsLong() + "_" + params.integer("resType", 5));
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("component", "billboard_" + params.str("province", ""));
		reply.add("billboardIdList", new ContentServer.Page(ids, params.integer("pageNum", 1), params.integer("maxRows", 0)).items);
		return reply;
	}

	private JsonObject billboardSongs(Params params) {
		JsonObject rank = null;
		for (JsonElement element : server.data.object("music").getAsJsonArray("ranks")) {
			if (element.getAsJsonObject().get("resid").getAsString().equals(params.str("billBoardId", ""))) {
				rank = element.getAsJsonObject();
			}
		}
		if (rank == null) {
			return ContentServer.error("1", "榜单不存在");
		}
		JsonArray items = new JsonArray();
		for (JsonObject song : server.radios.rankedSongs(rank)) {
			items.add(item((rank.has("mv") ? "mv" : "song") + song.get("id").getAsLong(), params.str("province", "")));
		}
		JsonObject reply = new JsonObject();
		reply.add("spCommonResInfo", new ContentServer.Page(items, params.integer("pageNum", 1), params.integer("maxRows", 20)).items);
		return reply;
	}

	private synchronized List<String> favourites(String user) {
		List<String> list = favourites.get(user);
		if (list == null) {
			list = new ArrayList<String>();
			favourites.put(user, list);
		}
		return list;
	}

	/** resList: keys joined by commas; the reply lists the user's favourite ids of that resType. */
	private synchronized JsonObject change(Params params, boolean add) {
		List<String> list = favourites(params.user());
		int changed = 0;
		for (String key : params.str("resList", "").split(",")) {
			String id = key.split("[#|_]")[0];
			if (item(id, "") != null && list.contains(id) != add) {
				if (add) {
					list.add(0, id);
				} else {
					list.remove(id);
				}
				changed++;
			}
		}
		if (changed == 0) {
			return add ? ContentServer.error("2", "已收藏过") : ContentServer.error("3", "未收藏该资源");
		}
		JsonObject reply = ContentServer.ok(add ? "已成功添加到收藏" : "已取消收藏");
		JsonArray ids = new JsonArray();
		for (String id : list) {
			if (id.startsWith("mv") == (params.integer("resType", 5) == 6)) {
				ids.add(id);
			}
		}
		reply.add("screenProjectionIdList", ids);
		return reply;
	}

	private synchronized JsonObject favouriteList(Params params) {
		JsonArray items = new JsonArray();
		for (String id : favourites(params.user())) {
			if (id.startsWith("mv") == (params.integer("resType", 5) == 6)) {
				items.add(item(id, params.str("province", "")));
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("sum", items.size());
		reply.add("resList", new ContentServer.Page(items, params.integer("pageNum", 1), params.integer("maxRows", 0)).items);
		return reply;
	}
}
