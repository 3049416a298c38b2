/*
 * Stores a ResBase resource as a database row. Its main fields are copied into columns and the
 * whole object is kept as JSON in resJson. setResourceObject copies the fields, beforeSave
 * serialises the object into resJson and stamps the save time, and getResourceObject rebuilds the
 * object from resJson on first use and caches it. The GROUP_ constants are ids for groups such as
 * favourites and listening history.
 */
package com.telmerex.imusic.model;

import android.content.Context;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Picture;
import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Table
public class OnlineResource {
	
	public static final long GROUP_FAVOURITE = 1;
	public static final long GROUP_LISTEN_HISTORY = 2;
	public static final long GROUP_MY_PLAY_LIST = 3;
	
	/**数据库唯一值*/
	@Column(autoincrement = true)
	public int id;
	
	@Column
	public String resJson;//存实例资源对象的json
	
	@Column
	public long resId;//该条实例的资源id
	
	@Column
	public int resType;//该条实例的资源类型
	
	@Column
	public long saveDate;//该资源加入该组的时间戳
	
	@Column
	public long lastSyncDate;//该同步信息的更新时间
	
	@Column
	public String resName;//资源的名称
	
	@Column
	public String resDesc;//资源描述
	
	@Column
	public String resPic;//资源默认图片
	
	@Column
	public long parentId;//专辑
	
	private ResBase mResObject;//存实例资源对象的实例



	/**
	 * 获取听歌历史的分类
	 */
	public static Catalog getlistenHistoryCatagory(Context context) {
		// Builds an in-memory Catalog whose resId is GROUP_LISTEN_HISTORY, with a large and a
		// small image path under /res/drawable.
		Catalog catalog = new Catalog();
		catalog.resId = OnlineResource.GROUP_LISTEN_HISTORY;
		catalog.resName = "最近常听的";
		catalog.picture = new ArrayList<Picture>();
		catalog.picture.add(new Picture().setImagePath("/res/drawable/catalog_header_listen_pic.png",
				"/res/drawable/catalog_header_listen_pic_small.png"));
		return catalog;
	}

	public static OnlineResource getInstance(ResBase resObject){
		OnlineResource onlineResource = new OnlineResource();
		onlineResource.setResourceObject(resObject);
		return onlineResource;
	}
	
	public ResBase getResourceObject(){
		// A cached object is returned as is, so later changes to resJson are not seen. A
		// JSONException leaves the result null, and the next call tries to parse again.
		if(this.mResObject != null) return  this.mResObject;
		if(this.resJson != null && this.resJson.length() > 0){
			try {
				this.mResObject = ResBase.getResFromJSON(new JSONObject(this.resJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this.mResObject;
	}
	
	public void setResourceObject(ResBase resObject){
		this.mResObject = resObject;
		// A null object clears the cache but keeps the column values copied earlier.
		if(this.mResObject != null){
			this.resId = this.mResObject.resId;
			this.resType = this.mResObject.resType;
			this.resName = this.mResObject.resName;
			this.resDesc = this.mResObject.resDesc;
			this.resPic = this.mResObject.getDefaultBigPic();
			this.parentId = this.mResObject.parentId;
		}
	}
	
	public void beforeSave(){
		if(this.mResObject != null){
			this.resJson = this.mResObject.toJSON(null).toString();
		}
		// saveDate is set only while it is still 0, so later saves keep the first time, and
		// lastSyncDate is not refreshed on those saves either.
		if(this.saveDate == 0){
			this.saveDate = this.lastSyncDate = System.currentTimeMillis();
		}
	}
}
