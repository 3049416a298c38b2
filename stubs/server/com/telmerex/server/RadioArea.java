package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio, ranking and song-list commands of the content server stand-in: get_radio_tags,
 * get_radio_songs and get_radio_info (a music radio's songs), get_sound_radio_list and
 * get_sound_radio_songs (programmes and their episodes, in either order), get_music_toplist and
 * get_music_top_song (rankings sorted by listens, favourites or newest; the MV ranking lists MVs),
 * get_mv_toplist, get_musicbox_toplist, get_album_songs, get_catalog_songs, get_more_new_songs,
 * and get_privatefm_songs with get_privatefm_notify (a personal stream: the songs the user has
 * heard least come first). Lists page by page and size. Data: songs, albums, catalogs, ringboxes
 * and music.json (radioTags, soundRadios, ranks).
 */
public class RadioArea {

	/** The MV ranking's catalog. */
	private static final long MV_CATALOG = 63258564;

	private final ContentServer server;

	RadioArea(ContentServer server) {
		this.server = server;
		server.register("get_radio_tags", this::radioTags);
		server.register("get_radio_songs", this::radioSongs);
		server.register("get_radio_info", this::radioInfo);
		server.register("get_sound_radio_list", this::soundRadioList);
		server.register("get_sound_radio_songs", this::soundRadioSongs);
		server.register("get_music_toplist", this::topList);
		server.register("get_music_top_song", this::topSongs);
		server.register("get_mv_toplist", this::mvTopList);
		server.register("get_musicbox_toplist", this::musicboxTopList);
		server.register("get_album_songs", this::albumSongs);
		server.register("get_catalog_songs", this::catalogSongs);
		server.register("get_more_new_songs", params -> songList(params, server.data.byId("catalogs", 63300001)));
		server.register("get_privatefm_songs", this::privateFmSongs);
		server.register("get_privatefm_notify", params -> {
			if (server.data.byId("songs", params.lng("resid", 0)) != null) {
				server.play.played(params.user(), params.lng("resid", 0));
			}
			return new JsonObject();
		});
	}

	private static ContentServer.Page page(JsonArray all, Params params) {
		return new ContentServer.Page(all, params.integer("page", 1), params.integer("size", 20));
	}

	/** A reply with parentPath and one page of items under the key. */
	private static JsonObject reply(Params params, String key, JsonArray all) {
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", ""));
		reply.add(key, page(all, params).items);
		return reply;
	}

	private JsonArray libSongs(JsonArray songIds) {
		JsonArray songs = new JsonArray();
		for (JsonElement id : songIds) {
			songs.add(server.res.libSong(id.getAsLong()));
		}
		return songs;
	}

	/** The music radio (a tag of radioTags) with this id, or null. */
	private JsonObject radio(String tagId) {
		for (JsonElement group : server.data.object("music").getAsJsonArray("radioTags")) {
			for (JsonElement tag : group.getAsJsonObject().getAsJsonArray("tag")) {
				if (tag.getAsJsonObject().get("tag_id").getAsString().equals(tagId)) {
					return tag.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private JsonObject radioTags(Params params) {
		JsonArray data = new JsonArray();
		int index = 0;
		for (JsonElement element : server.data.object("music").getAsJsonArray("radioTags")) {
			JsonObject group = element.getAsJsonObject();
			JsonArray tags = new JsonArray();
			for (JsonElement tag : group.getAsJsonArray("tag")) {
				JsonObject item = tag.getAsJsonObject().deepCopy();
				item.remove("songs");
				item.addProperty("pic_url", server.mediaUrl("radio" + item.get("tag_id").getAsString() + ".png"));
				item.addProperty("quantity", String.valueOf(tag.getAsJsonObject().getAsJsonArray("songs").size()));
				tags.add(item);
			}
			JsonObject radioTags = new JsonObject();
			radioTags.addProperty("resId", ++index);
			radioTags.addProperty("resType", 80);
			radioTags.addProperty("resName", group.get("tag_type_name").getAsString());
			radioTags.addProperty("tag_type_name", group.get("tag_type_name").getAsString());
			radioTags.add("tag", tags);
			data.add(radioTags);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", "") + "radio,");
		reply.add("data", data);
		return reply;
	}

	private JsonObject radioSongs(Params params) {
		JsonObject radio = radio(params.str("tag_id", ""));
		if (radio == null) {
			return ContentServer.error("1", "电台不存在");
		}
		return reply(params, "songlist", libSongs(radio.getAsJsonArray("songs")));
	}

	/** The radio's songs as resources. */
	private JsonObject radioInfo(Params params) {
		JsonObject radio = radio(params.str("radioId", ""));
		if (radio == null) {
			return ContentServer.error("1", "电台不存在");
		}
		JsonArray songs = new JsonArray();
		for (JsonElement id : radio.getAsJsonArray("songs")) {
			songs.add(server.res.song(id.getAsLong()));
		}
		JsonObject reply = new JsonObject();
		reply.add("result", new ContentServer.Page(songs, params.integer("page", 1), params.integer("maxRows", 20)).items);
		return reply;
	}

	private JsonObject soundRadioList(Params params) {
		JsonArray data = new JsonArray();
		for (JsonElement element : server.data.object("music").getAsJsonArray("soundRadios")) {
			JsonObject group = element.getAsJsonObject().deepCopy();
			for (JsonElement tag : group.getAsJsonArray("tag")) {
				JsonObject item = tag.getAsJsonObject();
				item.addProperty("tag_type", group.get("tag_type_name").getAsString());
				item.addProperty("pic_url", server.mediaUrl("sound" + item.get("tag_id").getAsString() + ".png"));
			}
			data.add(group);
		}
		return reply(params, "data", data);
	}

	/** Episode n of a programme is "第n集", its audio sound<tag>_<n>.wav; tag_order "desc" lists the last first. */
	private JsonObject soundRadioSongs(Params params) {
		JsonObject programme = null;
		for (JsonElement group : server.data.object("music").getAsJsonArray("soundRadios")) {
			for (JsonElement tag : group.getAsJsonObject().getAsJsonArray("tag")) {
				if (tag.getAsJsonObject().get("tag_id").getAsString().equals(params.str("tag_id", ""))) {
					programme = tag.getAsJsonObject();
				}
			}
		}
		if (programme == null) {
			return ContentServer.error("1", "节目不存在");
		}
		String tagId = programme.get("tag_id").getAsString();
		int count = programme.get("quantity").getAsInt();
		boolean desc = params.str("tag_order", "asc").equals("desc");
		JsonArray episodes = new JsonArray();
		for (int i = 1; i <= count; i++) {
			int n = desc ? count + 1 - i : i;
			JsonObject url = new JsonObject();
			url.addProperty("type", 1);
			url.addProperty("type_des", "标准品质");
			url.addProperty("url", server.mediaUrl("sound" + tagId + "_" + n + ".wav"));
			url.addProperty("size", String.valueOf(Media.WAV_BYTES));
			JsonArray urls = new JsonArray();
			urls.add(url);
			JsonObject qqInfo = new JsonObject();
			qqInfo.add("qq_url_list", urls);
			JsonObject episode = new JsonObject();
			episode.addProperty("song_id", Integer.parseInt(tagId) * 100 + n);
			episode.addProperty("song_name", programme.get("tag_name").getAsString() + " 第" + n + "集");
			episode.addProperty("singer_name", programme.get("tag_name").getAsString());
			episode.addProperty("listen_count", programme.get("listen_count").getAsInt() / count);
			episode.addProperty("isRadioSong", "1");
			episode.add("qqInfo", qqInfo);
			episodes.add(episode);
		}
		return reply(params, "songlist", episodes);
	}

	private JsonObject rank(long resid) {
		for (JsonElement rank : server.data.object("music").getAsJsonArray("ranks")) {
			if (rank.getAsJsonObject().get("resid").getAsLong() == resid) {
				return rank.getAsJsonObject();
			}
		}
		return null;
	}

	/** The data's songs by listens (with the plays reported), favourites or newest first. */
	List<JsonObject> rankedSongs(JsonObject rank) {
		String order = rank.get("order").getAsString();
		boolean mv = rank.has("mv") && rank.get("mv").getAsBoolean();
		List<JsonObject> songs = new ArrayList<JsonObject>();
		for (JsonElement song : server.data.list("songs")) {
			if (!mv || song.getAsJsonObject().get("mv").getAsBoolean()) {
				songs.add(song.getAsJsonObject());
			}
		}
		songs.sort((a, b) -> order.equals("listenCount") ? Long.compare(server.play.listens(b), server.play.listens(a))
				: Long.compare(b.get(order).getAsLong(), a.get(order).getAsLong()));
		return songs;
	}

	private JsonObject topList(Params params) {
		JsonArray data = new JsonArray();
		for (JsonElement element : server.data.object("music").getAsJsonArray("ranks")) {
			JsonObject rank = element.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("resid", rank.get("resid").getAsLong());
			item.addProperty("name", rank.get("name").getAsString());
			item.addProperty("pic_url", server.mediaUrl("rank" + rank.get("resid").getAsLong() + ".png"));
			data.add(item);
		}
		return reply(params, "data", data);
	}

	/** An MV in the MVInfo form, its definitions under mv_url_list. */
	private JsonObject mv(JsonObject song) {
		long id = song.get("id").getAsLong();
		JsonObject res = server.res.song(id);
		JsonArray urls = new JsonArray();
		for (int type = 0; type < 3; type++) {
			JsonObject url = new JsonObject();
			url.addProperty("type", type);
			url.addProperty("mv_url", server.mediaUrl("mv" + id + "_" + type + ".wav"));
			urls.add(url);
		}
		res.addProperty("resType", 6);
		res.addProperty("title", song.get("name").getAsString());
		res.addProperty("singer_name", res.get("singer").getAsString());
		res.addProperty("pic_url", server.mediaUrl("mv" + id + ".png"));
		res.addProperty("play_count", server.play.listens(song) + server.play.reports("mv_play_notify", id));
		res.add("mv_url_list", urls);
		return res;
	}

	private JsonObject topSongs(Params params) {
		JsonObject rank = rank(params.lng("resid", 0));
		if (rank == null) {
			return ContentServer.error("1", "榜单不存在");
		}
		boolean mvRank = rank.has("mv") && rank.get("mv").getAsBoolean();
		JsonArray items = new JsonArray();
		for (JsonObject song : rankedSongs(rank)) {
			items.add(mvRank ? mv(song) : server.res.libSong(song.get("id").getAsLong()));
		}
		JsonObject reply = reply(params, mvRank ? "mvlist" : "songlist", items);
		reply.addProperty("parentPath", params.str("parentPath", "") + rank.get("resid").getAsLong() + ",");
		return reply;
	}

	private JsonObject mvTopList(Params params) {
		if (params.lng("catalogId", 0) != MV_CATALOG) {
			return ContentServer.error("1", "栏目不存在");
		}
		JsonArray mvs = new JsonArray();
		for (JsonObject song : rankedSongs(rank(7204))) {
			mvs.add(mv(song));
		}
		return reply(params, "data", mvs);
	}

	/** ids: "catalog_resType_page_size"; every ring box of the data, paged. */
	private JsonObject musicboxTopList(Params params) {
		String[] ids = params.str("ids", "").split("_");
		if (ids.length < 4) {
			return ContentServer.error("1", "参数错误");
		}
		JsonArray boxes = new JsonArray();
		for (JsonElement box : server.data.list("ringboxes")) {
			boxes.add(server.res.ringBox(box.getAsJsonObject().get("id").getAsLong()));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", ""));
		reply.add("boxlist", new ContentServer.Page(boxes, Integer.parseInt(ids[2]), Integer.parseInt(ids[3])).items);
		return reply;
	}

	private JsonObject albumSongs(Params params) {
		JsonObject album = server.data.byId("albums", params.lng("resid", 0));
		if (album == null) {
			return ContentServer.error("1", "专辑不存在");
		}
		JsonObject reply = reply(params, "songlist", libSongs(album.getAsJsonArray("songs")));
		reply.addProperty("parentPath", params.str("parentPath", "") + album.get("id").getAsLong() + ",");
		return reply;
	}

	private JsonObject catalogSongs(Params params) {
		return songList(params, server.data.byId("catalogs", params.lng("catalogId", 0)));
	}

	/** The songs among a catalog's children. */
	private JsonObject songList(Params params, JsonObject catalog) {
		if (catalog == null) {
			return ContentServer.error("1", "栏目不存在");
		}
		JsonArray songs = new JsonArray();
		for (JsonElement ref : catalog.getAsJsonArray("children")) {
			if (ref.getAsString().startsWith("song:")) {
				songs.add(server.res.libSong(Long.parseLong(ref.getAsString().substring("song:".length()))));
			}
		}
		JsonObject reply = reply(params, "songlist", songs);
		reply.addProperty("parentPath", params.str("parentPath", "") + catalog.get("id").getAsLong() + ",");
		return reply;
	}

	/** One page of size songs, those the user has heard least first, then the most listened. */
	private JsonObject privateFmSongs(Params params) {
		List<JsonObject> songs = new ArrayList<JsonObject>();
		for (JsonElement song : server.data.list("songs")) {
			songs.add(song.getAsJsonObject());
		}
		String user = params.user();
		songs.sort((a, b) -> {
			int heard = Integer.compare(server.play.plays(user, a.get("id").getAsLong()), server.play.plays(user, b.get("id").getAsLong()));
			return heard != 0 ? heard : Long.compare(server.play.listens(b), server.play.listens(a));
		});
		// the stream goes round endlessly: page p holds items (p-1)*size.. of the order above
		JsonArray stream = new JsonArray();
		int size = params.integer("size", 5);
		int first = (Math.max(params.integer("page", 1), 1) - 1) * size;
		for (int i = first; i < first + Math.min(size, songs.size()); i++) {
			stream.add(server.res.libSong(songs.get(i % songs.size()).get("id").getAsLong()));
		}
		JsonObject reply = new JsonObject();
		reply.add("songlist", stream);
		return reply;
	}
}
