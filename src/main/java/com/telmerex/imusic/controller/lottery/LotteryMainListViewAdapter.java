/*
 * Renders each Active as a lottery_item_active row showing the title, description, start date, a
 * status badge and an optional logo. setData only stores the list reference, so the owner must
 * attach or refresh the adapter afterwards; LotteryMainActivity calls setData and then setAdapter.
 * Row views are recycled through a ViewHolder kept in each row's tag.
 */
package com.telmerex.imusic.controller.lottery;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Active;
import com.fenberen.xjiting.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class LotteryMainListViewAdapter extends BaseAdapter {

	private List<Active> data;
	private final Context context;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public LotteryMainListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setData has run.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Active, so callers index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lottery_item_active,
					null);
			holder = new ViewHolder();
			holder.img = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView
					.findViewById(R.id.description);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.statusTv = (TextView) convertView
					.findViewById(R.id.statusTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getView is only asked for positions below getCount, so data is non-null whenever rows
		// exist.
		if (!data.isEmpty()) {
			Active item = data.get(position);
			holder.title.setText(item.name);
			holder.description.setText(item.desc);

			try {
				if (item.fromDate != null) {
					// Parses the start text with the yyyy-MM-dd pattern and prints it back in the
					// same pattern. parse(String) ignores text after the date, so any time-of-day
					// part is dropped. Text that fails to parse only prints the exception.
					String formatted = dateFormat.format(dateFormat.parse(item.fromDate));
					holder.time.setText(formatted);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 活动状态
			String status = item.status;
			try {
				// Three status strings are recognized: in progress, ended and not started. Any
				// other value leaves the badge exactly as the view already had it.
				if ("进行中".equals(status)) {
					holder.statusTv.setText("进行中");
					holder.statusTv
							.setBackgroundResource(R.drawable.iting_v2_btn_fill_selector);
					holder.statusTv.setTextColor(Color.WHITE);
				} else if ("已结束".equals(status)) {
					holder.statusTv.setText("已结束");
					holder.statusTv
							.setBackgroundResource(R.drawable.iting_v2_lottery_status_end_btn_shape);
					holder.statusTv.setTextColor(Color.WHITE);
				} else if ("未开始".equals(status)) {
					holder.statusTv.setText("未开始");
					// Alpha 0x69 is 105 of 255, so the not-started text is white at about 41%
					// opacity.
					int color = Color.argb(0x69, 0xff, 0xff, 0xff);
					holder.statusTv.setTextColor(color);
					holder.statusTv
							.setBackgroundResource(R.drawable.iting_v2_btn_fill_selector);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			// A null logo hides the image. An empty logo keeps the image visible but sets no URI.
			if (item.logo == null) {
				holder.img.setVisibility(View.GONE);
			} else {
				holder.img.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(item.logo))
					holder.img.setImageURI(Uri.parse(item.logo.toString()));
			}

		}

		return convertView;
	}

	public void setData(List<Active> data) {
		this.data = data;
	}

	private class ViewHolder {
		public SimpleDraweeView img;
		public TextView title;
		public TextView description;
		public TextView time;
		public TextView statusTv;// 活动状态
	}

}
