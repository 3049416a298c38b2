/*
 * Static facade over a bound player service. bindService starts and binds MusicPlayerService
 * through a ContextWrapper and records its ServiceBinder per wrapper; when the connection arrives,
 * the binder stores the AIDL proxy in the shared static playerService and plays the url given at
 * bind time. Control and query methods forward to that proxy only when it is non-null, swallow
 * RemoteException and return a fallback (Status.end, null, 0 or -1), so calls made before the
 * connection callback do nothing. Handler registration skips the proxy and goes straight to static
 * methods of MusicPlayerService.
 */
package com.telmerex.music.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.telmerex.imusic.utils.DeviceUtil;
import com.telmerex.music.PlayerManager;
import com.telmerex.music.Status;

import java.util.HashMap;
import java.util.Map;

public class MusicPlayerServiceManager {

    /**
     * Maps each wrapper returned by bindService to its connection; unbindService looks entries up
     * by that wrapper, so callers must keep it and pass it back.
     */
    private final static Map<ContextWrapper, ServiceBinder> serviceBinders = new HashMap<ContextWrapper, MusicPlayerServiceManager.ServiceBinder>();

    /**
     * A single proxy shared by all bindings: set in onServiceConnected, and cleared on disconnect
     * or when the last binding is removed.
     */
    private static PlayerAIDL playerService;

    public static String getPlayerType() {
        return PlayerManager.playType;
    }

    public static void setPlayerType(String type) {
        PlayerManager.playType = type;
    }

    /**
     * 绑定Service
     *
     * @param context
     * @param url
     * @return
     */
    public static ContextWrapper bindService(Context context, String url) {
        // Uses "MEDIA_PLAYER" as the default play type.
        return bindService(context, url, "MEDIA_PLAYER");
    }

    /**
     * 绑定Service
     *
     * @param context
     * @param url
     * @param playType
     * @return
     */
    public static ContextWrapper bindService(Context context, String url, String playType) {
        // When the activity is embedded in a parent activity, the parent becomes the base context,
        // so the binding is made on the parent instead of the child.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Activity parent = activity.getParent();
            if (parent != null) {
                context = parent;
            }
        }
        ContextWrapper cw = new ContextWrapper(context);

        // The play type is stored in PlayerManager.playType before the intent is built, and the
        // intent also carries it when extras are added.
        MusicPlayerServiceManager.setPlayerType(playType);
        Intent intent = new Intent(cw, MusicPlayerService.class);
        // When DeviceUtil.isOPPO() is true, no extras are put on the intent at all.
        if (!DeviceUtil.isOPPO()) {
            intent.putExtra("isStrated", "0");
            intent.putExtra("PLAYER_TYPE", playType);
        }
        // Starting the service before binding makes it a started service, so unbinding alone does
        // not end it; unbindService also calls stopService.
        cw.startService(intent);
        ServiceBinder sb = new ServiceBinder(url);
        boolean binded = cw.bindService(intent, sb, Context.BIND_AUTO_CREATE);
        // On success the "isStrated" extra flips from "0" to "1" and the service is started a
        // second time, so each successful bind sends two start commands; on failure null is
        // returned and no binder is stored.
        if (binded) {
            if (!DeviceUtil.isOPPO()) {
                intent.putExtra("isStrated", "1");
            }
            cw.startService(intent);
            serviceBinders.put(cw, sb);
        } else {
            cw = null;
        }
        return cw;
    }

    /**
     * Returns Status.end when not connected or when the remote call fails.
     */
    public static Status getPlayerStatus() {
        Status ss = Status.end;
        if (playerService != null) {
            try {
                ss = playerService.getPlayerStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ss;
    }

    public static String getMusicUrl() {
        String s = null;
        if (playerService != null) {
            try {
                s = playerService.getMusicUrl();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public static int getBuffer() {
        int ret = 0;
        if (playerService != null) {
            try {
                ret = playerService.getBuffer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * -1 means unknown: either no connection or a failed remote call.
     */
    public static int getCurrentPostion() {
        int time = -1;
        if (playerService != null) {
            try {
                time = playerService.getCurrentPosition();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    public static int getDuration() {
        int time = -1;
        if (playerService != null) {
            try {
                time = playerService.getDuration();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    public static void pause() {
        if (playerService != null) {
            try {
                playerService.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放音频
     *
     * @param url 地址
     *
     */
    public static void play(String url) {
        // Null, empty or whitespace-only urls such as "  " are ignored, which also makes a bind
        // with a null url connect without playing.
        if (playerService != null && url != null && url.trim().length() > 0) {
            try {
                playerService.play(url);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void rePlay() {
        if (playerService != null) {
            try {
                playerService.resumePlay();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void registerPlayerStatusChangeHandler(Handler handler) {
        MusicPlayerService.registerPlayerStatusChangeHandler(handler);
    }

    public static void seekTo(int msec) {
        if (playerService != null) {
            try {
                playerService.seekTo(msec);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setHandler(Handler handler) {
        MusicPlayerService.setHandler(handler);
    }

    public static void setLooping(boolean looping) {
        if (playerService != null) {
            try {
                playerService.setLooping(looping);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stop() {
        if (playerService != null) {
            try {
                playerService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reset() {
        if (playerService != null) {
            try {
                playerService.reset();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when unavailable; AudioPlusUtil.setBass only acts on ids greater than 0.
     */
    public static int getAudioSessionId() {
        int rst = -1;
        if (playerService != null) {
            try {
                rst = playerService.getAudioSessionId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return rst;
    }

    /**
     * stopService runs even when the wrapper was never registered, as long as it is not null.
     */
    public static void unbindService(ContextWrapper cw) {
        if (cw != null) {
            ServiceBinder sb = serviceBinders.remove(cw);
            if (sb != null) {
                cw.unbindService(sb);
            }
            // Close the music service
            cw.stopService(new Intent(cw, MusicPlayerService.class));
            // Other live bindings keep using the proxy; it is dropped only when the map becomes
            // empty.
            if (serviceBinders.isEmpty()) {
                playerService = null;
            }
        }
    }

    public static void unregisterPlayerStatusChangeHandler(Handler handler) {
        MusicPlayerService.unregisterPlayerStatusChangeHandler(handler);
    }

    /**
     * Connection callback that remembers the url to play as soon as the service is connected.
     */
    private static class ServiceBinder implements ServiceConnection {
        private final String url;

        private ServiceBinder(String url) {
            this.url = url;
        }

        @Override
        public void onServiceConnected(ComponentName cn, IBinder svr) {
            // Each connection replaces the shared proxy, so with several bindings the most recent
            // connection wins, and each binding plays its own url on connect.
            playerService = PlayerAIDL.Stub.asInterface(svr);
            play(url);
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            playerService = null;
        }
    }

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private MusicPlayerServiceManager() {
    }

}
