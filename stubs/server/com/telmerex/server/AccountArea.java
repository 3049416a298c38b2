package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Account commands of the content server stand-in: SMS codes, register, login, password reset,
 * authorize (the session the app sends as sessionId), logout, profile, avatar, phone binding, places,
 * music tags, the points of the daily sign-in and tasks, and the e-cloud token of the user's phone. Users and sessions are kept in memory;
 * a third-party sign-in (QQ, Weibo, telecom account) is mapped to a user of its own by its id or
 * token. Data: account.json (provinces, tags, missions).
 */
public class AccountArea {

	/** Points the daily sign-in adds. */
	static final int SIGN_IN_POINTS = 5;

	private final ContentServer server;
	private final Random random = new Random();
	private final Map<Long, JsonObject> users = new HashMap<Long, JsonObject>();
	/** sessionId to user id, 0 for a guest. */
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	/** The last SMS code sent to each phone. */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private long nextUserId = 10001;

	AccountArea(ContentServer server) {
		this.server = server;
		server.register("get_sms_verifycode", this::getSmsVerifycode);
		server.register("user_register", this::register);
		server.register("user_login", this::login);
		server.register("user_reset_password", this::resetPassword);
		server.register("user_authorize", this::authorize);
		server.register("third_authorize_logout", this::logout);
		server.register("get_user_info", this::getUserInfo);
		server.register("upload_user_info", this::uploadUserInfo);
		server.register("upload_user_image", this::uploadUserImage);
		server.register("user_phone_email_verify", this::verifyPhone);
		server.register("get_province_and_city", params -> reply("provinces", server.data.object("account").get("provinces")));
		server.register("get_user_member_tags", params -> reply("tags", server.data.object("account").get("tags")));
		server.register("get_user_mark_tags", this::markTags);
		server.register("query_user_member_tags", this::queryTags);
		server.register("user_score_sign_in", this::signIn);
		server.register("user_score_routing_action", this::scoreAction);
		server.register("user_score_task_rules", this::taskRules);
		server.register("get_score_share_app_client_url", this::inviteShare);
		server.register("get_access_token", this::cloudToken);
	}

