/*
 * Runs the actions picked in the item menu by handing each one to the matching app manager. Where
 * a manager needs one, it first turns the MenuAttribute into a PlayModel, ResBase or DownloadInfo
 * through MenuConverter. One shared instance is kept, and getInstance stores the context it is
 * given, so every action runs against the context from the most recent getInstance call. Where a
 * method checks its input, a failed check is only logged.
 */
package com.telmerex.imusic.controller.menu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.playlist.fragment.Add2PlayListManager;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.net.imusic.element.ResBase;

/**
 * Desc：点击菜单时的事件处理
 */
public class MenuEvent {
    private final String tag = "MenuEvent";
    private static MenuEvent instance;
    private Context context;

    private MenuEvent(Context context) {
        this.context = context;
    }

    /**
     * The context is replaced on every call, not only on creation, so a reference kept from an
     * earlier call acts with whichever context was passed last.
     */
    public static MenuEvent getInstance(Context context) {
        if (instance == null) {
            instance = new MenuEvent(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * 调用DIY剪彩
     */
    public void exeRingDIY(long resId) {
        // Ids below 1 open nothing and are only logged; MenuItemView.onItemEnable already disables
        // the DIY entry for them.
        if (resId < 1) {
            Log.e(tag, "exeRingDIY ERROR, resId must >0");
        } else {
            CrDIYCutManager.jumpToDIY(context, resId);
        }
    }

    /**
     * 调用下载
     */
    public void exeDownload(MenuAttribute attribute) {
        DownloadInfo info = MenuConverter.getDownloadInfo(attribute);
        DownloadManager.getInstance().download(context, info);
    }

    /**
     * 收藏到(加入到播放列表)
     *
     */
    public void exeFavorite(MenuAttribute attribute) {
        // 没有resId的本地音乐
        if (attribute.resId < 1) {
            // Local files have no resource id, so they are added by name, artist, path and
            // musicType instead.
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.musicName = attribute.musicName;
            musicInfo.artist = attribute.songerName;
            musicInfo.path = attribute.musicUrl;
            musicInfo.type = attribute.musicType;
            Add2PlayListManager.instance(context).addLocal2Playlist(musicInfo);
        } else {
            // With a resource id, only ids, parent and type travel on as a ResBase; a playlistId
            // above 0 names the target list, otherwise addOnline2Playlist is used.
            ResBase resBase = MenuConverter.getResBase(attribute);
            if (attribute.playlistId > 0) { // 添加到指定列表
                Add2PlayListManager.instance(context).add2Playlist(
                        attribute.playlistId, resBase);
            } else {
                Add2PlayListManager.instance(context).addOnline2Playlist(
                        resBase);
            }
        }

    }

    /**
     * 调用分享(弹出分享界面) (分享文件)
     */
    public void exeShare(long resId, int resType, String name, String desc) {
        ShareManager.showShareDialog(context, resId, resType, name, desc);
    }

    /**
     * 分享专辑
     */
    public void exeShare(long albumId, String name, String desc) {
        // Album shares pass a fixed resource type of 2 instead of one supplied by the caller.
        ShareManager.showShareAlbumDialog(context, albumId,
                2, name, desc);
    }

    /**
     * 设置铃声(调用ServiceManage)
     */
    public void exeSetRing(MenuAttribute attribute) {
        if (attribute == null) {
            Log.e(tag, "exeSetRing ERROR, attribute is NULL");
        } else {
            // Rings are set from a PlayModel, so the attribute's flag reaches ServiceManager as
            // JSON text; the last argument is passed as null.
            PlayModel playModel = MenuConverter.getPlayModel(attribute);
            Log.i("cailing", "<<<<<<<菜单显示的上下文"+context.toString());
            ServiceManager.getInstance().setDefaultRing(context, playModel, null);
        }
    }

    /**
     * 订购彩铃(调用ServiceManage)
     */
    public void exeSetCRBT(long resId, long parentId, String parentPath) {
        ServiceManager.getInstance().purchaseCRBT(context, resId, parentId, parentPath);
    }


    public void exeSetCRBT2(MenuAttribute attribute) {
        ServiceManager.getInstance().purchaseCRBT2(context, attribute);
    }

    /**
     * 下一首播放(加入到播放列表当前下一首)
     */
    public void exeNextPlay(MenuAttribute attribute) {
        if (attribute == null) {
            Log.e(tag, "exeNextPlay ERROR, attribute is NULL");
        } else {
            // Uses the same null guard as exeSetRing; the converted PlayModel is handed to the
            // play manager to play next.
            PlayModel playModel = MenuConverter.getPlayModel(attribute);
            MusicPlayManager.getInstance(context).addToNextPlay(playModel);
        }
    }

    /**
     * 播放mv
     */
    public void exePlayMV(long resId, String parentPath) {
		AppUtils.getMvBitRateList(context,resId,parentPath,"songlist",true);
    }

    public void exeDelete() {
    }

    public void exeRingAndRBT(MenuAttribute attribute) {
        PlayModel playModel = MenuConverter.getPlayModel(attribute);

        // crbtAndRingtone needs an Activity, so with any other stored context the action is
        // dropped with only a log.
        if (context instanceof Activity) {
            ServiceManager.getInstance().crbtAndRingtone((Activity) context, playModel);
        } else {
            Log.e(tag, "exeRingAndRBT must context instanceof Activity");
        }
    }

    public void exeSetDefaultRing(MenuAttribute attribute) {
        if (attribute == null) {
            Log.e(tag, "exeSetRing ERROR, attribute is NULL");
        } else {
            // Unlike the other ring actions, this passes raw attribute fields, including playmode
            // and handler, instead of a converted model.
            ServiceManager.getInstance()
                    .setDefaultCRBT(context, attribute.resId, attribute.parentPath, attribute.playmode, attribute.handler);
        }
    }
}
