/*
 * Copies fields between the menu's MenuAttribute and the other models the menu works with. It
 * keeps no state of its own, and each call builds and returns a new object. getPlayModel,
 * getResBase and getDownloadInfo turn an attribute into the object a MenuEvent action hands to its
 * manager. The getMenuAttribute overloads build an attribute from a list item's model: musicType
 * becomes 1 for MusicInfo, 0 for ResBase, Ring, Song and DownloadInfo, and is copied from
 * PlayModel. The flag travels as JSON text inside PlayModel and as a Flag object inside
 * MenuAttribute.
 */
package com.telmerex.imusic.controller.menu;

import android.text.TextUtils;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Song;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数转化
 */
public class MenuConverter {


    /**
     * 转换成PlayModel
     *
     */
    public static PlayModel getPlayModel(MenuAttribute attribute) {
        PlayModel playModel = new PlayModel();

        playModel.musicUrl = attribute.musicUrl;
        if (playModel.resID > 0) playModel.musicType = 1;
        playModel.resID = attribute.resId;
        playModel.parentId = attribute.parentId;
        playModel.parentPath = attribute.parentPath;
        playModel.musicName = attribute.musicName;
        playModel.songerName = attribute.songerName;
        playModel.musicType = attribute.musicType;
        playModel.musicUrl = attribute.musicUrl;
        // A null flag leaves an empty string here; a non-null one is overwritten just below with
        // its JSON text, which getMenuAttribute(PlayModel) parses back into a Flag.
        playModel.flag = attribute.flag == null ? "" : attribute.flag.toString();
        playModel.type = attribute.resType;
        if (attribute.flag != null) {
            playModel.flag = attribute.flag.toJSON(null).toString();
        }
        return playModel;
    }


    /**
     * 需要转成resbase
     */
    public static ResBase getResBase(MenuAttribute attribute) {
        // Only the id, parent and type fields are copied; name and flag fields keep ResBase's
        // defaults.
        ResBase resBase = new ResBase();
        resBase.resId = attribute.resId;
        resBase.parentId = attribute.parentId;
        resBase.parentPath = attribute.parentPath;
        resBase.resType = attribute.resType;
        return resBase;
    }


    /**
     * 需要转成DownloadInfo
     */
    public static DownloadInfo getDownloadInfo(MenuAttribute attribute) {
        // Carries the ids plus the track name, with songerName mapped to artist; this is what
        // DownloadManager receives in MenuEvent.exeDownload.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.resID = attribute.resId;
        downloadInfo.parentId = attribute.parentId;
        downloadInfo.parentPath = attribute.parentPath;
        downloadInfo.resType = attribute.resType;
        downloadInfo.musicName = attribute.musicName;
        downloadInfo.artist = attribute.songerName;
        return downloadInfo;
    }
    /**
     * Maps resName to musicName and resDesc to songerName; musicType 0 marks a non-local resource,
     * and parentPath and flag are not set.
     */
    public static MenuAttribute getMenuAttribute(ResBase resBase) {
        MenuAttribute menuModel = new MenuAttribute();
        menuModel.resId = resBase.resId;
        menuModel.parentId =  resBase.parentId;
        menuModel.resType = resBase.resType;
        menuModel.musicType = 0;
        menuModel.musicName = resBase.resName;
        menuModel.songerName = resBase.resDesc;
        return menuModel;
    }


