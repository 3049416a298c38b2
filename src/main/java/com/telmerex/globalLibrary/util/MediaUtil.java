/*
 * Feeds audio files to the platform media scanner and reads songs back from MediaStore. A scan
 * walks the given tree for known audio suffixes and passes all paths in one scanFile call. It
 * sends what=1 to the handler once every path has been reported. Queries combine an is_music
 * filter with the caller's selection and map each row to a MusicInfo.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 系统媒体库：扫描文件进媒体库，读取其中的歌曲。
 */
public class MediaUtil {

	/**
	 * File names are lower-cased before comparison, so ".MP3" matches as well.
	 */
	private static final String[] AUDIO_SUFFIXES = { ".mp3", ".flac", ".ape", ".wav", ".wma",
			".aac", ".m4a", ".ogg", ".amr" };

	/**
	 * 媒体库中的一首歌曲
	 */
	public static class MusicInfo {
		public String name;
		public String album;
		public String artist;
		public String path;
		public long size;
		public int duration;
	}

	/**
	 * 扫描整个存储卡的音频文件进媒体库，完成后向 handler 发送 what=1。
	 */
	public static void scanMedia(Context context, Handler handler) {
		scanMediaFile(context, Environment.getExternalStorageDirectory().getPath(), handler);
	}

	/**
	 * 扫描指定的文件或目录（含子目录）中的音频文件进媒体库，完成后向 handler 发送 what=1。
	 */
	public static void scanMediaFile(Context context, String fileDirs, final Handler handler) {
		List<String> paths = new ArrayList<String>();
		File file = new File(fileDirs);
		if (file.isDirectory()) {
			collectAudioFiles(file, paths);
		} else {
			// A single file is scanned whatever its suffix; only directory walks filter by
			// AUDIO_SUFFIXES.
			paths.add(file.getPath());
		}
		if (paths.isEmpty()) {
			// With nothing to scan, the completion message is sent at once, because no scan
			// callback would ever arrive.
			handler.sendEmptyMessage(1);
			return;
		}
		final int total = paths.size();
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				paths.toArray(new String[total]), null,
				new MediaScannerConnection.OnScanCompletedListener() {
					private int scanned = 0;

					@Override
					public synchronized void onScanCompleted(String path, Uri uri) {
						scanned++;
						if (scanned == total) {
							handler.sendEmptyMessage(1);
						}
					}
				});
	}

	private static void collectAudioFiles(File dir, List<String> paths) {
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable directory, and such a directory is skipped.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collectAudioFiles(f, paths);
			} else {
				String name = f.getName().toLowerCase(Locale.US);
				for (String suffix : AUDIO_SUFFIXES) {
					if (name.endsWith(suffix)) {
						paths.add(f.getPath());
						break;
					}
				}
			}
		}
	}

	/**
	 * 读取媒体库中的音乐（is_music），可再加 selection 条件和排序。
	 */
	public static List<MusicInfo> getSystemMediaInfo(Context context, String selection,
			String[] selectionArgs, String sortOrder) {
		List<MusicInfo> list = new ArrayList<MusicInfo>();
		String where = MediaStore.Audio.Media.IS_MUSIC + "!=0";
		if (!TextUtils.isEmpty(selection)) {
			where += " and (" + selection + ")";
		}
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION },
				where, selectionArgs, sortOrder);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				MusicInfo info = new MusicInfo();
				// The column indexes follow the projection order above, so changing one means
				// changing the other.
				info.name = cursor.getString(0);
				info.album = cursor.getString(1);
				info.artist = cursor.getString(2);
				info.path = cursor.getString(3);
				info.size = cursor.getLong(4);
				info.duration = cursor.getInt(5);
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
