/*
 * Adapts MusicExoPlayerImpl to IPlayer. Each control call is passed straight through. The three
 * listener callbacks update the status field, which reports every real change to
 * MusicPlayerService. onPrepared only acts in the preparing status, which this class never sets
 * itself, so that status has to be set from outside before the source is ready, or playback never
 * moves to prepared.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer.player.MusicExoPlayerImpl;
import com.telmerex.music.IPlayer;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;

/**
 * The player PlayerManager picks for .mp3 on newer devices: MusicExoPlayerImpl, which starts
 * loading and playing as soon as it gets its source.
 */
public class MusicExoPlayer implements IPlayer, MusicExoPlayerImpl.OnPreparedListener,
        MusicExoPlayerImpl.OnCompletionListener, MusicExoPlayerImpl.OnErrorListener {
    private static final String TAG = "MusicExoPlayer";

    private final MusicExoPlayerImpl exoPlayer;
    /**
     * Starts idle and changes only through setPlayerStatus.
     */
    private Status status = Status.idle;

    public MusicExoPlayer(Context context) {
        exoPlayer = new MusicExoPlayerImpl(context);
        exoPlayer.setOnPreparedListener(this);
        exoPlayer.setOnCompletionListener(this);
        exoPlayer.setOnErrorListener(this);
    }

    @Override
    public Status getPlayerStatus() {
        return status;
    }

    @Override
    public void setPlayerStatus(Status status) {
        // Setting the same status again sends nothing. From idle, the sequence started, started,
        // paused gives two messages.
        if (this.status != status) {
            this.status = status;
            MusicPlayerService.onPlayerStatusChanged(status);
        }
    }

    @Override
    public void sendPlayerMsg(int code, String method) {
        // Logged with the current status before it goes on to the service's message handler.
        Log.w(TAG, "player message " + code + " on " + method + " in status " + status);
        MusicPlayerService.onPlayerMsg(code, method);
    }

    @Override
    public void setDataSource(String path) {
        // Declares no IOException, unlike MusicPlayer. Buffer progress comes from the wrapped
        // player, not from a local field.
        exoPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        // Maps to the wrapped player's prepare. The prepared status is set later, from onPrepared.
        exoPlayer.prepare();
    }

    @Override
    public void start() {
        exoPlayer.start();
    }

    @Override
    public void pause() {
        exoPlayer.pause();
    }

    @Override
    public void stop() {
        exoPlayer.stop();
    }

    @Override
    public void reset() {
        exoPlayer.reset();
    }

    @Override
    public void release() {
        exoPlayer.release();
    }

    @Override
    public void seekTo(int msec) {
        exoPlayer.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return exoPlayer.getDuration();
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.getBufferPercentage();
    }

    @Override
    public int getAudioSessionId() {
        return exoPlayer.getAudioSessionId();
    }

    @Override
    public void setLooping(boolean looping) {
        exoPlayer.setLooping(looping);
    }

    /**
     * MusicExoPlayerImpl calls this on every buffering or ready change while it plays; only the
     * first one after prepareAsync makes the player prepared.
     */
    @Override
    public void onPrepared(MusicExoPlayerImpl mp) {
        // A later ready event arriving while prepared, started or paused is ignored. Otherwise a
        // started player would be set back to prepared, and the service would call start again.
        if (status == Status.preparing) {
            setPlayerStatus(Status.prepared);
        }
    }

    @Override
    public void onCompletion(MusicExoPlayerImpl mp) {
        // Sent to the handlers like any other change. Nothing here resets or restarts the player.
        setPlayerStatus(Status.playbackCompleted);
    }

    @Override
    public boolean onError(MusicExoPlayerImpl mp, int what, int extra) {
        Log.e(TAG, "onError what=" + what + ", extra=" + extra);
        // Moves to error, which the handlers receive like any other status.
        setPlayerStatus(Status.error);
        return true;
    }
}
