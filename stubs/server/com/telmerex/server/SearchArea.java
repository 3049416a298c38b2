package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Search and singer commands of the content server stand-in: search (songs, singers, lyrics,
 * playlists or MVs whose text holds the key, case-insensitively, paged), hot_word_query (names that
 * hold the keyword), get_search_keys_new (the hot words, paged), get_lyric, get_hot_singer (by their
 * songs' listens), get_singer and get_singer_category. voice_search is a plain stand-in: recognising
 * speech or a recorded song is not rebuilt, so it answers that nothing was recognised. Data: songs,
 * singers, playlists and music.json (hotWords, lyrics, singerCategories).
 */
public class SearchArea {

	private final ContentServer server;

	SearchArea(ContentServer server) {
		this.server = server;
		server.register("search", this::search);
		server.register("hot_word_query", this::hotWordQuery);
		server.register("get_search_keys_new", this::searchKeys);
		server.register("voice_search", params -> {
			JsonObject reply = ContentServer.ok("未能识别");
			reply.addProperty("searchKey", "");
			return reply;
		});
		server.register("get_lyric", this::getLyric);
		server.register("get_hot_singer", this::hotSingers);
		server.register("get_singer", this::getSinger);
		server.register("get_singer_category", this::singerCategories);
	}

	private static boolean holds(String text, String key) {
		return text.toLowerCase().contains(key.toLowerCase());
	}

	private List<JsonObject> songs() {
		List<JsonObject> songs = new ArrayList<JsonObject>();
		for (JsonElement song : server.data.list("songs")) {
			songs.add(server.res.song(song.getAsJsonObject().get("id").getAsLong()));
		}
		return songs;
	}

	/** type 2 singers, 4 lyrics, 5 playlists, 6 MVs, any other songs by name or singer. */
	private JsonObject search(Params params) {
		String key = params.str("key", "").trim();
		if (key.isEmpty()) {
			return ContentServer.error("1", "请输入搜索关键字");
		}
		int type = params.integer("type", 1);
		JsonArray found = new JsonArray();
		if (type == 2) {
			for (JsonElement singer : server.data.list("singers")) {
				if (holds(singer.getAsJsonObject().get("name").getAsString(), key)) {
					found.add(server.res.singer(singer.getAsJsonObject().get("id").getAsLong()));
				}
			}
		} else if (type == 5) {
			for (JsonObject playlist : server.playlists.squarePlaylists()) {
				if (holds(playlist.get("name").getAsString() + " " + playlist.get("desc").getAsString() + " " + playlist.get("tags"), key)) {
					JsonObject res = server.res.playlist(playlist.get("id").getAsLong());
					found.add(res != null ? res : server.playlists.playlistRes(playlist));
				}
			}
		} else {
			for (JsonObject song : songs()) {
				String lyric = server.play.lyric(song.get("resId").getAsLong());
				boolean mv = song.getAsJsonObject("flag").get("mvFlag").getAsInt() == 1;
				if (type == 4 ? holds(lyric, key)
						: (holds(song.get("resName").getAsString(), key) || holds(song.get("singer").getAsString(), key)) && (type != 6 || mv)) {
					song.addProperty("lyric", lyric);
					song.addProperty("resType", type == 6 ? 6 : 5);
					found.add(song);
				}
			}
		}
		ContentServer.Page page = new ContentServer.Page(found, params.integer("pageNum", 1), params.integer("maxRows", 20));
		JsonObject reply = new JsonObject();
		reply.addProperty("totalPage", page.totalPage);
		reply.addProperty("pageNum", page.pageNum);
		reply.addProperty("parentPath", params.str("parentPath", ""));
		reply.add("resList", page.items);
		return reply;
	}

	/** Song, singer and playlist names holding the keyword. */
	private JsonObject hotWordQuery(Params params) {
		String keyword = params.str("keyword", "").trim();
		List<String> names = new ArrayList<String>();
		for (String file : new String[] {"songs", "singers", "playlists"}) {
			for (JsonElement item : server.data.list(file)) {
				String name = item.getAsJsonObject().get("name").getAsString();
				if (!keyword.isEmpty() && holds(name, keyword) && !names.contains(name)) {
					names.add(name);
				}
			}
		}
		JsonArray result = new JsonArray();
		int max = params.integer("maxRows", 0);
		for (int i = 0; i < names.size() && (max <= 0 || i < max); i++) {
			result.add(names.get(i));
		}
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	private JsonObject searchKeys(Params params) {
		JsonArray keys = new JsonArray();
		for (JsonElement word : server.data.object("music").getAsJsonArray("hotWords")) {
			JsonObject key = new JsonObject();
			key.addProperty("name", word.getAsString());
			keys.add(key);
		}
		ContentServer.Page page = new ContentServer.Page(keys, params.integer("pageNum", 1), params.integer("maxRows", 0));
		JsonObject reply = new JsonObject();
		reply.addProperty("totalPage", page.totalPage);
		reply.addProperty("parentPath", params.str("parentPath", "") + "hotword,");
		reply.add("searchKindList", page.items);
		return reply;
	}

	/** The first song whose name and singer hold the ones asked for. */
	private JsonObject getLyric(Params params) {
		String lyric = "";
		for (JsonObject song : songs()) {
			if (lyric.isEmpty() && holds(song.get("resName").getAsString(), params.str("song_name", ""))
					&& holds(song.get("singer").getAsString(), params.str("singer_name", ""))) {
				lyric = server.play.lyric(song.get("resId").getAsLong());
			}
		}
		JsonObject reply = ContentServer.ok(lyric.isEmpty() ? "没有找到这首歌的歌词" : "成功");
		reply.addProperty("lyric", lyric);
		return reply;
	}

	/** Singers ordered by the listens of their songs. */
	private JsonObject hotSingers(Params params) {
		List<JsonObject> singers = new ArrayList<JsonObject>();
		for (JsonElement singer : server.data.list("singers")) {
			long id = singer.getAsJsonObject().get("id").getAsLong();
			long listens = 0;
			for (JsonElement song : server.data.list("songs")) {
				if (song.getAsJsonObject().get("singerId").getAsLong() == id) {
					listens += server.play.listens(song.getAsJsonObject());
				}
			}
			JsonObject res = server.res.singer(id);
			res.addProperty("listens", listens);
			singers.add(res);
		}
		singers.sort((a, b) -> Long.compare(b.get("listens").getAsLong(), a.get("listens").getAsLong()));
		JsonArray list = new JsonArray();
		for (JsonObject singer : singers) {
			list.add(singer);
		}
		JsonObject reply = new JsonObject();
		reply.add("resList", list);
		return reply;
	}

	/** By the song id resid, else by the singer's name. */
	private JsonObject getSinger(Params params) {
		JsonObject song = server.data.byId("songs", params.lng("resid", 0));
		JsonObject singer = song == null ? null : server.res.singer(song.get("singerId").getAsLong());
		for (JsonElement item : server.data.list("singers")) {
			if (singer == null && item.getAsJsonObject().get("name").getAsString().equals(params.str("singerName", ""))) {
				singer = server.res.singer(item.getAsJsonObject().get("id").getAsLong());
			}
		}
		if (singer == null) {
			return ContentServer.error("1", "歌手不存在");
		}
		JsonObject reply = new JsonObject();
		reply.add("result", singer);
		return reply;
	}

	private JsonObject singerCategories(Params params) {
		if (params.lng("catalogId", 0) != 6344083) {
			return ContentServer.error("1", "栏目不存在");
		}
		JsonArray beans = new JsonArray();
		for (JsonElement element : server.data.object("music").getAsJsonArray("singerCategories")) {
			JsonObject category = element.getAsJsonObject();
			JsonObject bean = new JsonObject();
			bean.addProperty("resid", category.get("resid").getAsLong());
			bean.addProperty("name", category.get("name").getAsString());
			bean.addProperty("pic_url", server.mediaUrl("category" + category.get("resid").getAsLong() + ".png"));
			bean.addProperty("children_type", "54");
			beans.add(bean);
		}
		JsonObject reply = new JsonObject();
		reply.add("catalogBeanList", beans);
		return reply;
	}
}
