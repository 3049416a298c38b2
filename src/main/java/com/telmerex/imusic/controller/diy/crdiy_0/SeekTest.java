/*
 * CanSeekAccurately is the entry point. It runs the test only when the stored build fingerprint
 * differs from Build.FINGERPRINT, then stores the result beside the fingerprint. runTest writes a
 * cache file and plays it through MediaPlayer. Whatever happens, it releases the player and
 * deletes the file.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Finds out once per system build whether this device's player can play a part of a file given
 * as a byte range of its descriptor, which the ring editor uses to start playback at a frame.
 * The test hides a one-second WAV file after some leading bytes and asks the player for that
 * range: the answer is yes when it prepares it and reports one second. The answer is kept in the
 * given preferences.
 */
public class SeekTest {
    private static final String PREF_SEEK_TEST_RESULT = "seek_test_result";
    private static final String PREF_SEEK_TEST_BUILD = "seek_test_build";
    /**
     * Zero bytes written before the WAV. The player is told to start after exactly this many, so a
     * player that ignores the offset reads them as the file's start.
     */
    private static final int LEADING_BYTES = 1000;
    /**
     * 8000 mono 16-bit samples make one second, or 16000 data bytes.
     */
    private static final int SAMPLE_RATE = 8000;

    public static boolean CanSeekAccurately(Context context, SharedPreferences prefs) {
        if (Build.FINGERPRINT.equals(prefs.getString(PREF_SEEK_TEST_BUILD, null))) {
            return prefs.getBoolean(PREF_SEEK_TEST_RESULT, false);
        }
        boolean result = runTest(context);
        prefs.edit().putString(PREF_SEEK_TEST_BUILD, Build.FINGERPRINT)
                .putBoolean(PREF_SEEK_TEST_RESULT, result).commit();
        return result;
    }

    private static boolean runTest(Context context) {
        File file = new File(context.getCacheDir(), "seektest.wav");
        MediaPlayer player = new MediaPlayer();
        FileInputStream in = null;
        try {
            int dataLen = SAMPLE_RATE * 2;
            // 44 bytes of RIFF header plus 16000 bytes of zeroed samples: 16044 bytes in all.
            ByteBuffer wav = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus the
            // data, 16036.
            wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLen).put("WAVEfmt ".getBytes("US-ASCII"));
            // Format chunk: size 16, PCM 1, one channel, 8000 Hz, 16000 bytes a second, block 2,
            // 16 bits.
            wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                    .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
            wav.put("data".getBytes("US-ASCII")).putInt(dataLen);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(new byte[LEADING_BYTES]);
                out.write(wav.array());
            } finally {
                out.close();
            }
            in = new FileInputStream(file);
            player.setDataSource(in.getFD(), LEADING_BYTES, wav.capacity());
            player.prepare();
            // A duration within 100 ms of 1000 counts as yes: 950 passes and 1150 fails.
            return Math.abs(player.getDuration() - 1000) <= 100;
        } catch (Exception e) {
            return false;
        } finally {
            player.release();
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            file.delete();
        }
    }
}
