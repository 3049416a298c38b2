/*
 * Static converters copy fields between the playback model, network ring and app elements, local
 * music records and download records, each building a new target object. Most start by logging and
 * returning null on a null input; MusicInfoToRing instead returns null when the resource id is
 * below 1. A PlayModel holds the flag as JSON text while a Ring holds a Flag object, so the two
 * directions serialise and parse it. No state is shared, and the methods can be called in any
 * order.
 */
package com.telmerex.imusic.model.utils;

import android.text.TextUtils;
import android.util.Log;

import com.telmerex.imusic.model.AppDownloadInfo;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.net.imusic.element.App;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据转换 提供了PlayModel与Ring之间的转换
 */
public class DataConverter {
	public static final String TAG = "DataConverter";

	/**
	 * Copies ids, names and flag into a new model, and also stores the whole ring as JSON in
	 * jsonRes so the full record travels with the playback entry.
	 */
	public static PlayModel RingToPlayModule(Ring ring, int musicType, boolean isPlaying) {
		if (ring == null) {
			Log.e(TAG, "the DataConverter can't convert the Ring to playModel,the ring data is null");
			return null;
		}
		PlayModel module = new PlayModel();
		module.resID = ring.resId;
		module.parentId = ring.parentId;
		module.parentPath = ring.parentPath;
		module.type = ring.resType;
		// Without a flag the model's flag field keeps its default value.
		if(ring.flag  != null){
			module.flag = ring.flag.toJSON(null).toString();
		}
		module.musicName = ring.resName;
		module.songerName = ring.singer;
		// The ring's singer and album ids are boxed; a null id becomes 0 here rather than throwing
		// on unboxing.
		module.singerId = ring.singerId ==null ?0:ring.singerId.longValue();
		module.album = ring.album;
		module.albumId = ring.albumId==null?0:ring.albumId.longValue();
		module.musicType = musicType;
		module.isPlaying = isPlaying;
		module.jsonRes = ring.toJSON(null).toString();

		return module;
	}

