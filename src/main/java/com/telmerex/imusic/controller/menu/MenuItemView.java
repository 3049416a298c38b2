/*
 * An item menu built on MenuBuild, whose entries depend on a MenuAttribute that the subclass
 * supplies through initAttribute. showMenu fetches that attribute, refreshes its download state,
 * caches it in a field and then opens the menu. The overridden hooks onCreateItems, onItemEnable
 * and onItemClick all read the cached field, so showMenu must run before any of them. Each entry's
 * id, the third MenuDataItem argument, selects both its action in onItemClick and its enable rule
 * in onItemEnable. Actions go to MenuEvent, to the login screen or to the onOtherItem and
 * onDelItem hooks, some after an analytics event.
 */
package com.telmerex.imusic.controller.menu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.imusic.view.CrMenuItem;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc：加入一些业务逻辑的菜单栏
 */
public abstract class  MenuItemView extends MenuBuild {
    private final String tag = "MenuItem";
    /**
     * Null until showMenu runs; replaced by a fresh attribute from initAttribute on every showMenu
     * call.
     */
    private MenuAttribute attribute;

    public MenuItemView(Context context, View anchor) {
        super(context, anchor);
    }
    /**
     * No anchor is given here; showMenu takes the anchor the menu is opened at.
     */
    public MenuItemView(BaseActivity activity) {
        super(activity, null);
    }

    /**
     * 初始化菜单参数
     */
    abstract protected MenuAttribute initAttribute();

    @Override
    protected List<MenuDataItem> onCreateItems() {
        // attribute.type chooses the layout; this throws if called before showMenu has set
        // attribute.
        return buildMenuItems(attribute.type);
    }

    public void showMenu(boolean showTitle, View anchor) {
        attribute = initAttribute();
        // A null attribute from the subclass cancels showing the menu, with only an error logged.
        if (attribute == null) {
            Log.e(tag, "showMenu is ERROR, attribute is NULL");
        } else {
            updateDownloadState(attribute);
            // The title is the track name only when showTitle is true; otherwise null is passed.
            super.showMenu(showTitle ? attribute.musicName : null, anchor);
        }
    }


    private void updateDownloadState(MenuAttribute menuAttribute) {
        // DownloadManager is asked only when the attribute is not already marked, so a true value
        // set by the subclass is kept; the lookup goes by track name and singer name.
        if (!menuAttribute.isDownload) {
            menuAttribute.isDownload = DownloadManager.getInstance().isDoenload(context, menuAttribute.musicName, menuAttribute.songerName);
        }
    }