	/** The SMS last sent to this phone: what its owner reads before typing the code. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The user the request's session is signed in as, or null for a guest or an unknown session. */
	public synchronized JsonObject user(Params params) {
		Long id = sessions.get(params.user());
		return id == null ? null : users.get(id);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static JsonObject reply(String key, JsonElement value) {
		JsonObject reply = new JsonObject();
		reply.add(key, value);
		return reply;
	}

	/** The user as UserInfo reads it: without the password, tags and sign-in date kept beside it. */
	JsonObject userInfo(JsonObject user) {
		JsonObject info = user.deepCopy();
		info.remove("password");
		info.remove("tags");
		info.remove("thirdKey");
		info.remove("lastSignIn");
		info.addProperty("isSignin", today().equals(str(user, "lastSignIn")) ? 1 : 0);
		return info;
	}

	private JsonObject userReply(JsonObject user, String resInfo) {
		JsonObject reply = ContentServer.ok(resInfo);
		reply.add("userInfo", userInfo(user));
		return reply;
	}

	private static String str(JsonObject item, String key) {
		return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
	}

	private JsonObject byField(String key, String value) {
		for (JsonObject user : users.values()) {
			if (!value.isEmpty() && value.equals(str(user, key))) {
				return user;
			}
		}
		return null;
	}

	private JsonObject newUser(int type) {
		long id = nextUserId++;
		JsonObject user = new JsonObject();
		user.addProperty("type", type);
		user.addProperty("userId", id);
		user.addProperty("loginAccountId", id);
		user.addProperty("memberId", "m" + id);
		user.addProperty("nickName", "爱听用户" + id);
		user.addProperty("mobile", "");
		user.addProperty("mobileVerify", 0);
		user.addProperty("mobileSource", 0);
		user.addProperty("gender", "0");
		user.addProperty("level", "1");
		user.addProperty("member", 0);
		user.addProperty("coinCount", 0);
		user.addProperty("signinDays", 0);
		user.addProperty("signinCoinCount", SIGN_IN_POINTS);
		user.addProperty("registerTime", now());
		user.add("tags", new JsonArray());
		users.put(id, user);
		return user;
	}

	/** Sends the phone a new six-digit code. */
	synchronized void sendSmsCode(String phone) {
		smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
	}

	/** Whether the code is the one last sent to the phone; a right code is used up. */
	synchronized boolean useSmsCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	private synchronized JsonObject getSmsVerifycode(Params params) {
		String phone = params.str("phone", "");
		if (!phone.matches("1\\d{10}")) {
			return ContentServer.error("1", "请输入正确的手机号码");
		}
		sendSmsCode(phone);
		return ContentServer.ok("验证码已发送，请注意查收短信");
	}

	private synchronized JsonObject register(Params params) {
		String phone = params.str("phone", "");
		String password = params.str("password", "");
		if (byField("mobile", phone) != null) {
			return ContentServer.error("2", "该手机号已注册");
		}
		if (password.length() < 6 || password.length() > 16) {
			return ContentServer.error("3", "密码长度为6-16位");
		}
		if (!useSmsCode(phone, params.str("verifycode", ""))) {
			return ContentServer.error("4", "验证码错误");
		}
		JsonObject user = newUser(1);
		user.addProperty("mobile", phone);
		user.addProperty("mobileVerify", 1);
		user.addProperty("userAccount", phone);
		user.addProperty("nickName", "爱听用户" + phone.substring(7));
		user.addProperty("email", params.str("mail", ""));
		user.addProperty("password", password);
		return ContentServer.ok("注册成功，请登录");
	}

	private synchronized JsonObject login(Params params) {
		JsonObject user = byField("mobile", params.str("loginAccount", ""));
		if (user == null || !user.has("password")) {
			return ContentServer.error("5", "该手机号未注册");
		}
		if (!str(user, "password").equals(params.str("password", ""))) {
			return ContentServer.error("6", "密码错误");
		}
		if (!sessions.containsKey(params.user())) {
			return ContentServer.error("7", "会话已失效，请重新打开客户端");
		}
		sessions.put(params.user(), user.get("userId").getAsLong());
		return ContentServer.ok("登录成功");
	}

	private synchronized JsonObject resetPassword(Params params) {
		String phone = params.str("loginAccount", "");
		String password = params.str("password", "");
		JsonObject user = byField("mobile", phone);
		if (user == null) {
			return ContentServer.error("5", "该手机号未注册");
		}
		if (password.length() < 6 || password.length() > 16) {
			return ContentServer.error("3", "密码长度为6-16位");
		}
		if (!useSmsCode(phone, params.str("verifyCode", ""))) {
			return ContentServer.error("4", "验证码错误");
		}
		user.addProperty("password", password);
		return ContentServer.ok("密码已修改，请用新密码登录");
	}

	/**
	 * Continues the session sent as sessionId, or starts a guest session; answers the session, its
	 * user (none for a guest) and the settings the app keeps in NetConfig.
	 */
	private synchronized JsonObject authorize(Params params) {
		String sessionId = params.user();
		if (!sessions.containsKey(sessionId)) {
			sessionId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			sessions.put(sessionId, 0L);
		}
		JsonObject reply = ContentServer.ok("鉴权成功");
		reply.addProperty("sessionId", sessionId);
		JsonObject user = users.get(sessions.get(sessionId));
		if (user != null) {
			reply.add("userInfo", userInfo(user));
		}
		JsonObject configs = new JsonObject();
		configs.addProperty("proxy_host", "127.0.0.1");
		configs.addProperty("proxy_port", String.valueOf(server.getPort()));
		configs.addProperty("proxy_authorization", sessionId);
		configs.addProperty("aboutHelpUrl", server.mediaUrl("help_about.html"));
		configs.addProperty("appId", "7000");
		// the app's own share text, with its download page, and the chat channels shown
		JsonObject share = server.data.object("appdata").getAsJsonObject("clientShare");
		configs.addProperty("shareClientText", share.get("text").getAsString() + " " + server.res.url(share.get("webUrl").getAsString()));
		configs.addProperty("isShowShareConfigure", "1");
		// the Xinjiang VIP package: its web pay page and product; offered to users of Xinjiang phones
		configs.addProperty("XinJiangVipPay", "1");
		configs.addProperty("XinJiangVipPayUrl", server.mediaUrl("xinjiang_vip.html"));
		configs.addProperty("XinJiangVipPayPid", "xinjiang_vip");
		if (user != null && !user.get("mobile").getAsString().isEmpty()) {
			configs.addProperty("mobileProvince", "新疆");
		}
		reply.add("configs", configs);
		return reply;
	}

	private synchronized JsonObject logout(Params params) {
		JsonObject user = user(params);
		if (user == null || user.get("loginAccountId").getAsLong() != params.lng("loginAccountId", 0)) {
			return ContentServer.error("8", "未登录该账号");
		}
		sessions.put(params.user(), 0L);
		return ContentServer.ok("退出账号成功");
	}

	/**
	 * The token of the e-cloud account named by the signed-in user's own phone; any other account
	 * is refused.
	 */
	private synchronized JsonObject cloudToken(Params params) {
		JsonObject user = user(params);
		String account = params.str("account", "");
		if (user == null || account.isEmpty() || !account.equals(user.get("mobile").getAsString())) {
			return ContentServer.error("2", "请使用手机号登录");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("accessToken", "ecloud-" + user.get("loginAccountId").getAsLong() + "-" + account);
		reply.addProperty("expiresIn", "2592000");
		reply.addProperty("refreshToken", "ecloud-refresh-" + user.get("loginAccountId").getAsLong());
		return reply;
	}

	private synchronized JsonObject getUserInfo(Params params) {
		JsonObject user = users.get(params.lng("loginAccountId", 0));
		return user == null ? ContentServer.error("9", "用户不存在") : userReply(user, "成功");
	}

	/**
	 * With the session user's loginAccountId: edits the profile. Otherwise a third-party sign-in:
	 * the user of that account (by its id, token, phone or ticket) is found or made, and the session
	 * signs in as it.
	 */
	private synchronized JsonObject uploadUserInfo(Params params) {
		JsonObject user = user(params);
		if (user != null && user.get("loginAccountId").getAsLong() == params.lng("loginAccountId", 0)) {
			for (String key : new String[] {"mobile", "nickName", "birthday", "gender", "headImage"}) {
				if (!params.str(key, "").isEmpty()) {
					user.addProperty(key, params.str(key, ""));
				}
			}
			JsonObject province = place(server.data.object("account").getAsJsonArray("provinces"), params.integer("provinceId", 0));
			JsonObject city = province == null ? null : place(province.getAsJsonArray("cities"), params.integer("cityId", 0));
			if (city != null) {
				user.addProperty("province", str(province, "name"));
				user.addProperty("city", str(city, "name"));
			}
			return userReply(user, "个人资料已保存");
		}
		if (!sessions.containsKey(params.user())) {
			return ContentServer.error("7", "会话已失效，请重新打开客户端");
		}
		int type = params.integer("userType", 1);
		String account = "";
		for (String key : new String[] {"userId", "accessToken", "mobile", "ticket"}) {
			String value = params.str(key, "");
			if (account.isEmpty() && !value.isEmpty() && !value.equals("0") && !value.equals("null")) {
				account = value;
			}
		}
		if (account.isEmpty()) {
			return ContentServer.error("10", "第三方账号信息不完整");
		}
		user = byField("thirdKey", type + ":" + account);
		if (user == null) {
			user = newUser(type);
			user.addProperty("thirdKey", type + ":" + account);
			for (String key : new String[] {"mobile", "userAccount", "nickName", "gender", "birthday", "email", "headImage"}) {
				if (!params.str(key, "").isEmpty()) {
					user.addProperty(key, params.str(key, ""));
				}
			}
		}
		sessions.put(params.user(), user.get("userId").getAsLong());
		return userReply(user, "登录成功");
	}

	private static JsonObject place(JsonArray places, int id) {
		for (JsonElement place : places) {
			if (place.getAsJsonObject().get("id").getAsInt() == id) {
				return place.getAsJsonObject();
			}
		}
		return null;
	}

	/** Keeps the picture in a file of its own; headImage points at it. */
	private synchronized JsonObject uploadUserImage(Params params) {
		JsonObject user = user(params);
		if (user == null || user.get("loginAccountId").getAsLong() != params.lng("loginAccountId", 0)) {
			return ContentServer.error("8", "未登录该账号");
		}
		byte[] image = Base64.getDecoder().decode(params.str("image", ""));
		if (image.length == 0) {
			return ContentServer.error("11", "图片为空");
		}
		try {
			File file = File.createTempFile("avatar" + user.get("userId").getAsLong() + "_", ".png");
			file.deleteOnExit();
			Files.write(file.toPath(), image);
			user.addProperty("headImage", file.toURI().toString());
			user.addProperty("bigHeadImage", file.toURI().toString());
		} catch (IOException e) {
			return ContentServer.error("-1", "图片保存失败");
		}
		return userReply(user, "头像已更新");
	}

	private synchronized JsonObject verifyPhone(Params params) {
		String phone = params.str("phone", "");
		JsonObject user = user(params);
		if (user == null || user.get("loginAccountId").getAsLong() != params.lng("loginAccountId", 0)) {
			return ContentServer.error("8", "未登录该账号");
		}
		JsonObject owner = byField("mobile", phone);
		if (owner != null && owner != user) {
			return ContentServer.error("2", "该手机号已绑定其他账号");
		}
		if (!useSmsCode(phone, params.str("verifycode", ""))) {
			return ContentServer.error("4", "验证码错误");
		}
		user.addProperty("mobile", phone);
		user.addProperty("mobileVerify", 1);
		return ContentServer.ok("手机号绑定成功");
	}

	private synchronized JsonObject member(Params params) {
		return byField("memberId", params.str("memberId", ""));
	}

	/** tags: the chosen tag ids, each followed by "※". */
	private synchronized JsonObject markTags(Params params) {
		JsonObject user = member(params);
		if (user == null) {
			return ContentServer.error("9", "用户不存在");
		}
		JsonArray tags = new JsonArray();
		for (String id : params.str("tags", "").split("※")) {
			if (!id.isEmpty()) {
				tags.add(id);
			}
		}
		user.add("tags", tags);
		JsonObject reply = ContentServer.ok("标签已保存");
		reply.addProperty("code", 0);
		return reply;
	}

	private synchronized JsonObject queryTags(Params params) {
		JsonObject user = member(params);
		if (user == null) {
			return ContentServer.error("9", "用户不存在");
		}
		JsonArray tags = new JsonArray();
		for (JsonElement id : user.getAsJsonArray("tags")) {
			for (JsonElement tag : server.data.object("account").getAsJsonArray("tags")) {
				if (tag.getAsJsonObject().get("tag_id").equals(id)) {
					tags.add(tag);
				}
			}
		}
		return reply("tags", tags);
	}

	private JsonObject score(JsonObject user) {
		JsonObject data = new JsonObject();
		data.addProperty("score", user.get("coinCount").getAsInt());
		return reply("data", data);
	}

	/** Adds the points once a day. */
	private synchronized JsonObject signIn(Params params) {
		JsonObject user = member(params);
		if (user == null) {
			return ContentServer.error("9", "用户不存在");
		}
		if (today().equals(str(user, "lastSignIn"))) {
			return ContentServer.error("12", "今天已经签到过了");
		}
		user.addProperty("lastSignIn", today());
		user.addProperty("coinCount", user.get("coinCount").getAsInt() + SIGN_IN_POINTS);
		user.addProperty("signinDays", user.get("signinDays").getAsInt() + 1);
		return score(user);
	}

	private synchronized JsonObject scoreAction(Params params) {
		JsonObject user = member(params);
		if (user == null) {
			return ContentServer.error("9", "用户不存在");
		}
		if (!"queryScore".equals(params.str("actionType", ""))) {
			return ContentServer.error("13", "不支持的积分操作");
		}
		return score(user);
	}

	/** The missions of account.json, each with its state for this user. */
	private synchronized JsonObject taskRules(Params params) {
		JsonObject user = member(params);
		if (user == null) {
			return ContentServer.error("9", "用户不存在");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("myScore", user.get("coinCount").getAsInt());
		reply.addProperty("scoreUrl", server.mediaUrl("score_exchange.html"));
		JsonObject missions = server.data.object("account").getAsJsonObject("missions");
		for (String group : missions.keySet()) {
			JsonArray list = new JsonArray();
			for (JsonElement item : missions.getAsJsonArray(group)) {
				JsonObject mission = item.getAsJsonObject().deepCopy();
				String task = str(mission, "taskTypeId");
				boolean done = task.equals("daily01") ? today().equals(str(user, "lastSignIn"))
						: task.equals("freshman01") ? user.has("password")
						: task.equals("freshman02") ? user.get("mobileVerify").getAsInt() == 1
						: task.equals("freshman03") && !str(user, "birthday").isEmpty() && !str(user, "headImage").isEmpty();
				mission.addProperty("taskState", done ? 1 : 0);
				list.add(mission);
			}
			reply.add(group, list);
		}
		return reply;
	}

	private synchronized JsonObject inviteShare(Params params) {
		JsonObject user = member(params);
		if (user == null) {
			return ContentServer.error("9", "用户不存在");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("shareUrl", server.mediaUrl("invite_" + str(user, "memberId") + ".html"));
		reply.addProperty("title", str(user, "nickName") + "邀请你一起来爱听新疆听歌");
		reply.addProperty("contnet", "注册爱听新疆，海量正版音乐免费听，签到还能赚积分");
		return reply;
	}
}
