package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Playlist commands of the content server stand-in. Each signed-in user's own playlists are kept in
 * memory: user_playlist_issue creates (resId 0) or rewrites one, keeping the cover it sends (pics),
 * modify_playlist, add_song_to_playlist, batch_add_song_to_playlist, user_delete_playlist and
 * user_batch_delete_playlist change them, get_my_playlist_list and get_playlist_song list them back. The square (get_share_playlist, by
 * recommendation, listens or newest, filtered by tag) holds the data's playlists and the users'
 * public ones; get_share_tags and get_playlist_tag_list give the tags, get_playlist_collector_list the
 * users who favourited a playlist. get_favorite_list and batch_del_favorite read and change the
 * favourites FavouriteArea keeps. Data: playlists.json, music.json (playlistTags).
 */
public class PlaylistArea {

	private final ContentServer server;
	/** Each user's playlists, newest first, in the playlists.json form (tags an array, songs ids). */
	private final Map<String, List<JsonObject>> playlists = new HashMap<String, List<JsonObject>>();
	private long nextId = 4101;

	PlaylistArea(ContentServer server) {
		this.server = server;
		server.register("user_playlist_issue", this::issue);
		server.register("modify_playlist", this::modify);
		server.register("add_song_to_playlist", params -> addSongs(params, params.str("songId", "")));
		server.register("batch_add_song_to_playlist", params -> addSongs(params, params.str("songList", "")));
		server.register("user_delete_playlist", params -> delete(params, params.str("resId", "")));
		server.register("user_batch_delete_playlist", params -> delete(params, params.str("resIdList", "")));
		server.register("get_my_playlist_list", this::myPlaylists);
		server.register("get_playlist_song", this::playlistSongs);
		server.register("get_playlist_tag_list", this::tagList);
		server.register("get_share_playlist", this::sharePlaylists);
		server.register("get_share_tags", this::shareTags);
		server.register("get_playlist_collector_list", this::collectors);
		server.register("get_favorite_list", this::favoriteList);
		server.register("batch_del_favorite", this::batchDelFavorite);
	}

