/*
 * Base type for the resources the client shows, holding the fields they share (ids, parent path,
 * type code, name, description, hot flag and pictures) and the numeric type codes. getResFromJSON
 * reads resType from a JSON object and picks the subclass to build, and getResListFormJSONArray
 * applies it to each element of an array. Subclasses extend toJSON and fromJSON by calling the
 * base versions first and then handling their own keys. toJSON(JSONObject) also stores its result
 * in jsonData, which the two-argument toJSON returns as a cache until cleanCache clears it or a
 * refresh is asked for.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源基类
 */
public class ResBase implements JSONAble {

    /**
     * 一级目录
     */
    public static final int RES_TYPE_CATALOG_COLUMN = 32;
    /**
     * 彩铃盒子
     */
    public static final int RES_TYPE_RING_BOX = 33;
    /**
     * 彩铃
     */
    public static final int RES_TYPE_COLOR_RING = 4;
    /**
     * 歌手
     */
    public static final int RES_TYPE_SINGER = 54;
    /**
     * 空白模板
     */
    public static final int RES_TYPE_CATALOG_BLANK = 10;
    /**
     * 文本显示
     */
    public static final int RES_TYPE_TEXT = 3;
    /**
     * 彩铃
     */
    public static final int RES_TYPE_RING_VOICE = 5;
    /**
     * 彩像
     */
    public static final int RES_TYPE_RING_VEDIO = 6;
    /**
     * 专辑
     */
    public static final int RES_TYPE_ALBUM = 44;

    /**
     * Type code that getResFromJSON turns into a PlayList.
     */
    public static final int RES_TYPE_PLAYLIST = 34;

    /**
     * 分类
     */
    public static final int RES_TYPE_CATEGORY = 70;

    /**
     * 广告
     */
    public static final int RES_TYPE_ADVERTISE = 66;

    /**
     * Type code that getResFromJSON turns into an App.
     */
    public static final int RES_TYPE_APP = 65;

    /**
     * 电台
     */
    public static final int RES_TYPE_RADIO=80;
    /**
     * 电台
     */
    public static final int RES_TYPE_SOUND_RADIO=81;
    /**
     * 用户产生的内容，红人，theme，说说，图等
     */
    public static final int RES_TYPE_CATALOG_CONTENT_INDEX = 3210;
    /**
     * Banner
     */
    public static final int RES_TYPE_CATALOG_ADVERTISE = 3201;
    /**
     * 彩铃盒子
     */
    public static final int RES_TYPE_CATALOG_RINGBOX = 3209;
    /**
     * 分类-最新歌曲目录
     */
    public static final int RES_TYPE_CATALOG_NEWMUSIC = 3202;
    /**
     * 分类-最新专辑目录
     */
    public static final int RES_TYPE_CATALOG_NEWALBUM = 3203;
    /**
     * 分类-热门歌单目录
     */
    public static final int RES_TYPE_CATALOG_HOTPLAYLIST = 3204;
    /**
     * 分类-榜单目录
     */
    public static final int RES_TYPE_CATALOG_TOPLIST = 3205;
    /**
     * 分类－主题目录
     */
    public static final int RES_TYPE_CATALOG_SUBJECT = 3206;
    /**
     * 分类-歌手分类目录
     */
    public static final int RES_TYPE_CATALOG_SINGER_CATEGORY = 3207;
    /**
     * 分类-歌手姓名目录
     */
    public static final int RES_TYPE_CATALOG_SINGER_NAME = 3208;
    /**
     * 资源ID
     */
    public long resId;

    /**
     * Last object built by toJSON(JSONObject); null before the first call and after cleanCache.
     * Subclasses call super.toJSON on the same object before adding their own keys, so the cached
     * object holds the subclass keys too.
     */
    private JSONObject jsonData;

    /**
     * 父ID
     */
    public long parentId;

    /**
     * 层级关系
     */
    public String parentPath;

    /**
     * 资源类型
     */
    public int resType;

    /**
     * 资源图片
     */
    public List<Picture> picture;

    /**
     * 资源名称
     */
    public String resName;

    /**
     * 资源说明
     */
    public String resDesc;

    /**
     * 是否热点
     */
    public boolean isHot;

    /**
     * 获取默认的图片
     */
    public Picture getDefaultPic() {
        // Returns the first picture marked isTitle; null when the list is null or empty or has no
        // title picture.
        if (picture == null) {
            return null;
        }
        for (Picture pic : picture) {
            if (pic.isTitle) {
                return pic;
            }
        }
        return null;
    }

    /**
     * 获取默认的大图
     * 
     * @return title图片的大图 如果为 null 请使用默认id
     */
    public String getDefaultBigPic() {
        // Returns the bigImage of the first title picture, which may itself be null; a missing
        // title picture also gives null.
        if (picture != null && picture.size() > 0) {
            for (Picture pic : picture) {
                if (pic.isTitle) {
                    return pic.bigImage;
                }
            }
        }
        return null;
    }

    /**
     * 获取默认的小图
     * 
     * @return title图片的小图 如果为 null 请使用默认id
     */
    public String getDefaultSmallPic() {
        // Same search as getDefaultBigPic, returning smallImage instead.
        if (picture != null && picture.size() > 0) {
            for (Picture pic : picture) {
                if (pic.isTitle) {
                    return pic.smallImage;
                }
            }
        }
        return null;
    }

