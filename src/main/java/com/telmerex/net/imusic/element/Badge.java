/*
 * Holds one badge's id, name, picture path, lit state and description, and converts it to and from
 * a flat JSON object.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge implements JSONAble {

    public Integer id; // 勋章ID
    public String name; // 勋章名
    public String pic; // 图片路径
    public Integer isLight; // 是否点亮 0-否，1-点亮
    public String desc; // 介绍

    @Override
    public JSONObject toJSON(JSONObject obj) {
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            // Null fields, such as an unset id, are removed from the object by put rather than
            // stored.
            obj.put("id", id);
            obj.put("name", name);
            obj.put("pic", pic);
            obj.put("isLight", isLight);
            obj.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void fromJSON(JSONObject obj) {
        if (obj != null) {
            this.id = JSONUtil.getInt(obj, "id", 0);
            // The string fields pass an empty string as the default where the other elements pass
            // null, and id and isLight pass 0, which for isLight is the not-lit value of its 0/1
            // meaning.
            this.name = JSONUtil.getString(obj, "name", "");
            this.pic = JSONUtil.getString(obj, "pic", "");
            this.isLight = JSONUtil.getInt(obj, "isLight", 0);
            this.desc = JSONUtil.getString(obj, "desc", "");
        }
    }
}
