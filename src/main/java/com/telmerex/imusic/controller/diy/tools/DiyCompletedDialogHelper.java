/*
 * Lets the user apply a finished DIY audio file as the ringtone, the notification sound, the
 * alarm, or all three. setDiyTipDialog loads the option labels into the static adItems array and
 * lists them in a MainDialog held in the static OpenDialog. The item listener dismisses that
 * dialog and calls setRingtone with the RingtoneManager type that matches the row position.
 * setRingtone records the file in MediaStore with the matching flag set, makes its content URI the
 * system default and shows a toast.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.dialog.MainDialog;
import com.fenberen.imusicdiy.R;

import java.io.File;

public class DiyCompletedDialogHelper {
	public static final int RING_RINGTONE = 0;//铃声

	//通知
	public static final int RING_NOTIFICATION = 1;
	//闹钟
	public static final int RING_ALARM = 2;
	//所有内容
	public static final int RING_MUSIC = 3;

	ListView adList;

	/**
	 * Option labels shared with the adapter; setDiyTipDialog must fill them before the list is
	 * drawn.
	 */
	static String[] adItems = null;
	static AdListAdapter adAdapter;
	/**
	 * Dialog from the latest setDiyTipDialog call; the item listener dismisses whichever dialog is
	 * stored here.
	 */
	private static MainDialog OpenDialog = null;

	public static void setRingtone(Context context, int type, File toneFile) {
		// A null file does nothing. Any type other than the four handled leaves every flag false,
		// the target column name empty and the toast text empty.
		if (toneFile != null) {

			String rType = "";
			String mSuccessfulString = "";
			boolean ringtone = false;
			boolean noti = false;
			boolean alarm = false;
			boolean music = false;
			switch (type) {
				case RingtoneManager.TYPE_RINGTONE:
					rType = MediaStore.Audio.AudioColumns.IS_RINGTONE;
					mSuccessfulString = "设置来电铃声成功！";
					ringtone = true;
					break;
				case RingtoneManager.TYPE_NOTIFICATION:
					rType = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
					mSuccessfulString = "设置通知铃声成功！";
					noti = true;
					break;
				case RingtoneManager.TYPE_ALARM:
					rType = MediaStore.Audio.AudioColumns.IS_ALARM;
					mSuccessfulString = "设置闹钟铃声成功！";
					alarm = true;
					break;
				// TYPE_ALL sets no target column, so an existing row keeps all its flags and a new
				// row is marked only as music.
				case RingtoneManager.TYPE_ALL:
					mSuccessfulString = "设置全部铃声成功！";
					music = true;
					break;
			}
			Uri uri;
			String fileName = toneFile.getAbsolutePath();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, fileName);
			values.put(MediaStore.MediaColumns.TITLE, toneFile.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtone);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, noti);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, alarm);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, music);

			Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(fileName);
			System.out.println("====>name:" + fileName);
			// Finds rows whose DATA equals the absolute path and reads the ID and the four flag
			// columns.
			Cursor cursor = context.getContentResolver().query(
					audioUri,
					new String[]{MediaStore.MediaColumns._ID, MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.IS_MUSIC}, MediaStore.MediaColumns.DATA + "=?",
					new String[]{fileName}, null);
			if (cursor.moveToFirst()) {
				// For each match, the row's current flags are copied into values, except the
				// target column, which is forced true. For example, asking for a notification
				// sound on a row with IS_RINGTONE 1 keeps IS_RINGTONE 1 and sets IS_NOTIFICATION
				// true. With several rows, the last row's flags and ID win.
				do {
					uri = ContentUris.withAppendedId(audioUri, Long.valueOf(cursor.getString(0)));
					for (int i = 1; i < cursor.getColumnCount(); i++) {
						System.out.println("====>name:" + cursor.getColumnName(i) + "=" + cursor.getString(i));
						if (cursor.getColumnName(i).equals(rType)) {
							values.put(rType, true);
						} else {
							values.put(cursor.getColumnName(i), cursor.getString(i));
						}
					}
				} while (cursor.moveToNext());
				// Updates every row with that path in one call, using the merged values.
				context.getContentResolver().update(audioUri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{fileName});

			} else {
				// With no existing row, a new one is inserted and the URI it returns becomes the
				// default.
				uri = context.getContentResolver().insert(audioUri, values);
			}


			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Makes uri the system default for this type, or for all three types under TYPE_ALL.
			if (type == RingtoneManager.TYPE_ALL) {
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
			} else {
				RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
			}
			Toast.makeText(context.getApplicationContext(), mSuccessfulString, Toast.LENGTH_SHORT).show();
		}
	}

	public void setDiyTipDialog(final Context context, final File file, String tone_name) {
		// context must be an Activity because AdListAdapter casts it. Cancel gets no listener, so
		// it just closes the dialog.
		adItems = context.getResources().getStringArray(R.array.dir_completed_optr);
		ListView options = new ListView(context);
		options.setDividerHeight(0);

		options.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		options.setAdapter(new AdListAdapter(context));
		options.setOnItemClickListener(new OnAdItemClicklster(context, file));
		OpenDialog = DialogManager.createDialog(context);
		OpenDialog.setTitle(tone_name);
		OpenDialog.setContentView(options);
		OpenDialog.setCancelButton("取消", null);
		OpenDialog.show();
	}


	/**
	 * Row count and labels come from the static adItems, and item IDs equal positions.
	 */
	class AdListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AdListAdapter(Context context) {
			Activity activity = (Activity) context;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return adItems.length;
		}

		@Override
		public Object getItem(int position) {
			return adItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String adItem = adItems[position];
			Holder mHolder;

			// Recycled rows reuse the Holder stored as the view's tag instead of looking up their
			// children again.
			if (null == convertView) {
				mHolder = new Holder();
				convertView = inflater.inflate(R.layout.ashowdialog, null);
				mHolder.line = convertView.findViewById(R.id.line);
				mHolder.name = (TextView) convertView.findViewById(R.id.col_name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}

			mHolder.name.setText(adItem);
			// Reset to visible first because a recycled view may come from the last row; only the
			// last row hides its bottom separator.
			mHolder.line.setVisibility(View.VISIBLE);

			if (position == adItems.length - 1) {
				mHolder.line.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's label and separator views.
	 */
	private class Holder {
		public TextView name;
		public View line;
	}

	static class OnAdItemClicklster implements AdapterView.OnItemClickListener {
		Context context;
		private FullScreenTransProgressDlg mProgressDialog;
		File file;

		public OnAdItemClicklster(Context context, File file) {
			this.context = context;
			this.file = file;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			OpenDialog.dismiss();
			System.out.println("~~~~~~~~~~~~~position~~~~~~~~~" + position);
			System.out.println("~~~~~~~~~~~~~id~~~~~~~~~" + id);
			// Built once per listener and reused on later clicks.
			if (mProgressDialog == null) {
				mProgressDialog = new FullScreenTransProgressDlg(context);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setTitle(R.string.cr_open_loading);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
			}

			// Positions 0 to 3 map to ringtone, notification, alarm and all; any other position
			// only closes the dialog.
			switch (position) {
				case 0:
					DiyCompletedDialogHelper.setRingtone(context, RingtoneManager.TYPE_RINGTONE, file);
					System.out.println("~~~~~~~~~~~~~振铃~~~~~~~~~0");
					break;
				case 1:
					DiyCompletedDialogHelper.setRingtone(context, RingtoneManager.TYPE_NOTIFICATION, file);
					System.out.println("~~~~~~~~~~~~~~短信~~~~~~~~1");
					break;
				case 2:
					DiyCompletedDialogHelper.setRingtone(context, RingtoneManager.TYPE_ALARM, file);
					System.out.println("~~~~~~~~~~~~~闹铃~~~~~~~~~2");
					break;
				case 3:
					DiyCompletedDialogHelper.setRingtone(context, RingtoneManager.TYPE_ALL, file);
					System.out.println("~~~~~~~~~~~~~~全部~~~~~~~~3");
					break;
			}
		}


	}
}
