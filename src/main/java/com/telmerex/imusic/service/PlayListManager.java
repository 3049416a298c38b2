/*
 * Keeps the user's playlists in a local table of OnlineResource rows and mirrors create, issue,
 * add-song, edit and delete operations to a server. Playlist rows are filed under parent id 3, the
 * rows read as favourites sit under parent 1 with a resType other than 5, and each playlist's
 * songs are filed under a parent equal to that playlist's resId. Read methods query DefaultDAO on
 * a new thread and post the result to a plain Handler with a PLAYLIST_* code. Write methods send a
 * command through NetworkManager, update the local rows in the network callback, and report to a
 * PlayListHandler through a MessageParams message. Most successful writes then call the change
 * listeners held in a static weak-reference list.
 */
package com.telmerex.imusic.service;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.net.handler.ProgressHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.playlist.CmdAddSongToPlaylist;
import com.telmerex.net.imusic.playlist.CmdBatchAddSongToPlaylist;
import com.telmerex.net.imusic.playlist.CmdModifyPlayList;
import com.telmerex.net.imusic.playlist.CmdUserBatchDeletePlaylist;
import com.telmerex.net.imusic.playlist.CmdUserDeletePlaylist;
import com.telmerex.net.imusic.playlist.CmdUserPlaylistIssue;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌单的增删改查
 */
public class PlayListManager {
    /**
     * Context used for every DAO, dialog, toast and network call made by this instance; the
     * anonymous callbacks below capture it, so they use whichever context this instance was built
     * with.
     */
    public Context context;
    /**
     * Shared instance, replaced by getInstacne whenever a different context is passed in.
     */
    private static PlayListManager instance;
    /**
     * What codes for messages posted to plain Handlers by the read methods; the values 500 to 503
     * differ from PlayListHandler's 0 to 2.
     */
    public static final int PLAYLIST_COUNT = 500;
    public static final int PLAYLIST_ALL = 501;
    public static final int PLAYLIST_FAV = 502;
    public static final int PLAYLIST_MY = 503;

    /**
     * Compares contexts by identity, not equals: calling from activity A and then activity B
     * builds a second manager, and a later call from A builds a third. The check is not
     * synchronized, so two threads calling at once can each build one. The listener list is static
     * and survives these replacements.
     */
    public static PlayListManager getInstacne(Context mc) {
        if (instance == null || instance.context != mc) {
            instance = new PlayListManager();
            instance.context = mc;
        }
        return instance;
    }

    /**
     * 该在线资源是否已收藏
     */
    public boolean isExist(long resId) {
        // Delegates to FavoriteManager; returns true when an online resource with this resId is
        // already favourited.
        return FavoriteManager.getInstance(context).hasOnlineFavourite(resId);
    }

