/*
 * Describes one song entry for playback and its database row: fields marked @Column are stored
 * through DefaultDAO, the rest live only on the object. The flag field holds a Flag object as JSON
 * text; each has, allow, is and need method parses it anew and tests one field for 1, and the two
 * setters rewrite it and save the row. toJson and formJson turn a subset of fields into JSON and
 * back. equals decides when two entries count as the same song, which the play-list code relies on
 * for lookups and deletion.
 */
package com.telmerex.imusic.model;

import android.content.Context;
import android.text.TextUtils;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.imusic.element.AdvertiseRing;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table
public class PlayModel implements Serializable{
	/**
	 * Values for musicType; equals compares online and local entries by different rules.
	 */
	public static final int TYPE_ONLINE = 0;//在线打开的类型 
	public static final int TYPE_LOCAL = 1;//本地打开的类型
	public static final int TYPE_CRBT = 2;//彩铃类型
	public static final int TYPE_RING = 3;//铃声类型
	public static final int TYPE_DIY = 4;//DIY类型
	/**
	 * Autoincrement key; PlayInfoManager orders lists by it and finds the current song in a list
	 * by it.
	 */
	@Column(autoincrement = true)
	public int id;
	@Column
	public String jsonRes;
	@Column
	public int badNum;
	@Column
	public int goodNum;
	@Column
	public String musicName;
	@Column
	public String songerName;
	//Flag内容
	@Column
	public String flag;
	@Column
	public String musicUrl;
	/**
	 * PlayInfoManager treats the first row where this is set as the current song.
	 */
	@Column
	public boolean isPlaying;
	public boolean isSendPlaySuccessMsg;
	//是否是电台数据
	@Column
	public boolean isRadio;
	
	public Object lrc;
	@Column
	public int finishTime;
	@Column
	public int limitTime;
	@Column
	public int musicType;
	/**
	 * Resource type; together with resID it identifies an online song in equals and in radio
	 * upserts.
	 */
	@Column
	public int type;
	@Column
	public long resID;
	@Column
	public long parentId;
	/**图片信息*/
	public List<String> picInfos = new ArrayList<String>();
	/**下载地址**/
	public String downloadUrl;
	/**播放资源地址**/
	public String playInfoUrl;
	/**价格**/
	public String price;
	/**是否是默认播放的数据**/
	public boolean isDefault;
	public long size;
	public boolean isAutoPurchaseCRBT = false;
	public boolean isAutoPurchaseMSG = false;
	public long uploadingProgress;
	public int duration;
	public String pinYin;
	public int popupMode;
	public String parentPath;
	public int listenBitRate;//当前试听速度
	public String mvUrl = "";
	@Column
	public long singerId;//歌星ID
	@Column
	public String singerPic;//歌星相片
	@Column
	public long albumId;//专辑ID
	@Column
	public String album;//专辑名称
	@Column
	public String albumPic;//专辑图片
	/**
	 * Part of equals, so the same song added once normally and once by next play counts as two
	 * entries.
	 */
	@Column
	public boolean isAddByNextPlay;//是否是下一首播放添加的数据
	/**
	 * Also part of equals: copies with different addTime never count as equal.
	 */
	@Column
	public long addTime;//添加的时间

	public AdvertiseRing advertiseRing;//表示目前播放的广告，如果为空，则没有播放广告


	/**是否显示听HQ*/
	public boolean isShowListenHq=false;
	/**是否订阅HQ*/
	public boolean isSubscribeHQ=false;

	/**是否收藏*/
	public boolean isFavorite;
	@Override
	public PlayModel clone() {
		PlayModel model = new PlayModel();
		model.jsonRes = this.jsonRes;
		model.musicType = this.musicType;
		model.id = this.id;
		model.badNum = this.badNum;
		model.goodNum = this.goodNum;
		model.musicName = this.musicName;
		model.songerName = this.songerName;
		model.downloadUrl = this.downloadUrl;
		model.finishTime = this.finishTime;
		model.limitTime = this.limitTime;
		model.flag = this.flag;
		model.musicUrl = this.musicUrl;
		model.isPlaying = this.isPlaying;
		model.isSendPlaySuccessMsg = this.isSendPlaySuccessMsg;
		model.lrc = this.lrc;
		model.resID = this.resID;
		model.type = this.type;
		model.isRadio = this.isRadio;
		model.duration = this.duration;
		model.pinYin = this.pinYin;
		model.size = this.size;
		model.parentId = this.parentId;
		model.isShowListenHq = this.isShowListenHq;
		model.isSubscribeHQ = this.isSubscribeHQ;
		model.addTime = this.addTime;
		model.isAddByNextPlay = this.isAddByNextPlay;
		model.isFavorite = this.isFavorite;
		model.picInfos = this.picInfos;
		model.singerId = this.singerId;
		model.singerPic = this.singerPic;
		model.albumId = this.albumId;
		model.album = this.album;
		model.albumPic = this.albumPic;
		return model;
	}

