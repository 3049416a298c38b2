/*
 * Describes a song, local or online, as a database row, with JSON conversion and a check on
 * whether the song can be played from a local file. isShow returns true only for a non-empty,
 * non-network path that names an existing regular file. equals matches songs by resID and path.
 * toJSON and fromJSON share most keys, but not all of them.
 */
package com.telmerex.imusic.model;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.util.JSONUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Table
public class MusicInfo {
	
	public static final int FOREIGN_KEY_TYPE = 1;
	
	@Column(autoincrement = true)
	public int id;
	
	@Column
	public String album;//专辑名称
	
	@Column
	public String artist;//歌手
	
	@Column
	public String musicName;//歌名
	
	@Column
	public String path;//文件的路径
	
	@Column
	public String pinyin;// 歌曲名字的拼音
	
	@Column
	public boolean fromIMusic;//判断是否是根据本地歌曲去爱音乐请求Mp3的歌曲
	@Column
	public boolean isOnline;
	
	@Column
	public long size;
	
	@Column
	public long resID;// 歌曲Id
	
	@Column
	public int bit;// 歌曲品质
	
	@Column
	public long parentID;// 专辑ID
	
	@Column
	public int type;//此次type为外键类型
	
	@Column
	public boolean isFavorite;//判断在线每度歌曲是否收藏过
	
	@Column
	public String isFilter;
	
	@Column
	public int duration = 0;
	

	public boolean isShow(){
		// Network URLs are rejected before the File check because such a string is not a local
		// path.
		if (TextUtils.isEmpty(path) || URLUtil.isNetworkUrl(path) ) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()||!file.isFile()) {
			return false;
		}else {
			return true;
		}
	}


	@Override
	public String toString() {
		return "MusicInfo [album=" + album + ", artist=" + artist
				+ ", musicName=" + musicName + ", path=" + path + ", pinyin="
				+ pinyin + ", fromIMusic=" + fromIMusic + ", isOnline="
				+ isOnline + ", size=" + size + ", resID=" + resID
				+ ", parentID=" + parentID + ", isFavorite=" + isFavorite
				+ ", type=" + type + ", id=" + id + "]";
	}

	
	@Override
	public boolean equals(Object o) {
		// The cast comes before any type check, so an argument that is not a MusicInfo throws
		// ClassCastException.
		MusicInfo info = (MusicInfo) o;
		boolean isEqual = false;
		// With a positive resID, both IDs must match, and when this path is set the paths must
		// match too; otherwise the path alone decides. Example: resID 5 against 5 with paths /a
		// and /b gives false, and a resID of 0 with an empty path gives false even when compared
		// with itself.
		if (resID > 0) {
			if(resID == info.resID){
				isEqual = true;
			}
			if(isEqual && !TextUtils.isEmpty(path)){
				isEqual = path.equals(info.path);
			}
		}else {
			if(!TextUtils.isEmpty(path)){
				isEqual = path.equals(info.path);
			}
		}
		return isEqual;
	}
	public JSONObject toJSON(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("album", album);
			json.put("artist", artist);
			json.put("musicName", musicName);
			json.put("path", this.path);
			json.put("pinyin", this.pinyin);
			// fromIMusic and isOnline are written here, but fromJSON does not read them back. id,
			// bit, isFilter and duration are handled in neither direction.
			json.put("fromIMusic", this.fromIMusic);
			json.put("isOnline", this.isOnline);
			json.put("size", this.size);
			json.put("resID", this.resID);
			json.put("parentID", this.parentID);
			json.put("type", this.type);
			json.put("isFavorite", this.isFavorite);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * A null argument changes nothing. Otherwise each listed field is overwritten with JSONUtil's
	 * result, given null, 0 or false as the fallback.
	 */
	public void fromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		this.album = JSONUtil.getString(json, "album", null);
		this.artist = JSONUtil.getString(json, "artist", null);
		this.musicName = JSONUtil.getString(json, "musicName", null);
		this.path = JSONUtil.getString(json, "path", null);
		this.pinyin = JSONUtil.getString(json, "pinyin", null);
		this.size = JSONUtil.getLong(json, "size", 0);
		this.resID = JSONUtil.getLong(json, "resID", 0);
		this.parentID = JSONUtil.getLong(json, "parentID", 0);
		this.type = JSONUtil.getInt(json, "type", 0);
		this.isFavorite = JSONUtil.getBoolean(json, "isFavorite", false);
	}
}
