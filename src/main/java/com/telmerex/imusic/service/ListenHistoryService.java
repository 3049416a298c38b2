/*
 * Every public change follows the same path on the caller's thread. findRows finds the matching
 * rows, deleteRows removes them by primary key, a fresh row is inserted when adding, MSG_SUCCESSED
 * is posted to the given handler, and then each live listener is called. Each lookup reads and
 * parses the whole history, so a batch delete of n songs reads it n times. Only
 * getListenHistoryCount runs on its own thread. Listeners are held weakly in a static list, so
 * registering does not keep a screen alive.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Handler;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.service.handlers.ServiceResultMessageParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史。每首播放过的歌在OnlineResource中存一行（parentId为GROUP_LISTEN_HISTORY），
 * resJson为PlayModel的json，saveDate为最近一次播放的时间；同一首歌只保留最近的一行。
 * 在线歌曲按resID和类型、本地歌曲按文件路径认作同一首。
 */
public class ListenHistoryService {
    /**
     * getListenHistoryCount的消息，arg1为歌曲数
     */
    public static final int LISTEN_HISTORY_COUNT = 600;

    private static ListenHistoryService instance;
    /**
     * Static and shared by all callers. Entries whose listener has been collected stay in the list
     * and are skipped when notifying.
     */
    private static List<WeakReference<OnListenHistoryChangeListener>> changeListeners = new ArrayList<WeakReference<OnListenHistoryChangeListener>>();

    private Context context;

    public static ListenHistoryService getInstance(Context context) {
        if (instance == null) {
            instance = new ListenHistoryService();
            // Only the application context is kept, so the singleton never holds on to an
            // activity.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * 记录一次播放：去掉这首歌原有的记录，再以当前时间加到最前
     */
    public void syncAddListenHistory(PlayModel playModel, ServiceResultHandler distHandler) {
        DefaultDAO dao = new DefaultDAO(context);
        // Deleting before inserting keeps one row per song. For example, replaying a song played
        // yesterday removes yesterday's row, and the new row's current saveDate puts it first in
        // queryAll's saveDate desc order.
        deleteRows(dao, findRows(dao, playModel));
        OnlineResource resource = new OnlineResource();
        resource.parentId = OnlineResource.GROUP_LISTEN_HISTORY;
        resource.resId = playModel.resID;
        resource.resType = playModel.type;
        resource.resName = playModel.musicName;
        resource.resDesc = playModel.songerName;
        resource.resJson = playModel.toJson(playModel);
        resource.saveDate = System.currentTimeMillis();
        resource.lastSyncDate = resource.saveDate;
        dao.insert(resource);
        sendSuccess(distHandler, "已加入播放历史");
        notifyListenHistoryChangeListener();
    }

    /**
     * 播放历史，最近播放的在前
     */
    public List<PlayModel> getAllListenHistory() {
        List<PlayModel> list = new ArrayList<PlayModel>();
        // Rows whose resJson fails to parse are dropped here. This list can therefore be shorter
        // than the number from getListenHistoryCount, which counts every row.
        for (OnlineResource resource : queryAll(new DefaultDAO(context))) {
            PlayModel model = toPlayModel(resource);
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }

    public void getListenHistoryCount(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                int count = new DefaultDAO(context).queryCount(OnlineResource.class, true, "parentId=?",
                        new String[]{String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)}, null);
                // The count goes in arg1 and arg2 is 0; the message is handled on the handler's
                // own thread.
                handler.obtainMessage(LISTEN_HISTORY_COUNT, count, 0).sendToTarget();
            }
        }.start();
    }

    public void deleteBatch(List<PlayModel> playModels, ServiceResultHandler distHandler) {
        DefaultDAO dao = new DefaultDAO(context);
        for (PlayModel playModel : playModels) {
            // Each song removes all of its matching rows. Songs with no row are passed over, and
            // success is still reported.
            deleteRows(dao, findRows(dao, playModel));
        }
        sendSuccess(distHandler, "删除成功");
        notifyListenHistoryChangeListener();
    }

