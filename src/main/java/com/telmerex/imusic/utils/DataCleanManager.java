/*
 * Deletes every preferences file under the app's data folder, emptying each cached
 * SharedPreferences instance before removing its file.
 */
package com.telmerex.imusic.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用保存的数据
 */
public final class DataCleanManager {

    /**
     * 清除本应用所有的 SharedPreferences 文件（/data/data/包名/shared_prefs）
     */
    public static void cleanSharedPreference(Context context) {
        // The folder is found from the app's data directory rather than through a
        // SharedPreferences call.
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or can't be read, so there is nothing to
        // clean.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // Dropping the last four characters gives the preferences name, for example
            // "imusic.xml" becomes "imusic".
            if (name.endsWith(".xml")) {
                // The cached instance is emptied too, or it would write its old values back.
                context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
                        .edit().clear().commit();
                // The delete comes after the commit, so the file that commit has just rewritten
                // empty is what gets removed. Its result is ignored.
                file.delete();
            }
        }
    }

    private DataCleanManager() {
    }
}
