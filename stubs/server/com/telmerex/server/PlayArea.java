package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * Song commands of the content server stand-in: get_ring (a song's listen, download or ringtone
 * address, served as audio by Media, with its details, lyric and singer pictures), get_bit_rate_list
 * (the qualities of a song or of its MV), get_user_listen_download_bit_config, get_advertise_ring,
 * get_music_list_by_song_id, and the play, download and ad reports (res_play_notify,
 * res_download_notify, mv_play_notify, ad_upload), which are counted: a song's listens are its data
 * count plus the plays reported. Data: songs.json and music.json (lyrics, qualities, adRings).
 */
public class PlayArea {

	private final ContentServer server;
	/** Plays reported per song, and per user and song. */
	private final Map<Long, Integer> plays = new HashMap<Long, Integer>();
	private final Map<String, Integer> userPlays = new HashMap<String, Integer>();
	private final Map<String, Integer> reports = new HashMap<String, Integer>();

	PlayArea(ContentServer server) {
		this.server = server;
		server.register("get_ring", this::getRing);
		server.register("get_bit_rate_list", this::getBitRateList);
		server.register("get_user_listen_download_bit_config", this::getBitConfig);
		server.register("get_advertise_ring", this::getAdvertiseRing);
		server.register("get_music_list_by_song_id", this::getMusicListBySongId);
		server.register("res_play_notify", this::resPlayNotify);
		server.register("res_download_notify", params -> report("res_download_notify", params.lng("resId", 0)));
		server.register("mv_play_notify", params -> report("mv_play_notify", params.lng("resId", 0)));
		server.register("ad_upload", params -> report("ad_upload", params.lng("ad_id", 0)));
	}

	/** The song's listens: its data count plus the plays reported. */
	public synchronized long listens(JsonObject song) {
		Integer played = plays.get(song.get("id").getAsLong());
		return song.get("listenCount").getAsLong() + (played == null ? 0 : played);
	}

	/** How often this user has played the song. */
	public synchronized int plays(String user, long songId) {
		Integer played = userPlays.get(user + "/" + songId);
		return played == null ? 0 : played;
	}

	/** Records one play of the song by the user. */
	public synchronized void played(String user, long songId) {
		Integer played = plays.get(songId);
		plays.put(songId, played == null ? 1 : played + 1);
		userPlays.put(user + "/" + songId, plays(user, songId) + 1);
	}

	/** How many reports of this kind ("res_download_notify", ...) named this resource. */
	public synchronized int reports(String method, long resId) {
		Integer count = reports.get(method + "/" + resId);
		return count == null ? 0 : count;
	}

	private synchronized JsonObject report(String method, long resId) {
		reports.put(method + "/" + resId, reports(method, resId) + 1);
		return new JsonObject();
	}

	private JsonObject resPlayNotify(Params params) {
		if (server.data.byId("songs", params.lng("resId", 0)) != null) {
			played(params.user(), params.lng("resId", 0));
		}
		return report("res_play_notify", params.lng("resId", 0));
	}

	/** The song's lyric from music.json, "" when it has none. */
	public String lyric(long songId) {
		JsonObject lyrics = server.data.object("music").getAsJsonObject("lyrics");
		return lyrics.has(String.valueOf(songId)) ? lyrics.get(String.valueOf(songId)).getAsString() : "";
	}

	/** kind 3 gives the ringtone file, 4 the listen address, 5 and 7 the download address (of the quality asked). */
	private JsonObject getRing(Params params) {
		long id = params.lng("resId", 0);
		JsonObject song = server.res.song(id);
		if (song == null) {
			return ContentServer.error("1", "歌曲不存在");
		}
		int kind = params.integer("kind", 4);
		// A song without HQ is listened to and downloaded in standard quality at most.
		int bit = Math.min(params.integer("bitRate", 1), song.getAsJsonObject("flag").get("hqFlag").getAsInt() == 1 ? 2 : 1);
		JsonObject reply = new JsonObject();
		reply.addProperty("resId", id);
		reply.addProperty("songer", song.get("resName").getAsString());
		reply.addProperty("singger", song.get("singer").getAsString());
		reply.addProperty("lyric", lyric(id));
		reply.addProperty("finishTime", 0);
		reply.addProperty("popupMode", 1);
		reply.addProperty("albumId", song.get("albumId").getAsLong());
		reply.addProperty("album", song.get("album").getAsString());
		reply.addProperty("albumPic", server.mediaUrl("album" + song.get("albumId").getAsLong() + ".png"));
		reply.addProperty("singerId", song.get("singerId").getAsLong());
		reply.addProperty("singerPic", server.mediaUrl("singer" + song.get("singerId").getAsLong() + ".png"));
		reply.addProperty("listenHq", song.getAsJsonObject("flag").get("hqFlag").getAsInt());
		reply.addProperty("isSubscribeHQ", 0);
		reply.add("flag", song.getAsJsonObject("flag"));
		reply.addProperty("parentPath", params.str("parentPath", ""));
		JsonArray pics = new JsonArray();
		JsonObject pic = new JsonObject();
		pic.addProperty("picUrl", server.mediaUrl("singer" + song.get("singerId").getAsLong() + "_photo.png"));
		pics.add(pic);
		reply.add("pics", pics);
		if (kind == 4) {
			reply.addProperty("fullListUrl", server.mediaUrl("song" + id + "_" + bit + ".wav"));
		} else if (kind == 5 || kind == 7) {
			reply.addProperty("fullDownloadUrl", server.mediaUrl("song" + id + "_" + bit + ".wav"));
			reply.addProperty("fullDownloadBit", bit);
		} else if (kind == 3) {
			JsonArray rings = new JsonArray();
			JsonObject ring = new JsonObject();
			ring.addProperty("ringId", id);
			ring.addProperty("ringUrl", server.mediaUrl("ring" + id + ".wav"));
			rings.add(ring);
			reply.add("rings", rings);
		}
		return reply;
	}