	/**
	 * 是否有彩铃
	 */
	public boolean hasCR(){
    	// Parses flag on every call; an empty or malformed flag gives false, as in each flag test
    	// below.
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    if(flagObj.crFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	/**
	 * 是否有MV
	 */
	public boolean hasMv(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    if(flagObj.mvFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	
	/**
	 * 是否有HQ
	 */
	public boolean hasHQ(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    if(flagObj.hqFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	
	/**
	 * 是否有SQ
	 */
	public boolean hasSQ(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    if(flagObj.sqFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	
	/**
	 * 是否有广告
	 */
	public boolean hasAdvertise(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    if(flagObj.advertiseFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	
	/**
	 * 是否允许彩铃试听
	 */
	public boolean allowCRBTListen(){
	    	Flag flagObj;
	    	try {
	    		if(!TextUtils.isEmpty(flag)){
	    			flagObj = new Flag();
	    			flagObj.fromJSON(new JSONObject(flag));
		    	    if(flagObj.crListenFlag ==1){
		    	        return true;
		    	    }
	    		}
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
		    return false;
	}
	/**
	 * 是否允许下载音乐
	 */
	public boolean allowDownloadMusic(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    if(flagObj.downFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	/**
	 * 是否允许音乐试听
	 */
	public boolean allowMusicListen(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    if(flagObj.listenFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	/**
	 * 是否允许购买彩铃
	 */
	public boolean allowPurchaseCRBT(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    // Reads crFlag, the same field hasCR tests, so the two always agree.
	    	    if(flagObj.crFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	/**
	 * 是否允许彩铃场景试听
	 */
	public boolean allowRingListen(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    // Tests zlListenFlag.
	    	    if(flagObj.zlListenFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	
	/**
	 * 是否需要试听价格计费
	 */
	public boolean needListenPriceCheck(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    if(flagObj.listenPriceFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	
	/**
	 * 是否在线收藏
	 */
	public boolean isFavOnline(){
    	Flag flagObj;
    	try {
    		if(!TextUtils.isEmpty(flag)){
    			flagObj = new Flag();
    			flagObj.fromJSON(new JSONObject(flag));
	    	    if(flagObj.favoriteFlag ==1){
	    	        return true;
	    	    }
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	    return false;
	}
	
	/**
	 * 设置收藏在线
	 * @param favOnline
	 */
	public void setFavOnline(Context context,boolean favOnline){
		try{
			Flag flagObj;
			// A new Flag is used when flag is empty, so the first setting builds the JSON from
			// scratch. If parsing or building throws, flag and the row stay unchanged.
			flagObj = new Flag();
			if(!TextUtils.isEmpty(flag)){
				flagObj.fromJSON(new JSONObject(flag));
			}
			flagObj.favoriteFlag = (favOnline?1:0);
			flag = flagObj.toJSON(null).toString();
			// Persists the change at once through the given context.
			DefaultDAO dao = new DefaultDAO(context);
			dao.updateByPrimaryKey(this);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置音铃电台
	 * @param soundRaido
	 */
	public void setSoundRaido(Context context,boolean soundRaido){
		try{
			Flag flagObj;
			flagObj = new Flag();
			if(!TextUtils.isEmpty(flag)){
				flagObj.fromJSON(new JSONObject(flag));
			}
			flagObj.soundRaidoFlag = (soundRaido?1:0);
			flag = flagObj.toJSON(null).toString();
			DefaultDAO dao = new DefaultDAO(context);
			dao.updateByPrimaryKey(this);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 是否音乐电台
     */
	public boolean isSoundRaido(){
		Flag flagObj;
		try {
			if(!TextUtils.isEmpty(flag)){
				flagObj = new Flag();
				flagObj.fromJSON(new JSONObject(flag));
				if(flagObj.soundRaidoFlag ==1){
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获取内容ID
	 * @return
     */
	public long getContentId(){
		Flag flagObj;
		try {
			if(!TextUtils.isEmpty(flag)){
				flagObj = new Flag();
				flagObj.fromJSON(new JSONObject(flag));
				// Returns the stored contentId; an empty or malformed flag gives 0.
				return flagObj.contentId;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	@Override
	public String toString() {
		// Lists most fields for logging; the singer and album fields are left out.
		return "PlayModel [flag=" + flag
				+ ", musicName=" + musicName + ", musicUrl=" + musicUrl
				+ ", songerName=" + songerName + ", isPlaying=" + isPlaying
				+ ", isRadio=" + isRadio + ", badNum=" + badNum
				+ ", finishTime=" + finishTime + ", musicType=" + musicType
				+ ", type=" + type + ", resID=" + resID
				+ ", id=" + id + ", parentId=" + parentId + ", picInfos="
				+ picInfos + ", downloadUrl=" + downloadUrl
				+ ", playInfoUrl=" + playInfoUrl + ", price=" + price
				+ ", isDefault=" + isDefault + ", isShowListenHq=" + isShowListenHq
				+ ", isSendPlaySuccessMsg=" + isSendPlaySuccessMsg
				+ ", isSubscribeHQ=" + isSubscribeHQ + ", isFavorite=" + isFavorite 
				
				+ ", duration=" + duration + ",size="+size+"]";
	}/**转成json字符串**/
	/**
	 * Serialises m, not this. playInfoUrl is not written, and duration and size are written but
	 * formJson does not read them, so a round trip keeps none of the three.
	 */
	public String toJson(PlayModel m){
		JSONObject json = new JSONObject();
		try {
			json.put("flag", m.flag);
			json.put("musicName", m.musicName);
			json.put("songerName", m.songerName);
			json.put("musicUrl", m.musicUrl);
		
			json.put("isRadio", m.isRadio);
		
			json.put("badNum", m.badNum);
			json.put("finishTime", m.finishTime);
			json.put("musicType", m.musicType);
			json.put("type", m.type);
			json.put("resID", m.resID);
			json.put("parentId", m.parentId);
			json.put("downloadUrl", m.downloadUrl);
			JSONArray jsonArray = new JSONArray();
			// A null list gives an empty array.
			if(m.picInfos!=null){
				for(String p : m.picInfos){
					jsonArray.put(p);
				}
			}
			json.put("picInfos", jsonArray);
			json.put("downloadUrl", m.downloadUrl);
			json.put("price", m.price);
			json.put("duration", m.duration);
			json.put("size", m.size);
			json.put("singerId", m.singerId);
			json.put("singerPic", m.singerPic);
			json.put("album", m.album);
			json.put("albumId", m.albumId);
			json.put("albumPic", m.albumPic);
			json.put("isFavorite", m.isFavorite);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Fills this object and returns it; a null json returns null and leaves this unchanged. Keys
	 * that are absent reset fields to the defaults given here, so earlier values are overwritten
	 * rather than kept, with picInfos as the one exception.
	 */
	public PlayModel formJson(JSONObject json){
		PlayModel model = null;
		if(json!=null){
			model = this;
			// flag defaults to an empty string, which every flag test treats as false.
			model.flag = JSONUtil.getString(json, "flag", "");
			model.musicName = JSONUtil.getString(json, "musicName", null);
			model.songerName = JSONUtil.getString(json, "songerName", null);
			model.musicUrl = JSONUtil.getString(json, "musicUrl", null);
			model.isRadio = JSONUtil.getBoolean(json, "isRadio",false);
			model.isFavorite = JSONUtil.getBoolean(json, "isFavorite",false);
			model.badNum = JSONUtil.getInt(json, "badNum", 0);
			model.finishTime = JSONUtil.getInt(json, "finishTime", 0);
			model.musicType = JSONUtil.getInt(json, "musicType", 0);
			model.type = JSONUtil.getInt(json, "type", 0);
			model.resID = JSONUtil.getLong(json, "resID", 0);
			model.parentId = JSONUtil.getLong(json, "parentId", 0);
			JSONArray picInfoArray =JSONUtil.getJSONArray(json, "picInfos");
			// picInfos is replaced only when the array is present. Each element is kept as its
			// text, the picture address toJson wrote.
			if(picInfoArray!=null){
				model.picInfos = new ArrayList<String>();
				for (int i = 0; i < picInfoArray.length(); i++) {
					try {
						model.picInfos.add(picInfoArray.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			model.downloadUrl = JSONUtil.getString(json, "downloadUrl", null);
			model.playInfoUrl = JSONUtil.getString(json, "playInfoUrl", null);
			model.price = JSONUtil.getString(json, "price", null);
			model.singerId = JSONUtil.getLong(json, "singerId", 0);
			model.singerPic = JSONUtil.getString(json, "singerPic", null);
			model.albumId = JSONUtil.getLong(json, "albumId", 0);
			model.album = JSONUtil.getString(json, "album", null);
			model.albumPic = JSONUtil.getString(json, "albumPic", null);
		}
		return model;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only the argument's musicType picks the rule. Online entries need the same resID and
		// type, plus matching URLs when both are non-empty. Local entries need the argument's URL
		// to be non-null and equal to this one. Any other type starts false, so such entries never
		// equal anything, even themselves. Every case also needs the same musicType,
		// isAddByNextPlay and addTime.
		if(o instanceof PlayModel){
			PlayModel model = (PlayModel) o;
			boolean sameModel = false;
			if(model.musicType == TYPE_ONLINE){
				sameModel = model.resID == resID && model.type == type;
				// For example, two online entries with resID 7 and type 1, one without a URL, are
				// equal as long as musicType, isAddByNextPlay and addTime match.
				if(!TextUtils.isEmpty(model.musicUrl) && !TextUtils.isEmpty(musicUrl)){
					sameModel = sameModel && model.musicUrl.equals(musicUrl);
				}
			}else if (model.musicType == TYPE_LOCAL) {
				sameModel = model.musicUrl!=null && model.musicUrl.equals(musicUrl);
			}
			sameModel = sameModel 
					&& model.musicType == musicType
					&& model.isAddByNextPlay == isAddByNextPlay
					&& model.addTime == addTime;
			return sameModel;
		}
		return false;
	}
	
}
