/*
 * Keeps the user's favourites in two places in the local database: MusicInfo rows flagged
 * isFavorite for local songs, and OnlineResource rows with parentId 1 for network resources, which
 * are also mirrored in a static id cache. Adding or removing a network item goes through a server
 * command first, and only its networkEnd callback writes or deletes rows and updates the cache.
 * Local items are changed by direct isFavorite updates. Add and remove calls report to a
 * ServiceResultHandler: an empty what 2 message before the work, then a Message whose obj is a
 * ServiceResultMessageParams with what 0 for success or 1 for failure, and many paths fall back to
 * a toast when no handler is given. After a change, the weakly held listeners are told, and so is
 * PlayListManager when a resource type other than 5 is involved. getInstance must run once with a
 * Context before anything else, because it stores that Context and fills the cache.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.service.handlers.ServiceResultMessageParams;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdBatchFavorite;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.CmdBatchDelFavorite;
import com.telmerex.net.imusic.element.ResBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏功能管理器
 */
public class FavoriteManager {
    /**
     * Tag for the error logs; addData2DB logs under its own literal tag instead.
     */
    private static String logTag = "FavouriteManager";

    /**
     * Message what codes for the asynchronous queries: getAllOnlineFavList posts FAV_ONLINE,
     * getAllLocalFavList posts FAV_LOCAL, and both getAllFavCount and getAllFavList post
     * FAV_COUNT, so a handler serving both of those must tell them apart by obj or arg1.
     */
    public static final int FAV_ONLINE = 123;
    public static final int FAV_LOCAL = 124;
    public static final int FAV_COUNT = 125;
    /**
     * Has the same value as FAV_COUNT, so a receiver cannot tell the two apart in a message.
     */
    public static final int FAV_ALL = FAV_COUNT;

    /**
     * Context from the first getInstance call; every database helper and toast uses it, mostly
     * through getApplicationContext().
     */
    private Context context;

    /**
     * Lazily created singleton, assigned in getInstance without any locking.
     */
    private static FavoriteManager instance;
    /**
     * Cache of the resId values of OnlineResource rows with parentId 1, of any resType.
     * prepareOnline rebuilds it from the database and the network callbacks patch it, so
     * hasOnlineFavourite needs no query. Because it is static, every instance shares it.
     */
    private static List<Long> onlineFavouriteIds = new ArrayList<>(); // 收藏的网络歌曲Id列表
    /**
     * Listeners are held through WeakReference so that registering does not keep them alive. Every
     * access synchronizes on this list, and cleared references are never taken out of it.
     */
    private static List<WeakReference<OnFavoriteChangeListener>> changeListeners = new ArrayList<>(); // 我喜欢列表改变通知

    /**
     * Returns the shared manager and creates it on first use. The first caller's Context is
     * stored, and prepareOnline then reads the database on the calling thread to fill the id
     * cache. Later calls return the existing instance and ignore their argument.
     */
    public static FavoriteManager getInstance(Context context) {
        if(instance != null) {
            return instance;
        }

        instance = new FavoriteManager();
        instance.context = context;
        instance.prepareOnline();

        return instance;
    }

    /**
     * 判断网络歌曲是否已收藏
     */
    public boolean hasOnlineFavourite(long id) {
        // Answers from the in-memory cache, not the database, so a row counts only once
        // prepareOnline or a network callback has added it. The long is boxed to Long, so
        // List.contains compares by value.
        return onlineFavouriteIds.contains(id);
    }

