/*
 * Detects the system audio effect control panel and passes the player's audio session to it.
 * isExistMusicFX resolves the panel activity once and caches the result. isAudioPlusBassBoost also
 * scans the device's audio effects once for a bass boost from a "QUALCOMM" implementor and caches
 * that in bassSupported. newAudioSessionId and setBass act only when bassSupported is already
 * true, so isAudioPlusBassBoost must run first. They broadcast the session id and remember it for
 * lauchAudioPlus.
 */
package com.telmerex.music.uti;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Build;

import com.telmerex.music.service.MusicPlayerServiceManager;

import java.util.Locale;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("InlinedApi")
public class AudioPlusUtil {

    /**
     * Stays false until isAudioPlusBassBoost finds a match, and gates both newAudioSessionId and
     * setBass.
     */
    private static boolean bassSupported;
    private static boolean bassChecked;
    private static boolean musicFxExists = false;
    private static boolean musicFxChecked = false;
    /**
     * The last session id broadcast; it stays 0 until newAudioSessionId runs, and lauchAudioPlus
     * hands it to the panel.
     */
    private static int audioSessionId;

    /**
     * 返回是否支持Bass
     */
    public static boolean isAudioPlusBassBoost(Context context) {
        boolean isSupportAudioplus = false;

        // Without the panel this returns false without scanning effects and without setting
        // bassChecked.
        boolean exist = isExistMusicFX(context);
        if (exist) {
            if (bassChecked) return bassSupported;
            try {
                // A failed class lookup is cached as unsupported, so it is not retried.
                if (Class.forName("android.media.audiofx.AudioEffect") == null) {
                    bassSupported = false;
                    bassChecked = true;
                    isSupportAudioplus = bassSupported;
                    return bassSupported;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                bassSupported = false;
                bassChecked = true;
                isSupportAudioplus = bassSupported;
                return bassSupported;
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
                bassSupported = false;
                bassChecked = true;
                isSupportAudioplus = bassSupported;
                return bassSupported;
            }
            if (!bassChecked) {
                // Only descriptors whose type equals this bass boost UUID and whose implementor,
                // upper-cased in Locale.US, starts with "QUALCOMM" count.
                UUID EFFECT_TYPE_BASS_BOOST = UUID.fromString("0634f220-ddd4-11db-a0fc-0002a5d5c51b");
                AudioEffect.Descriptor[] effects = AudioEffect.queryEffects();
                for (AudioEffect.Descriptor effect : effects) {
                    if (effect.type.compareTo(EFFECT_TYPE_BASS_BOOST) == 0 && effect.implementor.toUpperCase(Locale.US).startsWith("QUALCOMM")) {
                        bassSupported = true;
                        bassChecked = true;
                        break;
                    }
                }
                // Set whether or not a match was found, so the scan runs at most once per process.
                bassChecked = true;
            }
            isSupportAudioplus = bassSupported;
        }
        return isSupportAudioplus;
    }

    /**
     * 返回系统属性tunnel.decode是否为true
     */
    public static boolean isTunneldecodeTrue() {
        // Only the exact string "true" counts; the value is read through SystemPropertyHelper with
        // the default "false".
        return "true".equals(SystemPropertyHelper.getSystemProperty("tunnel.decode", "false"));
    }

    /**
     * 返回是否存在audioplus
     *
     * @return boolean
     */
    public static boolean isExistMusicFX(Context context) {

        // The flag is set before the lookup, so the first answer is kept for the life of the
        // process.
        if (!musicFxChecked) {
            musicFxChecked = true;

            Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                musicFxExists = false;
            } else {
                musicFxExists = true;
            }
        }
        return musicFxExists;
    }

    /**
     * 跳入audioplus界面
     *
     * @return boolean
     */
    public static boolean lauchAudioPlus(Activity activity) {

        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);

        // Uses request code 1 and returns true without checking that a panel activity exists.
        activity.startActivityForResult(intent, 1);
        return true;
    }

    /**
     * Broadcasts an open-session request so the effect panel can attach to this session on behalf
     * of this package.
     */
    public static void newAudioSessionId(Context context, int audiosessionid) {
        if (bassSupported) {
            audioSessionId = audiosessionid;

            Intent audioEffect = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            audioEffect.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audiosessionid);
            audioEffect.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
            context.sendBroadcast(audioEffect);
        }
    }

    /**
     * Reads the current session from the player service; only a positive id that differs from the
     * last one broadcast is sent. For example, last 0 and player 42 sends 42, and a second call
     * with 42 does nothing.
     */
    public static void setBass(Context context, boolean enabled, int audiosessionid) {
        if (bassSupported) {
            int audioid = MusicPlayerServiceManager.getAudioSessionId();
            if (audioid > 0) {
                if (audioSessionId != audioid)
                    newAudioSessionId(context, audioid);
            }
        }
    }
}
