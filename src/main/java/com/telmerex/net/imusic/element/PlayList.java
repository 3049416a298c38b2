/*
 * Models a playlist on top of ResBase, with creator data, counters, tags, a list of child
 * resources and a CatalogFlag. toJSON and fromJSON call the ResBase versions first and then handle
 * the playlist keys. They pass children to each ResBase's toJSON and to
 * ResBase.getResListFormJSONArray, and the flag to CatalogFlag. clone copies field by field into a
 * new PlayList.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单
 * 
 */
public class PlayList extends ResBase {

	public String price;

	/** 子内容类型 */
	public int childrenType;

	/** 子内容数量 */
	public int childrenCount;

	/** 创建者（歌单） */
	public String creator;

	/** 创建者图像（歌单） */
	public String creatorImage;

	/** 用户ID（歌单） */
	public long creatorAccount;

	/** 用户原有账号的id */
	public long creatorUserId;

	/** 倾听数（歌单） */
	public long listenCount;

	/** 收藏数 */
	public long faviorCount;

	/** 评论数 */
	public long commentCount;
	/** 分享数 */
	public long shareCount;
	/** 更新日期 */
	public String updatedDate;
	/**
	 * 标签（歌单）
	 */
	public String tags;

	/** 是否公开 */
	public int isPublic;

	/** 子内容列表 */
	public List<ResBase> childrens;

	/** 标志 */
	public CatalogFlag flag;

	public int ontop;

	/**
	 * New playlists start with resType 34 and childrenType 5; fromJSON uses the same 5 when
	 * childrenType is missing, so both paths agree.
	 */
	public PlayList() {
		this.resType = 34;
		childrenType = 5;
	}

	/**
	 * The copy is shallow: childrens and flag point at the same objects as in the original, so
	 * changing a child through one copy shows in the other, while assigning a new list to one does
	 * not.
	 */
	@Override
	public PlayList clone() {
		PlayList c = new PlayList();
		c.price = this.price;
		c.childrenType = this.childrenType;
		c.childrenCount = this.childrenCount;
		c.creator = this.creator;
		c.creatorImage = this.creatorImage;
		c.creatorAccount = this.creatorAccount;
		c.creatorUserId = this.creatorUserId;
		c.listenCount = this.listenCount;
		c.faviorCount = this.faviorCount;
		c.commentCount = this.commentCount;
		c.shareCount = this.shareCount;
		c.updatedDate = this.updatedDate;
		c.tags = this.tags;
		c.isPublic = this.isPublic;
		c.childrens = this.childrens;
		c.flag = this.flag;
		c.resName = this.resName;
		c.resId = this.resId;
		c.parentId = this.parentId;
		c.resType = this.resType;
		c.resDesc = this.resDesc;
		c.picture = this.picture;
		c.isHot = this.isHot;
		c.ontop = this.ontop;
		return c;
	}

	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		super.toJSON(json);
		try {
			json.put("price", price);
			json.put("childrenType", childrenType);
			json.put("childrenCount", childrenCount);
			json.put("creator", creator);
			json.put("creatorImage", creatorImage);
			json.put("creatorAccount", creatorAccount);
			json.put("creatorUserId", creatorUserId);
			json.put("listenCount", listenCount);
			json.put("faviorCount", faviorCount);
			json.put("commentCount", commentCount);
			json.put("shareCount", shareCount);
			json.put("updatedDate", updatedDate);
			json.put("tags", tags);
			json.put("isPublic", isPublic);
			json.put("ontop", ontop);
			// The childrens array is always written, empty when the list is null, whereas flag is
			// left out when null.
			JSONArray arr = new JSONArray();
			if (childrens!=null) {
				for (ResBase resBase : childrens) {
					arr.put(resBase.toJSON(null));
				}
			}
			json.put("childrens", arr);
			if (flag!=null) {
				json.put("flag", flag.toJSON(null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			// Base fields are read first; then every playlist field is overwritten, with 0 or null
			// for missing keys, except childrenType, which falls back to 5.
			super.fromJSON(json);
			price = JSONUtil.getString(json, "price", null);
			childrenType = JSONUtil.getInt(json, "childrenType", 5);
			childrenCount = JSONUtil.getInt(json, "childrenCount", 0);
			creator = JSONUtil.getString(json, "creator", null);
			creatorImage = JSONUtil.getString(json, "creatorImage", null);
			creatorAccount = JSONUtil.getLong(json, "creatorAccount", 0);
			creatorUserId = JSONUtil.getLong(json, "creatorUserId", 0);
			listenCount = JSONUtil.getLong(json, "listenCount", 0);
			faviorCount = JSONUtil.getLong(json, "faviorCount", 0);
			commentCount = JSONUtil.getLong(json, "commentCount", 0);
			shareCount = JSONUtil.getLong(json, "shareCount", 0);
			updatedDate = JSONUtil.getString(json, "updatedDate", null);
			tags = JSONUtil.getString(json, "tags", null);
			isPublic = JSONUtil.getInt(json, "isPublic", 0);
			ontop = JSONUtil.getInt(json, "ontop", 0);
			JSONArray arr = JSONUtil.getJSONArray(json, "childrens");
			// childrens is reassigned on every call from the helper's result for this array.
			childrens = ResBase.getResListFormJSONArray(arr);
			JSONObject obj = JSONUtil.getJSONObject(json, "flag");
			// Without a flag object the previous flag is kept rather than cleared, so a reused
			// PlayList can carry an old flag over.
			if (obj!=null) {
				flag = new CatalogFlag();
				flag.fromJSON(obj);
			}
		}
	}
}