    /**
     * 全部歌单（自建和收藏）
     *
     * @param handler
     */
    public void getAllPlayList(final Handler handler) {
        // The queries run on a new thread and the result arrives on the handler's Looper thread;
        // if handler is null the queries still run but nothing is delivered.
        new Thread() {
            public void run() {
                final List<ResBase> myList = new ArrayList<ResBase>();
                List<OnlineResource> otherList = new ArrayList<OnlineResource>();
                // Own playlists (parent 3) are added first, then parent-1 rows whose resType is
                // not 5, each group newest saveDate first, so the combined list keeps own
                // playlists ahead of favourites.
                List<OnlineResource> list1 = new DefaultDAO(context).queryToModel(OnlineResource.class, true, "parentId=?",
                        new String[]{"3"}, "saveDate desc");
                List<OnlineResource> list2 = new DefaultDAO(context).queryToModel(OnlineResource.class, true, "parentId=? and resType<>?",
                        new String[]{"1", "5"}, "saveDate desc");
                otherList.addAll(list1);
                otherList.addAll(list2);
                if (otherList != null && otherList.size() > 0) {
                    for (OnlineResource or : otherList) {
                        // Rows whose resource object comes back null are dropped, so this list can
                        // be shorter than the row count getPlayListCount reports.
                        ResBase resBase = or.getResourceObject();
                        if (resBase != null) {
                            myList.add(resBase);
                        }
                    }
                }
                if (handler != null) {
                    // The list goes in msg.obj with what PLAYLIST_ALL; the receiver casts obj to
                    // List<ResBase>, which is empty but never null when nothing matches.
                    handler.obtainMessage(PLAYLIST_ALL, myList).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * 收藏全部歌单
     *
     * @param handler
     */
    public void getAllFavPlayList(final Handler handler) {
        new Thread() {
            public void run() {
                // Same query as getFavPlayList, moved off the calling thread; the result is posted
                // with what PLAYLIST_FAV.
                final List<ResBase> List = getFavPlayList();
                if (handler != null) {
                    handler.obtainMessage(PLAYLIST_FAV, List).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * 收藏全部歌单
     */
    public List<ResBase> getFavPlayList() {
        // Runs on the calling thread, so calling it from the UI thread blocks that thread for the
        // query. Returns parent-1 rows whose resType is not 5, newest saved first, skipping rows
        // with no resource object; the result is empty but never null when nothing matches.
        final List<ResBase> myList = new ArrayList<ResBase>();
        List<OnlineResource> orList = new DefaultDAO(context.getApplicationContext()).queryToModel(OnlineResource.class, true, "parentId=? and resType<>?",
                new String[]{"1", "5"}, "saveDate desc");
        if (orList != null && orList.size() > 0) {
            for (OnlineResource or : orList) {
                ResBase resBase = or.getResourceObject();
                if (resBase != null) {
                    myList.add(resBase);
                }
            }
        }
        return myList;
    }

    /**
     * 用户全部歌单
     *
     * @param handler
     */
    public void getAllMyPlayList(final boolean isOrder, final Handler handler) {
        new Thread() {
            public void run() {
                // Delivered with what PLAYLIST_MY; the list is never null.
                final List<PlayList> myList = getAllMyPlayList(isOrder);
                if (handler != null) {
                    handler.obtainMessage(PLAYLIST_MY, myList).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * 用户全部歌单，置顶的在前
     */
    public List<PlayList> getAllMyPlayList(final boolean isOrder) {
        // Pinned playlists come first and the rest follow, each group keeping query order.
        // Example: rows A (ontop 0), B (ontop 1), C (ontop 0) in that order give B, A, C.
        List<PlayList> result = new ArrayList<PlayList>();
        final List<PlayList> myListTop = new ArrayList<PlayList>();
        final List<PlayList> myList = new ArrayList<PlayList>();
        // With isOrder false an empty order clause is passed, leaving the row order to the DAO.
        List<OnlineResource> orList = new DefaultDAO(context).queryToModel(OnlineResource.class, true, "parentId=?", new String[]{String.valueOf(3L)}, isOrder ? "saveDate desc" : "");
        if (orList != null && orList.size() > 0) {
            for (OnlineResource or : orList) {
                ResBase resBase = or.getResourceObject();
                // Only PlayList resources are kept; only ontop == 1 counts as pinned, and any
                // other value is treated as unpinned.
                if (resBase != null && resBase instanceof PlayList) {
                    PlayList pl = (PlayList) resBase;
                    if (pl.ontop == 1) {
                        myListTop.add(pl);
                    } else {
                        myList.add(pl);
                    }
                }
            }
        }
        if (myListTop.size() > 0) {
            result.addAll(myListTop);
        }
        if (myList.size() > 0) {
            result.addAll(myList);
        }
        return result;
    }

    /**
     * @param pl
     * @param songList
     */
    private void saveLocalPlayList(PlayList pl, List<ResBase> songList) {
        // Stores a server-returned playlist and its songs: the playlist row is upserted under
        // parent 3, keyed by resId and parentId, and the playlist's song rows are then replaced by
        // songList.
        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
        OnlineResource or = OnlineResource.getInstance(pl);
        or.beforeSave();
        or.parentId = 3L;
        dao.insertOrUpdate(or, null, "resId=? and parentId=?", new String[]{String.valueOf(or.resId), String.valueOf(3L)});
        // Old songs are deleted before the new ones are inserted; in the reverse order the delete
        // would wipe the songs just written. When pl.resId is 0 or negative the delete is skipped
        // and the songs are still filed under that value.
        if (pl.resId > 0) {
            //先删除该歌单下旧的歌曲
            dao.delete(OnlineResource.class, "parentId=?", new String[]{String.valueOf(pl.resId)});
        }
        if (songList != null) {
            for (ResBase rb : songList) {
                OnlineResource or2 = OnlineResource.getInstance(rb);
                or2.beforeSave();
                or2.parentId = pl.resId;
                // Each song is upserted on the key (song resId, playlist resId), so duplicate
                // songs in songList collapse into one row.
                dao.insertOrUpdate(or2, null, "resId=? and parentId=?", new String[]{String.valueOf(rb.resId), String.valueOf(pl.resId)});
            }
        }
        //回调
        notifyPlayListChangeListener();
    }

    /**
     * 发布歌单
     *
     * @param list 需要发布的歌单
     */
    public void issueMyPlayList(final PlayList list, final boolean isJustCollection, final PlayListHandler phandler) {
        // One Message and one MessageParams per call are filled in by whichever path finishes,
        // then sent to phandler; what 0 means success and 1 means failure, matching
        // PlayListHandler's codes.
        final Message msg = new Message();
        final PlayListHandler.MessageParams mp = new PlayListHandler.MessageParams();
        msg.obj = mp;
        // A null playlist is reported as a failure at once, without a network request.
        if (list == null) {
            Log.e("GeDanManager", "Can't put music to the GeDan,the gedan's id is not usable");
            {
                //weak error
                msg.what = 1;
                mp.strMsg = "出错啦,无法发布歌单";
                if (phandler != null) {
                    phandler.sendMessage(msg);
                }
            }
        } else {
            final CmdUserPlaylistIssue cmd = new CmdUserPlaylistIssue();
            cmd.request.resId = list.resId;
            cmd.request.name = list.resName;
            cmd.request.describe = list.resDesc;
            // Issued playlists are always sent as public, whatever list.isPublic holds.
            cmd.request.isPublic = 1; // 默认公开
            cmd.request.label = list.tags;
            String path = list.getDefaultBigPic();
            // Only a picture path starting with "/" is uploaded, as a local file; any other value
            // leaves pics unset.
            if (path != null && path.startsWith("/")) {
                try {
                    //如果歌单 图片是文件路径的话
                    cmd.request.pics = new File(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            StringBuilder sb = new StringBuilder();
            // Song ids are joined with commas: children with resIds 11, 22 and 33 give "11,22,33".
            // With isJustCollection true an empty string is sent; otherwise list.childrens is
            // iterated directly and must not be null.
            if (!isJustCollection) {
                for (ResBase rb : list.childrens) {
                    sb.append(rb.resId + ",");
                }
            }
            // Removes the trailing comma; the length check keeps deleteCharAt from running on an
            // empty builder, which would throw.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            cmd.request.songId = sb.toString();

            NetworkManager.getInstance().connector(context,
                    cmd, new QuietHandler(context) {
                        @Override
                        protected void networkEnd(Object netObj) {
                            try {
                                if (netObj instanceof CmdUserPlaylistIssue) {
                                    msg.what = 0;
                                    // The playlist returned by the server is stored, not the
                                    // caller's object, so the songs from list.childrens are filed
                                    // under the server's resId.
                                    PlayList pl = ((CmdUserPlaylistIssue) netObj).response.playlist;
                                    //先保存本地，保存歌曲
                                    saveLocalPlayList(pl, list.childrens);
                                    String result = cmd.response.resInfo;
                                    // The server's resInfo text is shown when it has one;
                                    // otherwise a default success text is used.
                                    mp.strMsg = TextUtils.isEmpty(result) ? "发布歌单成功" : result;
                                    mp.resultObj = pl;
                                }
                                // An exception thrown while saving is printed and swallowed by the
                                // catch below; if it happens before this point, phandler receives
                                // no message.
                                if (phandler != null) {
                                    phandler.sendMessage(msg);
                                }
                                //回调
                                notifyPlayListChangeListener();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void networkError(Object netObj, String url,
                                                 String error) {
                            // The base QuietHandler handling runs first, then the failure is
                            // reported with the server's error text, or a default text when it is
                            // empty.
                            super.networkError(netObj, url, error);
                            {
                                msg.what = 1;
                                mp.strMsg = TextUtils.isEmpty(error) ? "发布歌单失败" : error;
                                if (phandler != null) {
                                    phandler.sendMessage(msg);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 新建歌单
     *
     * @param playList         新建的歌单对象
     * @param isJustCollection 空歌单
     * @param phandler         回调处理
     **/
    public void addNewPlayList(PlayList playList, final boolean isJustCollection, final PlayListHandler phandler) {
        // With no network the method returns quietly: no dialog, no toast and no phandler message.
        if (!NetUnits.checkNetworkState(context, 0)) {
            Log.e("PlayListManager", "NetUnits.checkNetworkState fail!!");
            return;
        }
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        // A user counts as logged in when loginAccountId is positive, or else when mobile has at
        // least 11 characters and is not the eleven-zero string; otherwise a toast asks them to
        // log in.
        if (userInfo == null || (userInfo.loginAccountId <= 0 && (userInfo.mobile == null || userInfo.mobile.length() < 11 || userInfo.mobile.equals("00000000000")))) {
            AppUtils.showToast(context, "您还没有登录，请先登录！");
            return;
        }
        // A null playList is allowed; a fresh one is used, so the typed name becomes its only
        // content.
        if (playList == null) {
            playList = new PlayList();
        }
        final PlayList list = playList;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText editText = new EditText(context);
        editText.setPadding(PhoneUtil.getInstance(context).dp2px(10), 0, 0, 0);
        // The view is added before its layout params are touched: addView gives the child
        // LinearLayout.LayoutParams, and the casts below rely on that. Before addView,
        // getLayoutParams returns null.
        layout.addView(editText);
        ((LinearLayout.LayoutParams) editText.getLayoutParams()).leftMargin = PhoneUtil.getInstance(context).dp2px(10);
        ((LinearLayout.LayoutParams) editText.getLayoutParams()).rightMargin = PhoneUtil.getInstance(context).dp2px(10);
        ((LinearLayout.LayoutParams) editText.getLayoutParams()).topMargin = PhoneUtil.getInstance(context).dp2px(16);
        ((LinearLayout.LayoutParams) editText.getLayoutParams()).bottomMargin = PhoneUtil.getInstance(context).dp2px(16);
        editText.setSingleLine();
        // Names are held to one line of at most 10 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        ((LinearLayout.LayoutParams) editText.getLayoutParams()).weight = -1;
        ((LinearLayout.LayoutParams) editText.getLayoutParams()).height = PhoneUtil.getInstance(context).dp2px(35);
        DialogManager.showDialog(context, "新建歌单", "NONE", layout, "确定", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog dialog, View view) {
                // Returns false when the name is rejected and true otherwise, including after the
                // issue request has been sent; the cancel listener always returns true.
                final String name = editText.getText().toString();
                if (name == null || name.trim().length() == 0) {
                    AppUtils.showToast(context, "还没有输入新歌单的名字");
                    return false;
                } else if ("我喜欢的".equals(name)) {
                    AppUtils.showToast(context, "歌单名已存在");
                    return false;
                } else {
                    AppUtils.hideInputKeyboard(context, editText);
                    final DefaultDAO dao = new DefaultDAO(context);
                    // Duplicate names are checked only against local parent-3 rows, by exact
                    // match; a name taken only on the server passes this check.
                    int count = dao.queryCount(OnlineResource.class, true, "resName=? and parentId=?", new String[]{name, String.valueOf(3L)}, null);
                    if (count > 0) {
                        AppUtils.showToast(context, "歌单名已存在");
                        return false;
                    }
                    // The caller's playlist also receives the name.
                    list.resName = name;
                    // Only the name and, unless isJustCollection is set, the songs are copied into
                    // a fresh PlayList, so the caller's description, tags and picture are not sent
                    // with the issue request.
                    PlayList plTmp = new PlayList();
                    plTmp.resName = list.resName;
                    if (!isJustCollection) {
                        plTmp.childrens = list.childrens;
                    }
                    PlayListManager.getInstacne(context).issueMyPlayList(plTmp, isJustCollection, phandler);
                }
                return true;
            }
        }, "取消", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog dialog, View view) {
                AppUtils.hideInputKeyboard(context, editText);
                return true;
            }
        }, null, false);
    }


    /**
     * 批量添加歌曲到自己的歌单
     *
     * @param playListId 歌单ID
     * @param songs      需要加入的歌曲
     * @param phandler   回调状态
     */
    public void batchAddPlayList(final long playListId, final List<ResBase> songs,
                                 final PlayListHandler phandler) {
        final Message msg = new Message();
        final PlayListHandler.MessageParams mp = new PlayListHandler.MessageParams();
        msg.obj = mp;
        // The playlist id must be non-zero and at least one song must be given; otherwise a
        // failure is reported and nothing is sent.
        if (playListId == 0 || songs == null || songs.size() < 1) {
            Log.e("GeDanManager", "Can't put music to the GeDan,the gedan's id is not usable");
            {
                //weak error
                msg.what = 1;
                mp.strMsg = "出错啦,无法添加";
                if (phandler != null) {
                    phandler.sendMessage(msg);
                }
            }
        } else {
            final List<OnlineResource> orList = new ArrayList<OnlineResource>();
            //过滤掉已经存在该歌单中的歌
            int count = 0;
            DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
            StringBuffer sb = new StringBuffer();
            for (ResBase res : songs) {
                // Runs one count query per song on the calling thread.
                int sCount = dao.queryCount(OnlineResource.class, true, "resId=? and parentId=?", new String[]{String.valueOf(res.resId), String.valueOf(playListId)}, null);
                if (sCount >= 1) {
                    continue;
                }
                count++;
                OnlineResource or = OnlineResource.getInstance(res);
                or.beforeSave();
                or.parentId = playListId;
                orList.add(or);
                sb.append(res.resId + ",");
            }
            // When every song is already present, a failure is reported and no request is sent.
            if (count < 1) {
                //weak error
                msg.what = 1;
                mp.strMsg = "歌曲已经存在于该歌单";
                if (phandler != null) {
                    phandler.sendMessage(msg);
                }
                return;
            }
            String songIds = sb.toString();
            if (songIds.length() > 0) {
                songIds = songIds.substring(0, songIds.length() - 1);
            }
            final CmdBatchAddSongToPlaylist cmd = new CmdBatchAddSongToPlaylist();
            cmd.request.resId = playListId;
            cmd.request.songList = songIds;
            NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object netObj) {
                    try {
                        if (netObj instanceof CmdBatchAddSongToPlaylist) {
                            CmdBatchAddSongToPlaylist cmdBack = (CmdBatchAddSongToPlaylist) netObj;
                            PlayList pl = cmdBack.response.playlist;
                            OnlineResource or = OnlineResource.getInstance(pl);
                            or.beforeSave();
                            or.parentId = 3L;
                            // The local rows built before the request are inserted only after the
                            // server succeeds, so a failed request leaves the table unchanged;
                            // insertList's return value becomes resultObj.
                            long lon = dao.insertList(orList);
                            // The playlist row under parent 3 is refreshed from the playlist the
                            // server returns.
                            dao.insertOrUpdate(or, null, "resId=? and parentId=?", new String[]{String.valueOf(pl.resId), String.valueOf(3L)});
                            //success
                            {
                                msg.what = 0;
                                mp.strMsg = cmdBack.response.resInfo;
                                mp.resultObj = lon;
                                if (phandler != null) {
                                    phandler.sendMessage(msg);
                                }
                            }
                            //回调
                            notifyPlayListChangeListener();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void networkError(Object netObj, String url,
                                         String error) {
                    super.networkError(netObj, url, error);
                    {

                        //fail
                        msg.what = 1;
                        // The raw error string is passed on with no default text, so strMsg can be
                        // null or empty.
                        mp.strMsg = error;
                        if (phandler != null) {
                            phandler.sendMessage(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * 添加歌曲到自己的歌单
     *
     * @param list     歌单对象
     * @param res      需要加入的歌曲
     * @param phandler 回调状态
     */
    public void addMusicToMyPlayList(PlayList list, ResBase res,
                                     final PlayListHandler phandler) {
        final Message msg = new Message();
        final PlayListHandler.MessageParams mp = new PlayListHandler.MessageParams();
        msg.obj = mp;
        // Both the playlist and the song need a non-zero resId; otherwise a failure is reported
        // without a request.
        if (list == null || list.resId == 0
                || res == null || res.resId == 0) {
            Log.e("GeDanManager", "Can't put music to the GeDan,the gedan's id is not usable");
            {
                //weak error
                msg.what = 1;
                mp.strMsg = "出错啦,无法发布歌单";
                if (phandler != null) {
                    phandler.sendMessage(msg);
                }
            }
        } else {

            DefaultDAO dao = new DefaultDAO(context);
            // Local duplicate check on (song resId, playlist resId); a match reports a failure and
            // sends nothing.
            int count = dao.queryCount(OnlineResource.class, true, "resId=? and parentId=?",
                    new String[]{String.valueOf(res.resId), String.valueOf(list.resId)}, null);
            if (count > 0) {
                //歌曲已存在
                msg.what = 1;
                mp.strMsg = "歌曲已经存在于该歌单";
                if (phandler != null) {
                    phandler.sendMessage(msg);
                }
                return;
            }

            final CmdAddSongToPlaylist cmd = new CmdAddSongToPlaylist();
            cmd.request.resId = list.resId;
            cmd.request.songId = res.resId;
            final ResBase resBase = res;
            NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object netObj) {
                    if (netObj instanceof CmdAddSongToPlaylist) {
                        CmdAddSongToPlaylist cmdBack = (CmdAddSongToPlaylist) netObj;
                        PlayList pl = cmdBack.response.playlist;
                        OnlineResource or = OnlineResource.getInstance(pl);
                        or.beforeSave();
                        or.parentId = 3L;
                        // The song is filed under the resId the server returns, not under
                        // list.resId.
                        OnlineResource orChild = OnlineResource.getInstance(resBase);
                        orChild.beforeSave();
                        orChild.parentId = pl.resId;
                        // Uses insert, not insertOrUpdate, so the count check above is the only
                        // guard against a duplicate row. This callback has no try/catch and does
                        // not call notifyPlayListChangeListener.
                        long lon = dao.insert(orChild);
                        dao.insertOrUpdate(or, null, "resId=? and parentId=?", new String[]{String.valueOf(pl.resId), String.valueOf(3L)});
                        //success
                        {
                            msg.what = 0;
                            mp.strMsg = cmd.response.resInfo;
                            mp.resultObj = lon;
                            if (phandler != null) {
                                phandler.sendMessage(msg);
                            }
                        }
                    }
                }

                @Override
                public void networkError(Object netObj, String url,
                                         String error) {
                    super.networkError(netObj, url, error);
                    msg.what = 1;
                    mp.strMsg = error;
                    if (phandler != null) {
                        phandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * 删除歌单
     *
     * @param listIds  歌单id集合
     * @param phandler
     */
    public void deleteMyPlayList(final List<Long> listIds, final PlayListHandler phandler) {
        final Message msg = new Message();
        final PlayListHandler.MessageParams mp = new PlayListHandler.MessageParams();
        msg.obj = mp;
        // A null or empty id list is reported as a failure and nothing is sent.
        if (listIds == null || listIds.size() < 1) {
            //weak error
            msg.what = 1;
            mp.strMsg = "需要删除的歌单不能为空";
            if (phandler != null) {
                phandler.sendMessage(msg);
            }
            return;
        }
        StringBuffer sb = new StringBuffer();
        // Ids are joined with commas: ids 5 and 6 give "5,6".
        for (Long id : listIds) {
            sb.append(id + ",");
        }
        String ids = sb.toString();
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        final CmdUserBatchDeletePlaylist cmd = new CmdUserBatchDeletePlaylist();
        cmd.request.resIdList = ids;
        NetworkManager.getInstance().connector(context,
                cmd, new ProgressHandler(context, null) {
                    @Override
                    protected void networkEnd(Object netObj) {
                        // ProgressHandler's own handling runs before the local rows are changed.
                        super.networkEnd(netObj);
                        try {
                            //删除本地数据
                            DefaultDAO dao = new DefaultDAO(context);
                            // For each id, the playlist's songs (parent = id) and then its
                            // playlist row (resId = id under parent 3) are removed; parent-1 rows
                            // are not touched.
                            for (Long id : listIds) {
                                dao.delete(OnlineResource.class, "parentId=?", new String[]{String.valueOf(id)});
                                dao.delete(OnlineResource.class, "resId=? and parentId=?",
                                        new String[]{String.valueOf(id), String.valueOf(3L)});
                            }
                            msg.what = 0;
                            mp.strMsg = (cmd.response.resInfo);
                            if (phandler != null) {
                                phandler.sendMessage(msg);
                            }
                            //回调
                            notifyPlayListChangeListener();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void networkError(Object netObj, String url,
                                             String error) {
                        super.networkError(netObj, url, error);
                        msg.what = 1;
                        mp.strMsg = error;
                        if (phandler != null) {
                            phandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * 删除歌单
     *
     * @param listId          歌单id
     * @param phandler
     * @param deleteIssueFlag 1：歌单广场的歌单也删除，0：不删除
     */
    public void deleteMyPlayList(final Long listId, boolean deleteIssueFlag, final PlayListHandler phandler) {
        final Message msg = new Message();
        final PlayListHandler.MessageParams mp = new PlayListHandler.MessageParams();
        msg.obj = mp;
        // listId is unboxed for this comparison, so a null listId throws NullPointerException; 0
        // is reported as a failure without a request.
        if (listId == 0) {
            //weak error
            msg.what = 1;
            mp.strMsg = "出错啦,再试一次";
            if (phandler != null) {
                phandler.sendMessage(msg);
            }
        } else {
            final CmdUserDeletePlaylist cmd = new CmdUserDeletePlaylist();
            cmd.request.resId = (listId);
            // The boolean is sent as 1 or 0.
            cmd.request.deleteIssue = (deleteIssueFlag ? 1 : 0);
            NetworkManager.getInstance().connector(context,
                    cmd, new ProgressHandler(context, null) {
                        @Override
                        protected void networkEnd(Object netObj) {
                            super.networkEnd(netObj);
                            try {
                                //删除本地数据
                                DefaultDAO dao = new DefaultDAO(context);
                                dao.delete(OnlineResource.class, "parentId=?", new String[]{String.valueOf(listId)});
                                dao.delete(OnlineResource.class, "resId=? and parentId=?",
                                        new String[]{String.valueOf(listId), String.valueOf(3L)});
                                //result
                                msg.what = 0;
                                mp.strMsg = cmd.response.resInfo;
                                if (phandler != null) {
                                    phandler.sendMessage(msg);
                                }
                                //回调
                                notifyPlayListChangeListener();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void networkError(Object netObj, String url,
                                                 String error) {
                            super.networkError(netObj, url, error);
                            msg.what = 1;
                            mp.strMsg = cmd.response.resInfo;
                            if (phandler != null) {
                                phandler.sendMessage(msg);
                            }
                        }
                    });
        }
    }

    /**
     * 编辑我的歌单信息，名字，描述信息，标签，是否公开，置顶
     *
     * @param list     歌单对象
     * @param phandler
     */
    public void editMyPlayListProperties(PlayList list, final PlayListHandler phandler) {
        final Message msg = new Message();
        final PlayListHandler.MessageParams mp = new PlayListHandler.MessageParams();
        msg.obj = mp;
        if (list == null || list.resId == 0) {
            //weak error
            msg.what = 1;
            mp.strMsg = "出错啦,再试一次";
            if (phandler != null) {
                phandler.sendMessage(msg);
            }
        } else {
            final CmdModifyPlayList cmd = new CmdModifyPlayList();
            cmd.request.resId = (list.resId);
            cmd.request.name = (list.resName);
            cmd.request.describe = (list.resDesc);
            cmd.request.label = (list.tags);
            // All six fields are sent as they are, so the caller should pass a fully filled
            // playlist; unset fields reach the server with their default values.
            cmd.request.isPublic = (list.isPublic);
            cmd.request.ontop = (list.ontop);
            NetworkManager.getInstance().connector(context,
                    cmd, new ProgressHandler(context, null) {
                        @Override
                        protected void networkEnd(Object netObj) {
                            super.networkEnd(netObj);
                            try {
                                PlayList pl = cmd.response.playlist;
                                OnlineResource or = OnlineResource.getInstance(pl);
                                // resJson is rebuilt from the playlist the server returns before
                                // the row is saved, so the stored row reflects the server's copy.
                                or.resJson = pl.toJSON(null).toString();
                                or.parentId = 3L;
                                or.beforeSave();
                                // The upsert on (resId, parent 3) replaces the existing playlist
                                // row instead of adding a second one.
                                new DefaultDAO(context).insertOrUpdate(or, null, "resId=? and parentId=?", new String[]{String.valueOf(pl.resId), String.valueOf(3L)});
                                //result
                                msg.what = 0;
                                mp.strMsg = cmd.response.resInfo;
                                mp.resultObj = pl;
                                if (phandler != null) {
                                    phandler.sendMessage(msg);
                                }
                                //回调
                                notifyPlayListChangeListener();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void networkError(Object netObj, String url,
                                                 String error) {
                            super.networkError(netObj, url, error);
                            msg.what = 1;
                            mp.strMsg = error;
                            if (phandler != null) {
                                phandler.sendMessage(msg);
                            }
                        }
                    });
        }
    }

    /**
     * 获取歌单总数
     *
     * @param handler
     */
    public void getPlayListCount(final Handler handler) {
        new Thread() {
            public void run() {
                final DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
                // Counts table rows, not rebuilt resources, and adds the two counts: 4 own rows
                // and 2 favourites give arg1 6, with arg2 0 and no obj.
                final int myCount = dao.queryCount(OnlineResource.class, true, "parentId=?",
                        new String[]{"3"}, null);
                final int favCount = dao.queryCount(OnlineResource.class, true, "parentId=? and resType<>?",
                        new String[]{"1", "5"}, null);
                //回调
                if (handler != null) {
                    handler.obtainMessage(PLAYLIST_COUNT, myCount + favCount, 0).sendToTarget();
                }
            }
        }.start();

    }

    /**
     * 批量添加到本地数据库
     *
     * @param songs
     * @return 插入结果，列表为空时为-1
     */
    public long addData2DB(List<ResBase> songs) {
        // -1 is returned only for a null songs list; an empty list still reaches insertList, and
        // its result is returned.
        long lon = -1;
        if (songs == null) {
            Log.e("PlayListManager", "addData2DB resList is NULL");
        } else {
            DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
            List<OnlineResource> orList = new ArrayList<OnlineResource>();
            for (ResBase rb : songs) {
                OnlineResource or = OnlineResource.getInstance(rb);
                or.beforeSave();
                // Every song is filed under parent 3, next to the playlist rows; getAllPlayList
                // returns them, while getAllMyPlayList keeps only PlayList instances.
                or.parentId = 3L;
                orList.add(or);
            }
            lon = dao.insertList(orList);
        }
        //回调
        notifyPlayListChangeListener();
        // Listeners are notified before this return even when songs was null.
        return lon;
    }

    /**
     * Turns the MessageParams messages sent by the write methods into callbacks; the Looper passed
     * in decides which thread onSuccessed, onError and onCanceled run on.
     */
    public static abstract class PlayListHandler extends Handler {
        public static final int MSG_SUCCESSED = 0;
        public static final int MSG_FAILURED = 1;
        public static final int MSG_CANCELED = 2;

        public PlayListHandler(Looper looper) {
            super(looper);
        }

        public abstract void onSuccessed(Object result, String strMsg);

        public abstract void onError(Object result, String strMsg);

        public abstract void onCanceled(Object result, String strMsg);

        @Override
        public void handleMessage(Message msg) {
            //callback
            try {
                Object o = msg.obj;
                // Messages without a MessageParams object are ignored, and no callback runs.
                if (o == null || !(o instanceof MessageParams)) {
                    return;
                }
                MessageParams mp = (MessageParams) o;
                // Any other what code runs no callback, but super.handleMessage is still called.
                switch (msg.what) {
                    case MSG_SUCCESSED:
                        onSuccessed(mp.resultObj, mp.strMsg);
                        break;
                    case MSG_FAILURED:
                        onError(mp.resultObj, mp.strMsg);
                        break;
                    case MSG_CANCELED:
                        onCanceled(mp.resultObj, mp.strMsg);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * resultObj is the stored PlayList for issue and edit, the DAO's insert result for the add
         * methods, and null for deletes and early failures.
         */
        public static class MessageParams {
            public Object resultObj;
            public String strMsg;

            public MessageParams() {

            }

            public MessageParams(Object resultObj, String strMsg) {
                super();
                this.resultObj = resultObj;
                this.strMsg = strMsg;
            }

        }

    }

    /**
     * Static, so every manager instance shares it. Only weak references are held: a listener that
     * nothing else keeps a strong reference to, such as an anonymous one not stored in a field,
     * can be collected and silently stop receiving calls. Cleared references stay in the list and
     * are skipped.
     */
    private static List<WeakReference<OnPlayListChangeListener>> listeners = new ArrayList<WeakReference<OnPlayListChangeListener>>();

    /**
     * 播放列表改变时调用，调用时最好要判断Activity是否可见
     *
     * @param listener
     */
    public void setOnPlayListChangeListener(OnPlayListChangeListener listener) {

        // Registering the same listener object twice adds it once; the match is by identity.
        synchronized (listeners) {
            boolean has = false;
            for (WeakReference<OnPlayListChangeListener> weak : listeners) {
                if (weak.get() == null || weak.get() != listener) {
                    continue;
                }
                has = true;
                break;
            }
            if (!has) {
                listeners.add(new WeakReference<OnPlayListChangeListener>(listener));
            }
        }
    }

    public void notifyPlayListChangeListener() {
        // change() runs on the thread that calls this method, which may be a worker or
        // network-callback thread, and the lock is held meanwhile. A listener must not register or
        // remove listeners inside change(), because the list is being iterated and the next step
        // would throw ConcurrentModificationException.
        synchronized (listeners) {
            for (WeakReference<OnPlayListChangeListener> weak : listeners) {
                OnPlayListChangeListener l = weak.get();
                if (l != null) {
                    l.change();
                }
            }
        }
    }

    public void removePlayListChangeListener(OnPlayListChangeListener listener) {
        synchronized (listeners) {
            for (WeakReference<OnPlayListChangeListener> weak : listeners) {
                if (weak.get() == null || weak.get() != listener) {
                    continue;
                }
                // Stops right after removing; continuing the for-each after a removal would throw
                // ConcurrentModificationException.
                listeners.remove(weak);
                break;
            }
        }
    }

    /**
     * 改变回调
     */
    public interface OnPlayListChangeListener {
        /**
         * Receives no details of what changed, so a listener has to query the lists again.
         */
        void change();
    }

}
