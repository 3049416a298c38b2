/*
 * Reads an Android system property by reflectively calling the static get of
 * android.os.SystemProperties, and returns def when the call fails or returns a non-String.
 */
package com.telmerex.music.uti;

import android.util.Log;

public class SystemPropertyHelper {
    public static String getSystemProperty(String p, String def) {
        Object r = null;

        try {
            r = JavaReflectionHelper.invokeStaticMethod("android.os.SystemProperties", "get", new Object[]{p, def});
        } catch (Exception e) {
            Log.d("SystemPropertyHelper", "call supportMultiSim():" + e.getMessage());
        }

        return (r != null && JavaReflectionHelper.isInstance(r, String.class)) ? (String) r : def;
    }
}
