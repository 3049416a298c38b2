/*
 * Extends the common resource into a catalog node that carries counters, a subscription state, an
 * optional CatalogFlag and a list of child resources of any ResBase type, and maps all of it to
 * and from JSON. toJSON nests each child through that child's own toJSON, and fromJSON rebuilds
 * the children through ResBase.getResListFormJSONArray, so a catalog tree serializes recursively.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalog extends ResBase {
	public int childrenType;
	public long parentCatalogId; // 父栏目id
	public String price; // 价格
	public int childrenCount; // 子元素数目
	public long upCount; // 顶总数
	public long downCount; // 踩总数
	public long listenCount; // 试听数
	public long faviorCount; // 收藏总数
	public boolean displayChildren; // 是否展开显示
	public String updatedDate; // 栏目日期

	public List<ResBase> childrens; // 子元素

	public CatalogFlag flag; // 标记

	public long shareCount;// 分享总数
	public long commentCount;// 评论总数

	public int subscribeFlag;
	public long subscriptionCount; // 订阅量

	public Catalog() {
		// Presets resType for every new catalog before any JSON is read.
		resType = 32;
	}

	@Override
	public JSONObject toJSON(JSONObject obj) {
		if (obj == null) {
			obj = new JSONObject();
		}

		try {
			super.toJSON(obj);
			obj.put("childrenType", childrenType);
			obj.put("parentCatalogId", parentCatalogId);
			obj.put("price", price);

			obj.put("childrenCount", childrenCount);

			obj.put("upCount", upCount);
			obj.put("downCount", downCount);
			obj.put("listenCount", listenCount);
			obj.put("faviorCount", faviorCount);
			obj.put("displayChildren", displayChildren);
			obj.put("updatedDate", updatedDate);

			obj.put("shareCount", shareCount);
			obj.put("commentCount", commentCount);
			obj.put("subscriptionCount", subscriptionCount);
			obj.put("subscribeFlag", subscribeFlag);

			// childrens is always written as an array, empty when the list is null, so the key is
			// present on every serialized catalog.
			JSONArray array = new JSONArray();
			if (childrens != null) {
				for (ResBase resBase : childrens) {
					// Each child uses its own class's toJSON, so a nested Catalog writes its own
					// children in turn.
					array.put(resBase.toJSON(null));
				}
			}
			obj.put("childrens", array);

			if (flag != null) {
				obj.put("flag", flag.toJSON(null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public void fromJSON(JSONObject obj) {
		if (obj != null) {
			super.fromJSON(obj);
			childrenType = JSONUtil.getInt(obj, "childrenType", 0);
			parentCatalogId = JSONUtil.getLong(obj, "parentCatalogId", 0);
			price = JSONUtil.getString(obj, "price", null);

			childrenCount = JSONUtil.getInt(obj, "childrenCount", 0);

			upCount = JSONUtil.getLong(obj, "upCount", 0);
			downCount = JSONUtil.getLong(obj, "downCount", 0);
			listenCount = JSONUtil.getLong(obj, "listenCount", 0);
			faviorCount = JSONUtil.getLong(obj, "faviorCount", 0);
			// displayChildren is read as a boolean, with false passed as the default.
			displayChildren = JSONUtil.getBoolean(obj, "displayChildren", false);
			updatedDate = JSONUtil.getString(obj, "updatedDate", null);

			// childrens is overwritten by whatever the base helper builds, unlike flag, which is
			// replaced only when a "flag" object is found and otherwise keeps its previous value.
			childrens = ResBase.getResListFormJSONArray(JSONUtil.getJSONArray(
					obj, "childrens"));

			shareCount = JSONUtil.getLong(obj, "shareCount", 0);
			commentCount = JSONUtil.getLong(obj, "commentCount", 0);
			subscriptionCount = JSONUtil.getLong(obj, "subscriptionCount", 0);
			subscribeFlag = JSONUtil.getInt(obj, "subscribeFlag", 0);

			JSONObject objFlag = JSONUtil.getJSONObject(obj, "flag");
			if (objFlag != null) {
				flag = new CatalogFlag();
				flag.fromJSON(objFlag);
			}
		}
	}
}
