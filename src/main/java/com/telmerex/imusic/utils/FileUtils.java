/*
 * Builds every app folder path under the chosen storage root and names song cache files by the MD5
 * of the song's fields. It also creates, deletes and measures files, lists storage cards with
 * their capacity text, and caches images as PNG files named by the MD5 of their URL. Apart from
 * the patch folder, every path starts from getExternalStoragePath, so changing the storagePath
 * setting moves all of them together. getSdCardImage and doBufferImage must use the same name rule
 * to find each other's files.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件与目录：应用在存储卡上的各个目录（存储位置下的 xjiting 文件夹）、文件操作、容量显示
 */
public final class FileUtils {
    /**
     * 下载的歌曲放在 shared 目录，文件名为 "歌名-歌手"
     */
    private static final String MUSIC_DOWNLOAD_DIR = "/xjiting/shared";
    /**
     * Cache, image, app and skin folders all sit under the same storage root as the download
     * folder.
     */
    private static final String MUSIC_CACHE_DIR = "/xjiting/cache/music";
    private static final String IMAGE_CACHE_DIR = "/xjiting/cache/image";
    private static final String APP_DOWNLOAD_DIR = "/xjiting/app";
    private static final String SKIN_DIR = "/xjiting/skin";

    private static final String[] MUSIC_FORMATS = {".mp3", ".wma", ".wav", ".aac", ".m4a", ".flac", ".ape", ".ogg", ".amr"};

