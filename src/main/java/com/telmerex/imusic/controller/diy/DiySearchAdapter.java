/*
 * Binds a list of ResBase results to list rows. Each row is inflated from diy_normal_list_item
 * once and then reused through a ViewHolder kept in the row's tag. The list is held by reference,
 * so clearData empties the caller's own list, and setData switches which list the rows read. Both
 * calls refresh the list view. Each row shows its number counted from 1, so position 0 reads "1".
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.imusicdiy.R;

import java.util.List;

/**
 * Search result rows: name, and the singer of a Ring or the description of any other resource.
 */
public class DiySearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list the rows read. It is assigned as passed and may be null, which getCount reports as
	 * zero rows.
	 */
	private List<ResBase> data;

	public DiySearchAdapter(Context context, List<ResBase> data) {
		super();
		this.context = context;
		this.data = data;
	}

	public void setData(List<ResBase> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Empties the held list in place, so every other holder of the same list sees it empty too.
	 */
	public void clearData() {
		if (data != null) {
			data.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Unlike getCount, this expects a non-null list and a position below its size.
	 */
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ResBase res = data.get(position);
		ViewHolder vh;
		// Only a newly inflated row gets its check box tint. mTheme 0 gives the red box and any
		// other value the green one. A reused row keeps the tint it was built with.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.diy_normal_list_item, null);
			vh = new ViewHolder();
			vh.layout_diy_item = (LinearLayout) v.findViewById(R.id.layout_diy_item);
			vh.textview_diy_name = (TextView) v.findViewById(R.id.textview_diy_name);
			vh.textview_diy_singer = (TextView) v.findViewById(R.id.textview_diy_singer);
			CheckBox check = (CheckBox) v.findViewById(R.id.cr_check);
			if (DIYMainActivity.mTheme == 0) {
				check.setButtonDrawable(R.drawable.checkbox_diybatch_red);
			} else {
				check.setButtonDrawable(R.drawable.checkbox_diybatch_green);
			}
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		// A recycled row must not keep the tick of the row the user tapped before.
		((CheckBox) v.findViewById(R.id.cr_check)).setChecked(false);
		((TextView) v.findViewById(R.id.textview_diy_no)).setText(String.valueOf(position + 1));
		vh.textview_diy_name.setText(res.resName);
		if (res instanceof Ring) {
			vh.textview_diy_singer.setText(((Ring) res).singer);
		} else {
			vh.textview_diy_singer.setText(res.resDesc);
		}
		return v;
	}
}
