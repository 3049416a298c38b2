package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * TV-push (screen projection) commands of the content server stand-in:
 * search_screen_projection_list finds the songs ("Ring") or MVs ("MV") whose name or singer holds
 * the key, paged.
 */
public class ScreenArea {

	private final ContentServer server;

	ScreenArea(ContentServer server) {
		this.server = server;
		server.register("search_screen_projection_list", this::search);
	}

	private JsonObject search(Params params) {
		String key = params.str("key", "");
		boolean mv = params.str("responseType", "Ring").equals("MV");
		JsonArray found = new JsonArray();
		for (JsonElement element : server.data.list("songs")) {
			JsonObject song = server.res.song(element.getAsJsonObject().get("id").getAsLong());
			String name = song.get("resName").getAsString();
			String singer = song.get("singer").getAsString();
			if ((name.contains(key) || singer.contains(key)) && (!mv || element.getAsJsonObject().get("mv").getAsBoolean())) {
				long id = song.get("resId").getAsLong();
				JsonObject item = new JsonObject();
				item.addProperty("screenProjectionId", (mv ? "mv" : "song") + id);
				item.addProperty("resId", id);
				item.addProperty("resType", mv ? 6 : 5);
				item.addProperty("resName", name);
				item.addProperty("singer", singer);
				item.addProperty("resDesc", song.get("album").getAsString());
				item.addProperty("image", song.get("resPic").getAsString());
				item.addProperty("newSongId", String.valueOf(id));
				item.addProperty("resourceId", String.valueOf(id));
				item.addProperty("mvContentId", mv ? String.valueOf(id) : "");
				item.addProperty("province", params.str("province", ""));
				found.add(item);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("resList", new ContentServer.Page(found, params.integer("pageNum", 1), params.integer("maxRows", 0)).items);
		return reply;
	}
}
