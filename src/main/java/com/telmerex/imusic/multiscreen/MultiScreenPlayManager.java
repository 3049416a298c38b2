/*
 * Keeps the app-wide state of casting playback to an external device and relays the user's
 * commands to MihuaManager. That state is the queue of resources, the index being played and the
 * last known Status. The play, playAll, playNext, playPrev and pauseOrPlay methods update the
 * queue and index, then go through startPlay. startPlay announces the new resource, marks the
 * state loading and sends the play request, and each MihuaHandler callback then moves the status
 * on. Changes made by the device come in through noticePlayResChange and noticPlayStatusChange,
 * and resource and status changes are pushed to listeners held by weak reference.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.imusic.multiscreen.mihua.MihuaHandler;
import com.telmerex.imusic.multiscreen.mihua.MihuaManager;
import com.telmerex.imusic.multiscreen.mihua.MihuaResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * desc: 投屏播放管理
 */
public class MultiScreenPlayManager {

    /**
     * Created on the first getInstance call and set back to null by release, after which the next
     * getInstance builds a fresh manager with an empty queue.
     */
    private static MultiScreenPlayManager instance = null;
    /**
     * The queue sent to the device. The same list object is passed to MihuaManager and returned by
     * getPlayList, so it is refilled in place (clear, then add) rather than reassigned.
     */
    private List<MultiScreenResBase> playList = new ArrayList<MultiScreenResBase>();
    private List<WeakReference<MultiScreenResBaseChangeListener>> resBaseChangeListeners = new ArrayList<WeakReference<MultiScreenResBaseChangeListener>>();
    private List<WeakReference<MultiScreenPlayStatusChangeListener>> playStatusChangeListeners = new ArrayList<WeakReference<MultiScreenPlayStatusChangeListener>>();

    /**
     * Position in playList of the current resource; -1 means nothing is selected, which
     * getPlayResBase turns into null.
     */
    private int playIndex = -1;
    /**
     * Starts as end, so pauseOrPlay on a fresh manager takes the restart branch.
     */
    private Status playStatus = Status.end;

    /**
     * Playback states, each paired with a number that value() returns; only playing counts for
     * isPlaying.
     */
    enum Status {
        error(-1), pause(0), init(1), loading(2), playing(3), stop(4), end(5),forwardOrRewind(6);

        private int value;