	/**
	 * Reverse of RingToPlayModule: only identity, name, album, singer and flag come back, while
	 * musicType, isPlaying and jsonRes are dropped.
	 */
	public static Ring PlayModelToRing(PlayModel playModle) {
		if (playModle == null) {
			Log.e(TAG, "the DataConverter can't convert the Ring to playModel,the ring data is null");
			return null;
		}
		Ring ring = new Ring();
		ring.resId = playModle.resID;
		ring.parentId = playModle.parentId;
		ring.parentPath = playModle.parentPath;
		// The flag is parsed back from JSON text; if the text is malformed, the exception is
		// printed, ring.flag stays unset and the rest of the conversion still completes.
		if(playModle.flag != null){
			try {
				Flag flag = new Flag();
				flag.fromJSON(new JSONObject(playModle.flag));
				ring.flag = flag;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ring.resType = playModle.type;
		ring.resName = playModle.musicName;
		ring.singer = playModle.songerName;
		ring.album = playModle.album;
		// The primitive ids are autoboxed, so an id stored as 0 from a null comes back as 0, not
		// null.
		ring.albumId = playModle.albumId;
		ring.singerId = playModle.singerId;
		return ring;
	}

	/**
	 * Same mapping for a colour ring but with fewer fields: no parentPath, flag, album or singer
	 * and album ids.
	 */
	public static PlayModel colorRingToPlayModule(ColorRing ring, int musicType, boolean isPlaying) {
		if (ring == null) {
			Log.e(TAG, "the DataConverter can't convert the Ring to playModel,the ring data is null");
			return null;
		}
		PlayModel module = new PlayModel();
		module.resID = ring.resId;
		module.parentId = ring.parentId;
		module.type = ring.resType;
		module.musicName = ring.resName;
		module.songerName = ring.singer;
		module.musicType = musicType;
		module.isPlaying = isPlaying;
		module.jsonRes = ring.toJSON(null).toString();
		return module;
	}

	/**
	 * Builds a model for a local track; the artist may be recovered from the file name, and the
	 * flag is derived from the bitrate.
	 */
	public static PlayModel MusicInfo2PlayModel(MusicInfo music) {
		if (music == null) {
			Log.e(TAG, "the DataConverter can't convert the MusicInfo to playModel,the MusicInfo data is null");
			return null;
		}
		PlayModel module = new PlayModel();
		// With no usable artist (empty or the "未知" placeholder), a name such as "Title-Singer" is
		// split into musicName "Title" and songerName "Singer"; the limit of 2 keeps later
		// separators, so "A-B-C" gives "A" and "B-C". Dash wins over underscore when both occur.
		if (TextUtils.isEmpty(music.artist) || music.artist.equals("未知")) {
			if (music.musicName.contains("-") || music.musicName.contains("_")) {
				String[] names;
				if (music.musicName.contains("-")) {
					names = music.musicName.split("-", 2);
				} else {
					names = music.musicName.split("_", 2);
				}
				module.musicName = names[0];
				module.songerName = names[1];
			} else {
				module.musicName = music.musicName;
				module.songerName = music.artist;
			}
		} else {
			module.musicName = music.musicName;
			module.songerName = music.artist;
		}
		module.musicUrl = music.path;
		// A model built here has musicType 1, so playModelToDownLoadInfo, which accepts only 0,
		// returns null for it.
		module.musicType = 1;
		module.resID = music.resID;
		module.pinYin = music.pinyin;
		module.size = music.size;
		module.duration = music.duration;
		module.parentId = music.parentID;
		module.type = music.type;
		module.isFavorite = music.isFavorite;
		module.album = music.album;
		try {
			Flag flag = new Flag();
			// At most one quality flag is set. Examples: bit 640 or more sets surpassFlag, 320
			// sets sqFlag, 192 sets hqFlag, and 190 or less sets none.
			if (music.bit >= 640) {
				flag.surpassFlag = 1;
			} else if (music.bit >= 320) {
				flag.sqFlag = 1;
			} else if(music.bit > 190){
				flag.hqFlag = 1;
			}
			// Resource type 81 also sets soundRaidoFlag, whatever the bitrate.
			if (music.type == 81) {
				flag.soundRaidoFlag = 1;
			}
			module.flag = flag.toJSON(null).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return module;
	}

	/**
	 * Reads a model straight from ring JSON. A missing or zero resId reads as 0 and is rejected;
	 * missing text fields fall back to "未知", and isPlaying is always true.
	 */
	public static PlayModel jsonRingToPlayModel(JSONObject json, int type) {
		if (json == null || JSONUtil.getLong(json, "resId", 0) == 0) {
			Log.e(TAG, "the RingPopContentMenu can't get the playModel,the json data is null");
			return null;
		}
		PlayModel playModel = new PlayModel();
		playModel.resID = JSONUtil.getLong(json, "resId", 0);
		playModel.parentId = JSONUtil.getLong(json, "parentId", 0);
		playModel.type = JSONUtil.getInt(json, "resType", 0);
		// The flag object is kept as JSON text; when it is absent the field is set to null.
		JSONObject jsonObject = JSONUtil.getJSONObject(json, "flag");
		if (jsonObject != null) {
			playModel.flag = jsonObject.toString();
		} else {
			playModel.flag = null;
		}
		playModel.musicName = JSONUtil.getString(json, "resName", "未知");
		playModel.album = JSONUtil.getString(json, "album", "未知");
		playModel.songerName = JSONUtil.getString(json, "singer", "未知");
		playModel.musicType = type;
		playModel.isPlaying = true;
		playModel.jsonRes = json.toString();
		return playModel;
	}

	/**
	 * Only identity and display fields are copied, and the result is marked as online.
	 */
	public static MusicInfo onlineRingToMusicInfo(Ring ring) {
		if (ring == null) {
			Log.e(TAG, "onlineRingToMusicInfo ERROR, ring is NULL");
			return null;
		}
		MusicInfo music = new MusicInfo();
		music.album = ring.album;
		music.artist = ring.singer;
		music.musicName = ring.resName;
		music.isOnline = true;
		music.resID = ring.resId;
		music.type = ring.resType;
		return music;
	}

	/**
	 * resType is always 5 here, whatever music.type holds.
	 */
	public static Ring MusicInfoToRing(MusicInfo music) {
		if (music.resID < 1) {
			return null;
		}
		Ring ring = new Ring();
		ring.resId = music.resID;
		ring.parentId = music.parentID;
		ring.resName = music.musicName;
		ring.singer = music.artist;
		ring.resType = 5;
		return ring;
	}
	public static DownloadInfo ringToDownLoadInfo(Ring ring) {
		if (ring == null) {
			Log.e(TAG, "ringToDownLoadInfo ERROR, ring is NULL");
			return null;
		}
		DownloadInfo downLoadInfo = new DownloadInfo();
		downLoadInfo.resID = ring.resId;
		downLoadInfo.parentId = ring.parentId;
		downLoadInfo.resType = ring.resType;
		downLoadInfo.musicName = ring.resName;
		downLoadInfo.artist = ring.singer;
		return downLoadInfo;
	}

	/**
	 * Only models with musicType 0 convert; the download record is allocated before that check,
	 * and an empty singer leaves the record's artist at its default.
	 */
	public static DownloadInfo playModelToDownLoadInfo(PlayModel module) {
		DownloadInfo downLoadInfo = new DownloadInfo();
		if (module == null || (module.musicType != 0)) {
			return null;
		}
		downLoadInfo.musicName = module.musicName;
		if (!TextUtils.isEmpty(module.songerName)) {
			downLoadInfo.artist = module.songerName;
		}
		downLoadInfo.resID = module.resID;
		downLoadInfo.downloadUrl = module.downloadUrl;
		downLoadInfo.parentId = module.parentId;
		return downLoadInfo;
	}
	
	/**
	 * The caller supplies musicType; flag and jsonRes are not filled.
	 */
	public static PlayModel downLoadInfoToModel(DownloadInfo info, int type) {
		if (info == null) {
			Log.e(TAG, "downLoadInfoToModel ERROR, DownloadInfo is NULL");
			return null;
		}
		PlayModel playModel = new PlayModel();
		playModel.resID = info.resID;
		playModel.parentId = info.parentId;
		playModel.type = info.resType;
		playModel.musicName = info.musicName;
		playModel.musicType = type;
		playModel.songerName = info.artist;
		return playModel;
	}

	public static Ring downLoadInfoToRing(DownloadInfo info) {
		if (info == null) {
			Log.e(TAG, "downLoadInfoToRing ERROR, DownloadInfo is NULL");
			return null;
		}
		Ring ring = new Ring();
		ring.resId = info.resID;
		ring.parentId = info.parentId;
		ring.resType = info.resType;
		ring.resName = info.musicName;
		ring.singer = info.artist;
		return ring;
	}
	
	public static AppDownloadInfo appToAppDownLoadInfo(App app) {
		if (app == null) {
			Log.e(TAG, "appToAppDownLoadInfo ERROR, App is NULL");
			return null;
		}
		AppDownloadInfo appDownloadInfo = new AppDownloadInfo();
		appDownloadInfo.resID = app.resId;
		appDownloadInfo.resType = app.resType;
		appDownloadInfo.name = app.name;
		appDownloadInfo.appEntry = app.appEntry;
		appDownloadInfo.appPackage = app.appPackage;
		appDownloadInfo.logo = app.logo;
		appDownloadInfo.updateTime = app.updateTime;
		appDownloadInfo.version = app.version;
		appDownloadInfo.appUrl = app.appUrl;
		return appDownloadInfo;
	}
}
