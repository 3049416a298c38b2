/*
 * Ring box resource: ResBase fields plus visit count, validity, price, default and usable flags,
 * the default ring id and a list of ColorRing entries. toJSON and fromJSON extend the base
 * versions and nest each ColorRing's own JSON under colorRingList. ResBase.getResFromJSON builds
 * it for type code 33, and without a constructor its resType comes only from fromJSON or direct
 * assignment.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩铃盒子
 *
 */
public class RingBox extends ResBase {

    /**
     * 访问人数
     */
    public Integer visitCount;

    /**
     * 生效时间
     */
    public String validity;

    /**
     * 资费
     */
    public String price;

    /**
     * 是否当前生效彩铃
     */
    public boolean isDefault;

    /**
     * 用户能否使用
     */
    public boolean canUse;

    /**
     * 默认彩铃ID
     */
    public String colorRingId;

    /**
     * 彩铃列表
     */
    public List<ColorRing> colorRingList;

    public JSONObject toJSON(JSONObject jsonObj) {
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        // Base keys and the cache are set first, on this same object.
        super.toJSON(jsonObj);
        try {
            jsonObj.put("visitCount", visitCount);
            jsonObj.put("validity", validity);
            jsonObj.put("price", price);
            jsonObj.put("isDefault", isDefault);
            jsonObj.put("canUse", canUse);
            jsonObj.put("colorRingId", colorRingId);
            // colorRingList is always written, as an empty array when the list is null.
            JSONArray _colorRingList = new JSONArray();
            if (colorRingList != null) {
                Iterator<ColorRing> it = colorRingList.iterator();
                while (it.hasNext()) {
                    ColorRing ring = it.next();
                    _colorRingList.put(ring.toJSON(null));
                }
            }
            jsonObj.put("colorRingList", _colorRingList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public void fromJSON(JSONObject jsonObj) {
        if (jsonObj != null) {
            super.fromJSON(jsonObj);
            this.visitCount = JSONUtil.getInt(jsonObj, "visitCount", 0);
            this.validity = JSONUtil.getString(jsonObj, "validity", null);
            this.price = JSONUtil.getString(jsonObj, "price", null);
            this.isDefault = JSONUtil.getBoolean(jsonObj, "isDefault", false);
            this.canUse = JSONUtil.getBoolean(jsonObj, "canUse", false);
            this.colorRingId = JSONUtil.getString(jsonObj, "colorRingId", null);
            // The list is reset to empty on every call, so a missing colorRingList key leaves an
            // empty list rather than the old one; the base class does the opposite for picture.
            this.colorRingList = new ArrayList<ColorRing>();
            JSONArray _colorRingArr = JSONUtil.getJSONArray(jsonObj, "colorRingList");
            if (_colorRingArr != null) {
                for (int i = 0; i < _colorRingArr.length(); i++) {
                    ColorRing colorRing = new ColorRing();
                    try {
                        colorRing.fromJSON((JSONObject) _colorRingArr.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The entry is added even when reading its element threw, so the list keeps
                    // one entry per array element, e.g. three elements give three entries.
                    this.colorRingList.add(colorRing);
                }
            }
        }
    }
}