        Status(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    private MultiScreenPlayManager() {
    }

    public static MultiScreenPlayManager getInstance() {
        if (MultiScreenPlayManager.instance == null) {
            MultiScreenPlayManager.instance = new MultiScreenPlayManager();
        }
        return MultiScreenPlayManager.instance;
    }

    /**
     * desc: 判断网络
     *
     * @param context
     * @return
     */
    private boolean checkNetwork(Context context) {
        // Returns false, with a toast, only when a non-null context reports no connectivity. A
        // null context, or an exception from the check, falls through to true, so callers still
        // test the context for null themselves.
        try {
            if (context != null && !NetworkUtil.isNetworkConnectivity(context)) {
                AppUtils.showToast(context, "无可用网络连接");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * desc: 真正开始播放
     *
     * @param context
     * @param playList 播放的资源列表
     * @param playIndex 即将要播放的资源索引
     */
    private void startPlay(final Context context, final List<MultiScreenResBase> playList, final int playIndex) {
        // Guards every caller, including pauseOrPlay's restart, against an index outside the
        // queue; such an index sends nothing and changes no state.
        if(playIndex < 0 || playIndex >= playList.size()) {
            return;
        }
        // The new resource is announced before the request so the UI can show it while the status
        // is loading; if the request fails, the resource stays shown with status error.
        notifyResBaseChange(playList.get(playIndex));
        playStatus = Status.loading;
        notifyPlayStatusChange(playStatus);

        // The whole queue and the index are sent rather than one item; the callback alone decides
        // between playing and error.
        MihuaManager.getInstance().mihuaPlay(new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {
                playStatus = Status.playing;
                notifyPlayStatusChange(playStatus);
            }

            @Override
            protected void onFailure(MihuaResponse response) {
                AppUtils.showToast(context, "请求超时，请稍后重试");
                playStatus = Status.error;
                notifyPlayStatusChange(playStatus);
            }
        }, playList, playIndex);
    }

    /**
     * desc: 停止播放
     *
     * @param context
     */
    public void stopPlay(final Context context) {
        // The local queue, index and status are reset only after the device confirms the stop; on
        // failure everything is kept and only a timeout toast is shown.
        if (!checkNetwork(context)) return;

        MihuaManager.getInstance().mihuaFinishPlay(new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {
                playList.clear();
                playIndex = -1;
                playStatus = Status.end;
                notifyPlayStatusChange(playStatus);
                // Listeners get null as the resource, meaning nothing is being cast any more.
                notifyResBaseChange(null);
            }

            @Override
            protected void onFailure(MihuaResponse response) {
                AppUtils.showToast(context, "请求超时，请稍后重试");
            }
        });
    }

    /**
     * desc: 单个播放
     *
     * @param context
     * @param resBase
     */
    public void play(final Context context, MultiScreenResBase resBase) {
        // The null test on context is needed because checkNetwork lets a null context pass. A
        // single resource replaces the whole queue, so later next and previous both wrap back to
        // index 0.
        if (!checkNetwork(context) || context == null || resBase == null) return;

        playList.clear();
        playList.add(resBase);
        playIndex = 0;
        startPlay(context, playList, playIndex);
    }

    /**
     * desc: 播放列表中指定位置的资源
     *
     * @param context
     * @param index
     */
    public void play(final Context context, int index) {
        // Moves within the existing queue without replacing it; indexes outside the queue are
        // ignored.
        if (!checkNetwork(context) || context == null || index < 0 || index >= playList.size()) return;

        playIndex = index;
        startPlay(context, playList, playIndex);
    }

    /**
     * desc: 自动播放列表
     *
     * @param context
     * @param resBaseList
     */
    public void playAll(final Context context, List<MultiScreenResBase> resBaseList) {
        if (!checkNetwork(context) || context == null || resBaseList == null || resBaseList.size() <= 0)
            return;

        // The caller's items are copied into the manager's own list, so later changes to
        // resBaseList do not touch the queue.
        playList.clear();
        playList.addAll(resBaseList);
        playIndex = 0; // 默认播放列表第一个(下标0)
        startPlay(context, playList, playIndex);
    }

    /**
     * desc: 自动播放列表
     *
     * @param context
     * @param resBaseList
     */
    public void playAll(final Context context, List<MultiScreenResBase> resBaseList, int startPosition) {
        if (!checkNetwork(context) || context == null || resBaseList == null || resBaseList.size() <= 0)
            return;
        // A start position outside the list falls back to the first item: with 5 items, a
        // startPosition of 7 or -1 both play index 0.
        if (startPosition < 0 || startPosition >= resBaseList.size()) {
            startPosition = 0;
        }
        playList.clear();
        playList.addAll(resBaseList);
        playIndex = startPosition;
        startPlay(context, playList, playIndex);
    }

    /**
     * desc: 播放下一个
     *
     * @param context
     */
    public void playNext(final Context context) {
        if (!checkNetwork(context)) return;

        // getNextIndex wraps past the end. On an empty queue it returns playIndex unchanged,
        // usually -1, and the bounds test below then rejects it.
        int nextIndex = getNextIndex();
        if (context == null || nextIndex < 0 || nextIndex >= playList.size())
            return;

        playIndex = nextIndex;
        startPlay(context, playList, playIndex);
    }

    /**
     * desc: 播放上一个
     *
     * @param context
     */
    public void playPrev(final Context context) {
        if (!checkNetwork(context)) return;

        // Same wrap and rejection as playNext, going backwards.
        int prevIndex = getPrevIndex();
        if (context == null || prevIndex < 0 || prevIndex >= playList.size())
            return;

        playIndex = prevIndex;
        startPlay(context, playList, playIndex);
    }

    /**
     * Returns playIndex + 1, wrapping to 0 past the end: with 3 items, index 2 gives 0 and index
     * -1 gives 0. An empty queue returns playIndex as it is.
     */
    private int getNextIndex() {
        int nextIndex = playIndex;
        if (playList.size() > 0) {
            if (++nextIndex < 0 || nextIndex >= playList.size()) {
                nextIndex = 0;
            }
        }
        return nextIndex;
    }

    /**
     * Returns playIndex - 1, wrapping to the last item: with 3 items, index 0 gives 2, and -1 also
     * gives 2 because -2 is below zero.
     */
    private int getPrevIndex() {
        int prevIndex = playIndex;
        if (playList.size() > 0) {
            if (--prevIndex < 0 || prevIndex >= playList.size()) {
                prevIndex = playList.size() - 1;
            }
        }
        return prevIndex;
    }

    /**
     * desc: 投屏播放列表
     *
     * @return
     */
    public List<MultiScreenResBase> getPlayList() {
        // Returns the live queue itself, so callers that change it also change what next, previous
        // and indexed play work on.
        return playList;
    }

    /**
     * desc: 当前投屏播放资源
     *
     * @return
     */
    public MultiScreenResBase getPlayResBase() {
        if (playIndex >= 0 && playIndex < playList.size()) {
            return playList.get(playIndex);
        }
        return null;
    }

    /**
     * desc: 是否在播放
     *
     * @return
     */
    public boolean isPlaying() {
        return playStatus == Status.playing;
    }

    /**
     * desc: 播放/暂停
     *
     * @param context
     */
    public void pauseOrPlay(final Context context) {
        // Acts on the current status. Playing or pause toggles, forwardOrRewind resumes, and error
        // or end restarts the current item. In loading, init or stop nothing is sent.
        if (!checkNetwork(context)) return;

        if (playStatus == Status.playing || playStatus == Status.pause) {

            // true asks the device to pause and false asks it to resume. The success callback
            // flips playStatus from whatever value it holds by then, not from this captured flag.
            final boolean isSwitch = (playStatus == Status.playing);
            MihuaManager.getInstance().mihuaPause(new MihuaHandler(context) {
                @Override
                protected void onSuccess(MihuaResponse response) {
                    if (playStatus == Status.playing) {
                        playStatus = Status.pause;
                    } else if (playStatus == Status.pause) {
                        playStatus = Status.playing;
                    }
                    notifyPlayStatusChange(playStatus);
                }

                @Override
                protected void onFailure(MihuaResponse response) {
                    AppUtils.showToast(context, "请求超时，请稍后重试");
                }
            }, isSwitch);

        } else if(playStatus == Status.forwardOrRewind) {
            // Leaving fast forward or rewind is sent as a resume (false), and success sets the
            // status to playing.
            MihuaManager.getInstance().mihuaPause(new MihuaHandler(context) {
                @Override
                protected void onSuccess(MihuaResponse response) {
                    playStatus = Status.playing;
                    notifyPlayStatusChange(playStatus);
                }

                @Override
                protected void onFailure(MihuaResponse response) {
                    AppUtils.showToast(context, "请求超时，请稍后重试");
                }
            }, false);

        } else if (playStatus == Status.error || playStatus == Status.end) {
            if (playList.size() > 0) {
                // An index outside the queue restarts from the first item.
                if (playIndex < 0 || playIndex >= playList.size()) {
                    playIndex = 0;
                }

                startPlay(context, playList, playIndex);

            } else {
                // With an empty queue only the listeners hear error; playStatus itself keeps its
                // old value.
                notifyPlayStatusChange(Status.error);
            }
        }
    }

    /**
     * desc: 快进
     *
     * @param context
     */
    public void playForward(final Context context) {
        if (!checkNetwork(context)) return;

        // Only a timeout toast reacts to the result; status and index are left to
        // noticPlayStatusChange, which reports the device's state.
        MihuaManager.getInstance().mihuaPlayForward(new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {

            }

            @Override
            protected void onFailure(MihuaResponse response) {
                AppUtils.showToast(context, "请求超时，请稍后重试");
            }
        });
    }

    /**
     * desc: 快退
     *
     * @param context
     */
    public void playRewind(final Context context) {
        if (!checkNetwork(context)) return;

        MihuaManager.getInstance().mihuaPlayRewind(new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {

            }

            @Override
            protected void onFailure(MihuaResponse response) {
                AppUtils.showToast(context, "请求超时，请稍后重试");
            }
        });
    }

