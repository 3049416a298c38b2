/*
 * Lists cloud files, showing each file's name and creation date next to a checkbox. Check state
 * lives in checkList, which is parallel to files by index, and checkCount tracks how many entries
 * are checked. checkAll, cancelCheckAll and resetCheckList rebuild checkList to the current file
 * count, while setCheckList changes one slot and moves the count by one.
 */
package com.telmerex.imusic.controller.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.sdk.ecloud.netapi.bean.File;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 云文件列表adapter
 * */
public class CloudMusicAdapter extends BaseAdapter {
    private Context context;
    private List<File> files;
    /**
     * Holds one Boolean per file at the same index and is filled with false in the constructor.
     */
    private List<Boolean> checkList = new ArrayList<Boolean>();
    /**
     * Kept up to date by setCheckList and reset by the bulk methods; it is never recounted from
     * checkList.
     */
    private int checkCount = 0;
    
    public CloudMusicAdapter(Context context, List<File> files) {
    	this.context = context;
        this.files = files;
        if (files != null && files.size() > 0) {
        	for (int i = 0; i < files.size(); i++) checkList.add(false);
        }
    }

    public int getCount() {
        return files != null ? files.size() : 0;
    }
    
    /**
     * Replaces files but not checkList, so after a size change resetCheckList is what realigns the
     * check states.
     */
    public void setData(List<File> files) {
    	this.files = files;
    	notifyDataSetChanged();
    }
    
    public Object getItem(int position) {
        return files != null ? files.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cloud_listview_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.cloud_listview_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.cloud_listview_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.cloud_listview_item_time);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.cloud_listview_item_checkbox);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Guards getItem. When the position is out of range, a recycled row keeps its old text.
        if (position >= 0 && position < getCount()) {
            File file = (File) getItem(position);
            if(file != null){
            	holder.title.setText(file.name);
                holder.time.setText(file.createDate);
            }
        }
        
        holder.checkbox.setVisibility(View.VISIBLE);
        // Only positions that have a checkList entry set the checkbox; otherwise a recycled view
        // keeps the previous row's checked state.
        if (checkList != null && checkList.size() > 0 && position < checkList.size() && position >= 0 ) {
        	holder.checkbox.setChecked(checkList.get(position));
        }
        
        return convertView;
    }

    public class ViewHolder{
    	public ImageView icon;
        public TextView title;
        public TextView time;
        public CheckBox checkbox;
    }

    /**全选*/
    public void checkAll() {
    	// Rebuilds checkList with true for every file and sets checkCount to the file count. For
    	// example, 5 files give five true entries and a count of 5, while no files leave the list
    	// empty and the count at 0.
    	if (checkList != null) {
    		checkList.clear();
    	}
    	checkCount = 0;
    	if (files != null && files.size() > 0) {
    		checkCount = files.size();
    		for (int i = 0; i < files.size(); i++) {
    			checkList.add(true);
    			notifyDataSetChanged();
    		}
    	}
    }
    
    /**全不选*/
	public void cancelCheckAll() {
		// Rebuilds checkList with false for every file and sets checkCount to 0.
		if (checkList != null) {
			checkList.clear();
		}
		checkCount = 0;
		if (files != null && files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				checkList.add(false);
				notifyDataSetChanged();
			}
		}
	}
	
	/**设置选择列表*/
	public void setCheckList(int index, boolean check){
		// Writes one slot and throws if index is outside checkList. checkCount moves by one per
		// call, so it equals the number of true entries only when each call changes the slot's
		// value.
		if (checkList != null) {
			checkList.set(index, check);
		}
		if (check) {
			checkCount++;
		} else {
			checkCount--;
		}
	}
	
	/**
	 * Returns the live list, so changes made through it do not update checkCount.
	 */
	public List<Boolean> getCheckList(){
		return checkList;
	}
	
	public int getCheckCount(){
		return checkCount;
	}
	
	/**重置checkList状态*/
	public void resetCheckList() {
		try {
			// Gives the same state as cancelCheckAll but does not notify the list, so visible
			// checkboxes change only on the next redraw.
			checkCount = 0;
			if (checkList != null) {
				checkList.clear();
			}
			if (files != null && files.size() > 0) {
	        	for (int i = 0; i < files.size(); i++) checkList.add(false);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
