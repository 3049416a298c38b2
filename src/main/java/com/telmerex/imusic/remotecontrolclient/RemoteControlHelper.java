/*
 * Keeps one RemoteControlClient for the whole process in a static field. The first state change
 * builds and registers it, and every call, the first included, then pushes the given state to it.
 */
package com.telmerex.imusic.remotecontrolclient;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;

import com.telmerex.imusic.controller.ImusicApplication;

/**
 * 锁屏和系统媒体控制上显示的播放状态。第一次设置状态时向系统登记，媒体按键以广播发给本应用。
 */
public class RemoteControlHelper {
    private static RemoteControlClient remoteControlClient;

    /**
     * @param state RemoteControlClient.PLAYSTATE_*，如 2 暂停、3 播放
     */
    public static void setRemoteControlClientState(int state) {
        // Built only once. The PendingIntent broadcasts ACTION_MEDIA_BUTTON only to this package
        // and is immutable. Registering the client with AudioManager lets system media controls
        // send their buttons here.
        if (remoteControlClient == null) {
            Context context = ImusicApplication.getInstence();
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setPackage(context.getPackageName());
            remoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerRemoteControlClient(remoteControlClient);
        }
        remoteControlClient.setPlaybackState(state);
    }
}
