/*
 * Song or ring resource that adds artist, album, play time, lyric and counter fields to ResBase,
 * serialised by calling the base toJSON and fromJSON first and then handling its own keys.
 * ResBase.getResFromJSON builds it for type codes 5 and 6.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩铃
 */
public class Ring extends ResBase {

    /**
     * 标签
     */
    public Flag flag;

    /**
     * 彩铃图片
     */
    public String resPic;

    /**
     * 彩铃得分
     */
    public Integer resScore;

    /**
     * 歌手
     */
    public String singer;

    /**
     * 专辑
     */
    public String album;

    /**
     * 播放总时长
     */
    public Integer playTime;

    /**
     * 歌词地址
     */
    public String lyric;

    /**
     * 专辑ID
     */
    public Long albumId;

    /**
     * 歌手ID
     */
    public Long singerId;

    /**
     * 听过的人数
     */
    public long listenCount;
    
    /**
     * 收藏数
     */
    public long faviorCount;
    
    /**
     * 分享数
     */
    public long shareCount;
    
    /**
     * 评论数
     */
    public long commentCount;

    public Ring() {
        // Default type code for a new ring; fromJSON replaces it with the resType found in the
        // JSON, e.g. 6 for a video ring.
        resType = RES_TYPE_RING_VOICE;
    }

    public JSONObject toJSON(JSONObject jsonObj) {
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        // Base fields go first, and the base also caches this same object, so the cached JSON
        // includes the ring keys added below.
        super.toJSON(jsonObj);
        try {
            // flag is written only when set. Null String or Integer fields are dropped by put,
            // while the four long counters are always written.
            if (flag != null) {
                jsonObj.put("flag", flag.toJSON(null));
            }
            jsonObj.put("resPic", resPic);
            jsonObj.put("resScore", resScore);
            jsonObj.put("singer", singer);
            jsonObj.put("album", album);
            jsonObj.put("playTime", playTime);
            jsonObj.put("lyric", lyric);
            jsonObj.put("albumId", albumId);
            jsonObj.put("singerId", singerId);
            jsonObj.put("listenCount", listenCount);
            jsonObj.put("faviorCount", faviorCount);
            jsonObj.put("shareCount", shareCount);
            jsonObj.put("commentCount", commentCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public void fromJSON(JSONObject jsonObj) {
        if (jsonObj != null) {
            // Nothing changes when the argument is null.
            super.fromJSON(jsonObj);
            // flag is always replaced by a new Flag that is given whatever the lookup returned,
            // which may be null when the key is missing.
            JSONObject byTagsObj = JSONUtil.getJSONObject(jsonObj, "flag");
            flag = new Flag();
            flag.fromJSON(byTagsObj);
            this.resPic = JSONUtil.getString(jsonObj, "resPic", null);
            // Boxed fields are assigned the result of each lookup, with 0 or 0L passed as the
            // fallback.
            this.resScore = JSONUtil.getInt(jsonObj, "resScore", 0);
            this.singer = JSONUtil.getString(jsonObj, "singer", null);
            this.album = JSONUtil.getString(jsonObj, "album", null);
            this.playTime = JSONUtil.getInt(jsonObj, "playTime", 0);
            this.lyric = JSONUtil.getString(jsonObj, "lyric", null);
            this.albumId = JSONUtil.getLong(jsonObj, "albumId", 0L);
            this.singerId = JSONUtil.getLong(jsonObj, "singerId", 0L);
            this.listenCount = JSONUtil.getLong(jsonObj, "listenCount", 0L);
            this.faviorCount = JSONUtil.getLong(jsonObj, "faviorCount",0L);
            this.shareCount=JSONUtil.getLong(jsonObj, "shareCount", 0L);
            this.commentCount=JSONUtil.getLong(jsonObj, "commentCount", 0L);
        }
    }
}
