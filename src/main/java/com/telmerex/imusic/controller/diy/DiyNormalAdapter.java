/*
 * Displays a ranked list of rings, each row showing its one-based rank, name and singer. The first
 * three ranks get a highlight color. When setFlagNew(true) was called before drawing, those ranks
 * also show a "new" tag; later ranks use the regular color and hide the tag. Rows are recycled
 * through the inner ViewHolder stored in the view tag. The row checkbox's drawable follows the
 * global theme at the moment the holder is made. setData swaps the list and redraws.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.imusicdiy.R;

import java.util.List;

public class DiyNormalAdapter extends BaseAdapter {
	private Context context;
	private List<Ring> data;

	private boolean mBusy = false;
	private boolean isFlagNew = false;
	private FullScreenTransProgressDlg mProgressDialog;

	public DiyNormalAdapter(Context context, List<Ring> data) {
		super();
		this.context = context;
		this.data = data;
	}

	public void setFlagBusy(boolean isBusy) {
		this.mBusy = isBusy;
	}
	public void setFlagNew(boolean isFlagNew) {
		this.isFlagNew = isFlagNew;
	}
	/**
	 * Replaces the list reference and redraws; getCount treats a null list as zero rows.
	 */
	public void setData(List<Ring> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View v, ViewGroup parent) {
		final Ring ring = data.get(position);
		final int pos = position;
		ViewHolder vh = null;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.diy_normal_list_item, null);
			vh = new ViewHolder();
			getViewHolder(v, vh);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		// The rank is position plus one, so position 0 shows "1".
		vh.textview_diy_no.setText(String.valueOf(position + 1));
		// Positions 0, 1 and 2 (ranks 1 to 3) take the highlight branch.
		if (pos < 3) {
			vh.textview_diy_no.setTextColor(context.getResources().getColor(R.color.diy_green_color));
			if (isFlagNew) {
				vh.iv_diy_tag_new.setVisibility(View.VISIBLE);
			}
		}else {
			vh.textview_diy_no.setTextColor(context.getResources().getColor(R.color.diy_tag_text_color));
			// Hiding the tag here matters because a recycled row that once held a top-three item
			// may still be showing it.
			vh.iv_diy_tag_new.setVisibility(View.GONE);
		}
		vh.textview_diy_name.setText(ring.resName);
		vh.textview_diy_singer.setText(ring.singer);
		return v;
	}

	void getViewHolder(View v, ViewHolder vh) {
		vh.textview_diy_no = (TextView) v.findViewById(R.id.textview_diy_no);
		vh.textview_diy_name = (TextView) v.findViewById(R.id.textview_diy_name);
		vh.textview_diy_singer = (TextView) v.findViewById(R.id.textview_diy_singer);
		vh.layout_diy_item = (LinearLayout) v.findViewById(R.id.layout_diy_item);
		vh.iv_diy_tag_new = (ImageView) v.findViewById(R.id.iv_diy_tag_new);
		vh.cr_check = (CheckBox) v.findViewById(R.id.cr_check);
     	// Theme 0 gives the red checkbox style and any other value gives green. This runs only
     	// when a holder is first built, so existing rows keep their drawable if the theme later
     	// changes.
     	if (DIYMainActivity.mTheme == 0) {
			vh.cr_check.setButtonDrawable(R.drawable.checkbox_diybatch_red);
		}else {
			vh.cr_check.setButtonDrawable(R.drawable.checkbox_diybatch_green);
		}
	}

	/**
	 * This nested class is the one getView uses, not the package-level ViewHolder.
	 */
	class ViewHolder {
		TextView textview_diy_no;
		TextView textview_diy_name;
		TextView textview_diy_singer;
		LinearLayout layout_diy_item;
		ImageView iv_diy_tag_new;
		CheckBox cr_check;
	}
}
