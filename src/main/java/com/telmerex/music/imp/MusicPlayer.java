/*
 * Adapts MediaPlayer to IPlayer. Control calls go straight to one MediaPlayer created with the
 * object. Its prepared, completion and error callbacks become status changes, and its buffering
 * callback updates the buffer value. A status change reaches MusicPlayerService only when it
 * differs from the current one. When the service sees prepared, it calls start, so preparation and
 * start are chained through the service rather than in this class.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.URLUtil;

import com.telmerex.music.IPlayer;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;

import java.io.IOException;
import java.util.Locale;

/**
 * 原生播放器: plays through android.media.MediaPlayer. Its callbacks arrive on the looper of the
 * thread that built it.
 */
public class MusicPlayer implements IPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    private static final String TAG = "MusicPlayer";

    /**
     * One MediaPlayer for the wrapper's whole life. After release, none of the pass-through calls
     * may be used on it.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private Status status = Status.idle;
    /** A local file counts as fully loaded; a stream reports its own progress. */
    private int bufferPercentage;

    public MusicPlayer(Context context) {
        // The stream type is set before any source, as MediaPlayer requires it before prepare.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * 播放时间格式化: milliseconds as mm:ss, so 83000 gives "01:23".
     */
    public static String musicTimeFormat(int time) {
        // Integer division drops the leftover milliseconds, and minutes are not capped at 59:
        // 3725000 ms gives 3725 s, which is "62:05".
        int seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public Status getPlayerStatus() {
        return status;
    }

    @Override
    public void setPlayerStatus(Status status) {
        // Equal statuses send nothing, so a repeated onPrepared cannot make the service start
        // twice.
        if (this.status != status) {
            this.status = status;
            MusicPlayerService.onPlayerStatusChanged(status);
        }
    }

    @Override
    public void sendPlayerMsg(int code, String method) {
        Log.w(TAG, "player message " + code + " on " + method + " in status " + status);
        MusicPlayerService.onPlayerMsg(code, method);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // A network address starts at 0 and rises with each onBufferingUpdate. Anything else, such
        // as a file path, reads 100 straight away.
        bufferPercentage = URLUtil.isNetworkUrl(path) ? 0 : 100;
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        // Returns at once. onPrepared later sets prepared, and the service then calls start.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void reset() {
        // MediaPlayer goes back to idle, but status and bufferPercentage keep their values; the
        // next setDataSource sets the buffer again.
        mediaPlayer.reset();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Fires once for each prepareAsync. The service reacts by starting playback.
        setPlayerStatus(Status.prepared);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayerStatus(Status.playbackCompleted);
    }

    /**
     * Handled here, so MediaPlayer does not call onCompletion after it.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError what=" + what + ", extra=" + extra);
        // Moves to error. Returning true also keeps MediaPlayer from calling onCompletion
        // afterwards.
        setPlayerStatus(Status.error);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // MediaPlayer's 0 to 100 share of the stream that has been buffered.
        bufferPercentage = percent;
    }
}
