package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ring-back tone (colour ring) commands of the content server stand-in: cr_list (the user's rings)
 * and cooperate_is_subscribe. Each user starts as an unpaid account: nothing opened, ordered or
 * subscribed; only ordering commands or a test's own call change a user's state.
 */
public class RingArea {

	/** One user's colour-ring account. */
	public static class Account {
		public boolean crOpen;
		public boolean crDiyOpen;
		public int playmode;
		public final List<Long> colorRings = new ArrayList<Long>();
		public final List<Long> ringBoxes = new ArrayList<Long>();
		public final Set<String> subscriptions = new HashSet<String>();
	}

	private final ContentServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();

	RingArea(ContentServer server) {
		this.server = server;
		server.register("cr_list", this::crList);
		server.register("cooperate_is_subscribe", this::cooperateIsSubscribe);
	}

	public synchronized Account account(String user) {
		Account account = accounts.get(user);
		if (account == null) {
			account = new Account();
			accounts.put(user, account);
		}
		return account;
	}

	private synchronized JsonObject crList(Params params) {
		Account account = account(params.user());
		JsonArray colorRings = new JsonArray();
		for (long id : account.colorRings) {
			colorRings.add(server.res.colorRing(id));
		}
		JsonArray ringBoxes = new JsonArray();
		for (long id : account.ringBoxes) {
			ringBoxes.add(server.res.ringBox(id));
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
}
