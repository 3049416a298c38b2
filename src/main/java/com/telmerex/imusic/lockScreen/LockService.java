/*
 * A background service that opens LockActivity when the screen turns off or on while music is
 * playing. Screen events come from ScreenListener and call-state events from TelephonyManager;
 * both are registered in onCreate and dropped in onDestroy. A ringing call sets inCall and
 * lockedDuringCall, which hold back the screen-on path. When the call goes idle, the lock page
 * reopens only if the screen is off at that moment.
 */
package com.telmerex.imusic.lockScreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmerex.imusic.service.MusicPlayManager;

public class LockService extends Service {
    private ScreenListener screenListener;
    private MusicPlayManager musicPlayManager;
    /**
     * Static, so it is shared across instances in the process; screen callbacks write it and the
     * call listener reads it.
     */
    private static boolean screenOff = false;

    private ScreenListener.ScreenStateListener screenStateListener = new ScreenListener.ScreenStateListener() {

        @Override
        public void onUserPresent() {
        }

        @Override
        public void onScreenOn() {
            screenOff = false;
            // While a ringing call has set inCall, screen-on does not open the lock page.
            if (!inCall)
                showLockActivityIfPlaying();
        }

        @Override
        public void onScreenOff() {
            screenOff = true;
            // Screen-off opens the page whatever the call state; on two models a show-when-locked
            // local broadcast is also sent while music plays.
            showLockActivityIfPlaying();
            if (musicPlayManager.isPlaying()) {
                if (Build.MODEL.equals("1105") || Build.MODEL.equals("R7005")) {
                    LocalBroadcastManager.getInstance(LockService.this).sendBroadcast(new Intent("com.telmerex.iting.show_when_locked"));
                }
            }
        }
    };
    private boolean inCall = false;
    private boolean lockedDuringCall = false;
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    inCall = true;
                    lockedDuringCall = true;
                    break;
                // Answering a call changes nothing; the flags set when ringing stay set until
                // idle.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // The flags are cleared, and the page reopened, only when the call ends with
                    // the screen off.
                    if (screenOff && lockedDuringCall) {
                        inCall = false;
                        lockedDuringCall = false;
                        showLockActivityIfPlaying();
                    }
                    break;
                default:
                    ;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        musicPlayManager = MusicPlayManager.getInstance(getApplicationContext());
        screenListener = new ScreenListener(this);
        screenListener.beginListener(screenStateListener);

        registerPhoneListener();
        super.onCreate();
    }

    private void showLockActivityIfPlaying() {
        if (musicPlayManager.isPlaying()) {
            Intent it = new Intent(LockService.this, LockActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenListener != null) {
            screenListener.unregisterListener();
            screenListener = null;
        }

        unregisterPhoneListener();
    }

    // 注册电话状态
    private void registerPhoneListener() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    // 解除电话状态注册
    private void unregisterPhoneListener() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
