package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * App-centre commands of the content server stand-in: get_app, get_app_list (by tag) and
 * get_app_download (the package is served as app<id>.apk). Data: apps.json.
 */
public class AppArea {

	private final ContentServer server;

	AppArea(ContentServer server) {
		this.server = server;
		server.register("get_app", this::getApp);
		server.register("get_app_list", this::getAppList);
		server.register("get_app_download", this::getAppDownload);
	}

	private JsonObject getApp(Params params) {
		JsonObject app = server.res.app(params.lng("appId", 0));
		if (app == null) {
			return ContentServer.error("1", "应用不存在");
		}
		JsonObject reply = new JsonObject();
		reply.add("result", app);
		return reply;
	}

	/** Every app, or those whose tag is the given one. */
	private JsonObject getAppList(Params params) {
		String tag = params.str("tag", "");
		JsonArray apps = new JsonArray();
		for (JsonElement app : server.data.list("apps")) {
			if (tag.isEmpty() || tag.equals(app.getAsJsonObject().get("tag").getAsString())) {
				apps.add(server.res.app(app.getAsJsonObject().get("id").getAsLong()));
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("appList", apps);
		return reply;
	}

	private JsonObject getAppDownload(Params params) {
		JsonObject app = server.res.app(params.lng("appId", 0));
		if (app == null) {
			return ContentServer.error("1", "应用不存在");
		}
		JsonObject reply = new JsonObject();
		reply.add("version", app.get("version"));
		reply.add("downloadUrl", app.get("appUrl"));
		return reply;
	}
}