    /**
     * 创建菜单选项
     */
    private List<MenuDataItem> buildMenuItems(int type) {
        // Each type maps to a fixed list and order of entries, some gated by attribute fields.
        // Type 0 gives 彩铃(1), 下载(2), 收藏到(3), 分享(4), 设为铃声(5), 铃音DIY(6), 下一首播(7), then 播放MV(8), or
        // 删除(9) when isShowDel is set. Type 10 gives an empty list, and any type not named here
        // gives 彩铃, 分享 and 设为铃声 (ids 1, 4, 5).
        List<MenuDataItem> menuItems = new ArrayList<MenuDataItem>();
        if (type == 2) {
            //设置显示 置顶/取消置顶
            if (attribute.otherTag != null && attribute.otherTag.length > 1) {
                // Both labels share id 11: otherTag[1] equal to 1 shows 取消置顶, anything else shows
                // 置顶. The entry appears only when otherTag has at least two elements, and the
                // click handler sends otherTag[0] to onOtherItem.
                if (attribute.otherTag[1] == 1) {
                    menuItems.add(new MenuDataItem(R.drawable.menu_top, "取消置顶", 11));
                } else {
                    menuItems.add(new MenuDataItem(R.drawable.menu_top, "置顶", 11));
                }
            }

            menuItems.add(new MenuDataItem(R.drawable.menu_delete, "删除", 9));
        } else if (type == 1) {
            menuItems.add(new MenuDataItem(R.drawable.menu_ordercring, "彩铃", 1));
            menuItems.add(new MenuDataItem(R.drawable.menu_setring, "设为铃声", 5));
            menuItems.add(new MenuDataItem(R.drawable.menu_share, "分享", 4));
        } else if (type == 3) {
            //是否显示设为默认
            if (!attribute.isShowDel && attribute.cr != null
                    && attribute.cr.canDefault) {
                menuItems.add(new MenuDataItem(R.drawable.menu_ordercring, "设为默认", 12));
            }

            // With cr null, types 3 and 7 show only 删除; each cr permission adds its own entry, and
            // resType 33 never gets 赠送好友.
            if (attribute.resType != 33 && attribute.cr != null
                    && attribute.cr.canPresent) {
                menuItems.add(new MenuDataItem(R.drawable.menu_setring, "赠送好友", 13));

            }
            if (attribute.cr != null
                    && attribute.cr.canUse && attribute.cr.canPlay) {
                menuItems.add(new MenuDataItem(R.drawable.menu_share, "分享", 4));
            }
            menuItems.add(new MenuDataItem(R.drawable.menu_delete, "删除", 9));
        } else if (type == 7) {
            if (attribute.resType != 33 && attribute.cr != null && attribute.cr.canPresent) {
                menuItems.add(new MenuDataItem(R.drawable.menu_setring, "赠送好友", 13));
            }
            if (attribute.cr != null
                    && attribute.cr.canUse && attribute.cr.canPlay) {
                menuItems.add(new MenuDataItem(R.drawable.menu_share, "分享", 4));
            }
            menuItems.add(new MenuDataItem(R.drawable.menu_delete, "删除", 9));
        } else if(type == 8) {
            menuItems.add(new MenuDataItem(R.drawable.menu_setring, "设为铃声", 5));
            menuItems.add(new MenuDataItem(R.drawable.menu_share, "分享", 4));
        } else if (type == 4) {
            // Type 4 offers the same entries as type 3 but without any cr checks; its 分享 is sent
            // as an album share in onItemClick.
            if (!attribute.isShowDel) {
                menuItems.add(new MenuDataItem(R.drawable.menu_ordercring, "设为默认", 12));
            }
            if (attribute.resType != 33) {
                menuItems.add(new MenuDataItem(R.drawable.menu_setring, "赠送好友", 13));
            }
            menuItems.add(new MenuDataItem(R.drawable.menu_share, "分享", 4));
            menuItems.add(new MenuDataItem(R.drawable.menu_delete, "删除", 9));
        } else if (type == 5) {
            // 取消收藏 reuses id 9, so it reaches onDelItem just like 删除.
            menuItems.add(new MenuDataItem(R.drawable.menu_delete, "取消收藏", 9));
        } else if (type == 6) {
            menuItems.add(new MenuDataItem(R.drawable.menu_ordercring, "彩铃", 1));
            menuItems.add(new MenuDataItem(R.drawable.menu_add, "收藏到", 3));
            menuItems.add(new MenuDataItem(R.drawable.menu_share, "分享", 4));
            menuItems.add(new MenuDataItem(R.drawable.menu_delete, "删除", 9));
        } else if (type == 9) {
            menuItems.add(new MenuDataItem(R.drawable.menu_ordercring, "彩铃", 1));
            // The downloaded icon needs both a non-local track (musicType not 1) and isDownload;
            // local tracks always show the plain icon and are disabled in onItemEnable.
            if (attribute.musicType != 1 && attribute.isDownload) {
                menuItems.add(new MenuDataItem(R.drawable.menu_downloaded, "下载", 2));
            } else {
                menuItems.add(new MenuDataItem(R.drawable.menu_download, "下载", 2));
            }
            menuItems.add(new MenuDataItem(R.drawable.menu_add, "收藏到", 3));
            menuItems.add(new MenuDataItem(R.drawable.menu_setring, "设为铃声", 5));
        } else if (type != 10) { // 类型10没有选项
            menuItems.add(new MenuDataItem(R.drawable.menu_ordercring, "彩铃", 1));
            if (type == 0) {
                if (attribute.musicType != 1 && attribute.isDownload) {
                    menuItems.add(new MenuDataItem(R.drawable.menu_downloaded, "下载", 2));
                } else {
                    menuItems.add(new MenuDataItem(R.drawable.menu_download, "下载", 2));
                }
                menuItems.add(new MenuDataItem(R.drawable.menu_add, "收藏到", 3));

            }
            menuItems.add(new MenuDataItem(R.drawable.menu_share, "分享", 4));
            menuItems.add(new MenuDataItem(R.drawable.menu_setring, "设为铃声", 5));
            if (type == 0) {
                menuItems.add(new MenuDataItem(R.drawable.menu_diy, "铃音DIY", 6));
                menuItems.add(new MenuDataItem(R.drawable.menu_playnext, "下一首播", 7));

                if (!attribute.isShowDel) {
                    menuItems.add(new MenuDataItem(R.drawable.menu_mv, "播放MV", 8));
                }else{
                    menuItems.add(new MenuDataItem(R.drawable.menu_delete, "删除", 9));
                }
            }

        }
        return menuItems;
    }

