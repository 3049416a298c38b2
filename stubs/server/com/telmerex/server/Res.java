package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Builds the resources of the stand-in's data in the forms the app parses: the ResBase elements (Ring,
 * Singer, Album, PlayList, Catalog, ColorRing, RingBox, App, chosen by resType) and the music-library
 * song items.
 */
public class Res {

	private final ContentServer server;

	Res(ContentServer server) {
		this.server = server;
	}

	/** "media:name" in the data stands for a file the stand-in serves. */
	public String url(String value) {
		return value != null && value.startsWith("media:") ? server.mediaUrl(value.substring(6)) : value;
	}

	/** The resource of this resType and id, or null. */
	public JsonObject byType(int resType, long id) {
		switch (resType) {
			case 5:
			case 6:
				return song(id);
			case 54:
				return singer(id);
			case 44:
				return album(id);
			case 34:
				return playlist(id);
			case 33:
				return ringBox(id);
			case 4:
				return colorRing(id);
			case 65:
				return app(id);
			default:
				return resType == 10 || String.valueOf(resType).startsWith("32") ? catalog(id) : null;
		}
	}

	/** A reference in the data such as "song:1001", or null. */
	public JsonObject byRef(String ref) {
		String kind = ref.substring(0, ref.indexOf(':'));
		long id = Long.parseLong(ref.substring(ref.indexOf(':') + 1));
		switch (kind) {
			case "song":
				return song(id);
			case "singer":
				return singer(id);
			case "album":
				return album(id);
			case "playlist":
				return playlist(id);
			case "catalog":
				return catalog(id);
			case "colorring":
				return colorRing(id);
			case "ringbox":
				return ringBox(id);
			case "app":
				return app(id);
			default:
				return null;
		}
	}

	private JsonObject base(int resType, long id, String name, String desc, String image) {
		JsonObject res = new JsonObject();
		res.addProperty("resId", id);
		res.addProperty("parentId", 0);
		res.addProperty("resType", resType);
		res.addProperty("resName", name);
		res.addProperty("resDesc", desc);
		res.addProperty("isHot", false);
		JsonObject picture = new JsonObject();
		picture.addProperty("smallImage", server.mediaUrl(image));
		picture.addProperty("bigImage", server.mediaUrl(image));
		picture.addProperty("isTitle", true);
		picture.addProperty("width", 96);
		picture.addProperty("height", 96);
		JsonArray pictures = new JsonArray();
		pictures.add(picture);
		res.add("picture", pictures);
		return res;
	}

	private static String str(JsonObject item, String key) {
		return item.has(key) ? item.get(key).getAsString() : "";
	}

	private static long num(JsonObject item, String key) {
		return item.has(key) ? item.get(key).getAsLong() : 0;
	}

	private String singerName(JsonObject song) {
		JsonObject singer = server.data.byId("singers", num(song, "singerId"));
		return singer == null ? "" : str(singer, "name");
	}

	private String songImage(JsonObject song) {
		return num(song, "albumId") != 0 ? "album" + num(song, "albumId") + ".png" : "singer" + num(song, "singerId") + ".png";
	}

	public JsonObject song(long id) {
		JsonObject song = server.data.byId("songs", id);
		if (song == null) {
			return null;
		}
		JsonObject album = server.data.byId("albums", num(song, "albumId"));
		JsonObject res = base(5, id, str(song, "name"), singerName(song), songImage(song));
		res.addProperty("singer", singerName(song));
		res.addProperty("singerId", num(song, "singerId"));
		res.addProperty("album", album == null ? "" : str(album, "name"));
		res.addProperty("albumId", num(song, "albumId"));
		res.addProperty("playTime", num(song, "playTime"));
		res.addProperty("listenCount", num(song, "listenCount"));
		res.addProperty("faviorCount", num(song, "faviorCount"));
		res.addProperty("resPic", server.mediaUrl(songImage(song)));
		boolean colorRing = false;
		for (JsonElement ring : server.data.list("colorrings")) {
			colorRing |= num(ring.getAsJsonObject(), "songId") == id;
		}
		JsonObject flag = new JsonObject();
		flag.addProperty("listenFlag", 1);
		flag.addProperty("downFlag", 1);
		flag.addProperty("crFlag", colorRing ? 1 : 0);
		flag.addProperty("crListenFlag", colorRing ? 1 : 0);
		flag.addProperty("mvFlag", song.get("mv").getAsBoolean() ? 1 : 0);
		flag.addProperty("hqFlag", song.get("hq").getAsBoolean() ? 1 : 0);
		flag.addProperty("contentId", id);
		// a priced song is listened to only once paid
		flag.addProperty("listenPriceFlag", song.has("priced") && !server.pays.isPaid(String.valueOf(id)) ? 1 : 0);
		res.add("flag", flag);
		return res;
	}

