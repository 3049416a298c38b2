/*
 * Manages app downloads. download() first gets a missing URL through a network command and picks
 * up progress saved in the database. It then writes a database row and starts a file download. The
 * downloader's handler messages update both the row and the in-memory info. The strings returned
 * by DownloadFileUtil.download are kept per resource id, so pause, pauseAll, delete and a repeated
 * download can cancel the running transfer. Listeners are held weakly and notified through a
 * handler that merges bursts of changes into one callback. State values written here are 1 while
 * downloading, 2 on pause, 3 when finished, and 4 on downloader message 2.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.imusic.model.AppDownloadInfo;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.app.CmdGetAppDownload;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppDownloadManager {
    /**
     * Maps resID to the string returned by DownloadFileUtil.download. Progress messages whose
     * "flag" differs from the current entry are ignored, so after a restart the earlier transfer's
     * updates no longer change the info.
     */
    private HashMap<Long, String> downloadIds = new HashMap<Long, String>();
    /**
     * Weak references, so registration does not keep a listener alive. The list is created on the
     * first add. Cleared references are skipped when notifying.
     */
    private List<WeakReference<DownloadDataChangeListener>> listeners;
    private static AppDownloadManager instance;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the singleton. Every message, whatever its code, just notifies the listeners.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            notiDownloadDataChange();
        }
    };

    private AppDownloadManager() {
    }

    /**
     * Builds the single instance on the first call. That call's thread therefore needs a looper
     * for the handler field.
     */
    public static AppDownloadManager getInstace() {
        if (instance == null) {
            instance = new AppDownloadManager();
        }
        return instance;
    }

    /**
     * Duplicates are detected with equals, checked only against references that are still live. A
     * null listener only causes the list to be created.
     */
    public void addDownloadDataChangeListener(DownloadDataChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<WeakReference<DownloadDataChangeListener>>();
        }

        if (listener != null) {
            boolean isExist = false;
            Iterator<WeakReference<DownloadDataChangeListener>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<DownloadDataChangeListener> temp = it.next();
                if ((temp.get() != null)) {
                    if (temp.get().equals(listener)) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (!isExist) {
                WeakReference<DownloadDataChangeListener> temp = new WeakReference<AppDownloadManager.DownloadDataChangeListener>(listener);
                listeners.add(temp);
            }
        }
    }

    /**
     * Removes the first live entry equal to the listener. Nothing happens when no list exists yet
     * or it is empty.
     */
    public void removeDownloadDataChangeListener(DownloadDataChangeListener listener) {
        if (listeners != null && listeners.size() > 0) {
            Iterator<WeakReference<DownloadDataChangeListener>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<DownloadDataChangeListener> temp = it.next();
                if (temp.get() != null) {
                    if (temp.get().equals(listener)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Calls each live listener directly on the current thread. Inside this class it is reached
     * only through the handler posted by scheduleNotify.
     */
    public void notiDownloadDataChange() {
        if (listeners != null && listeners.size() > 0) {
            Iterator<WeakReference<DownloadDataChangeListener>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<DownloadDataChangeListener> temp = it.next();
                if (temp.get() != null) {
                    temp.get().downloadDataChanged();
                }
            }
        }
    }

    /**
     * Dropping any pending message before posting merges bursts: three calls 50 ms apart produce
     * one downloadDataChanged about 200 ms after the last call.
     */
    private void scheduleNotify() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 200);
    }

    public void download(final Context context, final AppDownloadInfo info) {
        // Only positive resource ids are downloaded; other ids are just logged.
        if (info.resID > 0) {
            // 判断之前有没有下载过
            if (downloadIds.containsKey(info.resID)) {
                // 取消之前的线程
                DownloadFileUtil.cancelDownload(downloadIds.get(info.resID));
            }

            // 判断连接是否有效
            if (TextUtils.isEmpty(info.appUrl)) {
                // With no URL yet, asks the server for the download URL and version for this
                // appId, then re-enters download with the filled info. The method returns at once,
                // so nothing is stored until the URL is known. If the reply still has no URL,
                // listeners are only notified.
                CmdGetAppDownload install = new CmdGetAppDownload();
                install.request.appId = info.resID;
                NetworkManager.getInstance().connector(context,
                        install,
                        new QuietHandler(context) {
                            @Override
                            protected void networkEnd(Object output) {
                                CmdGetAppDownload temp = (CmdGetAppDownload) output;
                                info.appUrl = temp.response.downloadUrl;
                                info.version = temp.response.version;
                                if (!TextUtils.isEmpty(info.appUrl)) {
                                    AppDownloadManager.getInstace().download(context, info);
                                }
                                scheduleNotify();
                            }

                            @Override
                            protected void networkError(Object input, String errorCode, String errorMsg) {
                                super.networkError(input, errorCode, errorMsg);
                                // On failure the server's message is shown as a toast and info
                                // stays as it was.
                                AppUtils.showToast(context, errorMsg);
                            }

                        });
                return;
            }
            // Looks for a stored row equal to info. A finished row (state 3) whose file still
            // exists stops here. Otherwise the row's id is taken over so the write below updates
            // it, and stored progress is reused only when the partial file is still on disk.
            List<AppDownloadInfo> dbList = AppDownloadManager.getInstace()
                    .getDownloadList(context);
            if (dbList.contains(info)) {
                for (AppDownloadInfo temp : dbList) {
                    if (temp.equals(info)) {
                        String filePath = temp.savePath;
                        boolean exists = FileUtil.fileExists(filePath);
                        if (temp.state == 3 && exists) {
                            Log.d("AppDownLoadManager", "app has exist " + temp.name);
                            return;
                        } else {
                            info.id = temp.id;
                            if (exists) {
                                info.downloadSize = temp.downloadSize;
                                info.percent = temp.percent;
                            }
                        }
                        break;
                    }
                }
            }

            // The row is written with state 1 and its save path before the transfer starts. Only
            // the four listed columns are updated, matched on resId.
            DefaultDAO dao = new DefaultDAO(context);
            info.state = 1;
            String saveDir = FileUtils.getAppDownloadPath(context);
            File saveFilePath = new File(saveDir);
            if (!saveFilePath.exists()) {
                saveFilePath.mkdirs();
            }
            // 名字+后缀
            String name = info.name + ".dat";
            // Downloads to a ".dat" file, which finishDownload renames; for example name "Foo"
            // gives dir/Foo.dat, later dir/Foo.apk.
            info.savePath = saveDir + "/" + name;
            dao.insertOrUpdate(info, new String[] {
                    "downloadSize", "state", "percent", "savePath"
            }, "resId=?", new String[] {
                info.resID + ""
            });

            // Handler for this single transfer. Code 0 is progress, 1 is completion, 2 stores
            // state 4, and 3 stores state 2. The downloader sends its messages here.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    DefaultDAO dao = new DefaultDAO(context);
                    switch (msg.what) {
                        case 0:
                            Bundle data = msg.getData();
                            String flag = data == null ? "" : data.getString("flag");

                            String savePath = data == null ? "" : data.getString("savepath");
                            String url = data == null ? "" : data.getString("url");
                            // Progress is applied only when flag, path and URL all match the
                            // current transfer for this resID. This drops messages from a
                            // cancelled earlier transfer.
                            if (flag.equals(downloadIds.get(info.resID))
                                    && savePath.equals(info.savePath)
                                    && url.equals(info.appUrl)) {
                                // downloadSize never goes backwards, and fileSize only grows.
                                info.downloadSize = msg.arg1 >= info.downloadSize ? msg.arg1
                                        : info.downloadSize;
                                if (msg.arg2 > info.fileSize) {
                                    info.fileSize = msg.arg2;
                                }
                                // Multiplies in long to avoid int overflow: 3,000,000 of
                                // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                                info.percent = (int) (info.downloadSize * 100L / info.fileSize);
                                info.state = 1;
                                dao.updateByPrimaryKey(info);

                                scheduleNotify();
                            }
                            break;
                        case 1:
                            // State 3 is set only in memory here. The database records completion
                            // only if finishDownload manages to rename the file.
                            info.state = 3;
                            info.downloadSize = msg.arg1 >= info.downloadSize ? msg.arg1
                                    : info.downloadSize;
                            finishDownload(context, info);
                            scheduleNotify();
                            break;
                        case 2:
                            if (info != null) {
                                info.state = 4;
                                dao.updateByPrimaryKey(info);
                                scheduleNotify();
                            }
                            break;
                        case 3:
                            if (info != null) {
                                info.state = 2;
                                dao.updateByPrimaryKey(info);
                                scheduleNotify();
                            }
                            break;
                    }
                }
            };
            // 开始下载
            String str = DownloadFileUtil.download(context,
                    info.appUrl,
                    saveDir + "/" + name,
                    info.downloadSize,
                    info.fileSize,
                    handler);
            // Replaces any earlier handle for this resID, which makes older progress messages fail
            // the flag check.
            downloadIds.put(info.resID, str);
        } else {
            Log.d("AppDownLoadManager", "app resId is null when download it " + info.name);
        }
    }

    /**
     * Renames the ".dat" file to ".apk", then stores the new path, percent 100 and state 3. If the
     * file is missing or the rename fails, the row is left untouched.
     */
    private void finishDownload(Context context, AppDownloadInfo info) {
        String savePath = info.savePath;
        if (savePath.endsWith(".dat")) {
            savePath = savePath.replace(".dat", ".apk");
        }
        File saveFile = new File(info.savePath);
        if (saveFile.exists()) {
            if (saveFile.isFile()) {
                // 修改文件名
                if (saveFile.renameTo(new File(savePath))) {
                    DefaultDAO dao = new DefaultDAO(context);
                    info.savePath = savePath;
                    info.percent = 100;
                    info.state = 3;
                    dao.updateByPrimaryKey(info);
                    scheduleNotify();
                }
            }
        }
    }

    /**
     * Cancels the running transfer, then writes only the state column (2) for rows with this
     * resId, and notifies listeners.
     */
    public void pause(Context context, AppDownloadInfo info) {
        if (downloadIds != null && downloadIds.size() > 0) {
            DownloadFileUtil.cancelDownload(downloadIds.get(info.resID));
        }
        // 将未下载完的状态改为暂停
        info.state = 2;
        DefaultDAO dao = new DefaultDAO(context);
        dao.update(info, new String[] {
            "state"
        }, "resId=?", new String[] {
            info.resID + ""
        });
        scheduleNotify();
    }

    /**
     * Cancels every known transfer, then marks every row not in state 3 as state 2 in one update.
     * The in-memory infos are not changed here and no notification is scheduled.
     */
    public void pauseAll(Context context) {
        if (downloadIds != null && downloadIds.size() > 0) {
            Iterator<Long> ite = downloadIds.keySet().iterator();
            while (ite.hasNext()) {
                long key = ite.next().longValue();
                DownloadFileUtil.cancelDownload(downloadIds.get(key));
            }
        }
        DefaultDAO dao = new DefaultDAO(context);
        AppDownloadInfo info = new AppDownloadInfo();
        info.state = 2;
        dao.update(info, new String[] {
            "state"
        }, "state<>?", new String[] {
            "3"
        });
    }

    /**
     * Cancels the transfer and deletes the row by its primary key (info.id).
     */
    public void delAppDownloadInfo(Context context, AppDownloadInfo info) {
        if (downloadIds != null && downloadIds.size() > 0) {
            DownloadFileUtil.cancelDownload(downloadIds.get(info.resID));
        }
        DefaultDAO dao = new DefaultDAO(context);
        dao.deleteByPrimaryKey(info);
        scheduleNotify();
    }

    /**
     * Reads all rows ordered by id, on the calling thread.
     */
    public List<AppDownloadInfo> getDownloadList(Context context) {
        DefaultDAO dao = new DefaultDAO(context);
        List<AppDownloadInfo> tempList = dao.queryToModel(AppDownloadInfo.class,
                true,
                null,
                null,
                "id asc");
        return tempList;
    }

    /**
     * 在子线程中加载下载列表，结果通过mHandler返回
     */
    public synchronized void getAppDownloadList(final Context context, final Handler mHandler) {
        // The list arrives as obj of a what-0 message on mHandler's thread. The synchronized
        // modifier covers only starting the thread.
        new Thread() {
            @Override
            public void run() {
                List<AppDownloadInfo> downlaodList = getDownloadList(context);
                Message msg = mHandler.obtainMessage(0, downlaodList);
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Only schedules the merged listener notification.
     */
    public void changedApkState(Context context) {
        scheduleNotify();
    }

    /**
     * Called on the handler's looper thread after the 200 ms delay.
     */
    public interface DownloadDataChangeListener {
        public void downloadDataChanged();
    }
}