    /**
     * 通过Json得到资源类
     */
    public static ResBase getResFromJSON(JSONObject json) {
        // Returns null for a null argument and for any type code without a branch, such as 81 or
        // 0.
        ResBase res = null;
        if (json != null) {
            // 0 is passed as the fallback, and 0 matches no branch.
            int resType = JSONUtil.getInt(json, "resType", 0);
            if (resType == ResBase.RES_TYPE_CATALOG_COLUMN || resType == ResBase.RES_TYPE_CATALOG_BLANK) {// 目录
                res = new Catalog();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_RING_VEDIO || resType == ResBase.RES_TYPE_RING_VOICE) {// 彩铃类型
                res = new Ring();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_ALBUM) {// 专辑
                res = new Album();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_APP) {// APP
                res = new App();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_CATEGORY) {// 分类
                res = new Category();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_SINGER) {// 歌手
                res = new Singer();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_TEXT) {// 用文字显示的标题
                res = new Text();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_RING_BOX) {// 彩铃盒子
                res = new RingBox();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_COLOR_RING) {// 彩铃
                res = new ColorRing();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_RADIO) {// 电台
                res = new RadioTags();
                res.fromJSON(json);
            } else if (String.valueOf(resType).startsWith("32")) {// 目录
                res = new Catalog();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_PLAYLIST) {// 歌单
                res = new PlayList();
                res.fromJSON(json);
            } else if (resType == ResBase.RES_TYPE_ADVERTISE) {// 广告
                res = new Advertise();
                res.fromJSON(json);
            }
        }
        return res;
    }

    /**
     * 通过json得到对应的资源类型
     */
    public static List<ResBase> getResListFormJSONArray(JSONArray resList) {
        // Never returns null: a null array gives an empty list, and elements whose type has no
        // branch are dropped, so the result can be shorter than the input.
        List<ResBase> _resList = new ArrayList<ResBase>();
        if (resList != null) {
            for (int i = 0; i < resList.length(); i++) {
                try {
                    // A JSONException on one element is caught inside the loop, so the remaining
                    // elements are still read.
                    JSONObject json = resList.getJSONObject(i);
                    ResBase res = getResFromJSON(json);
                    if (res != null) {
                        _resList.add(res);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return _resList;
    }

    /**
     * Writes the shared fields into the given object or a new one, with picture always written as
     * an array of each Picture's own JSON, then records the object as the cache.
     */
    public JSONObject toJSON(JSONObject jsonObj) {
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        try {
            jsonObj.put("resId", resId);
            jsonObj.put("parentId", parentId);
            jsonObj.put("resType", resType);
            jsonObj.put("resName", resName);
            jsonObj.put("resDesc", resDesc);
            jsonObj.put("parentPath", parentPath);
            jsonObj.put("isHot", isHot);
            JSONArray _picture = new JSONArray();
            if (this.picture != null) {
                Iterator it = picture.iterator();
                while (it.hasNext()) {
                    Picture pic = (Picture) it.next();
                    _picture.put(pic.toJSON(null));
                }
            }
            jsonObj.put("picture", _picture);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Setting the cache here means any direct call to this method also refreshes what the
        // two-argument toJSON returns.
        jsonData = jsonObj;
        return jsonObj;
    }

    /**
     * The next toJSON(obj, false) rebuilds the cache after this.
     */
    public void cleanCache() {
        jsonData = null;
    }

    /**
     * @param jsonObj json物体
     * @param isRefresh 是否重新生成，否则有缓存时读取缓存
     */
    public JSONObject toJSON(JSONObject jsonObj, boolean isRefresh) {
        // The call dispatches to the subclass override, so the cache holds the full subclass JSON.
        // When a cached object exists and isRefresh is false, the passed jsonObj is ignored and
        // the cached instance is returned, so field changes made since it was built are not
        // reflected.
        if (jsonData == null) {
            jsonData = toJSON(jsonObj);
        } else {
            if (isRefresh) {
                jsonData = toJSON(jsonObj);
            }
        }
        return jsonData;
    }

    /**
     * Reassigns every shared field when the argument is non-null, with 0, false or null passed as
     * fallbacks; resType is taken from the JSON, overwriting any value a subclass constructor set.
     */
    public void fromJSON(JSONObject jsonObj) {
        if (jsonObj != null) {
            this.resId = JSONUtil.getLong(jsonObj, "resId", 0L);
            this.parentId = JSONUtil.getLong(jsonObj, "parentId", 0L);
            this.parentPath = JSONUtil.getString(jsonObj, "parentPath", null);
            this.resType = JSONUtil.getInt(jsonObj, "resType", 0);
            this.resName = JSONUtil.getString(jsonObj, "resName", null);
            this.resDesc = JSONUtil.getString(jsonObj, "resDesc", null);
            this.isHot = JSONUtil.getBoolean(jsonObj, "isHot", false);

            JSONArray _pictation = JSONUtil.getJSONArray(jsonObj, "picture");
            // picture is replaced only when the array is present; a failing element ends the loop
            // and keeps the pictures read so far.
            if (_pictation != null) {
                picture = new ArrayList<Picture>();
                try {
                    for (int i = 0; i < _pictation.length(); i++) {
                        JSONObject pic = _pictation.getJSONObject(i);
                        Picture p = new Picture();
                        p.fromJSON(pic);
                        this.picture.add(p);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two resources are equal when both resId and resType match, e.g. resId 7 with type 44 on
        // each side; otherwise the check falls back to Object.equals, which is identity.
        if (o instanceof ResBase) {
            ResBase resbase = (ResBase)o;
            if(resbase.resId == this.resId && resbase.resType == this.resType){
                return true;
            }
        }
        return super.equals(o);
    }
}
