/*
 * Makes an audio file the phone's default ringtone through MediaStore and RingtoneManager, and
 * checks whether it already is. Both paths resolve the file to its media row URI with getMediaUri.
 * isDefault therefore matches only when the default was set to that same row URI.
 */
package com.telmerex.globalLibrary.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.telmerex.imusic.model.PlayModel;

/**
 * 设置和判断手机的默认来电铃声
 */
public class RingUtil {

	/**
	 * 把文件设为默认来电铃声：媒体库中已有该文件时标为铃声，否则以歌曲信息新建一条。
	 */
	public static boolean setDefaultRing(Context context, String path, PlayModel item) {
		try {
			Uri uri = getMediaUri(context, path);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			if (uri != null) {
				context.getContentResolver().update(uri, values, null, null);
			} else {
				values.put(MediaStore.MediaColumns.DATA, path);
				values.put(MediaStore.MediaColumns.TITLE, item.musicName);
				values.put(MediaStore.Audio.Media.ARTIST, item.songerName);
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
				// getContentUriForPath chooses the internal or external audio table from the path;
				// a null result from insert leads to false below.
				uri = context.getContentResolver().insert(
						MediaStore.Audio.Media.getContentUriForPath(path), values);
			}
			if (uri == null) {
				return false;
			}
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 文件是否是当前的默认来电铃声
	 */
	public static boolean isDefault(Context context, String path) {
		Uri current = RingtoneManager.getActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE);
		if (current == null) {
			return false;
		}
		Uri uri = getMediaUri(context, path);
		return uri != null && uri.equals(current);
	}

	/**
	 * 文件在媒体库中的地址，不在媒体库中时为 null
	 */
	private static Uri getMediaUri(Context context, String path) {
		// The lookup uses the exact DATA path, so the same file written as a different path string
		// is not found.
		Uri base = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor cursor = context.getContentResolver().query(base,
				new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=?",
				new String[] { path }, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? ContentUris.withAppendedId(base, cursor.getLong(0)) : null;
		} finally {
			cursor.close();
		}
	}
}
