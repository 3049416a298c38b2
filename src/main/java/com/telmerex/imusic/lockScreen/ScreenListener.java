/*
 * Relays the screen on, screen off and unlock broadcasts to one ScreenStateListener. beginListener
 * stores the listener and registers the receiver on the context given at construction.
 * unregisterListener stops delivery on that same context, so it has to follow a beginListener
 * call.
 */
package com.telmerex.imusic.lockScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕点亮、熄灭和解锁
 */
public class ScreenListener {
    private Context context;
    private ScreenStateListener screenStateListener;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the three registered ones are ignored.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenStateListener.onUserPresent();
            }
        }
    };

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void beginListener(ScreenStateListener listener) {
        // Set before registering, because onReceive calls the listener without checking for null.
        screenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    public void unregisterListener() {
        // Android throws IllegalArgumentException for a receiver that is not registered, for
        // example when beginListener was never called.
        context.unregisterReceiver(screenReceiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