    /**
     * desc: 硬件播放资源信息变化
     *
     * @param index
     */
    public void noticePlayResChange(int index) {
        // Called when the device itself moves to another item. An index outside the queue is
        // ignored, and the status is not touched.
        if (index >= 0 && index < playList.size()) {
            playIndex = index;
            MultiScreenResBase resBase = playList.get(playIndex);
            notifyResBaseChange(resBase);
        }
    }

    /**
     * desc: 硬件播放状态改变
     *
     * @param status
     */
    public void noticPlayStatusChange(Status status) {
        // The status reported by the device is taken as it is, including forwardOrRewind, which
        // pauseOrPlay then resumes from.
        playStatus = status;
        notifyPlayStatusChange(playStatus);
    }


    /**
     * Receives the resource now being cast, or null after stopPlay.
     */
    public interface MultiScreenResBaseChangeListener {
        /**
         * desc: 投屏播放资源变化
         *
         * @param resBase
         */
        public void multiScreenResBaseChange(MultiScreenResBase resBase);
    }

    /**
     * desc: 资源改变监听
     *
     * @param listener
     */
    public void addMultiScreenResBaseChangeListener(MultiScreenResBaseChangeListener listener) {
        // Only a weak reference is kept, so a listener that nothing else holds is collected and
        // silently stops getting calls. Duplicates are found by identity, so adding the same
        // object twice keeps one entry.
        synchronized (resBaseChangeListeners) {
            boolean isExist = false;
            for (WeakReference<MultiScreenResBaseChangeListener> item : resBaseChangeListeners) {
                if (item.get() != null && item.get() == listener) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                resBaseChangeListeners.add(new WeakReference<MultiScreenResBaseChangeListener>(listener));
            }
        }
    }