	public JsonObject singer(long id) {
		JsonObject singer = server.data.byId("singers", id);
		if (singer == null) {
			return null;
		}
		int songNum = 0;
		for (JsonElement song : server.data.list("songs")) {
			songNum += num(song.getAsJsonObject(), "singerId") == id ? 1 : 0;
		}
		JsonObject res = base(54, id, str(singer, "name"), str(singer, "desc"), "singer" + id + ".png");
		res.addProperty("areaName", str(singer, "areaName"));
		res.addProperty("birthday", str(singer, "birthday"));
		res.addProperty("songNum", songNum);
		res.addProperty("childrenType", 5);
		res.addProperty("gender", str(singer, "gender"));
		return res;
	}

	public JsonObject album(long id) {
		JsonObject album = server.data.byId("albums", id);
		if (album == null) {
			return null;
		}
		JsonObject singer = server.data.byId("singers", num(album, "singerId"));
		long listenCount = 0;
		long faviorCount = 0;
		for (JsonElement songId : album.getAsJsonArray("songs")) {
			listenCount += num(server.data.byId("songs", songId.getAsLong()), "listenCount");
			faviorCount += num(server.data.byId("songs", songId.getAsLong()), "faviorCount");
		}
		JsonObject res = base(44, id, str(album, "name"), str(album, "desc"), "album" + id + ".png");
		res.addProperty("singer", singer == null ? "" : str(singer, "name"));
		res.addProperty("album", str(album, "name"));
		res.addProperty("publishTime", str(album, "publishTime"));
		res.addProperty("songNum", album.getAsJsonArray("songs").size());
		res.addProperty("listenCount", listenCount);
		res.addProperty("faviorCount", faviorCount);
		res.addProperty("childrenType", 5);
		return res;
	}

	public JsonObject playlist(long id) {
		JsonObject playlist = server.data.byId("playlists", id);
		if (playlist == null) {
			return null;
		}
		JsonObject res = base(34, id, str(playlist, "name"), str(playlist, "desc"), "playlist" + id + ".png");
		StringBuilder tags = new StringBuilder();
		for (JsonElement tag : playlist.getAsJsonArray("tags")) {
			tags.append(tags.length() > 0 ? "," : "").append(tag.getAsString());
		}
		JsonArray childrens = new JsonArray();
		for (JsonElement songId : playlist.getAsJsonArray("songs")) {
			childrens.add(song(songId.getAsLong()));
		}
		res.addProperty("creator", str(playlist, "creator"));
		res.addProperty("creatorUserId", num(playlist, "creatorId"));
		res.addProperty("creatorImage", server.mediaUrl("user" + num(playlist, "creatorId") + ".png"));
		res.addProperty("listenCount", num(playlist, "listenCount"));
		res.addProperty("faviorCount", num(playlist, "faviorCount"));
		res.addProperty("tags", tags.toString());
		res.addProperty("isPublic", 1);
		res.addProperty("childrenType", 5);
		res.addProperty("childrenCount", childrens.size());
		res.add("childrens", childrens);
		return res;
	}

	public JsonObject catalog(long id) {
		JsonObject catalog = server.data.byId("catalogs", id);
		if (catalog == null) {
			return null;
		}
		JsonArray children = catalog.getAsJsonArray("children");
		JsonObject res = base(catalog.get("resType").getAsInt(), id, str(catalog, "name"), "", "catalog" + id + ".png");
		JsonObject first = children.size() == 0 ? null : byRef(children.get(0).getAsString());
		res.addProperty("childrenType", first == null ? 0 : first.get("resType").getAsInt());
		res.addProperty("childrenCount", children.size());
		return res;
	}