    /**
     * 删除本地文件时去掉它的播放记录
     */
    public void deleteLocal(String path, ServiceResultHandler distHandler) {
        PlayModel local = new PlayModel();
        // Only the path is set, so findRows takes the path branch as long as the new PlayModel's
        // resID is not positive.
        local.musicUrl = path;
        DefaultDAO dao = new DefaultDAO(context);
        deleteRows(dao, findRows(dao, local));
        sendSuccess(distHandler, "删除成功");
        notifyListenHistoryChangeListener();
    }

    private List<OnlineResource> queryAll(DefaultDAO dao) {
        return dao.queryToModel(OnlineResource.class, true, "parentId=?",
                new String[]{String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)}, "saveDate desc");
    }

    private List<OnlineResource> findRows(DefaultDAO dao, PlayModel playModel) {
        List<OnlineResource> rows = new ArrayList<OnlineResource>();
        for (OnlineResource resource : queryAll(dao)) {
            PlayModel model = toPlayModel(resource);
            if (model == null) {
                continue;
            }
            boolean same;
            // With a positive resID, for example 1001 with type 2, a row with resID 1001 and type
            // 3 counts as another song. Without a positive resID, only rows that also lack one and
            // have the same musicUrl match, so a null path matches nothing.
            if (playModel.resID > 0) {
                same = model.resID == playModel.resID && model.type == playModel.type;
            } else {
                same = model.resID <= 0 && model.musicUrl != null && model.musicUrl.equals(playModel.musicUrl);
            }
            if (same) {
                rows.add(resource);
            }
        }
        return rows;
    }

    private void deleteRows(DefaultDAO dao, List<OnlineResource> rows) {
        for (OnlineResource resource : rows) {
            // Deletes by each row's primary key, so every row found for a song is removed, not
            // just the first.
            dao.delete(OnlineResource.class, "id=?", new String[]{String.valueOf(resource.id)});
        }
    }

    /**
     * 不能解析的行返回null
     */
    private PlayModel toPlayModel(OnlineResource resource) {
        try {
            // formJson's result is returned as is. A parse failure is printed and reported as
            // null, so callers skip that row.
            return new PlayModel().formJson(new JSONObject(resource.resJson));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void sendSuccess(ServiceResultHandler distHandler, String msg) {
        // A null handler is allowed: the change still happens, and only the reply is skipped.
        if (distHandler != null) {
            ServiceResultMessageParams params = new ServiceResultMessageParams();
            params.resultMsg = msg;
            distHandler.obtainMessage(ServiceResultHandler.MSG_SUCCESSED, params).sendToTarget();
        }
    }

    public void setOnListenHistoryChangeListener(OnListenHistoryChangeListener listener) {
        synchronized (changeListeners) {
            for (WeakReference<OnListenHistoryChangeListener> changeListener : changeListeners) {
                // Compares by identity, so the same listener is registered only once.
                if (changeListener.get() == listener) {
                    return;
                }
            }
            changeListeners.add(new WeakReference<OnListenHistoryChangeListener>(listener));
        }
    }

    private void notifyListenHistoryChangeListener() {
        synchronized (changeListeners) {
            for (WeakReference<OnListenHistoryChangeListener> changeListener : changeListeners) {
                OnListenHistoryChangeListener listener = changeListener.get();
                if (listener != null) {
                    // Listeners run on the thread that made the change, while the list is locked.
                    listener.change();
                }
            }
        }
    }

    public void removeListenHistoryChangeListener(OnListenHistoryChangeListener listener) {
        synchronized (changeListeners) {
            for (WeakReference<OnListenHistoryChangeListener> changeListener : changeListeners) {
                if (changeListener.get() == listener) {
                    // Removing inside the loop works only because break ends the iteration at
                    // once. Without it, the list iterator could throw
                    // ConcurrentModificationException.
                    changeListeners.remove(changeListener);
                    break;
                }
            }
        }
    }

    public interface OnListenHistoryChangeListener {
        void change();
    }
}
