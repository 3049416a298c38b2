package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

/**
 * Music-library commands of the content server stand-in: get_gate_module_xinjiang (the recommend
 * page's modules, as many items each as "name_N" in ids asks), get_guess_you_like_list (its pages
 * going round), get_guess_you_like_songs_info, get_user_song_single_details (a playlist with its
 * songs) and commend_album (the featured albums, paged). Data: songs, albums, playlists, catalogs
 * and home.json.
 */
public class MusicLibArea {

	private final ContentServer server;

	MusicLibArea(ContentServer server) {
		this.server = server;
		server.register("get_gate_module_xinjiang", this::getGateModule);
		server.register("get_guess_you_like_list", this::getGuessYouLikeList);
		server.register("get_guess_you_like_songs_info", this::getRecommendSongs);
		server.register("get_user_song_single_details", this::getPlaylistDetail);
		server.register("commend_album", this::commendAlbums);
	}

	private static JsonObject module(JsonArray data) {
		JsonObject module = new JsonObject();
		module.add("data", data);
		return module;
	}

	private static JsonArray first(JsonArray items, int count) {
		return new ContentServer.Page(items, 1, count).items;
	}

	private JsonObject playlistItem(JsonObject playlist, String descKey, String nameKey) {
		JsonObject item = new JsonObject();
		item.addProperty("resid", playlist.get("id").getAsLong());
		item.addProperty(nameKey, playlist.get("name").getAsString());
		item.addProperty(descKey, playlist.get("desc").getAsString());
		item.addProperty("pic_url", server.mediaUrl("playlist" + playlist.get("id").getAsLong() + ".png"));
		item.addProperty("listen_count", playlist.get("listenCount").getAsLong());
		return item;
	}

	private JsonArray playlistItems(boolean reversed) {
		JsonArray playlists = server.data.list("playlists");
		JsonArray items = new JsonArray();
		for (int i = 0; i < playlists.size(); i++) {
			items.add(playlistItem(playlists.get(reversed ? playlists.size() - 1 - i : i).getAsJsonObject(), "desc", "name"));
		}
		return items;
	}

	/** The home.json list with its "media:" addresses made absolute. */
	private JsonArray homeList(String name) {
		JsonArray items = new JsonArray();
		for (JsonElement element : server.data.object("home").getAsJsonArray(name)) {
			JsonObject item = element.getAsJsonObject().deepCopy();
			for (String key : new String[] {"pic_url", "large_pic_url", "url"}) {
				if (item.has(key)) {
					item.addProperty(key, server.res.url(item.get(key).getAsString()));
				}
			}
			items.add(item);
		}
		return items;
	}

	private JsonObject dated(JsonArray data) {
		Calendar now = Calendar.getInstance();
		JsonObject module = module(data);
		module.addProperty("today", String.format("%02d", now.get(Calendar.DAY_OF_MONTH)));
		module.addProperty("month", (now.get(Calendar.MONTH) + 1) + "月");
		return module;
	}

	private JsonObject getGateModule(Params params) {
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", ""));
		for (String id : params.str("ids", "").split(",")) {
			int underscore = id.lastIndexOf('_');
			if (underscore < 0) {
				continue;
			}
			String name = id.substring(0, underscore);
			int count = Integer.parseInt(id.substring(underscore + 1));
			if (name.equals("catalog")) {
				JsonArray catalogs = new JsonArray();
				for (JsonElement ref : server.data.byId("catalogs", 0).getAsJsonArray("children")) {
					JsonObject catalog = new JsonObject();
					catalog.addProperty("resid", Long.parseLong(ref.getAsString().substring("catalog:".length())));
					catalogs.add(catalog);
				}
				reply.add("catalog", module(first(catalogs, count)));
			} else if (name.equals("banner") || name.equals("operationzone")) {
				reply.add(name, module(first(homeList(name + "s"), count)));
			} else if (name.equals("h5specialactive")) {
				reply.add(name, module(first(homeList("activities"), count)));
			} else if (name.equals("newsong")) {
				JsonArray songs = new JsonArray();
				for (JsonElement ref : server.data.byId("catalogs", 63300001).getAsJsonArray("children")) {
					songs.add(server.res.libSong(Long.parseLong(ref.getAsString().substring("song:".length()))));
				}
				reply.add(name, module(first(songs, count)));
			} else if (name.equals("guessyoulike")) {
				reply.add(name, module(first(playlistItems(false), count)));
			} else if (name.equals("recommend")) {
				reply.add(name, dated(first(playlistItems(false), count)));
			} else if (name.equals("privatefm")) {
				reply.add("privateFM", dated(first(playlistItems(true), count)));
			} else if (name.equals("selectedalbum")) {
				JsonArray albums = new JsonArray();
				for (JsonElement element : server.data.list("albums")) {
					JsonObject album = server.res.album(element.getAsJsonObject().get("id").getAsLong());
					JsonObject item = new JsonObject();
					item.addProperty("resid", album.get("resId").getAsLong());
					item.addProperty("name", album.get("resName").getAsString());
					item.addProperty("desc", album.get("resDesc").getAsString());
					item.addProperty("pic_url", server.mediaUrl("album" + album.get("resId").getAsLong() + ".png"));
					item.addProperty("public_time", album.get("publishTime").getAsString());
					item.addProperty("singer_name", album.get("singer").getAsString());
					item.addProperty("listen_count", album.get("listenCount").getAsLong());
					item.addProperty("fav_count", album.get("faviorCount").getAsLong());
					albums.add(item);
				}
				reply.add("selectedAlbum", module(first(albums, count)));
			} else if (name.equals("recommendmv")) {
				JsonArray mvs = new JsonArray();
				for (JsonElement element : server.data.list("songs")) {
					JsonObject song = element.getAsJsonObject();
					if (song.get("mv").getAsBoolean()) {
						JsonObject lib = server.res.libSong(song.get("id").getAsLong());
						JsonObject item = new JsonObject();
						item.addProperty("resid", song.get("id").getAsLong());
						item.addProperty("name", song.get("name").getAsString());
						item.addProperty("singer_name", lib.get("singer_name").getAsString());
						item.addProperty("pic_url", server.mediaUrl("mv" + song.get("id").getAsLong() + ".png"));
						item.addProperty("listen_count", song.get("listenCount").getAsLong());
						JsonArray urls = new JsonArray();
						for (int type = 0; type < 3; type++) {
							JsonObject url = new JsonObject();
							url.addProperty("type", type);
							url.addProperty("mv_url", server.mediaUrl("mv" + song.get("id").getAsLong() + "_" + type + ".wav"));
							urls.add(url);
						}
						item.add("mv_url_list", urls);
						mvs.add(item);
					}
				}
				reply.add("recommendMv", module(first(mvs, count)));
			}
		}
		reply.add("screenProjection", server.data.object("home").getAsJsonObject("screenProjection"));
		return reply;
	}

