/*
 * Singer catalog entry that adds id, name, picture, description and count to ResBase, stored under
 * snake_case keys after the base fields. getResFromJSON has no branch that creates this class.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SingerCatalog extends ResBase {

    public int singer_id;

    public String singer_name;

    public String singer_pic;

    public String singer_desc;

    public int count;

    @Override
    public JSONObject toJSON(JSONObject obj) {
        if (obj == null) {
            obj = new JSONObject();
        }
        // Base keys and the cache are set first; a JSONException skips the remaining singer keys.
        super.toJSON(obj);
        try {
            obj.put("singer_id", singer_id);
            obj.put("singer_name", singer_name);
            obj.put("singer_pic", singer_pic);
            obj.put("singer_desc", singer_desc);
            obj.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void fromJSON(JSONObject obj) {
        if (obj != null) {
            super.fromJSON(obj);
            // singer_id is an int here, while the base resId is a long.
            this.singer_id = JSONUtil.getInt(obj, "singer_id", 0);
            this.singer_name = JSONUtil.getString(obj, "singer_name", null);
            this.singer_pic = JSONUtil.getString(obj, "singer_pic", null);
            this.singer_desc = JSONUtil.getString(obj, "singer_desc", null);
            this.count = JSONUtil.getInt(obj, "count", 0);
        }
    }
}
