/*
 * Extends the common resource with an app's listing details (icon, name, tag, download count,
 * package, size, descriptions, screenshot list, version and download address) and converts them to
 * and from JSON. Both methods handle the ResBase fields first, then the app fields, and carry
 * picList as a JSON array of strings. The class is also Serializable for Java object streams.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用
 */
public class App extends ResBase implements Serializable {
    public String logo;// 图标
    public String name;// 名字
    public String tag;// 标签
    public long downCount;// 下载量
    public String appEntry;// 应用入口
    public String appPackage;// 应用包名
    /**
     * Size in bytes, kept as a long so values above the int range fit.
     */
    public long fileSize;// 包大小（Byte）
    public String descript;// 摘要
    public String descriptText;// 纯文本数据
    public List<String> picList;// 缩略图列表
    public String produce;// 介绍
    public String updateTime;// 更新时间
    public String version;// 版本号
    public String appUrl;// 下载地址;

    @Override
    public JSONObject toJSON(JSONObject obj) {
        if (obj == null) {
            obj = new JSONObject();
        }

        super.toJSON(obj);

        try {
            obj.put("logo", logo);
            obj.put("name", name);
            obj.put("tag", tag);
            obj.put("downCount", downCount);
            obj.put("appEntry", appEntry);
            obj.put("appPackage", appPackage);
            obj.put("fileSize", fileSize);
            obj.put("descript", descript);
            obj.put("descriptText", descriptText);

            // picList is always written as an array: a null or empty list gives [], and a list of
            // two urls gives a two-element array in the same order.
            JSONArray array = new JSONArray();
            if (picList != null && picList.size() > 0) {
                for (String pic : picList) {
                    array.put(pic);
                }
            }
            obj.put("picList", array);

            obj.put("produce", produce);
            obj.put("updateTime", updateTime);
            obj.put("version", version);
            obj.put("appUrl", appUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void fromJSON(JSONObject obj) {
        if (obj != null) {
            super.fromJSON(obj);

            logo = JSONUtil.getString(obj, "logo", null);
            name = JSONUtil.getString(obj, "name", null);
            tag = JSONUtil.getString(obj, "tag", null);
            downCount = JSONUtil.getLong(obj, "downCount", 0);

            appEntry = JSONUtil.getString(obj, "appEntry", null);
            appPackage = JSONUtil.getString(obj, "appPackage", null);

            fileSize = JSONUtil.getLong(obj, "fileSize", 0);
            descript = JSONUtil.getString(obj, "descript", null);
            descriptText = JSONUtil.getString(obj, "descriptText", null);

            JSONArray array = JSONUtil.getJSONArray(obj, "picList");
            // The list is replaced only for a non-empty array, so [] or a missing key leaves
            // picList as it was; a fresh object that reads [] keeps picList null.
            if (array != null && array.length() > 0) {
                picList = new ArrayList<String>();
                // picList is assigned before the loop, so if reading an element throws, the
                // strings added before it remain in the list.
                try {
                    for (int i = 0; i < array.length(); i++) {
                        picList.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            produce = JSONUtil.getString(obj, "produce", null);
            updateTime = JSONUtil.getString(obj, "updateTime", null);
            version = JSONUtil.getString(obj, "version", null);
            appUrl = JSONUtil.getString(obj, "appUrl", null);
        }
    }
}
