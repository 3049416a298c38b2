/*
 * Queries the device's audio media store with a caller-given filter and returns one Song for each
 * matching row, holding only the file's path.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取系统媒体库中的音频
 */
public class ReadMediaStore {

	/**
	 * 按条件查询媒体库中的音频，如 "is_ringtone=?"、{"1"}
	 */
	public List<Song> readDataFromSystem(Context context, String selection, String[] selectionArgs) {
		List<Song> songs = new ArrayList<Song>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
		// When the query returns no cursor, the result is an empty list, the same as when nothing
		// matches.
		if (cursor == null) {
			return songs;
		}
		// The cursor is closed in finally, so it is released even if reading a row throws.
		try {
			while (cursor.moveToNext()) {
				Song song = new Song();
				song.setFileUrl(cursor.getString(0));
				songs.add(song);
			}
		} finally {
			cursor.close();
		}
		return songs;
	}
}