    public static MenuAttribute getMenuAttribute(PlayModel playModel) {
        MenuAttribute menuModel = new MenuAttribute();
        menuModel.resId = playModel.resID;
        menuModel.parentId = playModel.parentId;
        menuModel.resType = playModel.type;
        menuModel.musicType = playModel.musicType;
        menuModel.musicName = playModel.musicName;
        menuModel.songerName = playModel.songerName;
        menuModel.musicUrl = playModel.musicUrl;
        // flag stays null only when PlayModel.flag is null; if the text fails to parse, the
        // exception is printed and the attribute still gets the Flag created here, empty or partly
        // filled, rather than null.
        Flag flag = null;
        if (playModel.flag != null){
            try {
                flag = new Flag();
                flag.fromJSON(new JSONObject(playModel.flag));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        menuModel.flag = flag;
        return menuModel;
    }


    public static MenuAttribute getMenuAttribute(Ring ring) {
        MenuAttribute menuAttribute = new MenuAttribute();
        menuAttribute.resId = ring.resId;
        menuAttribute.parentId = ring.parentId;
        menuAttribute.resType = ring.resType;
        menuAttribute.musicType = 0;
        menuAttribute.musicName = ring.resName;
        menuAttribute.songerName = ring.singer;
        menuAttribute.flag = ring.flag;
        return menuAttribute;
    }

    public static MenuAttribute getMenuAttribute(Song song) {
        MenuAttribute menuModel = new MenuAttribute();
        // song_id is converted with intValue(); resType is fixed at 5 for every Song, and the four
        // quality tags become the Flag's fields.
        menuModel.resId = song.song_id.intValue();
        menuModel.resType = 5;
        menuModel.musicType = 0;
        menuModel.musicName = song.song_name;
        menuModel.songerName = song.singer_name;
        Flag flag = new Flag();
        flag.hqFlag = song.hq_tag;
        flag.mvFlag = song.mv_tag;
        flag.sqFlag = song.sq_tag;
        flag.surpassFlag = song.surpass_tag;
        menuModel.flag = flag;
        return menuModel;
    }

    public static MenuAttribute getMenuAttribute(MusicInfo info) {
        MenuAttribute menuModel = new MenuAttribute();

        // 歌手未知时，尝试从"歌名-歌手"或"歌名_歌手"形式的名称中拆分
        if (!TextUtils.isEmpty(info.artist) && !info.artist.equals("未知") || !info.musicName.contains("-") && !info.musicName.contains("_") ) {

            // Reached when the artist is known, or when the name has neither '-' nor '_' to split
            // on, in which case an unknown artist is kept as it is.
            menuModel.musicName = info.musicName;
            menuModel.songerName = info.artist;
        } else {
            // A separator is known to be present here, so a split with limit 2 always yields two
            // parts, and '-' is preferred over '_'. Example: artist 未知 and name "Song-A-B" give
            // musicName "Song" and songerName "A-B"; "X_Y-Z" splits at '-' into "X_Y" and "Z".
            String[] names;
            if (info.musicName.contains("-")) {
                names = info.musicName.split("-", 2);
            } else {
                names = info.musicName.split("_", 2);
            }

            menuModel.musicName = names[0];
            menuModel.songerName = names[1];
        }


        menuModel.resId = info.resID;
        menuModel.parentId = info.parentID;
        // musicType 1 marks local music, for which MenuItemView disables the download entry.
        menuModel.musicType = 1;
        menuModel.resType = info.type;
        menuModel.musicUrl = info.path;
        try {
            // Type 81 gets soundRaidoFlag 1, which MenuItemView.onItemEnable treats like resType
            // 81 to disable the ringback, share, DIY, add-to and set-ringtone entries; other types
            // leave flag null.
            if (info.type == 81) {
                Flag flag = new Flag();
                flag.soundRaidoFlag =1;
                menuModel.flag = flag;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return menuModel;
    }

    /**
     * Maps the download record back with artist as songerName and musicType 0; no musicUrl or flag
     * is set.
     */
    public static MenuAttribute getMenuAttribute(DownloadInfo ring) {
        MenuAttribute menuAttribute = new MenuAttribute();
        menuAttribute.resId = ring.resID;
        menuAttribute.parentId = ring.parentId;
        menuAttribute.resType = ring.resType;
        menuAttribute.musicType = 0;
        menuAttribute.musicName = ring.musicName;
        menuAttribute.songerName = ring.artist;
        return menuAttribute;
    }


}