    @Override
    protected void onItemClick(MenuDataItem item) {
        Log.i(tag, "=====>>onItemClick, id: " + item.id + " type: " + attribute.type);
        switch (item.id) {
            case 1: { // 彩铃
                Umeng.addOrder(context);
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();

                // Ringback ordering needs a logged-in user, meaning a positive loginAccountId or a
                // non-empty mobile number; a missing user or neither value opens LoginActivity
                // instead.
                if (userInfo != null) {
                    if (userInfo.loginAccountId > 0
                            || !TextUtils.isEmpty(userInfo.mobile)) { // 登录
                        MenuEvent.getInstance(context).exeSetCRBT2(attribute);
                    } else { // 未登录
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
            break;
            case 2: { // 调用下载
                Umeng.addDown(context);
                MenuEvent.getInstance(context).exeDownload(attribute);
            } break;
            case 3: {
                Umeng.addAddTo(context); // 收藏到
                MenuEvent.getInstance(context).exeFavorite(attribute);
            } break;
            case 4: { // 调用分享(弹出分享界面)
                // Type 1 sends its own analytics event before sharing. Type 4 shares an album with
                // desc, and every other type shares the resource with the singer name as its
                // description.
                if (attribute.type == 1) {
                    MobclickAgent.onEvent(context, "activity_ring_re_share");
                }

                if (attribute.type == 4) { // 分享专辑
                    MenuEvent.getInstance(context).exeShare(attribute.resId, attribute.musicName, attribute.desc);
                } else {
                    MenuEvent.getInstance(context).exeShare(attribute.resId, attribute.resType, attribute.musicName, attribute.songerName);
                }
            } break;
            case 5: { // 设为铃声(调用ServiceManage)
                // Type 1 logs a different analytics event; the ring is set the same way for all
                // types.
                if (attribute.type != 1) {
                    Umeng.addSetRing(context);
                } else {
                    MobclickAgent.onEvent(context, "activity_ring_re_set_ring");
                }
                MenuEvent.getInstance(context).exeSetRing(attribute);
            } break;
            case 6: { // DIY剪彩
                Umeng.addDiy(context);
                MenuEvent.getInstance(context).exeRingDIY(attribute.resId);
            } break;
            case 7: { // 下一首播放(加入到播放列表当前下一首)
                Umeng.addNext(context);
                MenuEvent.getInstance(context).exeNextPlay(attribute);
            } break;
            case 8: {
                MenuEvent.getInstance(context).exePlayMV(attribute.resId, attribute.parentPath);
            } break;
            case 9: {
                onDelItem();
            } break;
            case 10: {
                MenuEvent.getInstance(context).exeRingAndRBT(attribute);
            } break;
            case 11: {
                // Only the first element of otherTag is needed here, as the id handed to the
                // subclass, so only an empty or missing array is rejected.
                if (attribute.otherTag == null || attribute.otherTag.length <= 0) {
                    Log.e(tag, "onItemClick onOtherItem ERROR, attribute.otherTag:" + attribute.otherTag);
                } else {
                    onOtherItem(attribute.otherTag[0]);
                }
            } break;
            case 12: {
                MenuEvent.getInstance(context).exeSetDefaultRing(attribute);
            } break;
            case 13: {
                Umeng.addPresent(context);
                // 赠送好友
                ActivityFunctionManager.showCommendOrPresent(context, "赠送给好友", 1,
                        attribute.resId,
                        attribute.parentId, attribute.parentPath, attribute.resType);
            } break;
            case 14: {
                AppUtils.showToastWarn(context, "删除我的彩铃");
            } break;
        }
    }


    /**
     * 特殊的选项自己处理
     */
    protected void onOtherItem(int id){}
    /**
     * Called for every id-9 entry, both 删除 and 取消收藏; it does nothing unless a subclass overrides
     * it.
     */
    protected void onDelItem(){}

    @Override
    protected void onItemEnable(MenuDataItem dataItem, CrMenuItem crMenuItem) {
        // Entries are only ever disabled here, never re-enabled; an exception is printed and
        // leaves the entry in whatever state it had reached.
        try {
            switch (dataItem.id) {
                case 1:
                case 4:
                case 6:
                    // Ringback, share and DIY need a server resource, so ids below 1 disable them.
                    // Radio content, marked by resType 81 or by soundRaidoFlag 1 (set by
                    // MenuConverter for MusicInfo type 81), disables them as well.
                    if (attribute.resId < 1) {
                        crMenuItem.setEnabled(false);
                    }
                    if (attribute.resType == 81
                            || (attribute.flag != null && attribute.flag.soundRaidoFlag == 1)) {
                        crMenuItem.setEnabled(false);
                    }
                    break;
                case 2: // 本地音乐不能再下载
                    if (attribute.musicType == 1) {
                        crMenuItem.setEnabled(false);
                    }
                    break;
                case 5:
                // Set-ringtone and add-to stay available for items without a resId and are
                // disabled only for radio content.
                case 3:
                    if (attribute.resType == 81
                            || (attribute.flag != null && attribute.flag.soundRaidoFlag == 1)) {
                        crMenuItem.setEnabled(false);
                    }
                    break;
                case 8:
                    // 播放MV stays enabled only when a flag is present with mvFlag equal to 1; a
                    // null flag disables it.
                    if (attribute.flag == null || attribute.flag.mvFlag != 1) {
                        crMenuItem.setEnabled(false);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
