/*
 * Declares the player control contract: queries for status, URL, buffer, position, duration and
 * audio session, plus playback commands. The nested Stub is the base the service subclasses and
 * returns as its binder, so clients get the implementation itself through asInterface.
 */
package com.telmerex.music.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.telmerex.music.Status;

/**
 * The interface MusicPlayerService hands out from onBind, written by hand in the form an AIDL
 * compiler gives. The service runs in the app's own process (its callers reach
 * MusicPlayerService's statics directly), so the binder is always local and asInterface returns
 * the service's own Stub.
 */
public interface PlayerAIDL extends IInterface {

    abstract class Stub extends Binder implements PlayerAIDL {
        /**
         * The same string must be used when attaching in the constructor and when querying in
         * asInterface, or the lookup finds nothing.
         */
        private static final String DESCRIPTOR = "com.telmerex.music.service.PlayerAIDL";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can hand it back;
            // without this, asInterface returns null.
            attachInterface(this, DESCRIPTOR);
        }

        public static PlayerAIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // No proxy class exists, so a binder without a local interface under DESCRIPTOR also
            // yields null here.
            return (PlayerAIDL) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    Status getPlayerStatus() throws RemoteException;

    String getMusicUrl() throws RemoteException;

    int getBuffer() throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    void pause() throws RemoteException;

    void play(String url) throws RemoteException;

    void resumePlay() throws RemoteException;

    void seekTo(int msec) throws RemoteException;

    void setLooping(boolean looping) throws RemoteException;

    void stop() throws RemoteException;

    void reset() throws RemoteException;

    int getAudioSessionId() throws RemoteException;
}
