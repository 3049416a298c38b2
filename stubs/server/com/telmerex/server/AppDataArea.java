package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * App-data commands of the content server stand-in: what a share carries (song, album, MV or playlist,
 * the app itself) and the shares reported back, the splash picture and its ad, patches, the more
 * page's banners and the prize activities. Data: appdata.json; pictures and pages are served by Media.
 */
public class AppDataArea {

	private final ContentServer server;
	/** Shares reported per "source resId". */
	private final Map<String, Integer> shares = new HashMap<String, Integer>();

	AppDataArea(ContentServer server) {
		this.server = server;
		server.register("get_album_share_url", this::albumShare);
		server.register("get_ring_share_url", this::ringShare);
		server.register("get_client_share_url", this::clientShare);
		server.register("share_feedback", this::shareFeedback);
		server.register("get_loading_data_pic", this::loadingPic);
		server.register("get_patch", this::patch);
		server.register("get_more_advertise", this::moreAdvertise);
		server.register("get_active_list", this::activeList);
	}

	private JsonObject data() {
		return server.data.object("appdata");
	}

	private String url(JsonObject item, String key) {
		return server.res.url(item.get(key).getAsString());
	}

	/** The first picture of a resource. */
	private static String picture(JsonObject res) {
		return res.getAsJsonArray("picture").get(0).getAsJsonObject().get("bigImage").getAsString();
	}

	private JsonObject albumShare(Params params) {
		// the app sends albumType 1 or 2 for an album and 3 for a playlist; the MV player sends 1 with an MV
		int albumType = params.integer("albumType", 0);
		int resType = albumType == 3 ? 34 : 44;
		long id = params.lng("albumId", 0);
		JsonObject res = server.res.byType(resType, id);
		JsonObject song = server.data.byId("songs", id);
		if (res == null && albumType == 1 && song != null && song.get("mv").getAsBoolean()) {
			resType = 6;
			res = server.res.song(id);
		}
		if (res == null) {
			return ContentServer.error("1", "资源不存在");
		}
		String name = res.get("resName").getAsString();
		JsonObject reply = new JsonObject();
		reply.addProperty("album", name);
		reply.add("desc", res.get("resDesc"));
		reply.addProperty("pic", picture(res));
		reply.addProperty("content", "我在爱听新疆发现了《" + name + "》，一起来听吧");
		reply.addProperty("shareUrl", server.mediaUrl("share" + resType + "_" + id + ".html"));
		return reply;
	}

	private JsonObject ringShare(Params params) {
		long id = params.lng("resId", 0);
		JsonObject song = server.res.song(id);
		if (song == null) {
			return ContentServer.error("1", "资源不存在");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("musicUrl", server.mediaUrl("song" + id + ".wav"));
		reply.addProperty("pic", picture(song));
		reply.addProperty("content", "我正在爱听新疆听" + song.get("singer").getAsString() + "的《" + song.get("resName").getAsString() + "》");
		reply.addProperty("shareUrl", server.mediaUrl("share5_" + id + ".html"));
		reply.add("song", song.get("resName"));
		reply.add("singer", song.get("singer"));
		return reply;
	}

	private JsonObject clientShare(Params params) {
		JsonObject share = data().getAsJsonObject("clientShare");
		JsonObject reply = new JsonObject();
		reply.add("shareClientTitle", share.get("title"));
		reply.add("shareClientText", share.get("text"));
		reply.addProperty("shareWebUrl", url(share, "webUrl"));
		reply.addProperty("shareClientPic", url(share, "pic"));
		return reply;
	}

	/** How many shares of the resource (0 for the app or a page) the app reported on this channel. */
	public synchronized int shares(String source, long resId) {
		Integer count = shares.get(source + " " + resId);
		return count == null ? 0 : count;
	}

	private synchronized JsonObject shareFeedback(Params params) {
		String key = params.str("source", "") + " " + params.lng("resId", 0);
		shares.put(key, shares.containsKey(key) ? shares.get(key) + 1 : 1);
		return ContentServer.ok("分享成功");
	}

	/** The splash picture, its footer channel and its ad, a picture ad (bannerType 1) opening a page. */
	private JsonObject loadingPic(Params params) {
		JsonObject loading = data().getAsJsonObject("loading");
		JsonObject bean = loading.getAsJsonObject("bean").deepCopy();
		bean.addProperty("pic_url", url(bean, "pic_url"));
		bean.addProperty("url", url(bean, "url"));
		JsonObject reply = new JsonObject();
		reply.addProperty("picUrl", url(loading, "picUrl"));
		reply.add("picNum", loading.get("picNum"));
		reply.add("hasNew", loading.get("hasNew"));
		reply.add("bean", bean);
		return reply;
	}

	/** The patches for this version other than the one the app holds. */
	private JsonObject patch(Params params) {
		JsonArray patches = new JsonArray();
		for (JsonElement item : data().getAsJsonArray("patches")) {
			JsonObject patch = item.getAsJsonObject();
			if (patch.get("majorVersion").getAsString().equals(params.str("majorVersion", ""))
					&& !patch.get("patchFileName").getAsString().equals(params.str("patchFileName", ""))) {
				patches.add(patch);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("patchList", patches);
		return reply;
	}

	/** The banners, as Advertise resources (resType 66). */
	private JsonObject moreAdvertise(Params params) {
		JsonArray result = new JsonArray();
		for (JsonElement item : data().getAsJsonArray("advertises")) {
			JsonObject ad = item.getAsJsonObject().deepCopy();
			JsonObject picture = new JsonObject();
			picture.addProperty("bigImage", url(ad, "image"));
			picture.addProperty("smallImage", url(ad, "image"));
			JsonArray pictures = new JsonArray();
			pictures.add(picture);
			ad.remove("image");
			ad.add("picture", pictures);
			ad.addProperty("resType", 66);
			ad.addProperty("href", url(ad, "href"));
			result.add(ad);
		}
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	/** Every activity for resId 0, else that one; those marked banner are also the top ads. */
	private JsonObject activeList(Params params) {
		long id = params.lng("resId", 0);
		JsonArray advertiseList = new JsonArray();
		JsonArray activeList = new JsonArray();
		for (JsonElement item : data().getAsJsonArray("actives")) {
			JsonObject active = item.getAsJsonObject().deepCopy();
			if (id != 0 && active.get("id").getAsLong() != id) {
				continue;
			}
			active.addProperty("logo", url(active, "logo"));
			active.addProperty("icon", url(active, "icon"));
			active.addProperty("href", url(active, "href"));
			if (active.remove("banner").getAsBoolean()) {
				advertiseList.add(active);
			}
			activeList.add(active);
		}
		JsonObject reply = new JsonObject();
		reply.add("advertiseList", advertiseList);
		reply.add("activeList", activeList);
		return reply;
	}
}
