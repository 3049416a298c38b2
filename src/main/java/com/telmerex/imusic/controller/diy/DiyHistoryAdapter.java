/*
 * Shows saved search keywords as list rows, each with a delete icon. Tapping delete drops that
 * entry from the in-memory list, rewrites the comma-joined "keyword" preference without it, and
 * refreshes the list. Rows are reused through a HistoryViewHolder kept in each view's tag. setData
 * swaps the list and clearData empties it; both trigger a redraw.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;

import java.util.List;

public class DiyHistoryAdapter extends BaseAdapter{
	private Context context;
	private List<String> data;
	private SharedPreferences spf;
	
	/**
	 * The list is stored by reference, so clearData and row deletes also change the caller's list.
	 */
	public DiyHistoryAdapter(Context context,List<String> data,SharedPreferences spf) {
		super();
		this.context = context;
		this.data = data;
		this.spf = spf;
	}

	private boolean mBusy = false;

	public void setFlagBusy(boolean isBusy){
		this.mBusy = isBusy;
	}
	
	public void setData(List<String> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
	public void clearData(){
		this.data.clear();
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list reports zero rows instead of failing.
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
	public View getView(final int position, View v, ViewGroup parent) {
		final String info = data.get(position);
		HistoryViewHolder vh = null;
		// A null view means no recycled row is available, so one is inflated and its holder is
		// built once and stored in the tag; otherwise the stored holder is reused.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.diy_history_list_item, null);
			vh = new HistoryViewHolder();
			getViewHolder(v, vh);
			v.setTag(vh);
		}else {
			vh = (HistoryViewHolder) v.getTag();
		}
		vh.textview_diy_history_name.setText(info);
		vh.iv_history_item_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 删除
				data.remove(position);
				String str = spf.getString("keyword", "");
				System.out.println("-------------------str:"+str);
				String[] strs = str.split(",");
				SharedPreferences.Editor edit = spf.edit();
				String str1 = "";
				// Rebuilds the preference value from every entry not equal to this row's text,
				// each followed by a comma; for example "a,b,c" with "b" deleted becomes "a,c,".
				for (String string : strs) {
					if (!string.equals(info)) {
						System.out.println("------------------aaaaaaaaaaaaaaaaaaaaaaaa");
						str1 = str1+string+",";
					}
				}
				System.out.println("------------------str1"+str1);
				if (str1 == null) {
					edit.putString("keyword", str);
				}else {
					edit.putString("keyword", str1);
				}
				edit.commit();
				notifyDataSetChanged();
			}
		});
		v.setFocusable(false);
		return v;
	}
	void getViewHolder(View v, HistoryViewHolder vh) {
		vh.textview_diy_history_name = (TextView) v.findViewById(R.id.textview_diy_history_name);
		vh.iv_history_item_delete = (ImageView) v.findViewById(R.id.iv_history_item_delete);
		
	}
}
