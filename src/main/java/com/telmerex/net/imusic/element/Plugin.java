/*
 * Holds the description of one plugin and converts it to and from org.json objects through the
 * JSONAble pair toJSON and fromJSON. toJSON writes every field under a key of the same name and
 * the pics list as a JSON array. fromJSON reads the same keys back through JSONUtil, so the key
 * names in the two methods must stay in step.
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

public class Plugin implements JSONAble{

    public Long id;

    public String action;

    public String version;

    public Boolean required;

    public String url;

    public String name;

    public String note;

    public String describe;

    public String logo;

    public Long fileSize;

    /**
     * Written as a JSON array of strings; it stays null until fromJSON finds a pics array.
     */
    public List<String> pics;

    /**
     * Fills the given object, or a new one when it is null, and returns it. org.json's put drops a
     * key whose value is null, so unset String or boxed fields are left out, while pics is always
     * written, as an empty array when the list is null.
     */
    public JSONObject toJSON(JSONObject obj) {
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            obj.put("id", id);
            obj.put("action", action);
            obj.put("version", version);
            obj.put("url", url);
            obj.put("required", required);
            obj.put("name", name);
            obj.put("note", note);
            obj.put("describe", describe);
            obj.put("logo", logo);
            obj.put("fileSize", fileSize);

            JSONArray _pics = new JSONArray();
            if (this.pics != null) {
                Iterator it = this.pics.iterator();
                while (it.hasNext()) {
                    String pic = (String) it.next();
                    _pics.put(pic);
                }
            }
            obj.put("pics", _pics);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * A null argument leaves every field unchanged; otherwise each scalar field is reassigned,
     * with 0L, false or null passed as the fallback.
     */
    public void fromJSON(JSONObject obj) {
        if (obj != null) {
            this.id = JSONUtil.getLong(obj, "id", 0L);
            this.action = JSONUtil.getString(obj, "action", null);
            this.version = JSONUtil.getString(obj, "version", null);
            this.url = JSONUtil.getString(obj, "url", null);
            this.required = JSONUtil.getBoolean(obj, "required", false);
            this.name = JSONUtil.getString(obj, "name", null);
            this.note = JSONUtil.getString(obj, "note", null);
            this.describe = JSONUtil.getString(obj, "describe", null);
            this.logo = JSONUtil.getString(obj, "logo", null);
            this.fileSize = JSONUtil.getLong(obj, "fileSize", 0L);

            // pics is replaced only when the array is present; otherwise the previous list stays.
            JSONArray arr = JSONUtil.getJSONArray(obj, "pics");
            if (arr != null) {
                this.pics = new ArrayList<String>();
                try {
                    for (int i = 0; i < arr.length(); i++) {
                        String pic = arr.getString(i);
                        this.pics.add(pic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