	private static JsonObject button(String text, JsonObject choice) {
		JsonObject button = new JsonObject();
		button.addProperty("text", text);
		button.addProperty("url", "msg://" + choice);
		button.addProperty("useable", true);
		return button;
	}

	/** resType 6 lists the song's MV definitions, otherwise its download qualities. */
	private JsonObject getBitRateList(Params params) {
		long id = params.lng("resId", 0);
		JsonObject song = server.data.byId("songs", id);
		if (song == null) {
			return ContentServer.error("1", "歌曲不存在");
		}
		JsonArray buttons = new JsonArray();
		JsonArray extButtons = new JsonArray();
		JsonObject dialog = new JsonObject();
		// the dialog's player previews the song, or its MV
		JsonObject miniPlayer = new JsonObject();
		miniPlayer.addProperty("song", song.get("name").getAsString());
		dialog.add("miniPlayer", miniPlayer);
		if (params.integer("resType", 5) == 6) {
			miniPlayer.addProperty("url", server.mediaUrl("mv" + id + "_0.wav"));
			dialog.addProperty("title", "选择清晰度");
			String[] names = {"标清", "超清", "高清"};
			for (int type = 0; song.get("mv").getAsBoolean() && type < names.length; type++) {
				JsonObject choice = new JsonObject();
				choice.addProperty("url", server.mediaUrl("mv" + id + "_" + type + ".wav"));
				choice.addProperty("bit", type);
				buttons.add(button(names[type], choice));
			}
		} else {
			dialog.addProperty("title", "选择下载音质");
			// a list to choose from (type 3), confirmed with its OK button
			dialog.addProperty("type", 3);
			JsonObject ok = new JsonObject();
			ok.addProperty("text", "确定");
			dialog.add("sureButtonString", ok);
			JsonArray qualities = server.data.object("music").getAsJsonArray("qualities");
			int best = song.get("hq").getAsBoolean() ? 3 : 1;
			for (JsonElement element : qualities) {
				int bit = element.getAsJsonObject().get("bitRate").getAsInt();
				if (bit <= best) {
					JsonObject choice = new JsonObject();
					choice.addProperty("type", "download");
					choice.addProperty("url", server.mediaUrl("song" + id + "_" + bit + ".wav"));
					choice.addProperty("bit", bit);
					buttons.add(button(element.getAsJsonObject().get("bitRateName").getAsString(), choice));
				}
			}
			// what a user who is no VIP gets for a VIP quality: no download (the VIP page is the app's own)
			JsonObject cancel = new JsonObject();
			cancel.addProperty("type", "cancel");
			extButtons.add(button("查看VIP权益", cancel));
			miniPlayer.addProperty("url", server.mediaUrl("song" + id + ".wav"));
		}
		dialog.addProperty("message", song.get("name").getAsString());
		dialog.add("buttons", buttons);
		dialog.add("extButtons", extButtons);
		JsonObject reply = new JsonObject();
		reply.add("result", dialog);
		return reply;
	}

	private JsonObject getBitConfig(Params params) {
		JsonArray configs = new JsonArray();
		for (JsonElement quality : server.data.object("music").getAsJsonArray("qualities")) {
			JsonObject config = quality.getAsJsonObject().deepCopy();
			config.addProperty("display", 1);
			configs.add(config);
		}
		JsonObject reply = new JsonObject();
		reply.add("downloadConfigWithALL", configs);
		reply.add("listenConfig", configs);
		reply.add("listenConfigWithWifi", configs);
		return reply;
	}

	private JsonObject getAdvertiseRing(Params params) {
		JsonArray rings = new JsonArray();
		for (JsonElement element : server.data.object("music").getAsJsonArray("adRings")) {
			JsonObject ring = element.getAsJsonObject().deepCopy();
			long id = ring.get("advertiseId").getAsLong();
			ring.addProperty("ringUrl", server.mediaUrl("ad" + id + ".wav"));
			ring.addProperty("bigPic", server.mediaUrl("ad" + id + ".png"));
			ring.addProperty("jumpHref", server.res.url(ring.get("jumpHref").getAsString()));
			rings.add(ring);
		}
		JsonObject reply = new JsonObject();
		reply.add("result", rings);
		return reply;
	}

	/** The playlists (of the data and the users' public ones) that hold the song. */
	private JsonObject getMusicListBySongId(Params params) {
		long id = params.lng("resid", 0);
		JsonArray found = new JsonArray();
		for (JsonObject playlist : server.playlists.squarePlaylists()) {
			if (playlist.getAsJsonArray("songs").contains(new JsonPrimitive(id))) {
				JsonObject item = new JsonObject();
				item.addProperty("resid", playlist.get("id").getAsLong());
				item.addProperty("name", playlist.get("name").getAsString());
				found.add(item);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("musicPlayListList", new ContentServer.Page(found, params.integer("page", 1), params.integer("size", 0)).items);
		return reply;
	}
}
