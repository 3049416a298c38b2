/*
 * Queues song downloads as DownloadInfo rows in the local database and runs them through
 * DownloadFileUtil, one user-visible transfer at a time, with hidden offline-cache rows served
 * only when no visible row is downloading or waiting. Entry points resolve a download URL through
 * CmdGetRing, and for single songs through a CmdGetBitRateList quality dialog, then insert the
 * row. Inserts and updates fire the content observer registered by start(), which debounces into
 * dbHandler to reload the list and pick the next waiting row. Progress messages update
 * currentDownloadInfo, mirror it into the cached downloadList, refresh the static notification and
 * reach weakly held listeners. Completion renames the temporary .dat file, records a MusicInfo row
 * and notifies the server. start(context) must run before scheduling, because dbHandler,
 * setDownloadState and the network listener all use the stored context.
 */
package com.telmerex.imusic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetBitRateList;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.CmdResDownLoadNotify;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.PicInfo;
import com.telmerex.net.util.GSONUtil;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.xjiting.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 下载管理器(实现前后台同时下载,一次只下载一首歌曲)
 *
 */
public class DownloadManager {

	/**
	 * Message what used when the asynchronous getDownloadList posts the visible rows to the
	 * caller's handler.
	 */
	public static final int GET_DOWN_LIST = 10010;
	/**
	 * Serves two purposes: it is the debounce message handled by dbHandler, and it is the what
	 * value getDownloadingList posts to its caller.
	 */
	public static final int UPDATE_DOWNLIST = 0;

	/**
	 * Set by start(); dbHandler, queryPendingList, startPendingDownload and setDownloadState all
	 * build their DAOs from this stored context.
	 */
	private Context context;
	/**
	 * Task key returned by DownloadFileUtil.download for the visible transfer. Progress messages
	 * carrying a different "flag" are dropped, and setDownloadState and delDownloadInfo cancel
	 * through it.
	 */
	private String currentDownloadFlag = "";
	/**
	 * The row being transferred. Handler callbacks mutate this object and then copy its fields
	 * into the equal entry of downloadList.
	 */
	private DownloadInfo currentDownloadInfo;
	/**
	 * These three fields belong to the URL-resolving path of startDownloadTask and are shared
	 * across calls, so a new request replaces the dialog id and timer of an earlier one.
	 */
	private String progressDialogId;
	private Timer timeoutTimer;
	private Handler timeoutHandler;
	/**
	 * Cached visible rows (visible=1) ordered newest id first; null until the first query, then
	 * replaced on every debounced database change.
	 */
	private List<DownloadInfo> downloadList;
	/**
	 * Hidden offline-cache rows that are not complete, oldest id first; loaded once and afterwards
	 * shrunk in memory as tasks finish or fail.
	 */
	private List<DownloadInfo> pendingDownloadList;
	
	/**
	 * Task key of the offline-cache transfer; its progress messages are matched against this
	 * instead of currentDownloadFlag.
	 */
	private String currentDownloadTaskKey = "";
	
	private static DownloadManager instance;
	/**
	 * Listeners are held weakly, so a listener that is otherwise unreachable can be collected; its
	 * entry then returns null and is skipped during notification and lookup.
	 */
	private static List<WeakReference<DownLoadCountChangeListener>> countChangeListeners;
	private static List<WeakReference<DownloadStateChangeListener>> stateChangeListeners;
	/**
	 * Snapshot of the last list handed to state listeners, rebuilt on each notification.
	 */
	private List<DownloadInfo> notifiedDownloadList;
	
	/**
	 * Creates the single instance on the first call; the field initializers for contentObserver,
	 * dbHandler and networkChangeListener run at that moment.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	static {
		// Created eagerly here, unlike countChangeListeners, which appears only on the first add;
		// the remove and notify methods therefore null-check only the count list.
		stateChangeListeners = new ArrayList<WeakReference<DownloadStateChangeListener>>();
	}

	private DownloadManager() {
	}

	/**
	 * 下载总数变更监听器
	 */
	public static interface DownLoadCountChangeListener {
		public void downloadCountChanged();
	}

	/**
	 * 下载状态变更监听器
	 * 
	 */
	public static interface DownloadStateChangeListener {
		public void downloadStateChange(List<DownloadInfo> downloadList);
	}

	/**
	 * Duplicates are detected with equals against live references only, so adding the same
	 * listener twice keeps one entry. Cleared references are not pruned by this method.
	 */
	public void addDownLoadCountChangeListener(DownLoadCountChangeListener listener) {
		if (countChangeListeners == null) {
			countChangeListeners = new ArrayList<WeakReference<DownLoadCountChangeListener>>();
		}
		boolean isExist = false;
		synchronized (countChangeListeners) {
			for (WeakReference<DownLoadCountChangeListener> _lsn : countChangeListeners) {
				if (_lsn.get() != null && _lsn.get().equals(listener)) {
					isExist = true;
					break;
				}
			}
		}
		if (!isExist) {
			WeakReference<DownLoadCountChangeListener> _out = new WeakReference<DownLoadCountChangeListener>(
					listener);
			countChangeListeners.add(_out);
		}
	}

	/**
	 * Same de-duplication as the count listener list, applied to the eagerly created state
	 * listener list.
	 */
	public void addDownLoadStateChangeListener(DownloadStateChangeListener listener) {
		boolean isExist = false;
		synchronized (stateChangeListeners) {
			for (WeakReference<DownloadStateChangeListener> _lsn : stateChangeListeners) {
				if (_lsn.get() != null && _lsn.get().equals(listener)) {
					isExist = true;
					break;
				}
			}
		}
		if (!isExist) {
			WeakReference<DownloadStateChangeListener> _out = new WeakReference<DownloadStateChangeListener>(
					listener);
			stateChangeListeners.add(_out);
		}
	}

	/**
	 * Removes the first live entry equal to the listener. The break right after remove stops the
	 * for-each before its iterator can throw ConcurrentModificationException.
	 */
	public void removeDownLoadCountChangeListener(DownLoadCountChangeListener listener) {
		if (countChangeListeners == null || listener == null) {
			return;
		}
		synchronized (countChangeListeners) {
			for (WeakReference<DownLoadCountChangeListener> _lsn : countChangeListeners) {
				if (_lsn.get() != null && _lsn.get().equals(listener)) {
					countChangeListeners.remove(_lsn);
					break;
				}
			}
		}
	}

	/**
	 * Null listeners are ignored; entries whose referent was already collected cannot match and
	 * stay in the list.
	 */
	public void removeDownLoadStateChangeListener(DownloadStateChangeListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (stateChangeListeners) {
			for (WeakReference<DownloadStateChangeListener> _lsn : stateChangeListeners) {
				if (_lsn.get() != null && _lsn.get().equals(listener)) {
					stateChangeListeners.remove(_lsn);
					break;
				}
			}
		}
	}

