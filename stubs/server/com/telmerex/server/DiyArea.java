package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Colour-ring DIY commands of the content server stand-in: cr_diy_is_open (from the user's RingArea
 * account), cr_diy_get_hottest_ring and cr_diy_get_newest_ring (all DIY rings by listens or date,
 * paged), cr_diy_get_mydiys and cr_diy_edit_save (a cut of a song, kept in memory for its user).
 * Data: diys.json; each DIY's audio is served as diy<id>.wav.
 */
public class DiyArea {

	private final ContentServer server;
	private final List<JsonObject> saved = new ArrayList<JsonObject>();
	private long nextId = 8101;

	DiyArea(ContentServer server) {
		this.server = server;
		server.register("cr_diy_is_open", this::isOpen);
		server.register("cr_diy_get_hottest_ring", params -> list(params, "listens"));
		server.register("cr_diy_get_newest_ring", params -> list(params, "date"));
		server.register("cr_diy_get_mydiys", this::myDiys);
		server.register("cr_diy_edit_save", this::editSave);
	}

	private static String userName(String user) {
		return user.equals("0") ? "游客" : "用户" + user;
	}

	private synchronized List<JsonObject> all() {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement diy : server.data.list("diys")) {
			all.add(diy.getAsJsonObject());
		}
		all.addAll(saved);
		return all;
	}

	/** A DIY ring in the DiyProduct form. */
	private JsonObject product(JsonObject diy) {
		JsonObject product = new JsonObject();
		for (String key : new String[] {"userId", "userName", "date", "listens", "zans", "crs", "comments"}) {
			product.add(key, diy.get(key));
		}
		product.addProperty("diyId", diy.get("id").getAsLong());
		product.addProperty("diyName", diy.get("name").getAsString());
		product.addProperty("diyType", 1);
		product.addProperty("diyUrl", server.mediaUrl("diy" + diy.get("id").getAsLong() + ".wav"));
		product.addProperty("userImg", server.mediaUrl("user" + diy.get("userId").getAsString() + ".png"));
		return product;
	}

	private JsonObject isOpen(Params params) {
		RingArea.Account account = server.rings.account(params.user());
		JsonObject reply = new JsonObject();
		reply.addProperty("crOpen", account.crOpen ? 1 : 0);
		reply.addProperty("crDiyOpen", account.crDiyOpen ? 1 : 0);
		reply.addProperty("canCancelOrder", account.crDiyOpen ? 1 : 0);
		return reply;
	}

	/** All DIY rings, the largest value of the key first. */
	private JsonObject list(Params params, String key) {
		List<JsonObject> all = all();
		all.sort(key.equals("listens")
				? (a, b) -> Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong())
				: (a, b) -> b.get(key).getAsString().compareTo(a.get(key).getAsString()));
		JsonArray products = new JsonArray();
		for (JsonObject diy : all) {
			products.add(product(diy));
		}
		ContentServer.Page page = new ContentServer.Page(products, params.integer("pageNum", 1), params.integer("maxRows", 0));
		JsonObject reply = new JsonObject();
		reply.addProperty("totalPage", page.totalPage);
		reply.addProperty("pageNum", page.pageNum);
		reply.addProperty("totalRows", page.totalRows);
		reply.add("list", page.items);
		return reply;
	}

	/** The DIY rings of userId, or of the requesting user when it is absent or "0". */
	private JsonObject myDiys(Params params) {
		String userId = params.str("userId", "0").equals("0") ? params.user() : params.str("userId", "0");
		String userName = userName(userId);
		JsonArray products = new JsonArray();
		for (JsonObject diy : all()) {
			if (diy.get("userId").getAsString().equals(userId)) {
				products.add(product(diy));
				userName = diy.get("userName").getAsString();
			}
		}
		ContentServer.Page page = new ContentServer.Page(products, params.integer("pageNum", 1), params.integer("maxRows", 0));
		JsonObject reply = new JsonObject();
		reply.addProperty("userId", userId);
		reply.addProperty("userName", userName);
		reply.addProperty("userImg", server.mediaUrl("user" + userId + ".png"));
		reply.addProperty("totalPage", page.totalPage);
		reply.addProperty("pageNum", page.pageNum);
		reply.addProperty("totals", page.totalRows);
		reply.addProperty("totalRows", page.totalRows);
		reply.add("list", page.items);
		return reply;
	}

	/** Saves the cut startTime..endTime (seconds) of song resid as the user's DIY ring. */
	private synchronized JsonObject editSave(Params params) {
		JsonObject song = server.data.byId("songs", params.lng("resid", 0));
		if (song == null) {
			return ContentServer.error("1", "铃音资源不存在");
		}
		int startTime = params.integer("startTime", 0);
		int endTime = params.integer("endTime", 0);
		if (endTime <= startTime || endTime > song.get("playTime").getAsInt()) {
			return ContentServer.error("2", "截取时间不正确");
		}
		String name = params.str("diyName", "");
		JsonObject diy = new JsonObject();
		diy.addProperty("id", nextId++);
		diy.addProperty("name", name.isEmpty() ? song.get("name").getAsString() : name);
		diy.addProperty("userId", params.user());
		diy.addProperty("userName", userName(params.user()));
		diy.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		diy.addProperty("songId", song.get("id").getAsLong());
		diy.addProperty("startTime", startTime);
		diy.addProperty("endTime", endTime);
		diy.addProperty("listens", 0);
		diy.addProperty("zans", 0);
		diy.addProperty("crs", 0);
		diy.addProperty("comments", 0);
		saved.add(diy);
		JsonObject product = product(diy);
		JsonObject reply = ContentServer.ok("保存成功");
		reply.addProperty("diyId", String.valueOf(diy.get("id").getAsLong()));
		reply.addProperty("diyName", diy.get("name").getAsString());
		reply.addProperty("diyType", 1);
		reply.addProperty("diyUrl", product.get("diyUrl").getAsString());
		reply.addProperty("status", 0);
		reply.add("userId", product.get("userId"));
		reply.add("userName", product.get("userName"));
		return reply;
	}
}
