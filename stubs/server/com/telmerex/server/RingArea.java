package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ring-back tone (colour ring) commands of the content server stand-in: cr_list (the user's rings),
 * cr_set_default, cr_set_playmode, cr_delete, cr_open / cr_open_ok and cr_purchase_local (opening
 * the service and ordering), get_my_ring (a ring catalog's rings, paged), get_ringbox, get_ring_url,
 * evaluate_ring and cooperate_is_subscribe. Each user starts as an unpaid account: nothing opened,
 * ordered or subscribed; opening and ordering are refused until a test's own call sets the account
 * paid. Data: colorrings.json, ringboxes.json, ringcatalogs.json; each ring's audio is served as
 * ring<id>.wav.
 */
public class RingArea {

	/** One user's colour-ring account. */
	public static class Account {
		public boolean crOpen;
		public boolean crDiyOpen;
		/** 1 fixed (the default ring plays), 2 random. */
		public int playmode = 1;
		/** Colour rings and DIY works (set by cr_diy_custom_config) in the user's ring library. */
		public final List<Long> colorRings = new ArrayList<Long>();
		public final List<Long> ringBoxes = new ArrayList<Long>();
		public final Set<String> subscriptions = new HashSet<String>();
		/** The ring or ring box that plays to callers, 0 for none. */
		public long defaultRing;
		/** Only a test's own call sets this: an account that has paid may open services and order. */
		public boolean paid;
	}

	private final ContentServer server;
	/** Not guarded by this area's lock, so other areas may reach an account while holding their own. */
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** Per resource id, each user's evaType (1 thumbs-up, 2 thumbs-down). */
	private final Map<Long, Map<String, Integer>> evaluations = new HashMap<Long, Map<String, Integer>>();

	RingArea(ContentServer server) {
		this.server = server;
		server.register("cr_list", this::crList);
		server.register("cooperate_is_subscribe", this::cooperateIsSubscribe);
		server.register("cr_set_default", this::setDefault);
		server.register("cr_set_playmode", this::setPlaymode);
		server.register("cr_delete", this::delete);
		server.register("cr_open", this::open);
		server.register("cr_open_ok", this::openOk);
		server.register("cr_purchase_local", this::purchase);
		server.register("cr_present", this::present);
		server.register("get_my_ring", this::getMyRing);
		server.register("get_ringbox", this::getRingbox);
		server.register("get_ring_url", this::getRingUrl);
		server.register("evaluate_ring", this::evaluate);
	}

	public Account account(String user) {
		return accounts.computeIfAbsent(user, key -> new Account());
	}

	/** A colour ring of the data, or else a DIY work, in the ColorRing form. */
	private JsonObject ring(long id) {
		JsonObject ring = server.res.colorRing(id);
		return ring != null ? ring : server.diys.colorRing(id);
	}

	private synchronized JsonObject crList(Params params) {
		Account account = account(params.user());
		JsonArray colorRings = new JsonArray();
		for (long id : account.colorRings) {
			JsonObject ring = ring(id);
			ring.addProperty("isDefault", id == account.defaultRing);
			colorRings.add(ring);
		}
		JsonArray ringBoxes = new JsonArray();
		for (long id : account.ringBoxes) {
			JsonObject box = server.res.ringBox(id);
			box.addProperty("isDefault", id == account.defaultRing);
			ringBoxes.add(box);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", ""));
		reply.addProperty("isOpen", account.crOpen ? 1 : 0);
		reply.addProperty("playmode", account.playmode);
		reply.add("colorRingList", colorRings);
		reply.add("ringBoxList", ringBoxes);
		return reply;
	}

	private synchronized JsonObject cooperateIsSubscribe(Params params) {
		JsonObject reply = new JsonObject();
		reply.addProperty("isSubscribe", account(params.user()).subscriptions.contains(params.str("product_id", "")));
		return reply;
	}

	private synchronized JsonObject setDefault(Params params) {
		Account account = account(params.user());
		long resId = params.lng("resId", 0);
		if (!account.colorRings.contains(resId) && !account.ringBoxes.contains(resId)) {
			return ContentServer.error("1", "该彩铃不在您的彩铃库中");
		}
		account.defaultRing = resId;
		return ContentServer.ok("设置默认彩铃成功");
	}

	private synchronized JsonObject setPlaymode(Params params) {
		int playmode = params.integer("playmode", 0);
		if (playmode != 1 && playmode != 2) {
			return ContentServer.error("1", "播放模式不正确");
		}
		account(params.user()).playmode = playmode;
		return ContentServer.ok(playmode == 1 ? "已设为固定播放" : "已设为随机播放");
	}

	private synchronized JsonObject delete(Params params) {
		Account account = account(params.user());
		Long resId = params.lng("resId", 0);
		if (!account.colorRings.remove(resId) && !account.ringBoxes.remove(resId)) {
			return ContentServer.error("1", "该彩铃不在您的彩铃库中");
		}
		if (account.defaultRing == resId) {
			account.defaultRing = 0;
		}
		return ContentServer.ok("删除成功");
	}

	/** The confirmation text for opening the ring-back service. */
	private synchronized JsonObject open(Params params) {
		if (account(params.user()).crOpen) {
			return ContentServer.error("1", "您已开通彩铃功能");
		}
		return ContentServer.ok("开通彩铃功能5元/月，开通后可为来电设置个性彩铃，确定开通吗？");
	}

	private synchronized JsonObject openOk(Params params) {
		Account account = account(params.user());
		if (!account.paid) {
			return ContentServer.error("1", "开通失败：您的账户尚未付费");
		}
		account.crOpen = true;
		return ContentServer.ok("开通成功");
	}

	/** Orders a colour ring or ring box into the user's ring library; the reply carries the dialog to show. */
	/** A present is an order paid by the giver: refused like any order while the account is unpaid. */
	private synchronized JsonObject present(Params params) {
		long resId = params.lng("resId", 0);
		if (server.res.colorRing(resId) == null && server.res.ringBox(resId) == null) {
			return ContentServer.error("1", "该资源不支持赠送");
		}
		if (!account(params.user()).paid) {
			return ContentServer.error("3", "赠送未完成：您的账户尚未付费");
		}
		return ContentServer.ok("已赠送给" + params.str("mobile", ""));
	}

	private synchronized JsonObject purchase(Params params) {
		Account account = account(params.user());
		long resId = params.lng("resId", 0);
		// a song with a colour ring (its crFlag) orders that ring
		for (JsonElement ring : server.data.list("colorrings")) {
			if (ring.getAsJsonObject().get("songId").getAsLong() == resId) {
				resId = ring.getAsJsonObject().get("id").getAsLong();
			}
		}
		JsonObject box = server.res.ringBox(resId);
		JsonObject ring = server.res.colorRing(resId);
		JsonObject reply;
		if (box == null && ring == null) {
			reply = ContentServer.error("1", "该资源不支持彩铃订购");
		} else if (!account.crOpen) {
			reply = ContentServer.error("2", "您尚未开通彩铃功能，请先开通彩铃功能再订购");
		} else if (!account.paid) {
			reply = ContentServer.error("3", "订购未完成：您的账户尚未付费");
		} else {
			List<Long> library = box != null ? account.ringBoxes : account.colorRings;
			if (!library.contains(resId)) {
				library.add(resId);
			}
			reply = ContentServer.ok("恭喜您彩铃订购成功");
		}
		JsonObject button = new JsonObject();
		button.addProperty("text", "确定");
		button.addProperty("url", "");
		button.addProperty("useable", true);
		JsonArray buttons = new JsonArray();
		buttons.add(button);
		JsonObject dialog = new JsonObject();
		dialog.addProperty("title", "彩铃订购");
		dialog.addProperty("message", reply.get("resInfo").getAsString());
		dialog.addProperty("type", 1);
		dialog.add("buttons", buttons);
		dialog.add("extButtons", new JsonArray());
		// The order dialog shows what is ordered in its mini player; a box plays its first ring.
		JsonObject ordered = box != null ? box : ring;
		if (ordered != null) {
			long playId = box != null ? box.getAsJsonArray("colorRingList").get(0).getAsJsonObject().get("resId").getAsLong() : resId;
			JsonObject miniPlayer = new JsonObject();
			miniPlayer.addProperty("song", ordered.get("resName").getAsString());
			miniPlayer.addProperty("singer", box != null ? "" : ring.get("singer").getAsString());
			miniPlayer.addProperty("url", server.mediaUrl("ring" + playId + ".wav"));
			dialog.add("miniPlayer", miniPlayer);
		}
		reply.add("result", dialog);
		return reply;
	}

	/**
	 * ids: "catalogId_resType_page_rows". The rings of a ring catalog in the list form the ring
	 * screens show; the reply's parentPath is the request's without the trailing catalog id, which
	 * the screens append again.
	 */
	private JsonObject getMyRing(Params params) {
		String[] ids = params.str("ids", "").split("_");
		JsonObject catalog = ids.length == 4 ? server.data.byId("ringcatalogs", Long.parseLong(ids[0])) : null;
		if (catalog == null) {
			return ContentServer.error("1", "栏目不存在");
		}
		JsonArray songs = new JsonArray();
		for (JsonElement ringId : catalog.getAsJsonArray("rings")) {
			JsonObject ring = server.data.byId("colorrings", ringId.getAsLong());
			JsonObject song = server.res.song(ring.get("songId").getAsLong());
			long listenCount = song.get("listenCount").getAsLong();
			JsonObject listenUrl = new JsonObject();
			listenUrl.addProperty("url", server.mediaUrl("ring" + ringId.getAsLong() + ".wav"));
			JsonObject item = new JsonObject();
			item.addProperty("resId", ringId.getAsLong());
			item.addProperty("resType", 4);
			item.addProperty("parentId", catalog.get("id").getAsLong());
			item.addProperty("song_id", ringId.getAsLong());
			item.addProperty("resName", ring.get("name").getAsString());
			item.addProperty("singer_id", song.get("singerId").getAsLong());
			item.addProperty("singer_name", song.get("singer").getAsString());
			item.addProperty("listen_countstr", listenCount >= 10000 ? String.format("%.1f万", listenCount / 10000.0) : String.valueOf(listenCount));
			item.add("m_zlListenURL", listenUrl);
			songs.add(item);
		}
		ContentServer.Page page = new ContentServer.Page(songs, Integer.parseInt(ids[2]), Integer.parseInt(ids[3]));
		String parentPath = params.str("parentPath", "");
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", parentPath.endsWith(ids[0]) ? parentPath.substring(0, parentPath.length() - ids[0].length()) : parentPath);
		reply.add("songs", page.items);
		return reply;
	}

	private JsonObject getRingbox(Params params) {
		JsonObject box = server.res.ringBox(params.lng("resId", 0));
		if (box == null) {
			return ContentServer.error("1", "音乐盒不存在");
		}
		JsonObject reply = new JsonObject();
		reply.add("result", box);
		return reply;
	}

	private JsonObject getRingUrl(Params params) {
		long resId = params.lng("resId", 0);
		if (ring(resId) == null) {
			return ContentServer.error("1", "铃音不存在");
		}
		JsonObject result = new JsonObject();
		result.addProperty("url", server.mediaUrl("ring" + resId + ".wav"));
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	/** A user gives one thumbs-up (evaType 1) or thumbs-down (2) per resource. */
	private synchronized JsonObject evaluate(Params params) {
		long resId = params.lng("resId", 0);
		int evaType = params.integer("evaType", 0);
		if (server.res.byType(params.integer("resType", 0), resId) == null) {
			return ContentServer.error("1", "资源不存在");
		}
		Map<String, Integer> byUser = evaluations.get(resId);
		if (byUser == null) {
			byUser = new HashMap<String, Integer>();
			evaluations.put(resId, byUser);
		}
		if (byUser.containsKey(params.user())) {
			return ContentServer.error("2", "您已经评价过了");
		}
		byUser.put(params.user(), evaType);
		int count = 0;
		for (int given : byUser.values()) {
			count += given == evaType ? 1 : 0;
		}
		return ContentServer.ok((evaType == 1 ? "顶" : "踩") + "成功，共" + count + "人");
	}
}