    /**
     * desc: 移除
     *
     * @param listener
     */
    public void removeMultiScreenResBaseChangeListener(MultiScreenResBaseChangeListener listener) {
        // Stops right after the first removal, because going on with the for-each over the
        // ArrayList after removing from it would throw ConcurrentModificationException.
        synchronized (resBaseChangeListeners) {
            for (WeakReference<MultiScreenResBaseChangeListener> item : resBaseChangeListeners) {
                if (item.get() != null && item.get() == listener) {
                    resBaseChangeListeners.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * desc: 投屏播放资源变化
     *
     * @param resBase
     */
    private void notifyResBaseChange(MultiScreenResBase resBase) {
        // Collected references are gathered and removed after the loop, because removing inside
        // the for-each would break the iteration. Listeners are called while this list's lock is
        // held.
        synchronized (resBaseChangeListeners) {
            List<WeakReference<MultiScreenResBaseChangeListener>> dels = new ArrayList<WeakReference<MultiScreenResBaseChangeListener>>();
            for (WeakReference<MultiScreenResBaseChangeListener> item : resBaseChangeListeners) {
                MultiScreenResBaseChangeListener listener = item.get();
                if (listener != null) {
                    listener.multiScreenResBaseChange(resBase);
                } else {
                    dels.add(item);
                }
            }

            if (dels.size() > 0) {
                resBaseChangeListeners.removeAll(dels);
            }
        }
    }

    /**
     * Receives every status change, including error when pauseOrPlay finds an empty queue.
     */
    public interface MultiScreenPlayStatusChangeListener {
        public void playStatusChange(Status status);
    }

    /**
     * desc: 投屏播放状态变化
     *
     * @param listener
     */
    public void addMultiScreenPlayStatusChangeListener(MultiScreenPlayStatusChangeListener listener) {
        // Same identity check and weak holding as addMultiScreenResBaseChangeListener.
        synchronized (playStatusChangeListeners) {
            boolean isExist = false;
            for (WeakReference<MultiScreenPlayStatusChangeListener> item : playStatusChangeListeners) {
                if (item.get() != null && item.get() == listener) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                playStatusChangeListeners.add(new WeakReference<MultiScreenPlayStatusChangeListener>(listener));
            }
        }
    }

    /**
     * desc: 移除
     *
     * @param listener
     */
    public void removeMultiScreenPlayStatusChangeListener(MultiScreenPlayStatusChangeListener listener) {
        synchronized (playStatusChangeListeners) {
            for (WeakReference<MultiScreenPlayStatusChangeListener> item : playStatusChangeListeners) {
                if (item.get() != null && item.get() == listener) {
                    playStatusChangeListeners.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * desc: 投屏播放状态变化
     *
     * @param status
     */
    private void notifyPlayStatusChange(Status status) {
        // Calls live listeners and then prunes collected references, the same way as
        // notifyResBaseChange.
        synchronized (playStatusChangeListeners) {
            List<WeakReference<MultiScreenPlayStatusChangeListener>> dels = new ArrayList<WeakReference<MultiScreenPlayStatusChangeListener>>();
            for (WeakReference<MultiScreenPlayStatusChangeListener> item : playStatusChangeListeners) {
                MultiScreenPlayStatusChangeListener listener = item.get();
                if (listener != null) {
                    listener.playStatusChange(status);
                } else {
                    dels.add(item);
                }
            }

            if (dels.size() > 0) {
                playStatusChangeListeners.removeAll(dels);
            }
        }
    }

    public Status getPlayStatus() {
        return playStatus;
    }

    /**
     * desc: 释放
     */
    public void release() {
        // Empties the queue and drops the singleton. The listener lists and status stay with the
        // old object, so the next getInstance starts at end with no listeners.
        try {
            if (playList != null) {
                playList.clear();
            }
            instance = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