	private synchronized List<JsonObject> mine(String user) {
		List<JsonObject> list = playlists.get(user);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			playlists.put(user, list);
		}
		return list;
	}

	private synchronized JsonObject mine(String user, long id) {
		for (JsonObject playlist : mine(user)) {
			if (playlist.get("id").getAsLong() == id) {
				return playlist;
			}
		}
		return null;
	}

	/** The data's playlists, then every user's public playlists, newest first. */
	public synchronized List<JsonObject> squarePlaylists() {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement playlist : server.data.list("playlists")) {
			all.add(playlist.getAsJsonObject());
		}
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (List<JsonObject> list : playlists.values()) {
			for (JsonObject playlist : list) {
				if (playlist.get("isPublic").getAsInt() == 1) {
					users.add(playlist);
				}
			}
		}
		Collections.sort(users, (a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
		all.addAll(users);
		return all;
	}

	private static JsonArray ids(String list) {
		JsonArray ids = new JsonArray();
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Long.parseLong(id.trim()));
			}
		}
		return ids;
	}

	private int favourites(long playlistId) {
		int count = 0;
		for (String user : server.favourites.users()) {
			for (JsonObject res : server.favourites.favourites(user)) {
				count += res.get("resType").getAsInt() == 34 && res.get("resId").getAsLong() == playlistId ? 1 : 0;
			}
		}
		return count;
	}

	/** A user's playlist in the PlayList resource form, its songs as childrens. */
	JsonObject playlistRes(JsonObject playlist) {
		long id = playlist.get("id").getAsLong();
		JsonObject res = new JsonObject();
		res.addProperty("resId", id);
		res.addProperty("resType", 34);
		res.addProperty("resName", playlist.get("name").getAsString());
		res.addProperty("resDesc", playlist.get("desc").getAsString());
		// the cover the user picked, as the app sent it, else the stand-in's own
		String cover = playlist.has("pics") ? playlist.get("pics").getAsString() : server.mediaUrl("playlist" + id + ".png");
		JsonObject picture = new JsonObject();
		picture.addProperty("smallImage", cover);
		picture.addProperty("bigImage", cover);
		picture.addProperty("isTitle", true);
		JsonArray pictures = new JsonArray();
		pictures.add(picture);
		res.add("picture", pictures);
		StringBuilder tags = new StringBuilder();
		for (JsonElement tag : playlist.getAsJsonArray("tags")) {
			tags.append(tags.length() > 0 ? "," : "").append(tag.getAsString());
		}
		JsonArray childrens = new JsonArray();
		for (JsonElement songId : playlist.getAsJsonArray("songs")) {
			childrens.add(server.res.song(songId.getAsLong()));
		}
		res.addProperty("creator", playlist.get("creator").getAsString());
		res.addProperty("creatorImage", server.mediaUrl("user.png"));
		res.addProperty("listenCount", playlist.get("listenCount").getAsLong());
		res.addProperty("faviorCount", favourites(id));
		res.addProperty("tags", tags.toString());
		res.addProperty("isPublic", playlist.get("isPublic").getAsInt());
		res.addProperty("ontop", playlist.get("ontop").getAsInt());
		res.addProperty("childrenType", 5);
		res.addProperty("childrenCount", childrens.size());
		res.add("childrens", childrens);
		return res;
	}

	private JsonObject reply(JsonObject playlist, String resInfo) {
		JsonObject reply = ContentServer.ok(resInfo);
		reply.add("playlist", playlistRes(playlist));
		return reply;
	}

	/** Name, description, tags and publicity from the params, those not sent left as they were. */
	private static void setProperties(JsonObject playlist, Params params) {
		playlist.addProperty("name", params.str("name", playlist.get("name").getAsString()));
		playlist.addProperty("desc", params.str("describe", playlist.get("desc").getAsString()));
		JsonArray tags = new JsonArray();
		for (String tag : params.str("label", "").split(",")) {
			if (!tag.trim().isEmpty()) {
				tags.add(tag.trim());
			}
		}
		if (params.str("label", null) != null) {
			playlist.add("tags", tags);
		}
		playlist.addProperty("isPublic", params.integer("isPublic", playlist.get("isPublic").getAsInt()));
		playlist.addProperty("ontop", params.integer("ontop", playlist.get("ontop").getAsInt()));
	}

	private synchronized JsonObject issue(Params params) {
		if (params.user().equals("0")) {
			return ContentServer.error("1", "请先登录");
		}
		long id = params.lng("resId", 0);
		JsonObject playlist;
		if (id == 0) {
			if (params.str("name", "").trim().isEmpty()) {
				return ContentServer.error("2", "歌单名称不能为空");
			}
			for (JsonObject other : mine(params.user())) {
				if (other.get("name").getAsString().equals(params.str("name", ""))) {
					return ContentServer.error("3", "已有同名歌单");
				}
			}
			playlist = new JsonObject();
			playlist.addProperty("id", nextId++);
			playlist.addProperty("name", "");
			playlist.addProperty("desc", "");
			playlist.addProperty("creator", "用户" + params.user());
			playlist.addProperty("listenCount", 0);
			playlist.addProperty("isPublic", 1);
			playlist.addProperty("ontop", 0);
			playlist.add("tags", new JsonArray());
			mine(params.user()).add(0, playlist);
		} else {
			playlist = mine(params.user(), id);
			if (playlist == null) {
				return ContentServer.error("4", "歌单不存在");
			}
		}
		setProperties(playlist, params);
		if (params.str("pics", null) != null) {
			playlist.addProperty("pics", params.str("pics", null));
		}
		playlist.add("songs", ids(params.str("songId", "")));
		return reply(playlist, id == 0 ? "新建歌单成功" : "发布歌单成功");
	}

	private synchronized JsonObject modify(Params params) {
		JsonObject playlist = mine(params.user(), params.lng("resId", 0));
		if (playlist == null) {
			return ContentServer.error("4", "歌单不存在");
		}
		setProperties(playlist, params);
		return reply(playlist, "修改成功");
	}

	private synchronized JsonObject addSongs(Params params, String songIds) {
		JsonObject playlist = mine(params.user(), params.lng("resId", 0));
		if (playlist == null) {
			return ContentServer.error("4", "歌单不存在");
		}
		JsonArray songs = playlist.getAsJsonArray("songs");
		int added = 0;
		for (JsonElement songId : ids(songIds)) {
			if (server.data.byId("songs", songId.getAsLong()) != null && !songs.contains(songId)) {
				songs.add(songId);
				added++;
			}
		}
		if (added == 0) {
			return ContentServer.error("5", "歌曲已经存在于该歌单");
		}
		return reply(playlist, "已添加" + added + "首歌曲");
	}

	private synchronized JsonObject delete(Params params, String playlistIds) {
		int deleted = 0;
		for (JsonElement id : ids(playlistIds)) {
			JsonObject playlist = mine(params.user(), id.getAsLong());
			if (playlist != null) {
				mine(params.user()).remove(playlist);
				deleted++;
			}
		}
		return deleted == 0 ? ContentServer.error("4", "歌单不存在") : ContentServer.ok("删除成功");
	}

	/** Pinned playlists first. */
	private synchronized JsonObject myPlaylists(Params params) {
		JsonArray list = new JsonArray();
		for (int ontop = 1; ontop >= 0; ontop--) {
			for (JsonObject playlist : mine(params.user())) {
				if (playlist.get("ontop").getAsInt() == ontop) {
					list.add(playlistRes(playlist));
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", "") + "myplaylist,");
		reply.add("playlist", new ContentServer.Page(list, params.integer("pageNum", 1), params.integer("maxRows", 0)).items);
		return reply;
	}

	/** A playlist of the user's own or of the data; pageNum 0 gives all its songs. */
	private synchronized JsonObject playlistSongs(Params params) {
		long id = params.lng("resId", 0);
		JsonObject playlist = mine(params.user(), id);
		if (playlist == null) {
			playlist = server.data.byId("playlists", id);
		}
		if (playlist == null) {
			return ContentServer.error("4", "歌单不存在");
		}
		JsonArray songs = new JsonArray();
		for (JsonElement songId : playlist.getAsJsonArray("songs")) {
			songs.add(server.res.song(songId.getAsLong()));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", "") + id + ",");
		reply.add("result", new ContentServer.Page(songs, params.integer("pageNum", 1), params.integer("maxRows", 0)).items);
		return reply;
	}

	private JsonObject tagList(Params params) {
		JsonObject reply = new JsonObject();
		reply.add("tags", server.data.object("music").getAsJsonArray("playlistTags"));
		return reply;
	}

	/** The tags by type, "全部歌单" first. */
	private JsonObject shareTags(Params params) {
		JsonArray data = new JsonArray();
		JsonObject all = new JsonObject();
		all.addProperty("type", "全部");
		all.addProperty("name", "全部歌单");
		data.add(all);
		for (JsonElement group : server.data.object("music").getAsJsonArray("playlistTags")) {
			for (JsonElement label : group.getAsJsonObject().getAsJsonArray("labelList")) {
				JsonObject tag = new JsonObject();
				tag.addProperty("type", group.getAsJsonObject().get("typeName").getAsString());
				tag.addProperty("name", label.getAsString());
				data.add(tag);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("data", data);
		return reply;
	}

	/** resid "tj" keeps the square's order, "hot" sorts by listens, "newest" puts the newest first. */
	private JsonObject sharePlaylists(Params params) {
		List<JsonObject> square = squarePlaylists();
		String tagName = params.str("tagName", "");
		if (!tagName.isEmpty()) {
			square.removeIf(playlist -> !playlist.getAsJsonArray("tags").contains(new JsonPrimitive(tagName)));
		}
		if (params.str("resid", "tj").equals("hot")) {
			Collections.sort(square, (a, b) -> Long.compare(b.get("listenCount").getAsLong(), a.get("listenCount").getAsLong()));
		} else if (params.str("resid", "tj").equals("newest")) {
			Collections.sort(square, (a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
		}
		JsonArray data = new JsonArray();
		for (JsonObject playlist : square) {
			long id = playlist.get("id").getAsLong();
			JsonObject user = new JsonObject();
			user.addProperty("nick_name", playlist.get("creator").getAsString());
			JsonObject item = new JsonObject();
			item.addProperty("resid", id);
			item.addProperty("songlistname", playlist.get("name").getAsString());
			item.addProperty("songlistdes", playlist.get("desc").getAsString());
			item.addProperty("pic_url", server.mediaUrl("playlist" + id + ".png"));
			item.addProperty("listen_count", playlist.get("listenCount").getAsLong());
			item.addProperty("favorite_count", (playlist.has("faviorCount") ? playlist.get("faviorCount").getAsLong() : 0) + favourites(id));
			item.add("user", user);
			data.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", "") + "songform,");
		reply.add("data", new ContentServer.Page(data, params.integer("page", 1), params.integer("size", 10)).items);
		return reply;
	}

	private JsonObject collectors(Params params) {
		long id = params.lng("resId", 0);
		JsonArray users = new JsonArray();
		for (String user : server.favourites.users()) {
			for (JsonObject res : server.favourites.favourites(user)) {
				if (res.get("resType").getAsInt() == 34 && res.get("resId").getAsLong() == id) {
					JsonObject info = new JsonObject();
					long number = user.matches("\\d+") ? Long.parseLong(user) : 0;
					info.addProperty("userId", number);
					info.addProperty("loginAccountId", number);
					info.addProperty("nickName", "用户" + user);
					info.addProperty("headImage", server.mediaUrl("user" + user + ".png"));
					users.add(info);
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("result", new ContentServer.Page(users, params.integer("pageNum", 1), params.integer("maxRows", 0)).items);
		return reply;
	}

	/** resType 0 lists every favourite. */
	private JsonObject favoriteList(Params params) {
		int resType = params.integer("resType", 0);
		JsonArray list = new JsonArray();
		synchronized (server.favourites) {
			for (JsonObject res : server.favourites.favourites(params.user())) {
				if (resType == 0 || res.get("resType").getAsInt() == resType) {
					list.add(res);
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", "") + "favorite,");
		reply.add("resList", new ContentServer.Page(list, params.integer("pageNum", 1), params.integer("maxRows", 0)).items);
		return reply;
	}

	/** resId and resTypes: parallel lists joined by "|". */
	private JsonObject batchDelFavorite(Params params) {
		String[] ids = params.str("resId", "").split("\\|");
		String[] types = params.str("resTypes", "").split("\\|");
		int removed = 0;
		synchronized (server.favourites) {
			for (int i = 0; i < ids.length && i < types.length; i++) {
				for (Iterator<JsonObject> it = server.favourites.favourites(params.user()).iterator(); it.hasNext();) {
					JsonObject res = it.next();
					if (String.valueOf(res.get("resId").getAsLong()).equals(ids[i]) && String.valueOf(res.get("resType").getAsInt()).equals(types[i])) {
						it.remove();
						removed++;
					}
				}
			}
		}
		return removed == 0 ? ContentServer.error("3", "未收藏该资源") : ContentServer.ok("取消收藏成功");
	}
}
