/*
 * A horizontal layout wraps one inflated dialog button: it shows the button's text and always
 * reports itself as focused. The nested LoadImage task fetches an image over HTTP on a background
 * thread, decodes it on the UI thread into the given ImageView, and stores the bitmap in a static
 * map. That map is keyed by URL and shared by every instance.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.DialogElement;
import com.fenberen.imusicdiy.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DlgExtButton extends LinearLayout {

	private TextView tView;
	private float scale;
	private static HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast: with scale 1.5, dip 3 gives
	 * 4.5 + 0.5 = 5.0, so 5.
	 */
	public int dip2px(int dip) {
		return (int)(dip * scale + 0.5f);
	}
	
	public DlgExtButton(Context context, DialogElement.Button button) {
		super(context);
		View.inflate(context, R.layout.dialog_ext_btn_diy, this);
		tView = (TextView) findViewById(R.id.txtvipdiy);
		// With a null button or null text, the label keeps whatever text the inflated layout
		// defines.
		if (null!=button && null!=button.text) {
			tView.setText(button.text);
		}
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	class LoadImage extends AsyncTask<Void, Void, byte[]> {

		private ImageView itemIcon;
		private String imageUrl;

		public LoadImage(ImageView itemIcon, String imageUrl) {
			this.itemIcon = itemIcon;
			this.imageUrl = imageUrl;
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			byte[] data = null;
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(5000);
				InputStream is = connection.getInputStream();
				data = readInputStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// Runs on the UI thread; the bitmap is cached only after it was set on the view, and
			// OutOfMemoryError while decoding is caught so a large image cannot crash the dialog.
			if (result != null) {
				try {
					Bitmap bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
					itemIcon.setImageBitmap(bmp);
					icons.put(imageUrl, bmp);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * Copies the whole stream in 1024-byte chunks until read returns -1; an empty body yields
		 * a zero-length array.
		 */
		public byte[] readInputStream(InputStream is) throws Exception {
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			bos.close();
			byte[] data = bos.toByteArray();
			return data;
		}
	}
}