	private JsonObject getGuessYouLikeList(Params params) {
		JsonArray playlists = new JsonArray();
		for (JsonElement playlist : server.data.list("playlists")) {
			playlists.add(playlistItem(playlist.getAsJsonObject(), "details", "title"));
		}
		// past the last page the pages go round again from the first
		int size = params.integer("size", 10);
		int pages = Math.max((playlists.size() + size - 1) / size, 1);
		JsonObject reply = new JsonObject();
		reply.add("data", new ContentServer.Page(playlists, Math.floorMod(params.integer("page", 1) - 1, pages) + 1, size).items);
		return reply;
	}

	private JsonObject getRecommendSongs(Params params) {
		JsonArray songs = new JsonArray();
		for (JsonElement song : server.data.list("songs")) {
			songs.add(server.res.libSong(song.getAsJsonObject().get("id").getAsLong()));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", ""));
		reply.add("songlist", new ContentServer.Page(songs, params.integer("page", 1), params.integer("size", 20)).items);
		return reply;
	}

	/** The featured albums: all the data's albums, a page at a time; pages count from 0. */
	private JsonObject commendAlbums(Params params) {
		JsonArray albums = new JsonArray();
		for (JsonElement album : server.data.list("albums")) {
			albums.add(server.res.album(album.getAsJsonObject().get("id").getAsLong()));
		}
		ContentServer.Page page = new ContentServer.Page(albums, params.integer("page", 0) + 1, params.integer("maxRows", 0));
		JsonObject reply = new JsonObject();
		reply.addProperty("pageNum", page.pageNum - 1);
		reply.addProperty("totalPage", page.totalPage);
		reply.add("resList", page.items);
		return reply;
	}

	private JsonObject getPlaylistDetail(Params params) {
		JsonObject playlist = server.data.byId("playlists", params.lng("resid", 0));
		if (playlist == null) {
			return ContentServer.error("1", "歌单不存在");
		}
		long id = playlist.get("id").getAsLong();
		JsonObject user = new JsonObject();
		user.addProperty("userid", playlist.get("creatorId").getAsLong());
		user.addProperty("nick_name", playlist.get("creator").getAsString());
		user.addProperty("pic_url", server.mediaUrl("user" + playlist.get("creatorId").getAsLong() + ".png"));
		JsonArray tags = new JsonArray();
		for (JsonElement tag : playlist.getAsJsonArray("tags")) {
			JsonObject item = new JsonObject();
			item.addProperty("type", "tag");
			item.addProperty("resid", Math.floorMod(tag.getAsString().hashCode(), 100000));
			item.addProperty("name", tag.getAsString());
			tags.add(item);
		}
		JsonArray songs = new JsonArray();
		for (JsonElement songId : playlist.getAsJsonArray("songs")) {
			songs.add(server.res.libSong(songId.getAsLong()));
		}
		JsonObject data = new JsonObject();
		data.addProperty("resid", id);
		data.addProperty("songlistname", playlist.get("name").getAsString());
		data.addProperty("songlistdes", playlist.get("desc").getAsString());
		data.addProperty("pic_url", server.mediaUrl("playlist" + id + ".png"));
		data.addProperty("listen_count", playlist.get("listenCount").getAsLong());
		data.addProperty("favorite_count", playlist.get("faviorCount").getAsLong());
		data.add("user", user);
		data.add("taglist", tags);
		data.add("songlist", new ContentServer.Page(songs, params.integer("page", 1), params.integer("size", 20)).items);
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", "") + id + ",");
		reply.add("data", data);
		return reply;
	}
}
