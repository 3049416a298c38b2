/*
 * Makes an audio file the device's default phone ringtone through MediaStore and RingtoneManager,
 * giving feedback with toasts. Both methods first query rows flagged as ringtone through
 * ReadMediaStore and stop early when the first one's trimmed path equals the given path.
 * setLocalMusicRing asks for confirmation in a dialog and then updates the file's existing media
 * row, while setMyRingtone inserts a new row and applies it without asking.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telmerex.imusic.dialog.DialogManager;

import java.io.File;
import java.util.List;

public class Ringertone {

	public static boolean setLocalMusicRing(final Context context,
			final String pa) {
		try {
			// A missing file is reported and returns false before any media query runs.
			if (!FileManager.isExists(pa)) {
				Toast.makeText(context, "文件不存在，不能设置铃声!", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			String sql = "is_ringtone=?";
			String[] strs = { "1" };
			List<Song> songs = new ReadMediaStore().readDataFromSystem(context,
					sql, strs);
			// Only the first ringtone row is compared, so another row matching the path does not
			// stop the process.
			if (songs != null && songs.size() > 0
					&& songs.get(0).getFileUrl().trim().equals(pa)) {
				Toast.makeText(context, "已设为默认手机铃声,无需重复设置!",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// The dialog does not block: the true returned below means the dialog was shown, not
			// that the ringtone was set.
			DialogManager.showAlertDialog(context, "提示", "确定设置为您的默认来电铃声？",
					"确定", new DialogManager.IClickListener() {

						@Override
						public boolean click(Dialog dialog, View v) {
							ContentValues values = new ContentValues();
							Uri u = MediaStore.Audio.Media
									.getContentUriForPath(pa);
							Cursor c = context.getContentResolver().query(u,
									null, MediaStore.MediaColumns.DATA + "=?",
									new String[] { pa }, null);
							// The query passes no projection, and the value in column 0 is parsed
							// as the row id that is appended to the table URI below.
							if (c.moveToFirst() && c.getCount() > 0) {
								String tString = c.getString(0);

								// The row is re-flagged as a ringtone only, clearing its
								// notification, alarm and music flags.
								values.put(MediaStore.Audio.Media.IS_RINGTONE,
										true);
								values.put(
										MediaStore.Audio.Media.IS_NOTIFICATION,
										false);
								values.put(MediaStore.Audio.Media.IS_ALARM,
										false);
								values.put(MediaStore.Audio.Media.IS_MUSIC,
										false);
								context.getContentResolver().update(u, values,
										MediaStore.MediaColumns.DATA + "=?",
										new String[] { pa });

								Uri mUri = ContentUris.withAppendedId(u,
										Long.valueOf(tString));
								RingtoneManager.setActualDefaultRingtoneUri(
										context, RingtoneManager.TYPE_RINGTONE,
										mUri);
								Toast.makeText(context, "设置手机铃声成功!",
										Toast.LENGTH_SHORT).show();
							} else {
								// Reaching this branch means the file exists on disk but has no
								// media row for that path.
								Log.e("aa", "多媒体数据中无数据");
								Toast.makeText(context, "文件不存在，不能设置手机铃声!",
										Toast.LENGTH_SHORT).show();
							}
							return true;
						}
					}, "取消", new DialogManager.IClickListener() {

						@Override
						public boolean click(Dialog dialog, View v) {
							return true;
						}
					});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void setMyRingtone(Context context, String pa) {
		String sql = "is_ringtone=?";
		String[] strs = { "1" };
		List<Song> songs = new ReadMediaStore().readDataFromSystem(context,
				sql, strs);
		if (songs != null && songs.size() > 0
				&& songs.get(0).getFileUrl().trim().equals(pa)) {
			Toast.makeText(context, "已设为默认手机铃声,无需重复设置!", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// A new media row is inserted each time without looking for an existing row for the same
		// path.
		File sdfile = new File(pa);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA,
				sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media
				.getContentUriForPath(sdfile.getAbsolutePath());
		// The URI returned by insert is passed straight to RingtoneManager as the new default.
		Uri newUri = context.getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE, newUri);
		Toast.makeText(context, "设置振铃成功!", 1000).show();
	}

}
