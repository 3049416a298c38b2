/*
 * Holds one action description (key, name, function, value, type, url, message and parameters) and
 * converts it to and from a flat JSON object with one key per field. toJSON fills the given
 * object, or a new one, and returns it; fromJSON reads each key through JSONUtil with a default.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Action implements JSONAble {
    /**
     * The three type codes 1, 2 and 3 are the values expected in actionType.
     */
    public static final Integer ACTION_TYPE_URL = 1; // 地址行为
    public static final Integer ACTION_TYPE_PLUGIN = 2; // 插件行为
    public static final Integer ACTION_TYPE_MSG = 3; // 消息行为
    public String actionKey; // 动作key
    public String actionName; // 动作名称
    public String actionFun; // 动作调用函数名称
    public Integer actionValue; // 动作调用函数值(整型)
    public Integer actionType; // 行为类型[包括:1.地址行为;2.插件行为;3.消息行为 actionUrl
    public String actionUrl; // url地址
    public String message; // 消息
    public String actionParams; // 动作参数

    @Override
    public JSONObject toJSON(JSONObject obj) {
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            // Null fields are dropped rather than stored, because org.json's put removes the key
            // when the value is null.
            obj.put("actionKey", actionKey);
            obj.put("actionName", actionName);
            obj.put("actionFun", actionFun);
            obj.put("actionValue", actionValue);
            obj.put("actionType", actionType);
            obj.put("actionUrl", actionUrl);
            obj.put("message", message);
            obj.put("actionParams", actionParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void fromJSON(JSONObject obj) {
        if (obj != null) {
            actionKey = JSONUtil.getString(obj, "actionKey", null);
            actionName = JSONUtil.getString(obj, "actionName", null);
            actionFun = JSONUtil.getString(obj, "actionFun", null);
            actionValue = JSONUtil.getInt(obj, "actionValue", 0);
            // 0 is the default passed for actionType, and it matches none of the three type
            // constants.
            actionType = JSONUtil.getInt(obj, "actionType", 0);
            actionUrl = JSONUtil.getString(obj, "actionUrl", null);
            message = JSONUtil.getString(obj, "message", null);
            actionParams = JSONUtil.getString(obj, "actionParams", null);
        }
    }
}
