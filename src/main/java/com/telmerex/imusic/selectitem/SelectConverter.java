/*
 * Static mappers between the list row model SelectClass and the app's other song models: server
 * resources, ring items, local songs and the player model. Each method builds a new object and
 * copies the id, parent id, name, subtitle and type by hand, so a field added on either side must
 * be added here too. Flag data is handled per source: it is copied from a ring, rebuilt from a
 * local song's tags, or parsed from the player model's JSON text.
 */
package com.telmerex.imusic.selectitem;

import android.text.TextUtils;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择行元素与其他元素之间的转换
 */
public class SelectConverter {
    /**
     * 把选择的行元素转化成服务器传递的资源元素
     */
    public static ResBase selectClass2ResBase(SelectClass selectClass, int resType) {
        ResBase resBase = new ResBase();
        resBase.resId = selectClass.resId;
        // The type comes from the resType argument, not from the row, so the caller decides what
        // kind of resource is sent.
        resBase.resType = resType;
        resBase.resName = selectClass.name;
        resBase.resDesc = selectClass.subname;
        resBase.parentId = selectClass.parentId;
        return resBase;
    }

    /**
     * 把选择的行元素转化成彩铃
     */
    public static Ring selectClass2Ring(SelectClass selectClass) {
        Ring ring = new Ring();
        ring.resId = selectClass.resId;
        ring.parentId = selectClass.parentId;
        // Unlike selectClass2ResBase, the ring keeps the row's own resType, and the row's flag is
        // not carried over.
        ring.resType = selectClass.resType;
        ring.resName = selectClass.name;
        ring.singer = selectClass.subname;
        return ring;
    }

    /**
     * 把服务器返回的资源元素，转化成选择的行元素
     */
    public static SelectClass resBase2selectClass(ResBase resBase) {
        SelectClass selectClass = null;
        // Ring is tested first so that its singer and flag survive the mapping. A plain ResBase
        // instead gives resDesc as the subtitle and leaves flag null.
        if (resBase instanceof Ring) {
            // 是彩铃的情况
            selectClass = ring2SelectClass((Ring)resBase);
        } else {
            selectClass = new SelectClass();
            selectClass.resId = resBase.resId;
            selectClass.parentId = resBase.parentId;
            selectClass.name = resBase.resName;
            selectClass.resType = resBase.resType;
            selectClass.subname = resBase.resDesc;
        }
        return selectClass;
    }

    /**
     * 把本地歌曲元素转换成选择的行元素
     */
    public static SelectClass mySong2SelectClass(MySong mySong) {
        SelectClass selectClass = new SelectClass();
        selectClass.resId = mySong.song_id;
        selectClass.parentId = mySong.parentId;
        selectClass.name = mySong.song_name;
        selectClass.subname = mySong.singer_name;
        selectClass.resType = mySong.resType;
        // The flag is rebuilt from the local song's four tag fields rather than taken from an
        // existing object.
        Flag flag = new Flag();
        flag.hqFlag = mySong.hq_tag;
        flag.sqFlag = mySong.sq_tag;
        flag.surpassFlag = mySong.surpass_tag;
        flag.mvFlag = mySong.mv_tag;
        selectClass.flag = flag;
        return selectClass;
    }

    /**
     * 把彩铃元素转化成选择的行元素
     */
    public static SelectClass ring2SelectClass(Ring ring) {
        SelectClass selectClass = new SelectClass();
        selectClass.resId = ring.resId;
        selectClass.parentId = ring.parentId;
        selectClass.name = ring.resName;
        selectClass.subname = ring.singer;
        selectClass.resType = ring.resType;
        selectClass.flag = ring.flag;
        return selectClass;
    }

    /**
     * 把播放模型中的信息，转化成选择行信息
     */
    public static SelectClass getSelectClass(PlayModel model) {
        SelectClass selectClass = new SelectClass();
        selectClass.resId = model.resID;
        selectClass.parentId = model.parentId;
        selectClass.name = model.musicName;
        selectClass.subname = model.songerName;
        selectClass.resType = model.musicType;
        // Stays null when the model has no flag text, so users of the row must allow a null flag.
        Flag flag = null;
        if (!TextUtils.isEmpty(model.flag)) {
            flag = new Flag();
            try {
                flag.fromJSON(new JSONObject(model.flag));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        selectClass.flag = flag;
        return selectClass;
    }

}
