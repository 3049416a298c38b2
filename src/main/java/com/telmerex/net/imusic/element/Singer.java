/*
 * Singer resource holding profile fields, a CatalogFlag and a list of Action entries on top of
 * ResBase. fromJSON reads these after the base fields, but toJSON writes only the base fields, so
 * a Singer's own values do not survive a toJSON and fromJSON round trip. ResBase.getResFromJSON
 * builds it for type code 54.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Singer extends ResBase {

    public Integer subscribeFlag;

    public String birthday;

    public String updatedDate;

    public String areaName;

    public Integer childrenType;

    public Long subscriptionCount;

    public String moduleKey;

    public String moduleVersion;

    public String gender;

    public Integer songNum;

    public CatalogFlag flag;

    public List<Action> actionList;
    
    public String resPic;

    public JSONObject toJSON(JSONObject jsonObj) {
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        // Only ResBase keys are written; none of the fields declared in this class are put.
        super.toJSON(jsonObj);
        return jsonObj;
    }

    public void fromJSON(JSONObject jsonObj) {
        if (jsonObj != null) {
            // Base fields first, which also sets resType from the JSON.
            super.fromJSON(jsonObj);
            this.birthday = JSONUtil.getString(jsonObj, "birthday", null);
            this.updatedDate = JSONUtil.getString(jsonObj, "updatedDate", null);
            this.areaName = JSONUtil.getString(jsonObj, "areaName", null);
            this.childrenType = JSONUtil.getInt(jsonObj, "childrenType", 0);
            this.subscribeFlag = JSONUtil.getInt(jsonObj, "subscribeFlag", 0);
            this.subscriptionCount = JSONUtil.getLong(jsonObj, "subscriptionCount", 0L);
            this.moduleKey = JSONUtil.getString(jsonObj, "moduleKey", null);
            this.moduleVersion = JSONUtil.getString(jsonObj, "moduleVersion", null);
            this.gender = JSONUtil.getString(jsonObj, "gender", null);
            this.areaName = JSONUtil.getString(jsonObj, "areaName", null);
            this.songNum = JSONUtil.getInt(jsonObj, "songNum", 0);
            // flag is created only when the key holds an object; otherwise the previous value
            // stays.
            JSONObject flagjsonObj = JSONUtil.getJSONObject(jsonObj, "flag");
            if (flagjsonObj != null) {
                flag = new CatalogFlag();
                flag.fromJSON(flagjsonObj);
            }

            // actionList is replaced only when the array is present. Elements that cannot be read
            // are skipped, so the list may be shorter than the array, unlike RingBox, which still
            // adds an entry.
            JSONArray alist = JSONUtil.getJSONArray(jsonObj, "actionList");
            if (alist != null) {
                actionList = new ArrayList<Action>();
                for (int i = 0; i < alist.length(); i++) {
                    JSONObject actionObj;
                    try {
                        actionObj = (JSONObject) alist.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Setting null here lets the check below skip this element and go on with
                        // the next.
                        actionObj = null;
                    }
                    if (actionObj != null) {
                        Action action = new Action();
                        action.fromJSON(actionObj);
                        actionList.add(action);
                    }
                }
            }
        }
    }
}
