/*
 * Feeds a grid with one tile per Guessyoulike entry. getCount sizes the grid from the list.
 * getView inflates the album tile layout only when no recycled view is offered, caches its four
 * child views in a ViewHolder stored as the view's tag, and fills the name, description, listen
 * count and picture. The list reference is stored as given, so the caller's later changes to it
 * appear once the grid is told to refresh.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 猜你喜欢: playlist tiles. The grid's item click opens the playlist.
 */
public class GuessLikeAdapter extends BaseAdapter {
	Context context;
	List<Guessyoulike> guessyoulikes;

	public GuessLikeAdapter(Context context, List<Guessyoulike> guessyoulikes) {
		this.context = context;
		this.guessyoulikes = guessyoulikes;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid. getItem and getView are reached only for positions
		// below this count, so they never see the null list.
		return guessyoulikes == null ? 0 : guessyoulikes.size();
	}

	@Override
	public Object getItem(int position) {
		return guessyoulikes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows its slot and not its playlist when the
		// order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Guessyoulike item = guessyoulikes.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the grid's layout params are not applied while
			// inflating.
			convertView = LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_ablums, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.txt_desc);
			holder.descText = (TextView) convertView.findViewById(R.id.txt_singername);
			holder.listenCountText = (TextView) convertView.findViewById(R.id.txtlistencount);
			holder.logoImage = (SimpleDraweeView) convertView.findViewById(R.id.imglogo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(item.name);
		holder.descText.setText(item.desc);
		// String.valueOf matters here: an int passed straight to setText would be read as a string
		// resource id.
		holder.listenCountText.setText(String.valueOf(item.listen_count));
		// An empty or null picture URL skips the load, so Uri.parse only ever sees text.
		if (!TextUtils.isEmpty(item.pic_url)) {
			holder.logoImage.setImageURI(Uri.parse(item.pic_url));
		}
		return convertView;
	}

	/**
	 * Caches the looked-up child views on the tile, so a recycled tile skips four findViewById
	 * calls.
	 */
	class ViewHolder {
		TextView nameText;
		TextView descText;
		TextView listenCountText;
		SimpleDraweeView logoImage;
	}
}