	/**
	 * If a listener is added or removed while this loop runs, the iterator throws, the exception
	 * is printed and the remaining listeners are not called for this change.
	 */
	public void notifyDownloadCountChanged() {
		try {
			if (countChangeListeners == null || countChangeListeners.size() <= 0) {
				return;
			}
			for (WeakReference<DownLoadCountChangeListener> listener : countChangeListeners) {
				if (listener.get() != null) {
					listener.get().downloadCountChanged();
				}
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Copies the list into notifiedDownloadList before calling listeners, while the listeners
	 * receive the passed list itself. An empty list is still delivered, which tells listeners that
	 * nothing is pending.
	 */
	private void notifyDownloadStateChanged(List<DownloadInfo> downloadList) {
		if(notifiedDownloadList == null) {
			notifiedDownloadList = new ArrayList<DownloadInfo>();
		}
		notifiedDownloadList.clear();
		if(downloadList.size() > 0) {
			notifiedDownloadList.addAll(downloadList);
		}
		if (stateChangeListeners == null || stateChangeListeners.size() <= 0) {
			return;
		}
		for (WeakReference<DownloadStateChangeListener> listener : stateChangeListeners) {
			if (listener.get() != null) {
				listener.get().downloadStateChange(downloadList);
			}
		}
	}

	/**
	 * A null context does nothing. The observer is registered with notifyForDescendants true, so
	 * changes on any DownloadInfo row URI reach contentObserver and from there the scheduler.
	 */
	public void start(Context context) {
		if (context != null) {
			this.context = context;
			this.context.getContentResolver().registerContentObserver(
					DefaultDAO.getContentPresolverUri(this.context, DownloadInfo.class), true,
					contentObserver);
			NetworkUtil.registNetworkConnectivityChangeListener(this.context,
					networkChangeListener);
		}
	}



	/**
	 * Marks every visible row that is not complete (state<>3) as paused (2), leaves hidden offline
	 * rows untouched, then unregisters both observers and removes the progress notification.
	 */
	public void stop(Context context) {
		DefaultDAO mDao = new DefaultDAO(context);
		DownloadInfo selector = new DownloadInfo();
		selector.state = 2;// 暂停
		mDao.update(selector, new String[] {"state"}, "state<>? and visible = ? ", new String[] {"3", "1"});
		context.getContentResolver().unregisterContentObserver(contentObserver);
		NetworkUtil.unRegisterNetworkConnectivityChangeListener(context, networkChangeListener);
		DownloadNotification.hideNotification();
	}

	/**
	 * Runs the NetUnits network pre-check first and returns silently when it fails; otherwise the
	 * request always proceeds with toasts enabled.
	 */
	public void download(final Context context, DownloadInfo downloadInfo) {
		if(!NetUnits.checkNetworkState(context, 0)) {
			return;
		}
		download(context, downloadInfo, true);
	}

	/**
	 * Requires at least 20 MiB (20 * 1024 * 1024 = 20,971,520 bytes) of free external storage. The
	 * download itself is not started here: the handler inserts a waiting row, and the resulting
	 * database change drives dbHandler to start it.
	 */
	public void download(final Context context, DownloadInfo downloadInfo, final boolean showToast) {
		if (PhoneUtil.getAvailableExternalMemorySize(context) < 20 * 1024 * 1024) {//存储卡内存不足
			if (showToast) {
				AppUtils.showToastWarn(context, "存储卡内存不足");
			}
			return;
		}

		if (NetworkUtil.isNetworkConnectivity(context)) {// 网络连接正常
			// The no-argument Handler binds to the Looper of the calling thread, so this method
			// must run on a thread that has one.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The toast is shown for every message, even when the posted info has no URL
					// and nothing is inserted.
					if (showToast) {
						AppUtils.showToast(context, "歌曲已添加到下载列表");
					}

					// Only an info with a download URL is written, as waiting (0) and visible.
					// That insert triggers contentObserver, and after the debounce dbHandler picks
					// the row up.
					if (msg.obj != null) {
						DownloadInfo info = (DownloadInfo) msg.obj;
						if (info != null && info.downloadUrl != null) {// 有下载地址时以等待状态写入数据库
							info.state = 0;
							info.visible = 1;
							new DefaultDAO(context).insert(info);
						}
					}
					notifyDownloadCountChanged();
					super.handleMessage(msg);
				}
			};
			// Marked visible before resolution so the eventual insert lists the song in the user's
			// download list.
			downloadInfo.visible = 1;
			startDownloadTask(context, downloadInfo, handler, showToast);
		} else {
			if (showToast) {
				AppUtils.showToastWarn(context, "网络连接错误，请检查网络设置");
			}
		}
	}

	/**
	 * 离线缓存队列
	 * 
	 * @param context
	 * @param downloadLists
	 */
	public void downloadOffLineCache(final Context context, final List<DownloadInfo> downloadLists) {
		// Offline entries are stored with visible=0, so they never show in downloadList and are
		// served only by startPendingDownload.
		addDownloadList(context, downloadLists, true);
	}

	/**
	 * 批量下载接口
	 * 
	 * @param context
	 * @param downloadLists
	 */
	public void downloadAll(final Context context, final List<DownloadInfo> downloadLists) {
		addDownloadList(context, downloadLists, false);
	}

	/**
	 * The synchronized lock only covers issuing the requests; each CmdGetRing response is handled
	 * later in its own callback. Entries are completed, checked for duplicates and inserted one by
	 * one as responses arrive.
	 */
	private synchronized void addDownloadList(final Context context,
			final List<DownloadInfo> downloadLists, final boolean isOffLine) {
		final DefaultDAO mDao = new DefaultDAO(context);
		if (downloadLists != null && downloadLists.size() > 0) {// 有下载队列

			final List<DownloadInfo> addedList = new ArrayList<DownloadInfo>();
			for (final DownloadInfo info : downloadLists) {
				if (isOffLine) {
					info.visible = 0;
				} else {
					info.visible = 1;
				}
				// Entries whose resID or resType is zero or negative send no request and are never
				// inserted.
				if (info.resID > 0 && info.resType > 0) {
					CmdGetRing cmd = new CmdGetRing();
					cmd.request.resId = info.resID;
					cmd.request.parentPath = info.parentPath;
					cmd.request.resType = info.resType;
					cmd.request.kind = 7;
					cmd.request.bitRate = info.bit;
					NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object result) {
							if (result instanceof CmdGetRing) {
								try {
									//补全info中的数据
									CmdGetRing cmdRing = (CmdGetRing) result;
									info.downloadUrl = cmdRing.response.fullDownloadUrl;
									// The temporary .dat name is kept until onDownloadComplete
									// renames it to its final extension.
									info.savePath = getSavePathPrefix(context, info) + ".dat";
									// The requested bit rate is replaced with the one the server
									// actually serves, which is what the quality comparisons in
									// startDownloadTask later read.
									info.bit = cmdRing.response.fullDownloadBit;
									if (TextUtils.isEmpty(info.musicName)) {
										if (cmdRing.response.songer != null) {
											info.musicName = cmdRing.response.songer;
										}
									}
									if (TextUtils.isEmpty(info.artist)) {
										if (cmdRing.response.singger != null) {
											info.artist = cmdRing.response.singger;
										}
									}
									// Only visible downloads store the response JSON and skip
									// songs already on disk. The existence check uses the final
									// extension derived from the URL, not .dat.
									if (!isOffLine) {
										info.resJson = new Gson().toJson(cmdRing.response);
										if (FileUtil.fileExists(getSaveFilePath(context, info))) {
											AppUtils.showToast(context, "歌曲已存在"
													+ info.musicName + "，请到本地音乐中查看吧");
											return;
										}
									}

									// getDownloadList fills the downloadList field that the
									// contains check reads. That cache holds only visible rows,
									// and contains relies on DownloadInfo.equals.
									List<DownloadInfo> downlist = getDownloadList(context);
									if (downlist != null && info.downloadUrl != null
											&& !downloadList.contains(info)) {//下载列表中不包含相同歌曲
										// The insert fires contentObserver, so the scheduler sees
										// the new waiting row after the debounce.
										mDao.insert(info);
										addedList.add(info);
										//下载开始前保存歌词和图片
										new LyricSaveThread(context, info, cmdRing).start();
										new PicDownloadThread(context, info, cmdRing).start();
										notifyDownloadCountChanged();
									} else {
										System.out.println("===>>>downlist contains :"
												+ info.musicName + " ignore...");
									}
								} catch (NullPointerException e) {
									// A response missing fields ends handling for this entry only;
									// nothing is inserted for it.
									e.printStackTrace();
								}

							}
						}
					});
				}
			}
		}
	}

	/**
	 * Runs only when the SettingManager network check is off (the same setting startOrHoldDownload
	 * pairs with a Wi-Fi test). It takes the head of pendingDownloadList, which is the oldest
	 * hidden row, and resumes it from its stored downloadSize.
	 */
	private void startPendingDownload() {
		if(!SettingManager.getInstance().getNetworkCheck(context) ) {
			if(pendingDownloadList != null && pendingDownloadList.size() > 0) {
				final DownloadInfo pendingInfo = pendingDownloadList.get(0);
				currentDownloadTaskKey = DownloadFileUtil.download(context, pendingInfo.downloadUrl,
						pendingInfo.savePath, pendingInfo.downloadSize, pendingInfo.fileSize, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								DefaultDAO dao = new DefaultDAO(context);
								switch (msg.what) {
								case 2:// 下载失败
									// 网络不稳定，缓存失败
									if (pendingInfo != null) {
										pendingInfo.state = 4;
										dao.updateByPrimaryKey(pendingInfo);
									}
									break;
								case 3:// 暂停下载
									if (pendingInfo != null) {
										pendingInfo.state = 2;
										dao.updateByPrimaryKey(pendingInfo);
									}
									break;
								case 1:// 下载完成
									// Unlike the visible path, completion is processed directly on
									// this handler's thread, and the hidden row is renamed to
									// .imusic there.
									pendingInfo.state = 3;
									onDownloadComplete(context, pendingInfo);
									break;
								case 0:// 下载进度
									/*
									 * 判断是否是当前下载的任务
									 */
									Bundle bundle = msg.getData();
									String flag = bundle == null ? "" : bundle
											.getString("flag");
									String savePath = bundle == null ? "" : bundle
											.getString("savepath");
									String url = bundle == null ? "" : bundle
											.getString("url");
									// Progress from an older task key, or for another file or URL,
									// returns before the list sync below.
									if (!flag.equals(currentDownloadTaskKey)) {
										return;
									}
									if (!savePath.equals(pendingInfo.savePath)
											|| !url.equals(pendingInfo.downloadUrl)) {// 判断url和savepath
										return;
									}
									// 更新下载信息
									pendingInfo.downloadSize = msg.arg1 >= pendingInfo.downloadSize ? msg.arg1
											: pendingInfo.downloadSize;
									if (msg.arg2 > pendingInfo.fileSize) {
										pendingInfo.fileSize = msg.arg2;
									}
									pendingInfo.state = 1;
									break;
								case 4:// 无法连接网络
									DialogManager.showAlertDialog(context, "提示", "当前网络不稳定，歌曲加载失败了！", "确定", null, null, null);
									break;
								}
								// Syncs the outcome back into the cached pending list. Paused or
								// failed rows are deleted from the database, and they and
								// completed rows leave the list, so the next startPendingDownload
								// call takes the next oldest row.
								Iterator<DownloadInfo> iterator = pendingDownloadList.iterator();
								while (iterator.hasNext()) {
									DownloadInfo info = iterator.next();
									if (info.equals(pendingInfo)) {
										switch (pendingInfo.state) {
										case 2:
										case 4:
											new DefaultDAO(context).deleteByPrimaryKey(pendingInfo);
											iterator.remove();
											break;
										case 1:
											info.percent = pendingInfo.percent;
											info.state = pendingInfo.state;
											info.downloadSize = pendingInfo.downloadSize;
											info.fileSize = pendingInfo.fileSize;
											break;
										case 3:
											iterator.remove();
											break;
										}
										System.out.println("===>>>in set cacheState:" + pendingInfo.state);
									}
								}
							}
						});
			}
		}
	}
	
	
	
	/**
	 * Selects hidden (visible=0) rows that are not complete, oldest first. Without isForce, an
	 * already loaded list is returned unchanged, so it reflects only in-memory updates made since
	 * it was loaded.
	 */
	private List<DownloadInfo> queryPendingList(boolean isForce) {
		DefaultDAO dao = new DefaultDAO(context);
		if(isForce) {
			pendingDownloadList = dao.queryToModel(DownloadInfo.class, true,
					"state <> ? and visible =?", new String[] { "3", "0" },
					"id asc");//query asc from earliest one
		} else {
			if (pendingDownloadList == null) {
				pendingDownloadList = dao.queryToModel(DownloadInfo.class, true,
						"state <> ? and visible =?", new String[] { "3", "0" },
						"id asc");//query asc from earliest one
			}
		}
		return pendingDownloadList;
	}
	
	
	
	/**
	 * Precondition: currentDownloadInfo has been set by dbHandler. With the network check on and
	 * no Wi-Fi, the row is held as paused instead of transferred; otherwise a handler is built and
	 * DownloadFileUtil resumes from the stored downloadSize and fileSize.
	 */
	private void startOrHoldDownload(Context context, final boolean showToast) {
		if(SettingManager.getInstance().getNetworkCheck(this.context) && !NetworkUtil.isWifiConnectivity(context)) {
			//如果网络不是wifi状态：关闭当前下载，通知外界状态改变
			currentDownloadInfo.state = 2;
			new DefaultDAO(this.context).updateByPrimaryKey(currentDownloadInfo);
			List<DownloadInfo> notifiedList = new ArrayList<DownloadInfo>();
			for (DownloadInfo info : downloadList) {
				if (info.equals(currentDownloadInfo)) {
					info.percent = currentDownloadInfo.percent;
					info.state = currentDownloadInfo.state;
					info.downloadSize = currentDownloadInfo.downloadSize;
					info.fileSize = currentDownloadInfo.fileSize;
				}
				if(info.state != 3) {
					notifiedList.add(info);
				}
			}
			notifyDownloadStateChanged(notifiedList);
			// The toast wording switches to WLAN when Build.MANUFACTURER contains the checked
			// vendor string, and uses Wi-Fi otherwise.
			if(Build.MANUFACTURER.contains("samsung")) {
				AppUtils.showToast(context, "当前处于仅限WLAN联网模式,无法完成下载");
			} else {
				AppUtils.showToast(context, "当前处于仅限Wi-Fi联网模式,无法完成下载");
			}
		} else {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					DefaultDAO dao = new DefaultDAO(context);
					switch (msg.what) {
					case 2:// 下载失败
						// 网络不稳定，下载失败
						if (currentDownloadInfo != null) {
							// clearDownloadNotification hides the notification only if it
							// currently shows this row's id.
							DownloadNotification.clearDownloadNotification(currentDownloadInfo.id);
							currentDownloadInfo.state = 4;// 切换为下载失败状态
							dao.updateByPrimaryKey(currentDownloadInfo);
						}
						break;
					case 3:// 暂停下载
						if (currentDownloadInfo != null) {
							DownloadNotification
							.clearDownloadNotification(currentDownloadInfo.id);
							currentDownloadInfo.state = 2;
							dao.updateByPrimaryKey(currentDownloadInfo);
						}
						break;
					case 1:// 下载完成
						// arg1 is treated as the final byte count, again never lowering the stored
						// size.
						currentDownloadInfo.state = 3;
						currentDownloadInfo.downloadSize = msg.arg1 >= currentDownloadInfo.downloadSize ? msg.arg1
								: currentDownloadInfo.downloadSize;// 最终下载完成大小
						if (showToast) {
							DownloadNotification.clearDownloadNotification(
									currentDownloadInfo.id);
							DownloadNotification.showDownloadEndNotification(
									currentDownloadInfo.musicName);// 下载完成提示

							AppUtils.showToastOK(context,
									currentDownloadInfo.musicName + " 下载完成！");
						}
						// 保存文件到下载列表中
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									onDownloadComplete(context, currentDownloadInfo);
								} catch (Exception e) {
									e.printStackTrace();
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									System.gc();
								}
							}
						}).start();
						break;
					case 0:// 下载进度
						/*
						 * 判断是否是当前下载的任务
						 */
						Bundle bundle = msg.getData();
						String flag = bundle == null ? "" : bundle.getString("flag");
						String savePath = bundle == null ? "" : bundle.getString("savepath");
						String url = bundle == null ? "" : bundle.getString("url");
						if (currentDownloadInfo == null) {
							return;
						} 
						// Progress from an earlier cancelled transfer carries an old flag and is
						// dropped, so it cannot overwrite the current row.
						if (!flag.equals(currentDownloadFlag)) {
							return;
						}
						if (!savePath.equals(currentDownloadInfo.savePath)
								|| !url.equals(currentDownloadInfo.downloadUrl)) {// 判断url和savepath
							return;
						}

						// 更新下载信息
						int oldPercent = currentDownloadInfo.percent;
						currentDownloadInfo.downloadSize = msg.arg1 >= currentDownloadInfo.downloadSize ? msg.arg1
								: currentDownloadInfo.downloadSize;
						if (msg.arg2 > currentDownloadInfo.fileSize) {
							currentDownloadInfo.fileSize = msg.arg2;
						}
						// Integer percent of bytes. For example, 3,145,728 of 10,485,760 gives
						// 314,572,800 / 10,485,760 = 30. A fileSize of zero or less yields 0
						// instead of dividing.
						currentDownloadInfo.percent = (int) (currentDownloadInfo.fileSize <= 0 ? 0
								: (currentDownloadInfo.downloadSize * 100 / currentDownloadInfo.fileSize));
						currentDownloadInfo.state = 1;
						
						// The text shows MiB to two decimals, e.g. "3.00M / 10.00M，" followed by a
						// percent. Both the bar and the text are given the percent from before
						// this message.
						DownloadNotification.updateNotification(oldPercent, String.format("%.2fM / %.2fM，", currentDownloadInfo.downloadSize*1.0f/1024/1024, currentDownloadInfo.fileSize*1.0f/1024/1024) + "   " + oldPercent + "%", currentDownloadInfo.id);

						break;
					case 4:// 无法连接网络
						DialogManager.showAlertDialog(context, "提示", "当前网络不稳定，歌曲加载失败了！", "确定", null, null, null);
						break;
					}
					// Runs for every handled message except dropped progress. It copies the
					// current row into the cached list and reports only unfinished rows to
					// listeners.
					ArrayList<DownloadInfo> notifiedList = new ArrayList<DownloadInfo>();
					for (DownloadInfo info : downloadList) {
						if (info.equals(currentDownloadInfo)) {
							info.percent = currentDownloadInfo.percent;
							info.state = currentDownloadInfo.state;
							info.downloadSize = currentDownloadInfo.downloadSize;
							info.fileSize = currentDownloadInfo.fileSize;
						}
						if(info.state != 3) {
							notifiedList.add(info);
						}
					}
					notifyDownloadStateChanged(notifiedList);
				}
			};
			// 开始下载
			DownloadNotification.showNotification(currentDownloadInfo.musicName,
					currentDownloadInfo.id);
			// The true argument selects a different DownloadFileUtil.download overload than the
			// offline path; the returned key is what later progress messages must match.
			currentDownloadFlag = DownloadFileUtil.download(context,
					currentDownloadInfo.downloadUrl, currentDownloadInfo.savePath,
					currentDownloadInfo.downloadSize, currentDownloadInfo.fileSize, true, handler);// 开始下载
		}
	}

	/**
	 * Returns true when any cached visible row, in any state, has the same musicName followed by
	 * artist; null parts concatenate as "null". Loading the list through getDownloadList also
	 * fills the cache the loop reads.
	 */
	public boolean isDoenload(Context context, String musicName, String artist) {// 根据歌名，歌手，判断是否已经下载
		List<DownloadInfo> downlist = getDownloadList(context);
		if (downlist != null) {
			String key = musicName + artist;
			if (key != null) {
				for (DownloadInfo info : downloadList) {
					String paramString2 = info.musicName + info.artist;
					if (key.equals(paramString2)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 根据resId、歌名、歌手返回歌名文件的地址
	 * 
	 * @param context
	 * @param info
	 * @return
	 */
	private synchronized String getSavePathPrefix(Context context, DownloadInfo info) {
		// Builds "<download dir>/<name>-<artist>" without an extension. When other rows share
		// artist and name but have a different resID, "(n)" is appended with n as their count,
		// e.g. two such rows give "Song-Singer(2)". The prefix also names the picture folder and
		// the .lrc file.
		String downloadPath = FileUtils.getMusicDownloadPath(context);
		String fileName = toFileNamePart(info.musicName) + "-" + toFileNamePart(info.artist);
		try {
			DefaultDAO mDao = new DefaultDAO(context);
			List<DownloadInfo> list = mDao.queryToModel(DownloadInfo.class, true,
					"artist=? and musicName=? and resID<>?", new String[] { info.artist, info.musicName, info.resID + "" },
					"id asc");
			if (list != null && list.size() > 0) {
				return downloadPath + "/" + fileName + "(" + list.size() + ")";
			} else {
				return downloadPath + "/" + fileName;
			}
		} catch (Exception e) {
			// On a query failure the plain prefix without a counter is returned.
			e.printStackTrace();
		}
		return downloadPath + "/" + fileName;
	}

	/**
	 * String.valueOf turns null into "null", and both slash kinds become underscores so a name
	 * cannot add path segments, e.g. "a/b" becomes "a_b".
	 */
	private static String toFileNamePart(String name) {
		return String.valueOf(name).replace('/', '_').replace('\\', '_');
	}

	/**
	 * Picks the extension by substring match on the URL: ".flac" is checked before ".ape", and
	 * anything else, including a null URL, gets ".mp3". onDownloadComplete renames with the same
	 * rule.
	 */
	private synchronized String getSaveFilePath(Context context, DownloadInfo info) {
		String baseFilePath = getSavePathPrefix(context, info);
		String downloadUrl = info.downloadUrl;
		if (downloadUrl != null) {
			if (downloadUrl.contains(".flac")) {// 无损
				baseFilePath += ".flac";
			} else if (downloadUrl.contains(".ape")) {// 无损
				baseFilePath += ".ape";
			} else {
				baseFilePath += ".mp3";// 默认.mp3结尾
			}
		} else {
			baseFilePath += ".mp3";// 默认.mp3结尾
		}
		return baseFilePath;
	}

	/**
	 * 根据歌曲名称、歌手、resId 获取下载路径
	 * @param context
	 * @param resId
	 * @param musicName
	 * @param artistName
	 * @return
	 */
	public synchronized String getMusicDowanloadPath(Context context, long resId, String musicName,
			String artistName) {
		// Builds a throwaway DownloadInfo so the shared prefix rule, including the "(n)" suffix,
		// applies to callers that know only the song's id and names.
		DownloadInfo info = new DownloadInfo();
		info.resID  = resId; 
		info.musicName = musicName;
		info.artist = artistName;
		String filePath = getSavePathPrefix(context, info);
		return filePath;
	}

	//无损优先获取
	public synchronized String getMusicLocalFilePath(Context context, PlayModel currentPlay) {
		//判断是否有本地文件（imusic）
		String downloadPathPrefix = getMusicDowanloadPath(context,
				currentPlay.resID, currentPlay.musicName, currentPlay.songerName);
		// Probes the lossless formats first, then mp3, then the streaming cache file, and returns
		// null if none of them exist.
		String localFilePath = downloadPathPrefix + ".flac";
		if(!FileUtil.fileExists(localFilePath)) {
			localFilePath = downloadPathPrefix + ".ape";
			if (!FileUtil.fileExists(localFilePath)) {
				localFilePath = downloadPathPrefix + ".mp3";
				if (!FileUtil.fileExists(localFilePath)) {
					localFilePath = FileUtils.getMusicCachePath(currentPlay, FileUtils.getMusicCachePath(context));
					if (!FileUtil.fileExists(localFilePath)) {
						localFilePath = null;
					}
				}
			}
		}
			return localFilePath;
	}

	/**
	 * Returns the bit rate in kbps, or 0 for an empty path, a missing file, a directory or
	 * unreadable metadata. Values above 1000 are divided by 1000, e.g. "320000" becomes 320.
	 * Values of 1000 or less stay as read, except that .flac, .ape and .wav files report 640.
	 */
	public int getBitrate(String path) {
  	  int bitRate = 0;
  	  if(!TextUtils.isEmpty(path)) {
  		  File file = new File(path);
  		  if (null != file && file.exists() && !file.isDirectory()) {
  			  MediaMetadataRetriever mmr = null;
  			  try {
  				  mmr = new MediaMetadataRetriever();
  				  mmr.setDataSource(path);
  				  String redstr = "";
  				  // METADATA_KEY_BITRATE exists from API 14; on older devices the string stays
  				  // empty and the result is 0.
  				  if(android.os.Build.VERSION.SDK_INT>=14){
  					  redstr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
  				  }
  				  if(!TextUtils.isEmpty(redstr)){   
  					  bitRate = Integer.parseInt(redstr);
  					  if(bitRate>1000){
  						  bitRate = bitRate / 1000;
  					  }else{
  						  if(path.endsWith(".flac") || path.endsWith(".ape") || path.endsWith(".wav")){
  							  bitRate = 640;
  						  }
  					  }
  				  }   
  			  } catch (Exception e) {   
  				  e.printStackTrace();   
  			  } finally {
  				  // The retriever holds native resources, so it is released even after a failure,
  				  // and errors on release are swallowed.
  				  if (null != mmr) {
  					  try {
  						  mmr.release();
  					  } catch (Exception e) {
  						  e.printStackTrace();
  					  }
  				  }
  			  }   
  		  }
  	  }
  	  return bitRate;   
  	}
	
	/**
	 * A threshold of 320 kbps: 320 or the lossless fallback 640 gives true, while 256 or an
	 * unreadable file (0) gives false.
	 */
	public boolean isSQOrLosslessMusic(String path) {
		int bitRate = getBitrate(path);
		return bitRate >= 320;
	}
	
	/**
	 * Takes one of three paths. A resID of 0 with an existing mp3 only shows a toast. A missing
	 * URL is resolved from the server plus a quality dialog. A present URL goes through duplicate
	 * and quality checks, then is posted to the handler created in download().
	 */
	private void startDownloadTask(final Context context, final DownloadInfo downloadInfo,
			final Handler handler, final boolean showToast) {
		// Only the .mp3 name is probed here, with no .flac or .ape check.
		if (downloadInfo.resID == 0 && FileUtil.fileExists(getSavePathPrefix(context, downloadInfo) + ".mp3")) {
			AppUtils.showToast(context, "歌曲已存在，请到本地音乐中查看吧");
		} else if (TextUtils.isEmpty(downloadInfo.downloadUrl)) {// 下载地址不存在
			// The Timer fires on a background thread, so the timeout is routed through this
			// handler to show the toast and close the dialog on the handler's thread.
			timeoutHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						AppUtils.showToast(DownloadManager.this.context, "网络连接超时,请稍后再试");
						if (DialogManager.isProgressShowing(progressDialogId)) {
							DialogManager.closeDialog(progressDialogId);
						}
						break;
					}
				}
			};

			// If the dialog returns a "download" JSON, its fields fill downloadInfo and download()
			// is re-entered. Since the URL is now set, that call takes the direct-URL branch.
			progressDialogId = DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...",
					new DialogManager.LocalCallInterface() {
						@Override
						public void onFailed() {
						}

						@Override
						public void onFinished(String msg) {
							try {
								JSONObject json = new JSONObject(msg);
								String type = JSONUtil.getString(json, "type", "");
								if (type.equals("download")) {
									if (!NetworkUtil.isNetworkConnectivity(context)) {
										AppUtils.showToast(DownloadManager.this.context, "网络连接错误，请检查网络设置");
										return;
									}
									String down_url = JSONUtil.getString(json, "url", "");
									downloadInfo.downloadUrl = down_url;
									downloadInfo.artist = JSONUtil.getString(json, "artist", "");
									downloadInfo.musicName = JSONUtil.getString(json, "musicName",
											"");
									downloadInfo.resID = JSONUtil.getInt(json, "resId", 0);
									downloadInfo.resType = JSONUtil.getInt(json, "resType", 0);
									downloadInfo.bit = JSONUtil.getInt(json, "bit", 0);
									DialogManager.isMsg = true;
									download(context, downloadInfo, true);
								} else if (type.equals("cancel")) {// 取消

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			// Any earlier pending timer is cancelled so only the latest request can report a
			// 15-second timeout.
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			timeoutTimer = new Timer();
			timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						if (timeoutHandler != null) {
							timeoutHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 15000);
			CmdGetRing getRingCmd = new CmdGetRing();
			getRingCmd.request.resId = downloadInfo.resID;
			getRingCmd.request.resType = downloadInfo.resType;
			getRingCmd.request.kind = 5;
			getRingCmd.request.parentId = downloadInfo.parentId;
			getRingCmd.request.parentPath = downloadInfo.parentPath;
			//设置流量模式下或者wifi模式下的流量和码率
			int bit =  ("wifi".equals(NetworkUtil.getNetworkType(this.context)) || NetworkUtil.is4GConnectivity(this.context)) ? 
					SettingManager.getInstance().getDownloadSoundQuality(context) : SettingManager.getInstance().getDownloadMobSoundQuality(context);
			getRingCmd.request.bitRate = bit;
			NetworkManager.getInstance().connector(context, getRingCmd, new QuietHandler(context) {
				@Override
				protected void networkEnd(Object result) {
					if (result instanceof CmdGetRing) {
						final CmdGetRing cmdGetRing = (CmdGetRing) result;
						// Names are filled only when null here, while the batch path also fills
						// empty strings.
						if (downloadInfo.artist == null && cmdGetRing.response.singger != null) {
							downloadInfo.artist = cmdGetRing.response.singger;
						}
						if (downloadInfo.musicName == null && cmdGetRing.response.songer != null) {
							downloadInfo.musicName = cmdGetRing.response.songer;
						}

						Gson gson = GSONUtil.getGsonInstence();
						String jsonResponse = gson.toJson(cmdGetRing.response);
						downloadInfo.resJson = jsonResponse;
						//下载开始前保存歌词和图片
						new LyricSaveThread(context, downloadInfo, cmdGetRing).start();
						new PicDownloadThread(context, downloadInfo, cmdGetRing).start();
						// Cleanup and the toast happen only while the progress dialog is still
						// showing; if the timeout already closed it, the method returns silently.
						if (TextUtils.isEmpty(cmdGetRing.response.fullDownloadUrl)) {// 下载地址不存在
							if (DialogManager.isProgressShowing(progressDialogId)) {
								if (timeoutTimer != null) {
									timeoutTimer.cancel();
									timeoutTimer = null;
								}
								DialogManager.closeDialog(progressDialogId);
								AppUtils.showToast(context, "当前歌曲不支持下载");
							}
							return;
						}
						// 查询所有码率
						CmdGetBitRateList getBitRateList = new CmdGetBitRateList();
						getBitRateList.request.resId = downloadInfo.resID;
						getBitRateList.request.resType = downloadInfo.resType;
						getBitRateList.request.parentId = downloadInfo.parentId;
						getBitRateList.request.parentPath = downloadInfo.parentPath;
						// configBitRate always comes from the Wi-Fi quality setting, whatever the
						// current network.
						int cofigBit = SettingManager.getInstance().getDownloadSoundQuality(context);
						getBitRateList.request.configBitRate = cofigBit;

						NetworkManager.getInstance().connector(context, getBitRateList,
								new QuietHandler(context) {

									@Override
									protected void networkEnd(Object result) {
										// The whole response is handled only while the dialog is
										// still open, so an answer arriving after the timeout is
										// ignored.
										if (DialogManager.isProgressShowing(progressDialogId)) {
											if (timeoutTimer != null) {
												timeoutTimer.cancel();
												timeoutTimer = null;
											}
											DialogManager.closeDialog(progressDialogId);
											if (result instanceof CmdGetBitRateList) {
												CmdGetBitRateList cmd = (CmdGetBitRateList) result;

												if (cmd.response != null
														&& cmd.response.result != null) {
													List buts = cmd.response.result.buttons;
													List<String> buttons = new ArrayList<String>();
													if (buts != null) {
														for (int i = 0; i < buts.size(); i++) {
															DialogElement.Button button = (DialogElement.Button) buts.get(i);
															buttons.add(i + ";" + button.text);
														}
													}
													DialogManager.showLocalDialog(context,
															cmd.response.result, false,
															"取消", null, false,
															new DialogManager.LocalCallInterface() {
														@Override
														public void onFailed() {
														}

														@Override
														public void onFinished(String msg) {
															msg = msg.replace("msg://",
																	"");
															try {
																JSONObject js = new JSONObject(
																		msg);
																String type_callbak = js
																		.getString("type");
																if (type_callbak
																		.equals("download")) {
																	downloadInfo.downloadUrl = js
																			.getString("url");
																	downloadInfo.bit = JSONUtil.getInt(js, "bit", 0);
																	// Rejects the choice if any cached row with the same
																	// resID already has a higher positive bit. For
																	// example, an existing 320 blocks a chosen 128, with
																	// the message depending on whether that row is
																	// complete. Here the file's presence is not checked.
																	List<DownloadInfo> list = getDownloadList(context);
																	if(list != null) {
																		for(int i=0; i<list.size(); i++) {
																			DownloadInfo info = list.get(i);
																			if (info.resID == downloadInfo.resID) {
																				if(info.bit > 0 && info.bit > downloadInfo.bit) {
																					if (info.state == 3) {
																						AppUtils.showToast(context, "本地已存在更高品质歌曲");
																						return;
																					} else {
																						AppUtils.showToast(context, "下载列表中已存在更高品质");
																						return;
																					}
																				}
																			}
																		}
																	}
																	// Uses DownloadInfo.equals. A complete row whose
																	// file still exists only shows a toast. A complete
																	// row whose file is gone is reset to waiting and
																	// saved by savePath, which re-queues it through the
																	// observer. Any unfinished row is reported as
																	// already added.
																	if (downloadList != null
																			&& downloadList.contains(downloadInfo)) {// 存在下载列表
																		for (DownloadInfo info : downloadList) {
																			if (info.equals(downloadInfo)) {
																				if(info.state == 3) {
																					File f = new File(info.savePath);
																					if(f.exists()) {
																						AppUtils.showToast(
																								context,
																								"歌曲已存在，请到本地音乐中查看吧");
																						return;
																					} else {
																						info.downloadSize = 0;
																						info.percent = 0;
																						info.state = 0;
																						DefaultDAO dao = new DefaultDAO(
																								context);
																						dao.insertOrUpdate(info, new String[] {"downloadSize", "state", "percent"}, "savePath=?", new String[] {info.savePath});
																						return;
																					}
																				} else {
																					AppUtils.showToast(
																							context,
																							"歌曲已添加到下载列表，请勿重复添加");
																					return;
																				}
																				
																			}
																		}
																	} else {// 下载列表中不存在
																		String savePathPrefix = getSavePathPrefix(
																				context, downloadInfo);
																		// A new row gets a fresh .dat name, so the "(n)"
																		// counter from getSavePathPrefix applies here.
																		downloadInfo.savePath = savePathPrefix
																				+ ".dat";
																		new LyricSaveThread(context, downloadInfo, cmdGetRing)
																		.start();
																		new PicDownloadThread(context, downloadInfo, cmdGetRing)
																		.start();
																		String path = downloadInfo.savePath;
																		// savePath was just set to end in .dat, so the
																		// prefix is recovered and any mp3 with the same
																		// prefix is deleted before the new download writes
																		// the file.
																		if (path.endsWith(".dat") 
																				|| path.endsWith(".mp3") ) {
																			savePathPrefix = path.substring(0, path.lastIndexOf(".dat"));
																			path = savePathPrefix + ".mp3";
																			
																			//下载前先删除已存在的同名mp3文件
																			if(FileUtil.fileExists(path)) {
																				FileUtil.deleteFile(path);
																				Log.d("imusic","DownManager delete file before download HQ...");
																			}
																		}
																		// Hands the completed info to download()'s handler,
																		// which inserts it as waiting.
																		handler.obtainMessage(
																				0,
																				downloadInfo).sendToTarget();// 开始下载
																	}

																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													});
												}
											}
										}
									}

									// A quality-list failure closes any open dialog and shows the
									// server's error text, or a default message when there is
									// none.
									@Override
									protected void networkError(Object tag, String errorCode,
											String errorString) {
										if (DialogManager.isProgressShowing(progressDialogId)) {
											if (timeoutTimer != null) {
												timeoutTimer.cancel();
												timeoutTimer = null;
											}
											DialogManager.closeDialog(progressDialogId);
										}
										AppUtils.showToast(DownloadManager.this.context,
												errorString == null ? "网络异常，请重试!" : errorString);
									}
								});

					}
				}

				// A failed URL lookup only closes the dialog; no toast is shown.
				@Override
				public void networkError(Object tag, String errorCode, String errorString) {
					if (DialogManager.isProgressShowing(progressDialogId)) {
						if (timeoutTimer != null) {
							timeoutTimer.cancel();
							timeoutTimer = null;
						}
						DialogManager.closeDialog(progressDialogId);
					}
				}
			});
		} else {// 直接是下载地址
			// The same duplicate rules as the dialog path, applied to an info that already has a
			// URL.
			if (downloadList != null && downloadList.contains(downloadInfo)) {// 存在下载列表
				for (DownloadInfo info : downloadList) {
					if (info.equals(downloadInfo)) {
						if(info.state == 3) {
							File f = new File(info.savePath);
							if(f.exists()) {
								AppUtils.showToast(context, "歌曲已存在，请到本地音乐中查看吧");
								return;
							} else {
								info.downloadSize = 0;
								info.percent = 0;
								info.state = 0;
								DefaultDAO dao = new DefaultDAO(
										context);
								dao.insertOrUpdate(info, new String[] {"downloadSize", "state", "percent"}, "savePath=?", new String[] {info.savePath});
								return;
							}
						} else {
							AppUtils.showToast(context, "歌曲已添加到下载列表，请勿重复添加");
							return;
						}
					}
				}
			} else {// 下载列表中不存在
				if (downloadList != null) {
					for(int i=0; i<downloadList.size(); i++) {
						DownloadInfo info = downloadList.get(i);
						if (info.resID == downloadInfo.resID) {
							// Unlike the dialog path, a complete higher-quality row blocks only
							// while its file still exists; if the file is gone the new download
							// proceeds.
							if(info.bit > 0&& info.bit > downloadInfo.bit) {
								if (info.state == 3) {
									if(FileUtil.fileExists(info.savePath)) {
										AppUtils.showToast(context, "本地已存在更高品质歌曲");
										return;
									}
								} else {
									AppUtils.showToast(context, "下载列表中已存在更高品质");
									return;
								}
								
							}
						}
					}
				}
				// A caller-supplied savePath is kept; only a missing one is derived from the
				// prefix with a .dat extension.
				if (TextUtils.isEmpty(downloadInfo.savePath)) {
					String tempFilePath = getSavePathPrefix(context, downloadInfo) + ".dat";
					downloadInfo.savePath = tempFilePath;
				}
				handler.obtainMessage(0, downloadInfo).sendToTarget();// 开始下载
			}
		}
	}

	/**
	 * Visible rows are renamed from .dat to the URL-derived extension, e.g. ".../Song-Singer.dat"
	 * with a ".flac" URL becomes ".../Song-Singer.flac", and then registered as a MusicInfo.
	 * Hidden rows become .imusic files. In both cases the server is notified afterwards.
	 */
	private void onDownloadComplete(final Context context, DownloadInfo di) {
		if (di != null) {
			final DefaultDAO mDao = new DefaultDAO(context);
			String mp3Path = di.savePath;
			if(di.visible == 1) {
				if (mp3Path.endsWith(".dat")) {// 重命名
					if (di.downloadUrl.contains(".flac")) {// 无损
						mp3Path = mp3Path.replace(".dat", ".flac");
					} else if (di.downloadUrl.contains(".ape")) {// 无损
						mp3Path = mp3Path.replace(".dat", ".ape");
					} else {
						mp3Path = mp3Path.replace(".dat", ".mp3");// 默认.mp3结尾
					}
				}
				File f = new File(di.savePath);
				if (f.exists() && f.isFile()) {
					// When the rename fails, savePath keeps the .dat name, the row is not updated
					// here, and the MusicInfo built below uses that path.
					if (f.renameTo(new File(mp3Path))) {
						di.savePath = mp3Path;
						di.percent = 100;
						di.state = 3;
						mDao.updateByPrimaryKey(di);
					}
				}
				MusicInfo mf = new MusicInfo();
				mf.isOnline = false;
				mf.fromIMusic = true;
				mf.musicName = di.musicName;
				mf.artist = di.artist;
				mf.path = di.savePath;
				mf.resID = di.resID;
				mf.type = di.resType;
				mf.pinyin = Pinyin4JUtil.converterToSpell(mf.musicName);
				mf.size = di.fileSize;
				mf.bit = di.bit;
				mf.isFilter = "1";
				
				// When the library has no such song yet, streaming-cache copies named by the MD5
				// of name, artist and resID are removed.
				if(!MusicInfoManager.existMusic(context, mf)){
					String cachePath = FileUtils.getMusicCachePath(this.context);
					File cacheDir = null;
					String filePath = cachePath
							+ "/"
							+ MD5Util.getMD5String(mf.musicName
									+ mf.artist
									+ mf.resID);
					String path = filePath + ".imusic";
					File f1 = new File(path);
					// The .lrc file and the folder are deleted only when the .imusic cache file
					// exists.
					if(f1.exists()){
						f1.delete();
						f1 = new File(filePath + ".lrc");
						if(f1.exists()){
							f1.delete();
						}
						cacheDir = new File(filePath);
						if(cacheDir.exists() && cacheDir.isDirectory()){
							File[] files = cacheDir.listFiles();
							for(File f2 : files){
								f2.delete();
							}
							cacheDir.delete();
						}
					}
				}else{
					Log.d("imusic", "localmusic has exist " + mf.musicName + " when update musicInfo at downloadManager");
				}
				
				try {
					// Keyed by path, so completing the same file twice updates a single library
					// row. MusicInfoManager.update then refreshes the library.
					mDao.insertOrUpdate(
							mf,
							new String[] { "album", "bit", 
									"pinyin", "size", "isOnline", 
									"fromIMusic", "path", "isFilter", 
									"type" }, 
									"path=?",
									new String[] { mf.path });
					MusicInfoManager.update(this.context, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The cached entry is marked complete right away, so state checks and listeners
				// see it before the observer reload arrives.
				for (DownloadInfo infotemp : downloadList) {
					if (infotemp.equals(di)) {
						infotemp.savePath = mp3Path;
						infotemp.percent = 100;
						infotemp.state = 3;
						break;
					}
				}
				notifyDownloadCountChanged();
			} else {
				if (mp3Path.endsWith(".dat")) {// 重命名
					mp3Path = mp3Path.replace(".dat", ".imusic");
				}
				File f = new File(di.savePath);
				if (f.exists() && f.isFile()) {
					if (f.renameTo(new File(mp3Path))) {
						di.savePath = mp3Path; 
						di.percent = 100;
						di.state = 3;
						mDao.updateByPrimaryKey(di);
					}
				}
			}
			// The user-score broadcast is sent whether the server call succeeds or fails, as long
			// as a context has been stored.
			CmdResDownLoadNotify downLoadNotify = new CmdResDownLoadNotify();
			downLoadNotify.request.resId = di.resID;
			downLoadNotify.request.resType = di.resType;
			downLoadNotify.request.parentId = di.parentId;
			NetworkManager.getInstance().connector(context, downLoadNotify,
					new QuietHandler(context) {
						@Override
						protected void networkError(Object tag, String errorCode, String errorString) {
							super.networkError(tag, errorCode, errorString);
							// 发出广播，更新用户积分信息
							if(DownloadManager.this.context != null) {
								DownloadManager.this.context.sendBroadcast(new Intent("com.telmerex.iting.update.userscore"));
							}
						}

						@Override
						protected void networkEnd(Object result) {
							// 发出广播，更新用户积分信息
							if(DownloadManager.this.context != null)
								DownloadManager.this.context.sendBroadcast(new Intent("com.telmerex.iting.update.userscore"));
						}
					});
		}
	}

	/**
	 * Returns the cached visible list; it queries the database only when the cache is still null.
	 */
	public synchronized List<DownloadInfo> getDownloadList(Context context) {
		return queryDownloadList(context, false, false);
	}

	/**
	 * 异步获取下载列表
	 * 
	 * @param context
	 * @param handler
	 */
	public synchronized void getDownloadList(final Context context, final Handler handler) {
		// Always queries the database directly on a new thread and leaves the cached downloadList
		// untouched; the synchronized lock covers only starting the thread.
		new Thread() {
			@Override
			public void run() {
				try {
					List<DownloadInfo> list = null;
					DefaultDAO dao = new DefaultDAO(context);
					list = dao.queryToModel(DownloadInfo.class, true, "visible=?",
							new String[] { "1" }, "id desc");
					handler.obtainMessage(GET_DOWN_LIST, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				}
			}
		}.start();
	}

	/**
	 * 查询下载中的列表
	 * 
	 * @param context
	 * @param handler
	 */
	public void getDownloadingList(final Context context, final Handler handler) {
		// Same as the async full list, but only visible rows that are not complete, posted with
		// what UPDATE_DOWNLIST.
		new Thread() {
			@Override
			public void run() {
				try {
					List<DownloadInfo> list = null;
					DefaultDAO dao = new DefaultDAO(context);
					list = dao.queryToModel(DownloadInfo.class, true, "visible=? and state<>?",
							new String[] { "1", "3" }, "id desc");
					handler.obtainMessage(UPDATE_DOWNLIST, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				}
			}
		}.start();
	}

	/**
	 * A null context returns null. isForce reloads the cache from the database, and isFilterFinish
	 * returns a new list of rows that are not complete instead of the cache itself.
	 */
	private synchronized List<DownloadInfo> queryDownloadList(Context context, boolean isForce,
			boolean isFilterFinish) {
		if (context == null) {
			return null;
		}
		if (isForce) {
			DefaultDAO mDao = new DefaultDAO(context);
			downloadList = mDao.queryToModel(DownloadInfo.class, true, "visible=?",
					new String[] { "1" }, "id desc");
		} else {
			if (downloadList == null) {
				DefaultDAO mDao = new DefaultDAO(context);
				downloadList = mDao.queryToModel(DownloadInfo.class, true, "visible=?",
						new String[] { "1" }, "id desc");
			}
		}
		if (isFilterFinish) {
			return filterUnfinished(downloadList);
		}
		return downloadList;
	}

	/**
	 * Builds a separate list, so callers may change it without touching the cache.
	 */
	private synchronized List<DownloadInfo> filterUnfinished(List<DownloadInfo> list) {
		List<DownloadInfo> newList = new ArrayList<DownloadInfo>();
		for (DownloadInfo t : list) {
			if (t.state != 3) {
				newList.add(t);
			}
		}
		return newList;
	}

	/**
	 * With a null handler, onChange may arrive off the handler's thread. Removing and re-posting a
	 * delayed message folds a burst into one reload, e.g. three changes 100 ms apart trigger one
	 * reload 700 ms after the last.
	 */
	private ContentObserver contentObserver = new ContentObserver(null) {
		public void onChange(boolean selfChange) {
			dbHandler.removeMessages(UPDATE_DOWNLIST);
			dbHandler.sendEmptyMessageDelayed(UPDATE_DOWNLIST, 700);
		}
	};

	/**
	 * Bound to the Looper of the thread that first called getInstance, since field initializers
	 * run inside the constructor.
	 */
	private Handler dbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWNLIST://数据库变化才会更新
				downloadList = queryDownloadList(context, true, false);
				
				// Nothing new starts while any row is in state 1. Otherwise the first waiting row
				// in newest-first order becomes current. Saving it as state 1 fires the observer
				// again, and the next reload finds it downloading and starts nothing more.
				boolean isDownloading = false;
				for(DownloadInfo info : downloadList) {
					if(1 == info.state) {
						isDownloading = true;
						break;
					}
				}
				boolean isDownloadEnd = !isDownloading;
				if(!isDownloading) {
					for(DownloadInfo info : downloadList) {
						//队列中有等待，则自动开始下载，没有下载，也没有等待，则退出
						if(0 == info.state) {
							isDownloadEnd = false;
							info.state = 1;
							new DefaultDAO(context).updateByPrimaryKey(info);
							currentDownloadInfo = info;
							// In the Wi-Fi-only branch of startOrHoldDownload, state 2 is set on
							// the in-memory copies, saved to the database row and reported to
							// listeners.
							startOrHoldDownload(context, true);
							break;
						}
						
					}
				}
				// Paused (2) and failed (4) rows do not count, so offline caching resumes once
				// nothing is downloading or waiting.
				if(isDownloadEnd) {
					//自动开始离线缓存未完成的任务
					List<DownloadInfo> adsDownList = queryPendingList(false);
					boolean isPendingHasDown = false;
					for (DownloadInfo tempInfo : adsDownList) {
						if (tempInfo.state == 1) {
							isPendingHasDown = true;
							break;
						}
					}
					// In-memory state 1 from a running offline transfer prevents a second one from
					// starting.
					if (!isPendingHasDown) {
						startPendingDownload();
					}
					
				}

				break;
			}
		};
	};

	/**
	 * Only visible rows are switched. On reconnect, paused or failed rows become waiting, and the
	 * saved updates let dbHandler restart the queue. On disconnect, downloading or waiting rows
	 * are paused, and the current transfer is cancelled.
	 */
	private NetworkUtil.NetworkConnectivityChangeListener networkChangeListener = new NetworkUtil.NetworkConnectivityChangeListener() {
		@Override
		public void networkConnectivityChange(boolean isConnected) {
			DownloadManager manager = DownloadManager.getInstance();
			List<DownloadInfo> list = manager.getDownloadList(context);
			if (isConnected) {
				// 网络恢复：暂停或失败的任务切换为等待下载
				for (int i = 0; i < list.size(); i++) {
					DownloadInfo info = list.get(i);
					if (2 == info.state || 4 == info.state) {
						manager.setDownloadState(info, 0);
					}
				}
			} else {
				// 网络断开：下载中或等待的任务切换为暂停
				for (int i = 0; i < list.size(); i++) {
					DownloadInfo info = list.get(i);
					if (1 == info.state || info.state == 0) {
						manager.setDownloadState(info, 2);
					}
				}
			}
		}
	};

	/**
	 * Needs downloadList and the stored context to be set. Only the equal cached entry is changed
	 * and saved; if it is the current row, its notification is cleared and its transfer is
	 * cancelled. An info that is not cached changes nothing.
	 */
	public synchronized void setDownloadState(DownloadInfo info, int state) {
		if (info != null) {
			for (DownloadInfo infotemp : downloadList) {
				if (infotemp.equals(info)) {
					infotemp.state = state;
					if (infotemp.equals(currentDownloadInfo)) {
						DownloadNotification.clearDownloadNotification(currentDownloadInfo.id);
						DownloadFileUtil.cancelDownload(currentDownloadFlag);
					}
					new DefaultDAO(context).updateByPrimaryKey(infotemp);
					break;
				}
			}
		}
	}

	/**
	 * Removes the row from the cache and the database and cancels it if it is current. No file on
	 * disk is deleted by this method.
	 */
	public void delDownloadInfo(Context context, DownloadInfo info) {
		if (info != null) {
			if(downloadList != null) {
				downloadList.remove(info);
			}
			if (info.equals(currentDownloadInfo)) {
				DownloadFileUtil.cancelDownload(currentDownloadFlag);
			}
			if (context != null) {
				new DefaultDAO(context).deleteByPrimaryKey(info);
			}

			notifyDownloadCountChanged();
		}
	}

	/**
	 * Saves cover pictures into a folder named by the song's path prefix, one file per picture
	 * named by the current millisecond.
	 */
	private class PicDownloadThread extends Thread {

		private final DownloadInfo downloadInfo;
		private final CmdGetRing ring;
		private final Context context;
		private String picDownloadTask = null;

		private PicDownloadThread(Context context, DownloadInfo downloadInfo, CmdGetRing ring) {
			this.downloadInfo = downloadInfo;
			this.ring = ring;
			this.context = context;
		}

		@Override
		public void run() {
			String savePath = getSavePathPrefix(context, downloadInfo);
			File picPath = new File(savePath);
			// Pictures are fetched only when the folder is missing, is not a directory or is
			// empty, so a repeat download does not fetch them again.
			if(picPath == null || !picPath.exists() || !picPath.isDirectory() || picPath.list() == null || picPath.list().length <= 0) {
				if (ring.response.pics != null) {// 保存图片
					for (PicInfo picInfo : ring.response.pics) {
						if(!TextUtils.isEmpty(picInfo.picUrl)) {
							picDownloadTask = DownloadFileUtil.download(context, picInfo.picUrl,
									savePath + "/" + System.currentTimeMillis(), new Handler(
											Looper.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									if (msg.what == 1) {// 下载完成
										// Only the most recently started picture task key is held,
										// and it is cancelled and cleared when any completion
										// message arrives.
										if (picDownloadTask != null) {
											DownloadFileUtil.cancelDownloadTaskByUrl(picDownloadTask);
											picDownloadTask = null;//更新引用
										}
									}
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on its own thread because computing the prefix queries the database; it writes the
	 * response lyric to "<prefix>.lrc" only if that file is missing and the lyric is not empty.
	 */
	private class LyricSaveThread extends Thread {

		private final DownloadInfo downloadInfo;
		private final CmdGetRing ring;
		private final Context context;

		private LyricSaveThread(Context context, DownloadInfo downloadInfo, CmdGetRing ring) {
			this.context = context;
			this.downloadInfo = downloadInfo;
			this.ring = ring;
		}

		@Override
		public void run() {
			String savePath = getSavePathPrefix(context, downloadInfo);
			// 保存歌词
			String lryic = savePath + ".lrc";
			File lrycFile = new File(lryic);
			if (!lrycFile.exists() && !TextUtils.isEmpty(ring.response.lyric)) {
				FileUtil.createFile(lryic, ring.response.lyric);
			}
		}
	}

	/**
	 * Static state behind one ongoing notification slot (id 100002). notificationId records which
	 * DownloadInfo id currently owns that slot. showNotification must run before
	 * updateNotification, because the update handler uses the notification, pending intent and
	 * manager it creates.
	 */
	public static class DownloadNotification {
		private static String songName;
		private static RemoteViews remoteViews = null;
		private static Notification notification = null;
		private static NotificationManager notificationManager = null;
		private static Intent notificationIntent = null;
		private static PendingIntent pendingIntent = null;
		private static int notificationId = -1;
		/**
		 * Read once when the class loads; a value of 1 switches the text to the traffic-free
		 * wording whenever Wi-Fi is off.
		 */
		private static int freeTrafficMode = NetConfig.getIntConfig("iting4G", 0);

		/**
		 * Records the song and owner id, prepares an intent that opens the main activity with the
		 * download action, then posts a 0% "waiting" update through updateHandler.
		 */
		private static void showNotification(String paramString, int paramInt) {
			String prefix = "";
			Context tempContext = ImusicApplication.getInstence();
			DownloadNotification.songName = paramString;
			if(freeTrafficMode == 1 && !AppUtils.isWifi(tempContext)) {
				prefix = "正在免流量下载：";
			} else {
				prefix = "正在下载：";
			}
			notification = new Notification(R.drawable.notify_download, prefix+DownloadNotification.songName, System.currentTimeMillis());
			DownloadNotification.notificationId = paramInt;
			notificationManager = (NotificationManager) tempContext.getSystemService(Context.NOTIFICATION_SERVICE);
			remoteViews = new RemoteViews(tempContext.getPackageName(), R.layout.download_notification_view);
			notificationIntent = new Intent(tempContext, IMusicMainActivity.class);
			notificationIntent.setAction("action_goto_download");
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			pendingIntent = PendingIntent.getActivity(tempContext, 0, notificationIntent, 0);
			remoteViews.setTextViewText(R.id.tv_name, prefix + DownloadNotification.songName);
			remoteViews.setProgressBar(R.id.pb_progress, 100, 0, false);
			updateNotification(0, "正在等待下载......", DownloadNotification.notificationId);
		}

		/**
		 * Posts the completion notice on the same id as the progress notification, replacing it,
		 * and then cancels that id.
		 */
		public static void showDownloadEndNotification(String paramString) {
			String str = "《" + paramString + "》下载完成";
			Notification localNotification = new Notification(R.drawable.notify_download_success,
					str, System.currentTimeMillis());
			localNotification.flags = Notification.FLAG_AUTO_CANCEL;
			Context localContext = ImusicApplication.getInstence();
			if (notificationManager == null) {
				notificationManager = (NotificationManager) localContext.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			PendingIntent localPendingIntent = PendingIntent.getActivity(localContext, 0,
					new Intent(), 0);
			localNotification.setLatestEventInfo(localContext, str, null, localPendingIntent);
			notificationManager.notify(100002, localNotification);
			notificationManager.cancel(100002);
		}

		/**
		 * Packs the percent into arg1, the owner id into arg2 and the text into obj, then posts
		 * them so RemoteViews are built on updateHandler's thread.
		 */
		public static void updateNotification(int paramInt1, String paramString, int paramInt2) {
			Message msg = updateHandler.obtainMessage();
			msg.arg1 = paramInt1;
			msg.arg2 = paramInt2;
			msg.obj = paramString;
			updateHandler.sendMessage(msg);
		}

		/**
		 * Builds fresh RemoteViews for each update. It posts only when arg2 matches the current
		 * owner, so updates for a task whose notification was hidden (owner -1) are dropped.
		 */
		private static Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String prefix = "";
				Context tempContext = ImusicApplication.getInstence();
				RemoteViews remoteViews = new RemoteViews(tempContext.getPackageName(), R.layout.download_notification_view);
				remoteViews.setProgressBar(R.id.pb_progress, 100, msg.arg1, false);
				remoteViews.setTextViewText(R.id.tv_progress, msg.obj == null?"正在等待下载......":(String)msg.obj);
				if(freeTrafficMode == 1 && !AppUtils.isWifi(tempContext)) {
					prefix = "正在免流量下载：";
				} else {
					prefix = "正在下载：";
				}
				remoteViews.setTextViewText(R.id.tv_name, prefix + DownloadNotification.songName);
				DownloadNotification.notification.contentView = remoteViews;
				DownloadNotification.notification.contentIntent = DownloadNotification.pendingIntent;
				DownloadNotification.notification.flags |= Notification.FLAG_ONGOING_EVENT;

				if (DownloadNotification.notificationId == msg.arg2) {
					DownloadNotification.notificationManager.notify(100002, DownloadNotification.notification);
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Gets the manager lazily, cancels the slot and resets the owner to -1 so later progress
		 * updates are ignored.
		 */
		public static void hideNotification() {
			notificationManager = notificationManager == null ? (NotificationManager) ImusicApplication.getInstence()
					.getSystemService(Context.NOTIFICATION_SERVICE) : notificationManager;
					if (notificationManager != null) {
						notificationManager.cancel(100002);
					}
					notificationId = -1;
		}

		/**
		 * Does nothing unless the id owns the notification, so clearing another task leaves the
		 * active one showing.
		 */
		public static void clearDownloadNotification(int id) {
			if (notificationId == id) {
				hideNotification();
			}
		};
	}

}
