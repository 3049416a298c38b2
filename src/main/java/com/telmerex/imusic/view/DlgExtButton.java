/*
 * Inflates dialog_ext_btn and, when the button and its text are both non-null, shows that text in
 * the txtvip label. The view reports itself as focused at all times. An inner AsyncTask fetches an
 * image with HTTP GET on a background thread, then decodes it on the UI thread into a given
 * ImageView. The decoded bitmap is also stored in a static per-URL map shared by every instance.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.DialogElement;
import com.fenberen.xjiting.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DlgExtButton extends LinearLayout {

	private TextView vipText;
	/**
	 * Static, so entries are shared across all buttons and outlive any single one. They are keyed
	 * by the full URL string.
	 */
	private static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	public DlgExtButton(Context context, final DialogElement.Button button) {
		super(context);
		View.inflate(context, R.layout.dialog_ext_btn, this);
		vipText = (TextView) findViewById(R.id.txtvip);
		if (button != null && button.text != null) {
			vipText.setText(button.text);
		}
	}
	
	@Override
	public boolean isFocused() {
		// Returns true whatever the real focus state is, so any code asking this view whether it
		// is focused always gets yes.
		return true;
	}

	class LoadImage extends AsyncTask<Void, Void, byte[]> {

		private ImageView imageView;
		private String url;

		public LoadImage(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			byte[] bs = null;
			try {
				/* 通过URL取得HttpURLConnection */

				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();

				conn.setRequestMethod("GET");
				/* 连接超时 */
				conn.setConnectTimeout(5000);
				/* 取得inputStream，并读取流中的数据 */
				InputStream is = conn.getInputStream();
				bs = this.readInputStream(is);
				/* 关闭InputStream */
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bs;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if (result != null) {

				try {
					Bitmap bm = BitmapFactory.decodeByteArray(result, 0,
							result.length);
					imageView.setImageBitmap(bm);
					imageCache.put(url, bm);
				} catch (OutOfMemoryError err) {
					err.printStackTrace();
				}  catch (Exception err) {
					err.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * Copies the stream in 1 KB chunks until read returns -1. For example, a 3000-byte body
		 * arrives in reads of 1024, 1024 and 952 bytes.
		 */
		public byte[] readInputStream(InputStream inStream) throws Exception {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			return outStream.toByteArray();
		}
	}

}
