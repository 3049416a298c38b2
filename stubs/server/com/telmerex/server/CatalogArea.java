package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Catalog commands of the content server stand-in: get_catalog and cr_diy_ishang_get_catalog (a
 * catalog's children, paged) and get_catalog_more_list (the entries of a "more" catalog). Data:
 * catalogs.json (children as "kind:id" references), catalogbeans.json.
 */
public class CatalogArea {

	private final ContentServer server;

	CatalogArea(ContentServer server) {
		this.server = server;
		server.register("get_catalog", this::getCatalog);
		server.register("cr_diy_ishang_get_catalog", this::getCatalog);
		server.register("get_catalog_more_list", this::getCatalogMoreList);
	}

	/** resId 0 is the root catalog. */
	private JsonObject getCatalog(Params params) {
		long resId = params.lng("resId", 0);
		JsonObject catalog = server.data.byId("catalogs", resId);
		if (catalog == null) {
			return ContentServer.error("1", "栏目不存在");
		}
		String parentPath = params.str("parentPath", "") + resId + ",";
		JsonArray children = new JsonArray();
		for (JsonElement ref : catalog.getAsJsonArray("children")) {
			JsonObject child = server.res.byRef(ref.getAsString());
			if (child != null) {
				child.addProperty("parentId", resId);
				child.addProperty("parentPath", parentPath);
				children.add(child);
			}
		}
		ContentServer.Page page = new ContentServer.Page(children, params.integer("pageNum", 1), params.integer("maxRows", 0));
		JsonObject reply = new JsonObject();
		reply.addProperty("totalPage", page.totalPage);
		reply.addProperty("pageNum", page.pageNum);
		reply.addProperty("parentPath", parentPath);
		reply.add("resList", page.items);
		return reply;
	}

	private JsonObject getCatalogMoreList(Params params) {
		long catalogId = params.lng("catalogId", 0);
		JsonArray beans = new JsonArray();
		for (JsonElement element : server.data.list("catalogbeans")) {
			JsonObject bean = element.getAsJsonObject();
			if (bean.get("catalogId").getAsLong() == catalogId) {
				JsonObject item = bean.deepCopy();
				item.remove("catalogId");
				item.addProperty("pic_url", server.res.url(bean.get("pic_url").getAsString()));
				item.addProperty("big_pic_url", server.res.url(bean.get("pic_url").getAsString()));
				if (bean.has("shareUrl")) {
					item.addProperty("shareUrl", server.res.url(bean.get("shareUrl").getAsString()));
				}
				beans.add(item);
			}
		}
		if (beans.size() == 0) {
			return ContentServer.error("1", "栏目不存在");
		}
		ContentServer.Page page = new ContentServer.Page(beans, params.integer("page", 1), params.integer("size", 10));
		JsonObject reply = new JsonObject();
		reply.addProperty("parentPath", params.str("parentPath", "") + catalogId + ",");
		reply.add("catalogBeanList", page.items);
		return reply;
	}
}
