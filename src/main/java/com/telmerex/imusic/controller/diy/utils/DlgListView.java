/*
 * A list view offers a set of dialog buttons as a single choice. The current choice is kept twice,
 * in selectedBtn and in each button's isDefault flag, and a click rewrites both and redraws the
 * rows so the check mark moves. The adapter draws each button's text as HTML, turns a "[VIP]"
 * marker into a badge, and shows the check mark for flagged buttons. Callers read the result
 * through getSelectedButton. LoadImage works as in the extended button: it downloads, decodes and
 * caches icons in a static map keyed by URL.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.DialogElement;
import com.fenberen.imusicdiy.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class DlgListView extends ListView {

	private final List<DialogElement.Button> buttons;
	private DlgListAdapter adapter;
	private DialogElement.Button selectedBtn;
	private static HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
	
	public DlgListView(Context context, List<DialogElement.Button> buttons) {
		super(context);
		this.buttons = buttons;
		adapter = new DlgListAdapter();
		// Runs before the adapter is attached, so getSelectedButton is meaningful right after
		// construction; it picks the first flagged button, but every flagged button still shows a
		// check mark until the first click.
		setSeletedButton(this.buttons);
		setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every flag first, so after any click exactly one button is marked, even
				// if the list started with several defaults.
				for (DialogElement.Button button : DlgListView.this.buttons) {
					button.isDefault = false;
				}
				// The click position is used directly as the list index.
				selectedBtn = DlgListView.this.buttons.get(position);
				selectedBtn.isDefault = true;
				adapter.notifyDataSetChanged();
			}
		});
		setDivider(new ColorDrawable(Color.parseColor("#e4e4e4"))); //diy dialog 分割线颜色
		// The height is in pixels, not dip, so the divider stays one physical pixel on every
		// screen density.
		setDividerHeight(1);
	}

	private void setSeletedButton(List<DialogElement.Button> buttons2) {
		for (DialogElement.Button button : buttons2) {
			if (button.isDefault) {
				selectedBtn = button;
				break;
			}
		}
	}

	class DlgListAdapter extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handling works from the position and does not use
			// the id.
			return 0;
		}

		@Override
		public DialogElement.Button getItem(int position) {
			// Positions at or beyond the list size give null, which getView treats as "nothing to
			// draw".
			if (null!=buttons && buttons.size() > position) {
				return buttons.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			return null == buttons ? 0 : buttons.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			DialogElement.Button button = getItem(position);
			// With no button at this position, convertView is returned exactly as passed in.
			if (null != button) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list_item2, null);
					viewholder = initHolder(convertView);
				} else {
					viewholder = (ViewHolder) convertView.getTag();
					// A recycled view that carries no ViewHolder tag cannot be reused, so a fresh
					// row is inflated in its place.
					if (null == viewholder) {
						convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list_item2, null);
						viewholder = initHolder(convertView);
					}
				}
				// The icon is hidden on every row, so icons fetched by LoadImage are not shown in
				// this list.
				viewholder.itemIcon.setVisibility(View.GONE);
				String content = button.text;
				// For example, "Gold[VIP]" is shown as "Gold" with the VIP badge visible; text
				// without the marker hides the badge, which recycled rows need.
				if (content.contains("[VIP]")) {
					content = content.replace("[VIP]", "");
					viewholder.itemVIP.setVisibility(View.VISIBLE);
				} else {
					viewholder.itemVIP.setVisibility(View.GONE);
				}
				// The text is parsed as HTML, so markup such as <b>...</b> is rendered and not
				// shown as literal tags.
				viewholder.itemContent.setText(Html.fromHtml(content));
				// Both branches set visibility because a recycled row still carries the check-mark
				// state of the button it showed before.
				if (button.isDefault) {
					viewholder.showG.setVisibility(View.VISIBLE);
				} else {
					viewholder.showG.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Looks the child views up once and stores them in the row's tag, so later getView calls
		 * on the same row skip findViewById.
		 */
		private ViewHolder initHolder(View convertView) {
			ViewHolder viewholder;
			viewholder = new ViewHolder();
			viewholder.itemIcon = (ImageView) convertView.findViewById(R.id.list_item_icon);
			viewholder.itemContent = (TextView) convertView.findViewById(R.id.list_item_str);
			viewholder.showG = convertView.findViewById(R.id.list_item_showgou);
			viewholder.itemVIP = (ImageView) convertView.findViewById(R.id.list_item_vip);
			convertView.setTag(viewholder);
			return viewholder;
		}

		class ViewHolder {
			ImageView itemIcon;
			TextView itemContent;
			View showG;
			ImageView itemVIP;
		}
	}

	public DialogElement.Button getSelectedButton() {
		// Null when no button started as default and the user has not clicked a row yet.
		return selectedBtn;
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
			if (result != null) {
				try {
					// The cache entry is written only after a successful decode; an
					// OutOfMemoryError is caught so one large image does not crash the list.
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
		 * Reads until read returns -1 in 1024-byte chunks; an empty response produces an empty
		 * array.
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