	public JsonObject colorRing(long id) {
		JsonObject ring = server.data.byId("colorrings", id);
		if (ring == null) {
			return null;
		}
		JsonObject song = server.data.byId("songs", num(ring, "songId"));
		JsonObject res = base(4, id, str(ring, "name"), singerName(song), songImage(song));
		res.addProperty("singer", singerName(song));
		res.addProperty("price", str(ring, "price"));
		res.addProperty("validity", str(ring, "validity"));
		res.addProperty("colorRingId", String.valueOf(id));
		res.addProperty("isDefault", false);
		res.addProperty("canUse", true);
		res.addProperty("canDefault", true);
		res.addProperty("canOrder", true);
		res.addProperty("canPresent", true);
		res.addProperty("canPlay", true);
		return res;
	}

	public JsonObject ringBox(long id) {
		JsonObject box = server.data.byId("ringboxes", id);
		if (box == null) {
			return null;
		}
		JsonArray rings = new JsonArray();
		for (JsonElement ringId : box.getAsJsonArray("rings")) {
			rings.add(colorRing(ringId.getAsLong()));
		}
		JsonObject res = base(33, id, str(box, "name"), str(box, "desc"), "ringbox" + id + ".png");
		res.addProperty("price", str(box, "price"));
		res.addProperty("validity", str(box, "validity"));
		res.addProperty("colorRingId", String.valueOf(id));
		res.addProperty("isDefault", false);
		res.addProperty("canUse", true);
		res.add("colorRingList", rings);
		return res;
	}

	public JsonObject app(long id) {
		JsonObject app = server.data.byId("apps", id);
		if (app == null) {
			return null;
		}
		JsonObject res = base(65, id, str(app, "name"), str(app, "desc"), "app" + id + ".png");
		JsonArray pictures = new JsonArray();
		pictures.add(server.mediaUrl("app" + id + "_shot.png"));
		res.addProperty("name", str(app, "name"));
		res.addProperty("logo", server.mediaUrl("app" + id + ".png"));
		res.addProperty("tag", str(app, "tag"));
		res.addProperty("downCount", num(app, "downCount"));
		res.addProperty("appPackage", str(app, "package"));
		res.addProperty("fileSize", num(app, "fileSize"));
		res.addProperty("version", str(app, "version"));
		res.addProperty("descript", str(app, "desc"));
		res.addProperty("descriptText", str(app, "desc"));
		res.addProperty("produce", str(app, "produce"));
		res.addProperty("updateTime", str(app, "updateTime"));
		res.addProperty("appUrl", server.mediaUrl("app" + id + ".apk"));
		res.add("picList", pictures);
		return res;
	}

	/** A song in the music-library form (song_id, singer_name, qqInfo with its audio URL). */
	public JsonObject libSong(long id) {
		JsonObject song = server.data.byId("songs", id);
		JsonObject item = new JsonObject();
		item.addProperty("song_id", id);
		item.addProperty("song_name", str(song, "name"));
		item.addProperty("singer_id", num(song, "singerId"));
		item.addProperty("singer_name", singerName(song));
		item.addProperty("singer_pic_url", server.mediaUrl("singer" + num(song, "singerId") + ".png"));
		item.addProperty("favorite_count", num(song, "faviorCount"));
		item.addProperty("mv_tag", song.get("mv").getAsBoolean() ? 1 : 0);
		item.addProperty("hq_tag", song.get("hq").getAsBoolean() ? 1 : 0);
		item.addProperty("sq_tag", 0);
		item.addProperty("surpass_tag", 0);
		item.addProperty("mv_url", "");
		JsonObject url = new JsonObject();
		// the app numbers its listen qualities 1 流畅, 2 标准, 3 高品质, 4 超高品质
		url.addProperty("type", 2);
		url.addProperty("type_des", "标准品质");
		url.addProperty("url", server.mediaUrl("song" + id + ".wav"));
		url.addProperty("size", String.valueOf(Media.WAV_BYTES));
		JsonArray urls = new JsonArray();
		urls.add(url);
		JsonObject qqInfo = new JsonObject();
		qqInfo.add("qq_url_list", urls);
		item.add("qqInfo", qqInfo);
		return item;
	}
}