    /**
     * 存储位置：设置中选择的存储卡（imusic/storagePath），未选择时为标准存储卡
     */
    public static String getExternalStoragePath(Context context) {
        // The preference is read again on every call, so a new choice takes effect for the next
        // path built.
        return SharedPreferencesUtil.getStringConfig(context, "imusic", "storagePath",
                Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static String getMusicDownloadPath(Context context) {
        return getExternalStoragePath(context) + MUSIC_DOWNLOAD_DIR;
    }

    /**
     * The downloaded file of a song: the download manager's "name-singer" path with the extension
     * of its url (.flac or .ape for lossless, .mp3 otherwise), where the local-file lookup finds it.
     */
    public static String getMusicDownloadPath(Context context, PlayModel model) {
        // The base path comes from DownloadManager; only the extension is chosen here.
        String path = DownloadManager.getInstance().getMusicDowanloadPath(context, model.resID,
                model.musicName, model.songerName);
        // Matching is on the lowercased URL anywhere in the string, so ".../a.FLAC?x=1" gives
        // ".flac". A null URL or one with neither match gives ".mp3".
        String url = model.musicUrl == null ? "" : model.musicUrl.toLowerCase();
        if (url.contains(".flac")) {
            return path + ".flac";
        } else if (url.contains(".ape")) {
            return path + ".ape";
        }
        return path + ".mp3";
    }

    public static String getMusicCachePath(Context context) {
        return getExternalStoragePath(context) + MUSIC_CACHE_DIR;
    }

    /**
     * 边听边存的缓存文件：缓存目录下 md5(歌名+歌手+resID).imusic
     */
    public static String getMusicCachePath(PlayModel model, String cacheDir) {
        // Uses the same MD5 name as getMusicDownloadPathDetailNoSuffix, so the cache file, lyrics
        // and image folder of a song share one base name.
        return cacheDir + "/" + getCacheName(model) + ".imusic";
    }

    /**
     * 歌曲在缓存目录中的路径（不带扩展名），歌词 .lrc 与图片目录与它同名
     */
    public static String getMusicDownloadPathDetailNoSuffix(Context context, PlayModel model) {
        return getMusicCachePath(context) + "/" + getCacheName(model);
    }

    public static String getMusicDownloadPathDetail(Context context, PlayModel model) {
        return getMusicCachePath(model, getMusicCachePath(context));
    }

    private static String getCacheName(PlayModel model) {
        // The three fields are joined without separators before hashing; a null field joins as
        // "null".
        return MD5Util.getMD5String(model.musicName + model.songerName + model.resID);
    }

    public static String getImageCachePath(Context context) {
        return getExternalStoragePath(context) + IMAGE_CACHE_DIR;
    }

    public static String getAppDownloadPath(Context context) {
        return getExternalStoragePath(context) + APP_DOWNLOAD_DIR;
    }

    public static String getSkinPath(Context context) {
        return getExternalStoragePath(context) + SKIN_DIR;
    }

    /**
     * 补丁目录，在应用的私有目录中
     */
    public static String getPatchCachePath(Context context) {
        return new File(context.getFilesDir(), "patch").getAbsolutePath();
    }

    /**
     * 是否为可播放的音乐文件（按扩展名判断，传入小写的文件名）
     */
    public static boolean isAvailableMusicFormat(String fileName) {
        for (String format : MUSIC_FORMATS) {
            // endsWith is case-sensitive, so "SONG.MP3" only matches after the caller lowercases
            // it.
            if (fileName.endsWith(format)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除文件；目录连同其中的内容一起删除
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // A missing path is not a directory, so it goes to delete, which has nothing to remove.
        if (file.isDirectory()) {
            deleteDirectory(path);
        } else {
            file.delete();
        }
    }

    /**
     * 删除目录及其中的全部文件
     */
    public static void deleteDirectory(String path) {
        FileUtil.removeDir(new File(path));
    }

    /**
     * 创建空文件，所在目录不存在时一并创建
     */
    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // getParentFile is null for a bare name, which then needs no folder.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // An existing file is kept as it is. A failure is only printed and the File is still
            // returned, so callers should check exists.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 文件的大小，目录为其中全部文件的大小之和；不存在时为 0
     */
    public static long getFileSize(File file) {
        // A missing file is not a directory either, and its length is 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Recurses into subfolders; listFiles is null for an unreadable folder, which then
                // counts as 0.
                size += getFileSize(f);
            }
        }
        return size;
    }

    /**
     * 大小的显示文字：不足 1KB 显示字节数如 "512B"，以上保留两位小数如 "1.50KB"、"5.00MB"、"1.20GB"
     */
    public static String getFileSizeString(long size) {
        // For example, 1536 gives "1.50KB". Locale.US keeps the decimal point a dot whatever the
        // device language.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * 可用于存储的存储卡根目录：第一项为标准存储卡，其后为已挂载的扩展存储卡
     */
    public static List<String> getStoragePathList(Context context) {
        List<String> paths = new ArrayList<String>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Entry 0 is the primary card, already added above, so the loop starts at 1. Entries can
        // be null for a card that isn't available.
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            // A secondary card's app folder is <card>/Android/data/<package>/files.
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // The app folder is cut back to the card root. The index > 0 check keeps a path
                // that begins with "/Android/data/" from becoming an empty root.
                String root = index > 0 ? path.substring(0, index) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        return paths;
    }

    /**
     * The nearest existing folder at or above path, for StatFs.
     */
    public static String getStatFsPath(String path) {
        File file = new File(path);
        // Climbs parents until one exists, so a download folder not yet created resolves to the
        // nearest existing folder above it, at most the filesystem root.
        while (!file.exists() && file.getParentFile() != null) {
            file = file.getParentFile();
        }
        return file.getAbsolutePath();
    }

    /**
     * 存储卡容量的显示文字，如 "可用 1.20GB / 共 16.00GB"
     */
    public static String getStorageInfo(String path) {
        StatFs statFs = new StatFs(getStatFsPath(path));
        // The long getters keep block count times block size from overflowing on large cards.
        long blockSize = statFs.getBlockSizeLong();
        return "可用 " + getFileSizeString(statFs.getAvailableBlocksLong() * blockSize)
                + " / 共 " + getFileSizeString(statFs.getBlockCountLong() * blockSize);
    }

    /**
     * 读取以 url 缓存在图片缓存目录中的图片，没有时返回 null
     */
    public static Bitmap getSdCardImage(Context context, String url) {
        // The file name is the MD5 of the URL with no extension, the same name doBufferImage
        // writes.
        File file = new File(getImageCachePath(context), MD5Util.getMD5String(url));
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 把图片以 url 为名缓存到图片缓存目录，getSdCardImage 可再读出
     */
    public static void doBufferImage(Context context, String url, Bitmap bitmap) {
        // createDir makes sure the image folder exists before the stream opens.
        File file = new File(createDir(getImageCachePath(context)), MD5Util.getMD5String(url));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result of compress is not checked, so a failed encode can leave an empty or
            // partial file under that name.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private FileUtils() {
    }
}
