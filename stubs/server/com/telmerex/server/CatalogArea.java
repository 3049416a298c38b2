package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Catalog commands of the content server stand-in: get_catalog and cr_diy_ishang_get_catalog (a
 * catalog's children, paged; a singer category's singers; a singer's songs, MVs or albums) and
 * get_catalog_more_list (the entries of a "more" catalog). Data: catalogs.json (children as
 * "kind:id" references), catalogbeans.json, music.json (singerCategories), songs, albums.
 */
public class CatalogArea {

	private final ContentServer server;

	CatalogArea(ContentServer server) {
		this.server = server;
		server.register("get_catalog", this::getCatalog);
		server.register("cr_diy_ishang_get_catalog", this::getCatalog);
		server.register("get_catalog_more_list", this::getCatalogMoreList);
	}

	/** resId 0 is the root catalog; a singer category lists its singers, a singer its songs (resType 5), MVs (6) or albums (44). */
	private JsonObject getCatalog(Params params) {
		long resId = params.lng("resId", 0);
		JsonObject catalog = server.data.byId("catalogs", resId);
		int resType = params.integer("resType", 0);
		JsonArray refs = catalog != null ? catalog.getAsJsonArray("children") : singerRefs(resId, resType);
		if (refs == null) {
			return ContentServer.error("1", "栏目不存在");
		}
		String parentPath = params.str("parentPath", "") + resId + ",";
		JsonArray children = new JsonArray();
		for (JsonElement ref : refs) {
			JsonObject child = server.res.byRef(ref.getAsString());
			if (child != null) {
				if (catalog == null && resType == 6) {
					child.addProperty("resType", 6);
				}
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

	/** The singers of a singer category, or a singer's songs, MVs or albums; null for neither. */
	private JsonArray singerRefs(long id, int resType) {
		JsonArray refs = new JsonArray();
		for (JsonElement category : server.data.object("music").getAsJsonArray("singerCategories")) {
			if (category.getAsJsonObject().get("resid").getAsLong() == id) {
				for (JsonElement singer : category.getAsJsonObject().getAsJsonArray("singers")) {
					refs.add("singer:" + singer.getAsLong());
				}
				return refs;
			}
		}
		if (server.data.byId("singers", id) == null) {
			return null;
		}
		for (JsonElement element : server.data.list(resType == 44 ? "albums" : "songs")) {
			JsonObject item = element.getAsJsonObject();
			if (item.get("singerId").getAsLong() == id && (resType != 6 || item.get("mv").getAsBoolean())) {
				refs.add((resType == 44 ? "album:" : "song:") + item.get("id").getAsLong());
			}
		}
		return refs;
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