    /**
     * 收藏歌曲数量
     */
    public void getAllFavCount(final Handler favHandler) {
        // Counts on a new thread so both queries stay off the caller's thread. The total goes back
        // in arg1 of a FAV_COUNT message; for example, 3 flagged local songs plus 4 stored network
        // songs give arg1 7.
        new Thread() {
            @Override
            public void run() {
                DefaultDAO dao = new DefaultDAO(context.getApplicationContext());

                int localCount = dao.queryCount(MusicInfo.class, true,
                        "isFavorite = 1", null, null);
                // Only rows with parentId 1 and resType 5 are counted here, while prepareOnline
                // caches parentId 1 rows of every resType, so this count and the cache size can
                // differ.
                int onlineCount = dao.queryCount(OnlineResource.class, true,
                        "parentId=? and resType =?",
                        new String[]{"1", "5"}, null);

                // With a null handler the counts are computed and then dropped.
                if(favHandler != null) {
                    favHandler.obtainMessage(FAV_COUNT, localCount + onlineCount, 0).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * 填充收藏的网络歌曲Id列表
     */
    public void prepareOnline() {
        // Runs on the calling thread; getInstance calls it during construction and addData2DB
        // calls it after inserting.
        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
        List<OnlineResource> favouriteOnlines = dao.queryToModel(OnlineResource.class, true,
                "parentId=?", new String[]{String.valueOf(1L)}, null);

        // Clearing first makes this a full rebuild, so ids whose rows were deleted elsewhere drop
        // out, and with no matching rows the cache ends up empty.
        onlineFavouriteIds.clear();
        if(favouriteOnlines != null && favouriteOnlines.size() > 0) {
            for(OnlineResource data : favouriteOnlines) {
                // The id is wrapped as a Long, the same boxed type that contains and
                // remove(Object) later compare against.
                onlineFavouriteIds.add(Long.valueOf(data.resId));
            }
        }
    }

    /**
     * 异步获取所有收藏的歌曲
     */
    public void getAllFavList(final Handler favHandler) {
        // Builds the merged list off the caller's thread and posts it as obj of a FAV_COUNT
        // message; nothing is sent when the handler is null.
        new Thread() {
            @Override
            public void run() {
                if(favHandler != null) {
                    favHandler.obtainMessage(FAV_COUNT, getAllFavList()).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * 获取所有收藏的歌曲
     * @return
     */
    public List<PlayModel> getAllFavList() {
        // Local favourites come first, sorted by pinyin ascending, then network favourites with
        // the newest saveDate first, so the list is grouped by source rather than sorted across
        // both.
        List<PlayModel> list = new ArrayList<>();
        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
        List<MusicInfo> datas = dao.queryToModel(MusicInfo.class, true, "isFavorite = 1",
                null, "pinyin asc");

        // The converted list is checked for null and empty before adding, so a missing local
        // result leaves the list to the network part.
        List<PlayModel> ringList = MusicInfoManager.musicInfoListToPlayModelList(datas);
        if(ringList != null && ringList.size() > 0) {
            list.addAll(ringList);
        }

        // Only parentId 1, resType 5 rows are read, and each is rebuilt from its stored resJson
        // text rather than from its columns.
        List<OnlineResource> onlineDatas = dao.queryToModel(OnlineResource.class, true,
                "parentId=? and resType=?",
                new String[]{"1", "5"}, "saveDate desc");
        if(onlineDatas != null && onlineDatas.size() > 0) {
            for(OnlineResource resource : onlineDatas) {
                try {
                    JSONObject json = new JSONObject(resource.resJson);
                    PlayModel model = DataConverter.jsonRingToPlayModel(json, 0);
                    // isFavorite is set after conversion so that every returned network model is
                    // flagged, whatever the converter produced.
                    model.isFavorite = true;
                    list.add(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return list;
    }

    /**
     * 加载所有收藏的网络列表歌曲
     */
    public void getAllOnlineFavList(final Handler favHandler) {
        // Same pattern as getAllFavList(Handler), but it posts a FAV_ONLINE message whose obj is a
        // List<ResBase>.
        new Thread() {
            @Override
            public void run() {
                if(favHandler != null) {
                    favHandler.obtainMessage(FAV_ONLINE, getAllOnlineFavList()).sendToTarget();
                }
            }
        }.start();
    }
    /**
     * Collects ResBase objects for everything that has a network identity: first the local
     * favourites with resID above 0, in pinyin order, then the stored resType 5 network
     * favourites, newest first. Rows whose getResourceObject returns null are left out.
     */
    public List<ResBase> getAllOnlineFavList() {
        List<ResBase> list = new ArrayList<>();
        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());


        // 收藏的带网络资源Id的本地歌曲
        List<MusicInfo> datas = dao.queryToModel(MusicInfo.class, true, "isFavorite = 1 and resID > 0",
                null, "pinyin asc");
        if(datas != null && datas.size() > 0) {
            for(MusicInfo info : datas) {
                list.add(DataConverter.MusicInfoToRing(info));
            }
        }
        // 收藏的网络歌曲
        List<OnlineResource> onlineDatas = dao.queryToModel(OnlineResource.class, true,
                "parentId=? and resType=?",
                new String[]{"1", "5"}, "saveDate desc");
        if(onlineDatas != null && onlineDatas.size() > 0) {
            for(OnlineResource resource : onlineDatas) {
                ResBase ring = resource.getResourceObject();
                if(ring != null) {
                    list.add(ring);
                }
            }
        }

        return list;
    }

    /**
     * Queries the database directly instead of the cache and matches any resType under parentId 1,
     * so it sees rows even before the cache has been refreshed.
     */
    public boolean isFav(long resId) {
        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
        return dao.queryCount(OnlineResource.class, true, "resId=? and parentId=?",
                new String[]{String.valueOf(resId),String.valueOf(1L)}, null) > 0;
    }

    /**
     * 获取本地收藏的多媒体列表
     */
    public void getAllLocalFavList(final Handler favHandler) {
        // Runs the query on a new thread and posts the raw MusicInfo result as obj of a FAV_LOCAL
        // message. The query passes false where the other queries in this class pass true.
        new Thread() {
            @Override
            public void run() {
                List<MusicInfo> musicInfos = new ArrayList<MusicInfo>();
                DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
                List<MusicInfo> datas = dao.queryToModel(MusicInfo.class, false, "isFavorite = 1",
                        null, "pinyin asc");

                favHandler.obtainMessage(FAV_LOCAL, datas).sendToTarget();
            }
        }.start();
    }

    /**
     * 收藏当前播放歌曲（网络或多媒体）
     * @param playModel
     * @param distHandler 回调接口
     */
    public void favoritePlayModel(PlayModel playModel, ServiceResultHandler distHandler) {
        // A resID above 0 marks a network song, which is favourited online with the caller's
        // handler. When musicType is 1, its local row is flagged too, but with a null handler, so
        // that second result shows as a toast instead of reaching the caller. A song without a
        // resID only gets the local flag.
        if(playModel.resID > 0) {
            favoriteOnline(DataConverter.PlayModelToRing(playModel), distHandler);

            if(playModel.musicType == 1) {
                favoriteLocal(MusicInfoManager.playModelToMusicInfo(playModel), null);
            }
        } else {
            MusicInfo musicInfo = MusicInfoManager.playModelToMusicInfo(playModel);
            favoriteLocal(musicInfo, distHandler);
        }
    }

    /**
     * 批量收藏列表中的内容
     * @param playModels
     */
    public void favorite(List<PlayModel> playModels, ServiceResultHandler distHandler) {
        // Splits the models by resID in the same way as favoritePlayModel. Both lists are non-null
        // here, possibly empty, before addFavoriteAll handles them together.
        ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
        ArrayList<ResBase> resList = new ArrayList<ResBase>();
        for (PlayModel playModel : playModels) {
            if (playModel.resID > 0) {
                ResBase ring = DataConverter.PlayModelToRing(playModel);
                resList.add(ring);
            } else {
                MusicInfo info = MusicInfoManager.playModelToMusicInfo(playModel);
                musicList.add(info);
            }
        }
        addFavoriteAll(resList, musicList, distHandler);
    }

    /**
     * Mirror of favoritePlayModel for removal. Network songs go through the server command with
     * the caller's handler, and for musicType 1 the local flag is also cleared with a null
     * handler, for which removeFavorite shows nothing.
     */
    public void delFavorite(PlayModel playModel, ServiceResultHandler distHandler) {
        if(playModel == null) {
            Log.e(logTag, "delFavorite model is null!!");
            return;
        }

        if(playModel.resID > 0) {
            removeFavorite(true, DataConverter.PlayModelToRing(playModel), null, distHandler);

            // musicType 为 1 时同时取消本地收藏标识
            if(playModel.musicType == 1) {
                removeFavorite(false, null,
                                MusicInfoManager.playModelToMusicInfo(playModel), null);
            }
        } else {
            MusicInfo info = MusicInfoManager.playModelToMusicInfo(playModel);
            removeFavorite(false, null, info, distHandler);
        }
    }

    /**
     * 判断当前播放音乐是否已被收藏
     * @param playModel
     * @return
     */
    public boolean playModelIsFav(PlayModel playModel) {
        // Network songs are checked against the cache. Local songs are checked by a database match
        // on path with isFavorite 1, using musicUrl as the path.
        if(playModel.resID > 0) {
            return hasOnlineFavourite(playModel.resID);
        } else {
            DefaultDAO dao = new DefaultDAO(context.getApplicationContext());

            return dao.queryCount(MusicInfo.class, true, "path=? and isFavorite=1",
                    new String[]{playModel.musicUrl}, null) > 0;
        }
    }

    /**
     * 收藏网络歌曲
     * @param resource
     * @param distHandler 回调接口
     */
    public void favoriteOnline(ResBase resource, ServiceResultHandler distHandler) {
        // parentId 1 is the value that every favourite query in this class filters on.
        addFavorite(true, resource, null, 1L, distHandler);
    }

    /**
     * 收藏本地歌曲
     * @param info
     * @param distHandler 回调接口
     */
    public void favoriteLocal(MusicInfo info, ServiceResultHandler distHandler) {
        addFavorite(false, null, info, 1L, distHandler);
    }

    /**
     * 批量收藏网络歌曲
     * @param resList
     * @param distHandler 回调接口
     */
    public void favBatchOnline(List<ResBase> resList, ServiceResultHandler distHandler) {
        // The message is only used when the list is rejected: a null or empty list gets what 1
        // with a retry text, and with no handler nothing is shown, unlike favBatchLocal, which
        // shows a toast.
        Message message = new Message();
        ServiceResultMessageParams msgParams = new ServiceResultMessageParams();
        message.obj = msgParams;

        if(resList != null && resList.size() >= 1) {
            addFavoriteBatch(true, resList, null, distHandler);
        } else {
            Log.e(logTag, "Null exception: the resource to be put in favBatchOnline resList is null");
            message.what = 1;
            msgParams.resultMsg = "出错啦,再试一次吧";
            if(distHandler != null) {
                distHandler.sendMessage(message);
            }
        }
    }

    /**
     * 批量收藏本地歌曲
     * @param musicList
     * @param distHandler 回调接口
     */
    public void favBatchLocal(List<MusicInfo> musicList, ServiceResultHandler distHandler) {
        Message message = new Message();
        ServiceResultMessageParams msgParams = new ServiceResultMessageParams();
        message.obj = msgParams;

        if(musicList != null && musicList.size() >= 1) {
            addFavoriteBatch(false, null, musicList, distHandler);
        } else {
            Log.e(logTag, "Null exception: the resource to be put in favBatchLocal musicList is null");
            message.what = 1;
            msgParams.resultMsg = "出错啦,再试一次吧";
            if(distHandler != null) {
                distHandler.sendMessage(message);
            } else {
                AppUtils.showToastWarn(context, "出错啦,再试一次吧");
            }
        }
    }

    /**
     * 添加收藏
     * @param isOnline 是否为网络收藏
     * @param resource
     * @param playParentId
     */
    private void addFavorite(boolean isOnline, ResBase resource, MusicInfo musicInfo, final long playParentId, ServiceResultHandler distHandler) {
        // The same Message and params object serve the early failure replies and are also captured
        // by the network callbacks, which fill and send them once the server answers.
        Message message = new Message();
        ServiceResultMessageParams msgParams = new ServiceResultMessageParams();
        message.obj = msgParams;

        // isOnline decides which argument must be non-null; the other one is ignored.
        if((isOnline && resource == null) || (!isOnline && musicInfo == null)) {
            Log.e(logTag, "Null exception: the resource to be put in favourite list is null");
            message.what = 1;
            msgParams.resultMsg = "出错啦,再试一次吧";
            if(distHandler != null) {
                distHandler.sendMessage(message);
            } else {
                AppUtils.showToastWarn(context, "出错啦,再试一次吧");
            }
            return;
        }

        if(distHandler != null) {
            // Tells the handler that work has started; on the online path a second what 2 follows
            // just before the request.
            distHandler.sendEmptyMessage(2);
        }

        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
        if(isOnline) {
            // Duplicate guard: if a row with this resId already exists under playParentId, the
            // call ends with what 1 and no request is sent.
            if(dao.queryCount(OnlineResource.class, true, "resId=? and parentId=?",
                    new String[]{String.valueOf(resource.resId),
                    String.valueOf(playParentId)}, null) > 0) {
                message.what = 1;
                msgParams.resultMsg = "歌曲已收藏过";
                if(distHandler!= null) {
                    distHandler.sendMessage(message);
                } else {
                    AppUtils.showToastWarn(context, "歌曲已收藏过");
                }
                return;
            } else {
                if(distHandler != null) {
                    distHandler.sendEmptyMessage(2);
                }

                // The request carries the resource's own parentId and resType; playParentId is
                // applied only to the row saved locally.
                CmdFavorite cmdFavorite = new CmdFavorite();
                cmdFavorite.request.resId = resource.resId;
                cmdFavorite.request.parentId = resource.parentId;
                cmdFavorite.request.resType = resource.resType;
                NetworkManager.getInstance().connector(context, cmdFavorite, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object result) {
                        // A result of another command type is ignored, which leaves the caller
                        // with only the what 2 signal.
                        if (result instanceof CmdFavorite) {
                            ResBase favResource = ((CmdFavorite) result).response.resObject;

                            DefaultDAO dao = new DefaultDAO(context);
                            // The saved row is built from the resource the server returned, not
                            // from the argument. parentId is assigned after beforeSave, so the
                            // stored row carries playParentId whatever beforeSave does.
                            OnlineResource onlineResource = OnlineResource.getInstance(favResource);
                            onlineResource.beforeSave();
                            onlineResource.parentId = playParentId;
                            if(dao.insert(onlineResource) > 0) {
                                // The cache gets the argument's resId, and only when insert
                                // returned a positive value; the contains check keeps the id from
                                // appearing twice.
                                if(!onlineFavouriteIds.contains(resource.resId)) {
                                    onlineFavouriteIds.add(Long.valueOf(resource.resId));
                                }
                            }

                            message.what = 0;
                            msgParams.resultCode = cmdFavorite.response.resCode;
                            msgParams.resultMsg = cmdFavorite.response.resInfo;
                            // A null server text falls back to a default success line for the
                            // handler, but the toast shown when there is no handler still uses the
                            // raw resInfo.
                            if(msgParams.resultMsg == null) {
                                msgParams.resultMsg = "已成功添加到收藏";
                            }
                            if(distHandler != null) {
                                distHandler.sendMessage(message);
                            } else {
                                AppUtils.showToast(context, cmdFavorite.response.resInfo);
                            }

                            notifyFavoriteChangeListener();

                            // Favouriting a resource whose type is not 5 also tells the
                            // PlayListManager listeners to refresh.
                            if(resource.resType != 5) {
                                PlayListManager.getInstacne(context).notifyPlayListChangeListener();
                            }
                        }
                    }
                    @Override
                    public void networkError(Object response, String errorCode, String errorMessage) {
                        // Failure is reported as what 1 with the server's error code. The default
                        // text replaces only a null message in the handler reply; the toast shows
                        // errorMessage as received.
                        message.what = 1;
                        msgParams.resultCode = errorCode;
                        msgParams.resultMsg = errorMessage;
                        if(msgParams.resultMsg == null) {
                            msgParams.resultMsg = "出错啦,再试一次吧";
                        }
                        if(distHandler != null) {
                            distHandler.sendMessage(message);
                        } else {
                            AppUtils.showToastWarn(context, errorMessage);
                        }
                    }
                });
            }
        } else {
            // The local duplicate guard matches on path, so two MusicInfo objects with the same
            // path count as one song.
            if(dao.queryCount(MusicInfo.class, true, "path=? and isFavorite=1", new String[]{musicInfo.path},
                    null) > 0) {
                message.what = 1;
                msgParams.resultMsg = "歌曲已收藏过";
                if(distHandler != null) {
                    distHandler.sendMessage(message);
                } else {
                    AppUtils.showToastWarn(context, "歌曲已收藏过");
                }
                return;
            } else {
                // Only the isFavorite column is written, for every row with this path. If no row
                // matches, update returns 0 and no result message follows the what 2 signal.
                musicInfo.isFavorite = true;
                if(dao.update(musicInfo, new String[] {"isFavorite"}, "path=?",
                        new String[]{musicInfo.path}) > 0) {
                    notifyFavoriteChangeListener();

                    message.what = 0;
                    msgParams.resultMsg = "收藏成功";
                    if(distHandler != null) {
                        distHandler.sendMessage(message);
                    } else {
                        AppUtils.showToast(context, "收藏成功");
                    }

                    notifyFavoriteChangeListener();
                }

            }
        }
    }

    /**
     * 批量添加收藏
     * @param isOnline 是否为网络收藏
     * @param resList
     * @param musicList
     */
    private void addFavoriteBatch(boolean isOnline, final List<ResBase> resList, final List<MusicInfo> musicList, ServiceResultHandler distHandler) {
        // Batch add with no null check of its own; favBatchOnline and favBatchLocal reject null
        // and empty lists before calling it.
        Message message = new Message();
        ServiceResultMessageParams msgParams = new ServiceResultMessageParams();
        message.obj = msgParams;

        if(distHandler != null) {
            distHandler.sendEmptyMessage(2);
        }

        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
        if(isOnline) {
            StringBuffer ids = new StringBuffer();

            int count = 0;
            for(ResBase resBase : resList) {
                // Each resource is checked against the parentId 1 rows, and stored ones are
                // skipped, so the server is only asked for new ones.
                long resCount = dao.queryCount(OnlineResource.class, true, "resId=? and parentId=?",
                        new String[]{String.valueOf(resBase.resId), String.valueOf(1L)},
                        null);
                if(resCount < 1) {
                    // Builds resId_resType_parentId entries joined by commas. For example, ids 10
                    // and 11 of type 5 under parent 3 give 10_5_3,11_5_3 once the trailing comma
                    // is cut off below.
                    ids.append(resBase.resId + "_" + resBase.resType + "_" + resBase.parentId + ",");
                    count++;
                }
            }

            // If every item was already a favourite, nothing is sent and the caller gets what 1.
            if(count < 1) {
                message.what = 1;
                msgParams.resultMsg = "歌曲已收藏过";
                if(distHandler!= null) {
                    distHandler.sendMessage(message);
                } else {
                    AppUtils.showToastWarn(context, "歌曲已收藏过");
                }
                return;
            } else {

                String idString = ids.toString();
                if(idString.length() > 0) {
                    idString = idString.substring(0, idString.length() - 1);

                    if(distHandler != null) {
                        distHandler.sendEmptyMessage(2);
                    }

                    CmdBatchFavorite cmdBatchFavorite = new CmdBatchFavorite();
                    cmdBatchFavorite.request.resList = idString;
                    NetworkManager.getInstance().connector(context, cmdBatchFavorite, new QuietHandler(context) {
                        @Override
                        protected void networkEnd(Object result) {
                            if (result instanceof CmdBatchFavorite) {
                                // Rows are stored from the server's result list, so the reply, not
                                // the request, decides what reaches the database and the cache.
                                List<ResBase> favResult = ((CmdBatchFavorite) result).response.result;

                                DefaultDAO dao = new DefaultDAO(context.getApplicationContext());

                                List<OnlineResource> resources = new ArrayList<>();
                                for (ResBase fav : favResult) {
                                    OnlineResource resource = OnlineResource.getInstance(fav);
                                    resource.beforeSave();
                                    // parentId 1 is set after beforeSave so that every saved row
                                    // lands in the favourite set.
                                    resource.parentId = 1L;
                                    resources.add(resource);

                                    if (!onlineFavouriteIds.contains(fav.resId)) {
                                        onlineFavouriteIds.add(Long.valueOf(fav.resId));
                                    }
                                }

                                // All rows are inserted in one call after the loop; the cache has
                                // already been updated by then, whatever the insert returns.
                                dao.insertList(resources);

                                message.what = 0;
                                msgParams.resultCode = cmdBatchFavorite.response.resCode;
                                msgParams.resultMsg = cmdBatchFavorite.response.resInfo;
                                if(msgParams.resultMsg == null) {
                                    msgParams.resultMsg = "已成功添加到收藏";
                                }
                                if(distHandler != null) {
                                    distHandler.sendMessage(message);
                                } else {
                                    AppUtils.showToast(context, cmdBatchFavorite.response.resInfo);
                                }

                                notifyFavoriteChangeListener();
                            }
                        }

                        @Override
                        public void networkError(Object response, String errorCode, String errorMessage) {
                            message.what = 1;
                            msgParams.resultCode = errorCode;
                            msgParams.resultMsg = errorMessage;
                            if(msgParams.resultMsg == null) {
                                msgParams.resultMsg = "出错啦,再试一次吧";
                            }
                            if(distHandler != null) {
                                distHandler.sendMessage(message);
                            } else {
                                AppUtils.showToastWarn(context, errorMessage);
                            }
                        }
                    });
                } else {
                    message.what = 1;
                    msgParams.resultMsg = "出错了";
                    if(distHandler!= null) {
                        distHandler.sendMessage(message);
                    } else {
                        AppUtils.showToastWarn(context, "出错了");
                    }
                }
            }
        } else {
            // Local path: each path not yet flagged is updated, and the affected row counts are
            // summed into updateCount. For example, three new songs with one row each give 3, and
            // the no-handler toast reads 成功收藏3首.
            long updateCount = 0;

            for(MusicInfo musicInfo : musicList) {
                if(dao.queryCount(MusicInfo.class, true, "path=? and isFavorite=1", new String[]{musicInfo.path},
                        null) < 1) {
                    musicInfo.isFavorite = true;
                    long count = dao.update(musicInfo, new String[]{"isFavorite"}, "path=?", new String[]{musicInfo.path});
                    updateCount += count;
                }
            }

            if(updateCount > 0) {
                notifyFavoriteChangeListener();

                message.what = 0;
                msgParams.resultMsg = "收藏成功";
                if(distHandler != null) {
                    distHandler.sendMessage(message);
                } else {
                    AppUtils.showToast(context, "成功收藏" + updateCount + "首");
                }

                notifyFavoriteChangeListener();
            } else {
                // A zero count covers both songs that were already favourites and paths that
                // matched no row; both are reported as already favourited.
                message.what = 1;
                msgParams.resultMsg = "歌曲已收藏过";
                if(distHandler != null) {
                    distHandler.sendMessage(message);
                } else {
                    AppUtils.showToastWarn(context, "歌曲已收藏过，无需再收藏");
                }
            }
        }
    }

    /**
     * Adds local and network favourites in one call. Local rows are flagged first and set a
     * pending outcome on the message. Network items not yet stored then go out as one batch
     * command, whose callback overwrites that outcome. When resList is empty, the local outcome is
     * sent directly.
     */
    private void addFavoriteAll(final List<ResBase> resList, List<MusicInfo> musicList, ServiceResultHandler distHandler) {
        Message message = new Message();
        ServiceResultMessageParams msgParams = new ServiceResultMessageParams();
        message.obj = msgParams;

        // Only the case where both lists are null is rejected; favorite always passes non-null
        // lists.
        if((resList == null && musicList == null)) {
            Log.e(logTag, "Null exception: the resource to be put in delFavouriteAll list is null");
            message.what = 1;
            msgParams.resultMsg = "出错啦,再试一次吧";
            if(distHandler != null) {
                distHandler.sendMessage(message);
            } else {
                AppUtils.showToastWarn(context, "出错啦,再试一次吧");
            }
            return;
        }

        if(distHandler != null) {
            distHandler.sendEmptyMessage(2);
        }

        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
        long musicCount = 0;

        // Unlike addFavoriteBatch, there is no already-favourite check here: every path is updated
        // and musicCount sums the affected rows.
        if(musicList.size() > 0) {
            for(MusicInfo musicInfo : musicList) {
                musicInfo.isFavorite = true;
                long count = dao.update(musicInfo, new String[]{"isFavorite"}, "path=?", new String[]{musicInfo.path});
                musicCount += count;
            }

            if(musicCount > 0) {
                message.what = 0;
                msgParams.resultMsg = "收藏成功";
            } else {
                message.what = 1;
                msgParams.resultMsg = "收藏失败";
            }
        }

        if(resList.size() > 0) {
            StringBuffer ids = new StringBuffer();
            int onlineCount = 0;
            for(ResBase resBase : resList) {
                long count = dao.queryCount(OnlineResource.class, true, "resId=? and parentId=?",
                        new String[]{String.valueOf(resBase.resId), String.valueOf(1L)},
                        null);
                if(count < 1) {
                    // Same comma-joined resId_resType_parentId format as addFavoriteBatch, for
                    // network items not yet stored under parentId 1.
                    ids.append(resBase.resId + "_" + resBase.resType + "_" + resBase.parentId + ",");
                    onlineCount++;
                }
            }

            String idString = ids.toString();
            if(idString.length() > 0) {
                idString = idString.substring(0, idString.length() - 1);
            } else {
                // With no new network item, onlineCount is 0, so the preset outcome depends only
                // on musicCount: two flagged local songs give what 0, none gives what 1. The
                // request below is still built with the empty id string.
                if(onlineCount + musicCount > 0) {
                    message.what = 0;
                    msgParams.resultMsg = "收藏成功";
                } else {
                    message.what = 1;
                    msgParams.resultMsg = "收藏失败";
                }

            }
            CmdBatchFavorite cmdBatchFavorite = new CmdBatchFavorite();
            cmdBatchFavorite.request.resList = idString;

            // musicCount is copied into a final local so that the anonymous callback can read it.
            final long finalMusicCount = musicCount;
            NetworkManager.getInstance().connector(context, cmdBatchFavorite, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object result) {
                    if (result instanceof CmdBatchFavorite) {
                        List<ResBase> favResult = ((CmdBatchFavorite) result).response.result;

                        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());

                        List<OnlineResource> resources = new ArrayList<>();
                        for (ResBase fav : favResult) {
                            OnlineResource resource = OnlineResource.getInstance(fav);
                            resource.beforeSave();
                            resource.parentId = 1L;
                            resources.add(resource);

                            if (!onlineFavouriteIds.contains(fav.resId)) {
                                onlineFavouriteIds.add(Long.valueOf(fav.resId));
                            }
                        }

                        dao.insertList(resources);

                        message.what = 0;
                        msgParams.resultCode = cmdBatchFavorite.response.resCode;
                        msgParams.resultMsg = cmdBatchFavorite.response.resInfo;
                        if (msgParams.resultMsg == null) {
                            msgParams.resultMsg = "已成功添加到收藏";
                        }
                        if (distHandler != null) {
                            distHandler.sendMessage(message);
                        } else {
                            AppUtils.showToast(context, cmdBatchFavorite.response.resInfo);
                        }

                        notifyFavoriteChangeListener();
                    }
                }

                @Override
                public void networkError(Object response, String errorCode, String errorMessage) {
                    message.what = 1;
                    msgParams.resultCode = errorCode;

                    // If any local song was flagged before the network failure, the reply says
                    // that part of the batch failed instead of passing on the server text; the
                    // toast still shows errorMessage.
                    if (finalMusicCount < 1) {
                        msgParams.resultMsg = errorMessage;
                        if (msgParams.resultMsg == null) {
                            msgParams.resultMsg = "出错啦,再试一次吧";
                        }
                    } else {
                        msgParams.resultMsg = "部分收藏失败";
                    }

                    if (distHandler != null) {
                        distHandler.sendMessage(message);
                    } else {
                        AppUtils.showToastWarn(context, errorMessage);
                    }
                }
            });
        } else {
            // No network items: the outcome set by the local step is sent and the listeners are
            // told.
            if(distHandler != null) {
                distHandler.sendMessage(message);
            }
            notifyFavoriteChangeListener();
        }
    }

    /**
     * 从网络收藏列表中删除网络歌曲
     * @param resource 要删除的网络资源
     */
    public void delOnlineFavourite(ResBase resource, ServiceResultHandler distHandler) {
        removeFavorite(true, resource, null, distHandler);
    }

    /**
     * 从本地收藏列表中删除本地歌曲
     * @param musicInfo 要删除的本地歌曲
     */
    public void delLocalFavourite(MusicInfo musicInfo, ServiceResultHandler distHandler) {
        removeFavorite(false, null, musicInfo, distHandler);
    }

    /**
     * 批量删除收藏本地列表
     * @param musicInfos
     * @param distHandler
     */
    public void delLocalFavourite(List<MusicInfo> musicInfos, ServiceResultHandler distHandler) {
        removeFavoriteBatch(false, null, musicInfos, distHandler);
    }

    /**
     * 批量删除收藏网络列表
     * @param ringList
     * @param distHandler
     */
    public void delOnlineFavourite(List<ResBase> ringList, ServiceResultHandler distHandler) {
        removeFavoriteBatch(true, ringList, null, distHandler);
    }
    /**
     * 移除资源
     * @param isOnline 是否为网络资源
     * @param resource 删除网络歌曲
     * @param musicInfo 删除本地歌曲
     */
    private void removeFavorite(boolean isOnline, ResBase resource, MusicInfo musicInfo, ServiceResultHandler distHandler) {
        // Removes one favourite. An online removal changes local rows and the cache only after the
        // server confirms, while a local one clears the isFavorite flag directly. There is no
        // toast fallback here, so a caller with a null handler gets no feedback.
        Message message = new Message();
        ServiceResultMessageParams msgParams = new ServiceResultMessageParams();
        message.obj = msgParams;

        if((isOnline && resource == null) || (!isOnline && musicInfo == null)) {
            Log.e(logTag, "Null exception: the resource to be put in favourite list is null");
            message.what = 1;
            msgParams.resultMsg = "需要删除的资源不能为空";
            if(distHandler != null) {
                distHandler.sendMessage(message);
            }

            return;
        }

        if(distHandler != null) {
            distHandler.sendEmptyMessage(2);
        }

        if(isOnline) {
            CmdDelFavorite cmdDelFavorite = new CmdDelFavorite();
            // The request passes the resource's parentId, parentPath and resType unchanged; only
            // the local delete pins parentId to 1.
            cmdDelFavorite.request.resId = resource.resId;
            cmdDelFavorite.request.parentId = resource.parentId;
            cmdDelFavorite.request.parentPath = resource.parentPath;
            cmdDelFavorite.request.resType = resource.resType;
            NetworkManager.getInstance().connector(context, cmdDelFavorite, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object result) {
                    if (result instanceof CmdDelFavorite) {
                        ResBase favResource = ((CmdDelFavorite) result).response.resObject;

                        List<OnlineResource> onlineResources = new ArrayList<>();

                        // The row to delete is rebuilt from the server's returned resource with
                        // parentId forced to 1, so only favourite rows with that resId are
                        // matched.
                        OnlineResource onlineResource = OnlineResource.getInstance(favResource);
                        onlineResource.parentId = 1L;
                        onlineResources.add(onlineResource);

                        if (onlineFavouriteIds.contains(onlineResource.resId)) {
                            // remove is given a Long so that List.remove(Object) runs rather than
                            // the overload that removes by index.
                            onlineFavouriteIds.remove(Long.valueOf(onlineResource.resId));
                        }

                        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
                        dao.deleteListByField(onlineResources, "resId=? and parentId=?",
                                new String[]{"resId", "parentId"});

                        message.what = 0;
                        msgParams.resultMsg = cmdDelFavorite.response.resInfo;
                        if (msgParams.resultMsg == null) {
                            msgParams.resultMsg = "取消收藏成功";
                        }
                        if (distHandler != null) {
                            distHandler.sendMessage(message);
                        }

                        notifyFavoriteChangeListener();

                        // The play list refresh depends on the argument's resType, not on the
                        // returned resource.
                        if (resource.resType != 5) {
                            PlayListManager.getInstacne(context).notifyPlayListChangeListener();
                        }
                    }
                }
                @Override
                public void networkError(Object response, String errorCode, String errorMessage) {
                    // The text comes from the command's own response resInfo, which replaces the
                    // errorMessage argument, with a default when that is empty.
                    if(TextUtils.isEmpty(cmdDelFavorite.response.resInfo)){
                        errorMessage = "出错啦,再试一次吧";
                    }else{
                        errorMessage = cmdDelFavorite.response.resInfo;
                    }
                    message.what = 1;
                    msgParams.resultCode = errorCode;
                    msgParams.resultMsg = errorMessage;

                    if(distHandler != null) {
                        distHandler.sendMessage(message);
                    }
                }
            });
        } else {
            DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
            // A row with this path whose flag is already 0 gets what 1. If no row has the path at
            // all, the update below runs, changes nothing, and no result follows the what 2
            // signal.
            if(dao.queryCount(MusicInfo.class, true, "path=? and isFavorite=0", new String[]{musicInfo.path},
                    null) > 0) {
                message.what = 1;
                msgParams.resultMsg = "该歌曲未被收藏";
                if(distHandler != null) {
                    distHandler.sendMessage(message);
                }

                return;
            } else {
                musicInfo.isFavorite = false;
                if(dao.update(musicInfo, new String[]{ "isFavorite" },
                        "path=?", new String[]{musicInfo.path}) > 0) {
                    notifyFavoriteChangeListener();

                    message.what = 0;
                    msgParams.resultMsg = "取消收藏成功";
                    if(distHandler != null) {
                        distHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * 批量移除收藏的资源
     * @param isOnline 是否为网络资源
     * @param resList
     * @param musicList
     */
    private void removeFavoriteBatch(boolean isOnline, List<ResBase> resList, List<MusicInfo> musicList, ServiceResultHandler distHandler) {
        // Batch removal of either network or local favourites. The network variant sends one
        // command for the whole list and deletes local rows and cache entries only in its success
        // callback.
        Message message = new Message();
        ServiceResultMessageParams msgParams = new ServiceResultMessageParams();
        message.obj = msgParams;

        if((isOnline && resList == null) || (!isOnline && musicList == null)) {
            Log.e(logTag, "Null exception: the resource to be put in favourite list is null");
            message.what = 1;
            msgParams.resultMsg = "出错啦,再试一次吧";
            if(distHandler != null) {
                distHandler.sendMessage(message);
            } else {
                AppUtils.showToastWarn(context, "出错啦,再试一次吧");
            }

            return;
        }

        if(distHandler != null) {
            distHandler.sendEmptyMessage(2);
        }

        if(isOnline) {
            // Ids and types are joined with '|' in matching order; for example, resources 10 and
            // 11 of type 5 give resId 10|11 and resTypes 5|5. The bar is added only once a builder
            // is non-empty, so there is no leading separator.
            StringBuilder ids = new StringBuilder();
            StringBuilder types = new StringBuilder();

            for(ResBase resBase : resList) {
                if(ids.length() > 0) {
                    ids.append("|");
                }
                if(types.length() > 0) {
                    types.append("|");
                }

                ids.append(resBase.resId);
                types.append(resBase.resType);
            }

            final CmdBatchDelFavorite cmdBatchDelFavorite = new CmdBatchDelFavorite();
            cmdBatchDelFavorite.request.resId = ids.toString();
            cmdBatchDelFavorite.request.resTypes = types.toString();
            NetworkManager.getInstance().connector(context, cmdBatchDelFavorite, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object result) {
                    if (result instanceof CmdBatchDelFavorite) {
                        List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();

                        boolean refreshPlaylist = false;
                        // Local rows are deleted using the request list, not the server reply, and
                        // any item whose resType is not 5 triggers one play list refresh after the
                        // loop.
                        for (ResBase res : resList) {
                            if(res.resType != 5) {
                                refreshPlaylist = true;
                            }

                            OnlineResource resource = OnlineResource.getInstance(res);
                            resource.parentId = 1L;
                            onlineResources.add(resource);

                            if (onlineFavouriteIds.contains(resource.resId)) {
                                // Again boxed to Long so the element is removed by value and not
                                // by index.
                                onlineFavouriteIds.remove(Long.valueOf(resource.resId));
                            }
                        }

                        DefaultDAO dao = new DefaultDAO(context);
                        OnlineResource firstResource = onlineResources.get(0);
                        dao.deleteListByField(onlineResources, "resId=? and parentId=?",
                                new String[]{"resId", "parentId"});

                        message.what = 0;
                        msgParams.resultMsg = cmdBatchDelFavorite.response.resInfo;
                        if (msgParams.resultMsg == null) {
                            msgParams.resultMsg = "取消收藏成功";
                        }
                        if (distHandler != null) {
                            distHandler.sendMessage(message);
                        } else {
                            AppUtils.showToast(context, cmdBatchDelFavorite.response.resInfo);
                        }

                        notifyFavoriteChangeListener();

                        if (refreshPlaylist) {
                            PlayListManager.getInstacne(context).notifyPlayListChangeListener();
                        }
                    }
                }

                @Override
                public void networkError(Object response, String errorCode, String errorMessage) {
                    // The server's errorMessage is kept unless it is empty, unlike removeFavorite,
                    // which reads the command's resInfo instead.
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "出错啦,再试一次吧";
                    }
                    message.what = 1;
                    msgParams.resultCode = errorCode;
                    msgParams.resultMsg = errorMessage;

                    if (distHandler != null) {
                        distHandler.sendMessage(message);
                    } else {
                        AppUtils.showToastWarn(context, errorMessage);
                    }
                }
            });
        } else {
            long musicCount = 0;

            DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
            for(MusicInfo musicInfo : musicList) {
                // Each path gets isFavorite 0 through an update of that single column.
                musicInfo.isFavorite = false;
                musicCount = dao.update(musicInfo, new String[]{ "isFavorite" },
                        "path=?", new String[]{musicInfo.path});
            }

            // A positive count from the updates gives what 0 and a listener notice; otherwise what
            // 1 is sent and listeners are not told.
            if(musicCount > 0) {
                message.what = 0;
                msgParams.resultMsg = "取消收藏成功";
                if(distHandler != null) {
                    distHandler.sendMessage(message);
                }
                notifyFavoriteChangeListener();
            } else {
                message.what = 1;
                msgParams.resultMsg = "取消收藏失败";
                if (distHandler != null) {
                    distHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 批量删除收藏的歌曲
     * @param resList
     * @param musicList
     */
    public void delFavouriteAll(final List<ResBase> resList, List<MusicInfo> musicList, ServiceResultHandler distHandler) {
        // Removes local and network favourites in one call. Local flags are cleared first and set
        // a pending outcome on the message, and the network batch callback then overwrites it.
        // When resList is empty, the local outcome is sent as is.
        Message message = new Message();
        ServiceResultMessageParams msgParams = new ServiceResultMessageParams();
        message.obj = msgParams;

        if((resList == null && musicList == null)) {
            Log.e(logTag, "Null exception: the resource to be put in delFavouriteAll list is null");
            message.what = 1;
            msgParams.resultMsg = "出错啦,再试一次吧";
            if(distHandler != null) {
                distHandler.sendMessage(message);
            } else {
                AppUtils.showToastWarn(context, "出错啦,再试一次吧");
            }

            return;
        }

        if(distHandler != null) {
            distHandler.sendEmptyMessage(2);
        }

        DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
        // The local part only sets the outcome on the message; nothing is sent until the network
        // step or the final branch.
        if(musicList.size() > 0) {
            long musicCount = 0;

            for(MusicInfo musicInfo : musicList) {
                musicInfo.isFavorite = false;
                musicCount = dao.update(musicInfo, new String[]{"isFavorite"}, "path=?", new String[]{musicInfo.path});
            }

            if(musicCount > 0) {
                message.what = 0;
                msgParams.resultMsg = "取消收藏成功";
            } else {
                message.what = 1;
                msgParams.resultMsg = "取消收藏失败";
            }
        }

        // Network items are removed with the same '|'-joined request as removeFavoriteBatch.
        if(resList.size() > 0) {
            StringBuilder ids = new StringBuilder();
            StringBuilder types = new StringBuilder();

            for(ResBase resBase : resList) {
                if(ids.length() > 0) {
                    ids.append("|");
                }
                if(types.length() > 0) {
                    types.append("|");
                }

                ids.append(resBase.resId);
                types.append(resBase.resType);
            }

            CmdBatchDelFavorite cmdBatchDelFavorite = new CmdBatchDelFavorite();
            cmdBatchDelFavorite.request.resId = ids.toString();
            cmdBatchDelFavorite.request.resTypes = types.toString();
            NetworkManager.getInstance().connector(context, cmdBatchDelFavorite, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object result) {
                    if (result instanceof CmdBatchDelFavorite) {
                        List<OnlineResource> onlineResources = new ArrayList<>();

                        // Unlike removeFavoriteBatch, this path never triggers a play list
                        // refresh.
                        for(ResBase res : resList) {
                            OnlineResource resource = OnlineResource.getInstance(res);
                            resource.parentId = 1L;
                            onlineResources.add(resource);

                            if (onlineFavouriteIds.contains(resource.resId)) {
                                onlineFavouriteIds.remove(Long.valueOf(resource.resId));
                            }
                        }

                        // The callback reuses the dao created before the request, which it
                        // captures.
                        dao.deleteListByField(onlineResources, "resId=? and parentId=?",
                                new String[] {"resId", "parentId"});

                        message.what = 0;
                        msgParams.resultMsg = cmdBatchDelFavorite.response.resInfo;
                        if (msgParams.resultMsg == null) {
                            msgParams.resultMsg = "取消收藏成功";
                        }
                        if (distHandler != null) {
                            distHandler.sendMessage(message);
                        } else {
                            AppUtils.showToast(context, cmdBatchDelFavorite.response.resInfo);
                        }

                        notifyFavoriteChangeListener();
                    }
                }

                @Override
                public void networkError(Object response, String errorCode, String errorMessage) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "出错啦,再试一次吧";
                    }
                    message.what = 1;
                    msgParams.resultCode = errorCode;
                    msgParams.resultMsg = errorMessage;

                    if (distHandler != null) {
                        distHandler.sendMessage(message);
                    } else {
                        AppUtils.showToastWarn(context, errorMessage);
                    }
                }
            });
        } else {
            // Without network items the local outcome is sent. If musicList was empty too, the
            // message still has Message's default what of 0 and no text.
            if(distHandler != null) {
                distHandler.sendMessage(message);
            }
            notifyFavoriteChangeListener();
        }
    }

    /**
     * 向本地数据中添加在线的歌曲包括MV
     */
    public long addData2DB(List<ResBase> resources) {
        // -1 marks null input; otherwise the value is whatever insertList returns for the batch.
        long count = -1;
        if (resources == null) {
            Log.e("FavoriteManager", "addData2DB resList is NULL");
        } else {

            DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
            List<OnlineResource> resList = new ArrayList<>();
            boolean notifyPlaylist = false;
            // Each resource is stored as a favourite with parentId 1 after beforeSave, with no
            // duplicate check and no server call.
            for (ResBase ringInfo : resources) {
                OnlineResource onlineResource = OnlineResource.getInstance(ringInfo);
                onlineResource.beforeSave();
                onlineResource.parentId = 1L;
                resList.add(onlineResource);

                if (ringInfo.resType != 5) {
                    notifyPlaylist = true;
                }
            }
            count = dao.insertList(resList);
            if (notifyPlaylist) {
                PlayListManager.getInstacne(context).notifyPlayListChangeListener();
            }
        }

        // The cache is rebuilt from the database rather than patched, and the listeners are told
        // even when the input was null.
        prepareOnline();
        notifyFavoriteChangeListener();
        return count;
    }

    /**
     * 添加收藏改变监听
     * @param listener
     */
    public void setOnFavouriteChangeListener(OnFavoriteChangeListener listener) {
        // Registration is idempotent by identity: a listener that a live reference already holds
        // is not added again.
        synchronized (changeListeners) {
            boolean outIsExitsed = false;

            for (WeakReference<OnFavoriteChangeListener> changeListener : changeListeners) {
                if (changeListener.get() != null && changeListener.get() == listener) {
                    outIsExitsed = true;
                    break;
                }
            }

            if(!outIsExitsed) {
                changeListeners.add(new WeakReference<OnFavoriteChangeListener>(listener));
            }
        }
    }

    /**
     * 通知收藏改变监听
     */
    public void notifyFavoriteChangeListener() {
        synchronized (changeListeners) {
            // Listeners run synchronously on the caller's thread while the lock is held, and
            // cleared references are skipped.
            for (WeakReference<OnFavoriteChangeListener> changeListener : changeListeners) {
                OnFavoriteChangeListener listener = changeListener.get();
                if (listener != null) {
                    listener.change();
                }
            }
        }
    }

    public void removeFavoriteChangeListener(OnFavoriteChangeListener listenerOut) {
        synchronized (changeListeners) {
            // Only the first matching entry is removed. The loop breaks right away, because going
            // on iterating after remove would throw ConcurrentModificationException.
            for (WeakReference<OnFavoriteChangeListener> changeListener : changeListeners) {
                if (changeListener.get() != null && changeListener.get() == listenerOut) {
                    changeListeners.remove(changeListener);
                    break;
                }
            }
        }
    }

    /**
     * Carries no details, so a receiver learns only that some favourite changed.
     */
    public interface OnFavoriteChangeListener {
        void change();
    }
}
