/*
 * Supplies picture pages for a ViewFlow from a list of Active items. setData swaps the list and
 * notifies observers, which makes the flow reload its views. Each page's own click then calls the
 * listener set through setOnItemClickListener.
 */
package com.telmerex.imusic.controller.lottery;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Active;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * Pictures of the top ads of the prize activities, one page of the ViewFlow each. The flow does
 * not report taps, so each picture passes its own to the listener.
 */
public class LotteryFlowViewAdapter extends BaseAdapter {
	private final Context context;
	private List<Active> data;
	private AdapterView.OnItemClickListener onItemClickListener;

	public LotteryFlowViewAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Active> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// Before setData there is no list, and that counts as zero pages, so the flow shows
		// nothing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A page view handed back by the flow is reused; a new one is inflated only when none
			// is given.
			convertView = View.inflate(context, R.layout.lottery_item_viewflow, null);
		}
		SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.viewflow_img);
		Active item = data.get(position);
		// An empty icon address leaves the image view as it was.
		if (!TextUtils.isEmpty(item.icon)) {
			image.setImageURI(Uri.parse(item.icon));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The listener gets no parent view, and the position is also passed as the id.
					onItemClickListener.onItemClick(null, v, position, position);
				}
			}
		});
		return convertView;
	}
}
