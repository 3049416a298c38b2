/*
 * Owns the active player and links it to the rest of the app through static state: the current
 * instance, the list of status handlers and a single message handler. Players report through the
 * static onPlayerStatusChanged and onPlayerMsg. Binder calls act on the player this instance
 * holds, and onStartCommand may swap that player for another type. play runs reset, setDataSource
 * and prepareAsync; the prepared status then comes back through onPlayerStatusChanged, which calls
 * start. Playback therefore begins from the status callback, not from play itself.
 */
package com.telmerex.music.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;

import com.telmerex.music.IPlayer;
import com.telmerex.music.PlayerManager;
import com.telmerex.music.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放服务: the bound service behind MusicPlayerServiceManager. It holds one player from
 * PlayerManager and posts each change of its status to the registered handlers. When the
 * headphones come out during playback it pauses and sets the headphone flag, so that
 * MusicPlayManager resumes once they are plugged in again.
 */
public class MusicPlayerService extends Service {

    /**
     * Set in onCreate. onDestroy clears it only if it still points at this object, so an old
     * instance being torn down cannot wipe a newer one.
     */
    private static MusicPlayerService instance;

    /**
     * Each gets message 0 with the new Status as obj on every change.
     */
    private static final List<Handler> statusHandlers = new ArrayList<Handler>();

    /**
     * Gets the players' messages (IPlayer.sendPlayerMsg): what is the code, obj the method name.
     */
    private static Handler handler;

    /** The player wrapped by PlayerManager's status-checking proxy, and its type. */
    private IPlayer player;
    /**
     * Compared with the type each start asks for, to decide whether the player must be replaced.
     */
    private String playerType;
    /**
     * The last address given to play. getMusicUrl returns it, and it stays after stop or reset.
     */
    private String musicUrl;
    private boolean headphoneIsOn = false;

    public static MusicPlayerService getInstance() {
        return instance;
    }

    /**
     * A handler already registered is not added twice.
     */
    public static void registerPlayerStatusChangeHandler(Handler handler) {
        // Locks the list itself, the same lock the notify loop holds, so registering from another
        // thread cannot disturb a notify in progress.
        synchronized (statusHandlers) {
            if (!statusHandlers.contains(handler)) {
                statusHandlers.add(handler);
            }
        }
    }

    public static void unregisterPlayerStatusChangeHandler(Handler handler) {
        synchronized (statusHandlers) {
            statusHandlers.remove(handler);
        }
    }

    public static void setHandler(Handler handler) {
        MusicPlayerService.handler = handler;
    }

    /**
     * Called by the players whenever their status changes. A prepared player starts at once.
     */
    public static void onPlayerStatusChanged(Status status) {
        // Handlers are called while the lock is held, but each one only has a message queued to
        // its own thread.
        synchronized (statusHandlers) {
            for (Handler h : statusHandlers) {
                h.obtainMessage(0, status).sendToTarget();
            }
        }
        // Only the status arrives here, not which player sent it, so start always goes to the
        // service's current player. Without an instance, nothing starts.
        if (status == Status.prepared && instance != null) {
            instance.player.start();
        }
    }

    public static void onPlayerMsg(int code, String method) {
        // Messages are dropped while no handler is set.
        if (handler != null) {
            handler.obtainMessage(code, method).sendToTarget();
        }
    }

    /**
     * True once the headphones came out while a song played and paused it.
     */
    public boolean getHeadphoneIsOn() {
        return headphoneIsOn;
    }

    public void setHeadphoneIsOn(boolean headphoneIsOn) {
        this.headphoneIsOn = headphoneIsOn;
    }

    /**
     * Receives the system's becoming-noisy broadcast. It pauses only a player in the started
     * status, so a paused or stopped player is left alone and the flag keeps its old value.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player.getPlayerStatus() == Status.started) {
                player.pause();
                headphoneIsOn = true;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered for the service's whole life and unregistered first thing in onDestroy.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // MusicPlayerServiceManager records the type before it starts or binds the service.
        playerType = PlayerManager.getPlayerType();
        // Built once here. Only onStartCommand replaces it later.
        player = PlayerManager.getPlayer(this, playerType);
    }

    /**
     * A start may ask for another player type ("PLAYER_TYPE"). "isStrated" only tells the first
     * start of a bind ("0") from the one after it ("1"). OPPO devices send neither, and the type
     * PlayerManager recorded last is used.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra falls back to the type PlayerManager recorded.
        String type = intent == null ? null : intent.getStringExtra("PLAYER_TYPE");
        if (type == null) {
            type = PlayerManager.getPlayerType();
        }
        // With the same type, the current player keeps its state. With a different type, the old
        // player is released first, so its source and status are lost and the song has to be
        // played again through play.
        if (!type.equals(playerType)) {
            player.release();
            playerType = type;
            player = PlayerManager.getPlayer(this, type);
        }
        // If the process is killed, the system does not restart the service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder. It reads the player field on each call, so after a
        // type switch clients reach the new player.
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregistered before the player is released, so no pause can arrive for a released
        // player.
        unregisterReceiver(noisyReceiver);
        player.release();
        player = null;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private final PlayerAIDL.Stub binder = new PlayerAIDL.Stub() {
        @Override
        public Status getPlayerStatus() {
            return player.getPlayerStatus();
        }

        @Override
        public String getMusicUrl() {
            return musicUrl;
        }

        @Override
        public int getBuffer() {
            return player.getBufferPercentage();
        }

        @Override
        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return player.getDuration();
        }

        @Override
        public void pause() {
            player.pause();
        }

        /**
         * Playback starts once the player reports prepared.
         */
        @Override
        public void play(String url) {
            // Updated before the source is set, so getMusicUrl reports the new address while it is
            // still loading.
            musicUrl = url;
            // Reset first, so setDataSource is accepted whatever state the previous song left the
            // player in.
            player.reset();
            try {
                player.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.prepareAsync();
        }

        @Override
        public void resumePlay() {
            // Resumes the current source from where it paused; unlike play, it keeps the source
            // and the position.
            player.start();
        }

        @Override
        public void seekTo(int msec) {
            player.seekTo(msec);
        }

        @Override
        public void setLooping(boolean looping) {
            player.setLooping(looping);
        }

        @Override
        public void stop() {
            player.stop();
        }

        @Override
        public void reset() {
            player.reset();
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }
    };
}
