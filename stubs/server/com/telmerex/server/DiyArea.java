package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Colour-ring DIY commands of the content server stand-in. The DIY works (from diys.json, then those
 * users save: cuts of a song, TTS rings, uploaded recordings) are kept in memory with their names,
 * listens and likes: cr_diy_get_hottest_ring / cr_diy_get_newest_ring (all works by listens or
 * date), cr_diy_works_ranking (by likes), cr_diy_author_ranking (authors by their works' listens),
 * cr_diy_get_mydiys, cr_diy_update_name, cr_diy_del_new, cr_diy_send_listen, cr_diy_send_zan, the
 * saves (cr_diy_edit_save, cr_diy_tts_save, cr_diy_record_upload_save, cr_diy_upload_and_config,
 * whose uploaded bytes are kept), cr_diy_recommend_list (songs to cut), the TTS materials
 * (cr_diy_backgound_music_list, cr_diy_speaks, cr_diy_ring_tts), cr_diy_ishang_get_ring, and the
 * DIY service on the user's RingArea account: cr_diy_is_open, cr_diy_sms_subscrible,
 * cr_diy_open_ok, cr_diy_quick_open, cr_diy_cancel_order, cr_diy_config, cr_diy_custom_config.
 * Opening answers as for an unpaid account unless a test set it paid. Data: diys.json,
 * diymaterials.json; a work's audio is served as diy<id>.wav, a TTS ring as tts<hash>.wav.
 */
public class DiyArea {

	private final ContentServer server;
	private List<JsonObject> works;
	/** Uploaded recordings by DIY id. */
	private final Map<Long, byte[]> recordings = new HashMap<Long, byte[]>();
	/** Files being uploaded in parts, by their uploadFilePath. */
	private final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
	private long nextId = 8101;
	private int uploadCount;

	DiyArea(ContentServer server) {
		this.server = server;
		server.register("cr_diy_is_open", this::isOpen);
		server.register("cr_diy_get_hottest_ring", params -> list(params, "listens"));
		server.register("cr_diy_get_newest_ring", params -> list(params, "date"));
		server.register("cr_diy_works_ranking", params -> list(params, "zans"));
		server.register("cr_diy_author_ranking", this::authorRanking);
		server.register("cr_diy_get_mydiys", this::myDiys);
		server.register("cr_diy_edit_save", this::editSave);
		server.register("cr_diy_update_name", this::updateName);
		server.register("cr_diy_del_new", this::delete);
		server.register("cr_diy_send_listen", params -> count(params, "listens"));
		server.register("cr_diy_send_zan", params -> count(params, "zans"));
		server.register("cr_diy_recommend_list", this::recommendList);
		server.register("cr_diy_backgound_music_list", this::backgroundMusics);
		server.register("cr_diy_speaks", this::speakers);
		server.register("cr_diy_ring_tts", this::ringTts);
		server.register("cr_diy_tts_save", this::ttsSave);
		server.register("cr_diy_record_upload_save", this::recordUploadSave);
		server.register("cr_diy_upload_and_config", this::uploadAndConfig);
		server.register("cr_diy_ishang_get_ring", this::ishangGetRing);
		server.register("cr_diy_sms_subscrible", this::smsSubscrible);
		server.register("cr_diy_open_ok", this::openOk);
		server.register("cr_diy_quick_open", this::quickOpen);
		// A dialog button's url is requested without a method (CmdGetDialog has no cmdId); the only
		// such button is the DIY order's.
		server.register("", this::quickOpen);
		server.register("cr_diy_cancel_order", this::cancelOrder);
		server.register("cr_diy_config", this::config);
		server.register("cr_diy_custom_config", this::customConfig);
	}

	private static String userName(String user) {
		return user.equals("0") ? "游客" : "用户" + user;
	}

	private synchronized List<JsonObject> all() {
		if (works == null) {
			works = new ArrayList<JsonObject>();
			for (JsonElement diy : server.data.list("diys")) {
				works.add(diy.getAsJsonObject().deepCopy());
			}
		}
		return new ArrayList<JsonObject>(works);
	}

	private JsonObject work(long id) {
		for (JsonObject diy : all()) {
			if (diy.get("id").getAsLong() == id) {
				return diy;
			}
		}
		return null;
	}

	/** Keeps a new work of the requesting user; its url is where its audio is served. */
	private synchronized JsonObject save(Params params, String name, int diyType, String url) {
		all();
		JsonObject diy = new JsonObject();
		diy.addProperty("id", nextId++);
		diy.addProperty("name", name);
		diy.addProperty("userId", params.user());
		diy.addProperty("userName", userName(params.user()));
		diy.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		diy.addProperty("diyType", diyType);
		diy.addProperty("url", url != null ? url : server.mediaUrl("diy" + diy.get("id").getAsLong() + ".wav"));
		diy.addProperty("listens", 0);
		diy.addProperty("zans", 0);
		diy.addProperty("crs", 0);
		diy.addProperty("comments", 0);
		works.add(diy);
		return diy;
	}

	/** A DIY work in the DiyProduct form. */
	private JsonObject product(JsonObject diy) {
		JsonObject product = new JsonObject();
		for (String key : new String[] {"userId", "userName", "date", "listens", "zans", "crs", "comments"}) {
			product.add(key, diy.get(key));
		}
		product.addProperty("diyId", diy.get("id").getAsLong());
		product.addProperty("diyName", diy.get("name").getAsString());
		product.addProperty("diyType", diy.has("diyType") ? diy.get("diyType").getAsInt() : 1);
		product.addProperty("diyUrl", diy.has("url") ? diy.get("url").getAsString() : server.mediaUrl("diy" + diy.get("id").getAsLong() + ".wav"));
		product.addProperty("userImg", server.mediaUrl("user" + diy.get("userId").getAsString() + ".png"));
		return product;
	}

	/** A DIY work in the ColorRing form, for the ring library of a user who set it as colour ring; null if absent. */
	JsonObject colorRing(long id) {
		JsonObject diy = work(id);
		if (diy == null) {
			return null;
		}
		JsonObject ring = new JsonObject();
		ring.addProperty("resId", id);
		ring.addProperty("resType", 4);
		ring.addProperty("resName", diy.get("name").getAsString());
		ring.addProperty("singer", diy.get("userName").getAsString());
		ring.addProperty("colorRingId", String.valueOf(id));
		ring.addProperty("canUse", true);
		ring.addProperty("canDefault", true);
		ring.addProperty("canPlay", true);
		return ring;
	}

	private static JsonObject page(JsonArray items, Params params) {
		ContentServer.Page page = new ContentServer.Page(items, params.integer("pageNum", 1), params.integer("maxRows", 0));
		JsonObject reply = new JsonObject();
		reply.addProperty("totalPage", page.totalPage);
		reply.addProperty("pageNum", page.pageNum);
		reply.addProperty("totalRows", page.totalRows);
		reply.add("list", page.items);
		return reply;
	}

	private JsonObject isOpen(Params params) {
		RingArea.Account account = server.rings.account(params.user());
		JsonObject reply = new JsonObject();
		reply.addProperty("crOpen", account.crOpen ? 1 : 0);
		reply.addProperty("crDiyOpen", account.crDiyOpen ? 1 : 0);
		reply.addProperty("canCancelOrder", account.crDiyOpen ? 1 : 0);
		return reply;
	}

	/** All DIY works, the largest value of the key first. */
	private JsonObject list(Params params, String key) {
		List<JsonObject> all = all();
		all.sort(key.equals("date")
				? (a, b) -> b.get(key).getAsString().compareTo(a.get(key).getAsString())
				: (a, b) -> Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong()));
		JsonArray products = new JsonArray();
		for (JsonObject diy : all) {
			products.add(product(diy));
		}
		return page(products, params);
	}

	/** Authors with their works' listens and likes summed and their works counted, most listened first. */
	private JsonObject authorRanking(Params params) {
		Map<String, JsonObject> authors = new LinkedHashMap<String, JsonObject>();
		for (JsonObject diy : all()) {
			String userId = diy.get("userId").getAsString();
			JsonObject author = authors.get(userId);
			if (author == null) {
				author = new JsonObject();
				author.addProperty("userId", userId);
				author.addProperty("userName", diy.get("userName").getAsString());
				author.addProperty("userImg", server.mediaUrl("user" + userId + ".png"));
				author.addProperty("listens", 0);
				author.addProperty("zans", 0);
				author.addProperty("totals", 0);
				authors.put(userId, author);
			}
			author.addProperty("listens", author.get("listens").getAsInt() + diy.get("listens").getAsInt());
			author.addProperty("zans", author.get("zans").getAsInt() + diy.get("zans").getAsInt());
			author.addProperty("totals", author.get("totals").getAsInt() + 1);
		}
		List<JsonObject> sorted = new ArrayList<JsonObject>(authors.values());
		sorted.sort(Comparator.comparingInt((JsonObject author) -> author.get("listens").getAsInt()).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject author : sorted) {
			list.add(author);
		}
		return page(list, params);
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
		JsonObject reply = page(products, params);
		reply.addProperty("userId", userId);
		reply.addProperty("userName", userName);
		reply.addProperty("userImg", server.mediaUrl("user" + userId + ".png"));
		reply.addProperty("totals", reply.get("totalRows").getAsInt());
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
		JsonObject diy = save(params, name.isEmpty() ? song.get("name").getAsString() : name, 1, null);
		diy.addProperty("songId", song.get("id").getAsLong());
		diy.addProperty("startTime", startTime);
		diy.addProperty("endTime", endTime);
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

	/** The requesting user's own work, or null. */
	private JsonObject ownWork(Params params, long id) {
		JsonObject diy = work(id);
		return diy != null && diy.get("userId").getAsString().equals(params.user()) ? diy : null;
	}

	private synchronized JsonObject updateName(Params params) {
		JsonObject diy = ownWork(params, params.lng("diyId", 0));
		String name = params.str("diyName", "").trim();
		if (diy == null) {
			return ContentServer.error("1", "只能修改自己的作品");
		}
		if (name.isEmpty()) {
			return ContentServer.error("2", "名称不能为空");
		}
		diy.addProperty("name", name);
		JsonObject reply = ContentServer.ok("修改成功");
		reply.addProperty("status", 1);
		return reply;
	}

	/** diyId: the ids of the user's works joined by "|"; they also leave the user's ring library. */
	private synchronized JsonObject delete(Params params) {
		RingArea.Account account = server.rings.account(params.user());
		int deleted = 0;
		for (String id : params.str("diyId", "").split("\\|")) {
			JsonObject diy = id.trim().isEmpty() ? null : ownWork(params, Long.parseLong(id.trim()));
			if (diy != null) {
				works.remove(diy);
				Long diyId = diy.get("id").getAsLong();
				recordings.remove(diyId);
				account.colorRings.remove(diyId);
				if (account.defaultRing == diyId) {
					account.defaultRing = 0;
				}
				deleted++;
			}
		}
		return deleted == 0 ? ContentServer.error("1", "没有可删除的作品") : ContentServer.ok("0");
	}

	/** Adds one to a work's listens or likes; the reply carries the new like count. */
	private synchronized JsonObject count(Params params, String key) {
		JsonObject diy = work(params.lng("diyId", 0));
		if (diy == null) {
			return ContentServer.error("1", "作品不存在");
		}
		diy.addProperty(key, diy.get(key).getAsInt() + 1);
		JsonObject reply = new JsonObject();
		reply.addProperty("zanNum", diy.get("zans").getAsInt());
		return reply;
	}

	/** Songs to cut, those most cut into DIY works first, then the most listened. */
	private JsonObject recommendList(Params params) {
		Map<Long, Integer> cuts = new HashMap<Long, Integer>();
		for (JsonObject diy : all()) {
			if (diy.has("songId")) {
				cuts.merge(diy.get("songId").getAsLong(), 1, Integer::sum);
			}
		}
		List<JsonObject> songs = new ArrayList<JsonObject>();
		for (JsonElement song : server.data.list("songs")) {
			songs.add(song.getAsJsonObject());
		}
		songs.sort(Comparator.comparingInt((JsonObject song) -> cuts.getOrDefault(song.get("id").getAsLong(), 0))
				.thenComparingLong(song -> song.get("listenCount").getAsLong()).reversed());
		JsonArray resList = new JsonArray();
		for (JsonObject song : songs) {
			resList.add(server.res.song(song.get("id").getAsLong()));
		}
		JsonObject reply = page(resList, params);
		reply.add("resList", reply.remove("list"));
		return reply;
	}

	private JsonObject backgroundMusics(Params params) {
		JsonArray list = new JsonArray();
		for (JsonElement element : server.data.object("diymaterials").getAsJsonArray("backgroundMusics")) {
			JsonObject music = element.getAsJsonObject().deepCopy();
			String no = music.get("bgMusicNo").getAsString();
			music.addProperty("status", "1");
			music.addProperty("bgMusicUrl", server.mediaUrl(no + ".wav"));
			music.addProperty("bgMusicFileName", no + ".wav");
			music.addProperty("bgMusicFileFormatNo", "wav");
			list.add(music);
		}
		JsonObject reply = new JsonObject();
		reply.add("list", list);
		return reply;
	}

	private JsonObject speakers(Params params) {
		JsonObject speakers = new JsonObject();
		speakers.add("speakerAndType", server.data.object("diymaterials").getAsJsonArray("speakers"));
		JsonObject reply = new JsonObject();
		reply.add("arrayOfSpeakerAndType", speakers);
		return reply;
	}

	/** The text read by the speaker over the background music: a ring served under a name made of all three. */
	private JsonObject ringTts(Params params) {
		String text = params.str("tTSText", "").trim();
		String speakerNo = params.str("SpeakerNo", "");
		boolean known = false;
		for (JsonElement speaker : server.data.object("diymaterials").getAsJsonArray("speakers")) {
			known |= speaker.getAsJsonObject().get("speakerNo").getAsString().equals(speakerNo);
		}
		if (text.isEmpty()) {
			return ContentServer.error("1", "请输入文字");
		}
		if (!known) {
			return ContentServer.error("2", "发音人不存在");
		}
		String key = speakerNo + "|" + text + "|" + params.str("bgAudioUrl", "");
		JsonObject reply = new JsonObject();
		reply.addProperty("resultAudioUrl", server.mediaUrl("tts" + Integer.toHexString(key.hashCode()) + ".wav"));
		return reply;
	}

	private JsonObject ttsSave(Params params) {
		String name = params.str("diyName", "").trim();
		String url = params.str("resUrl", "");
		if (name.isEmpty() || url.isEmpty()) {
			return ContentServer.error("1", "名称或铃音地址为空");
		}
		save(params, name, 3, url);
		JsonObject reply = ContentServer.ok("保存成功");
		reply.addProperty("status", 1);
		return reply;
	}

	/** fileBytes: the recording in Base64; it is kept with the new work. */
	private synchronized JsonObject recordUploadSave(Params params) {
		byte[] bytes = Base64.getMimeDecoder().decode(params.str("fileBytes", ""));
		if (bytes.length == 0) {
			return ContentServer.error("1", "录音数据为空");
		}
		String name = params.str("diyName", "").trim();
		JsonObject diy = save(params, name.isEmpty() ? "我的录音" : name, 2, null);
		recordings.put(diy.get("id").getAsLong(), bytes);
		JsonObject reply = ContentServer.ok("保存成功");
		reply.addProperty("status", 1);
		return reply;
	}

	/**
	 * One part (uploadFile, Base64) of a file of fileSize bytes at startPos. The first part has no
	 * uploadFilePath and gets one. When the file is complete and matches md5 it is kept as a work
	 * named ringName and, for a user with the ring-back and DIY services open, set as colour ring.
	 */
	private synchronized JsonObject uploadAndConfig(Params params) {
		String path = params.str("uploadFilePath", "");
		if (path.isEmpty()) {
			path = "/upload/" + params.user() + "/" + (++uploadCount) + ".wav";
			uploads.put(path, new ByteArrayOutputStream());
		}
		ByteArrayOutputStream file = uploads.get(path);
		if (file == null || file.size() != params.integer("startPos", -1)) {
			return ContentServer.error("1", "续传位置不正确");
		}
		byte[] part = Base64.getMimeDecoder().decode(params.str("uploadFile", ""));
		file.write(part, 0, part.length);
		JsonObject reply = new JsonObject();
		reply.addProperty("uploadFilePath", path);
		reply.addProperty("uploadStatus", 0);
		reply.addProperty("configStatus", 0);
		if (file.size() < params.integer("fileSize", 0)) {
			return reply;
		}
		uploads.remove(path);
		if (!md5(file.toByteArray()).equalsIgnoreCase(params.str("md5", ""))) {
			return ContentServer.error("2", "文件校验失败");
		}
		String name = params.str("ringName", "").trim();
		JsonObject diy = save(params, name.isEmpty() ? "我的铃音" : name, 2, null);
		long diyId = diy.get("id").getAsLong();
		recordings.put(diyId, file.toByteArray());
		reply.addProperty("uploadStatus", 1);
		RingArea.Account account = server.rings.account(params.user());
		if (account.crOpen && account.crDiyOpen) {
			account.colorRings.add(diyId);
			account.defaultRing = diyId;
			reply.addProperty("configStatus", 1);
		}
		return reply;
	}

	private static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A song's download address (kind 5) and lyric, for the DIY cutter. */
	private JsonObject ishangGetRing(Params params) {
		JsonObject song = server.res.song(params.lng("resId", 0));
		if (song == null) {
			return ContentServer.error("1", "铃音资源不存在");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("resId", song.get("resId").getAsLong());
		reply.addProperty("songer", song.get("resName").getAsString());
		reply.addProperty("fullDownloadUrl", server.mediaUrl("song" + song.get("resId").getAsLong() + ".wav"));
		reply.addProperty("lyric", "[00:00.00]" + song.get("resName").getAsString() + " - " + song.get("singer").getAsString());
		return reply;
	}

	/** The DIY order dialog: its message, the order button (requested without a method) and the price. */
	private JsonObject smsSubscrible(Params params) {
		JsonObject order = new JsonObject();
		order.addProperty("text", "立即开通");
		order.addProperty("url", server.getHttpUrl());
		order.addProperty("useable", true);
		JsonObject price = new JsonObject();
		price.addProperty("text", "5元/月");
		price.addProperty("url", "");
		JsonArray buttons = new JsonArray();
		buttons.add(order);
		JsonArray extButtons = new JsonArray();
		extButtons.add(price);
		JsonObject dialog = new JsonObject();
		dialog.addProperty("title", "彩铃DIY");
		dialog.addProperty("message", "开通彩铃DIY，自制铃声可设为彩铃<br>录一段、写一段、剪一段，来电听到你的声音");
		dialog.addProperty("type", 1);
		dialog.add("buttons", buttons);
		dialog.add("extButtons", extButtons);
		JsonObject reply = new JsonObject();
		reply.add("result", dialog);
		return reply;
	}

	private JsonObject openOk(Params params) {
		RingArea.Account account = server.rings.account(params.user());
		if (!account.paid) {
			return ContentServer.error("1", "开通失败：您的账户尚未付费");
		}
		if (!account.crOpen) {
			return ContentServer.error("2", "请先开通彩铃功能");
		}
		account.crDiyOpen = true;
		return ContentServer.ok("彩铃DIY开通成功");
	}

	/** Opens the ring-back and DIY services at once. */
	private JsonObject quickOpen(Params params) {
		RingArea.Account account = server.rings.account(params.user());
		if (!account.paid) {
			return ContentServer.error("1", "开通失败：您的账户尚未付费");
		}
		account.crOpen = true;
		account.crDiyOpen = true;
		return ContentServer.ok("彩铃及彩铃DIY开通成功");
	}

	private JsonObject cancelOrder(Params params) {
		RingArea.Account account = server.rings.account(params.user());
		if (!account.crDiyOpen) {
			return ContentServer.error("1", "您尚未开通彩铃DIY");
		}
		account.crDiyOpen = false;
		return ContentServer.ok("退订成功");
	}

	private JsonObject config(Params params) {
		RingArea.Account account = server.rings.account(params.user());
		return account.crOpen && account.crDiyOpen ? ContentServer.ok("配置成功") : ContentServer.error("1", "您尚未开通彩铃DIY");
	}

	/** Puts a work into the user's ring library as the ring that plays (diytpye 0, 1 or 2). */
	private synchronized JsonObject customConfig(Params params) {
		long diyId = params.lng("diyId", 0);
		if (work(diyId) == null) {
			return ContentServer.error("1", "作品不存在");
		}
		RingArea.Account account = server.rings.account(params.user());
		JsonObject reply;
		if (account.crOpen && account.crDiyOpen) {
			if (!account.colorRings.contains(diyId)) {
				account.colorRings.add(diyId);
			}
			account.defaultRing = diyId;
			reply = ContentServer.ok("设置彩铃成功");
			reply.addProperty("success", 1);
		} else {
			reply = ContentServer.ok("您尚未开通彩铃DIY，请先开通");
			reply.addProperty("success", 0);
		}
		return reply;
	}
}
