/*
 * Backs a list of scan folders with checkboxes, keeping each row's state in its ScanFolderModel's
 * isSelect flag. The folder paths saved under the "share_scan_music" config are read once in the
 * constructor. getView uses them to pre-check matching rows the first time each is shown, and
 * reports that to the listener as if the user had picked it. Row and checkbox taps both reach
 * onClick, which flips the flag from the box's displayed state and notifies the listener;
 * setSelectAll sets every flag and redraws. Because setData keeps the caller's list, these flag
 * changes are visible to whoever owns it.
 */
package com.telmerex.imusic.controller.localmusic.scan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.imusic.utils.SharedPreferencesListUtil;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class ScanFilterAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<ScanFolderModel> folders = new ArrayList<ScanFolderModel>();
    private OnClickListener itemSelectListener;
    private List<String> filterPaths;//选中路径列表
    /**
     * Models already auto-selected from filterPaths, so a row bound again on scroll is not
     * re-selected or re-reported after the user unchecks it.
     */
    private List<ScanFolderModel> appliedFolders = new ArrayList<ScanFolderModel>();

    public ScanFilterAdapter(Context context) {
        this.context = context;
        loadFilterPaths();
    }

    /**
     * The list is kept by reference, not copied, and must not be null, since getCount calls size()
     * on it.
     */
    public void setData(List<ScanFolderModel> data) {
        folders = data;
        notifyDataSetChanged();
    }

    /**
     * Read only once, so later changes to the stored list are not seen by this adapter; a null
     * result is treated by getView like an empty list.
     */
    private void loadFilterPaths() {
        filterPaths = (List<String>) SharedPreferencesListUtil.getConfigList("share_scan_music",
                context.getResources().getString(R.string.scan_music_folder_filter));
    }

    public void setSelectAll(boolean isSelect) {
        setAllSelected(isSelect);
        notifyDataSetChanged();
    }

    /**
     * Only the models change here; setSelectAll adds the redraw.
     */
    private void setAllSelected(boolean isSelect) {
        for (int i = 0; i < folders.size(); i++) {
            folders.get(i).isSelect = isSelect;
        }
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public ScanFolderModel getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with a folder across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.scan_folder_item, null);
            holder = new ViewHolder();
            bindViewHolder(view, holder);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        ScanFolderModel folder = folders.get(position);
        // The box is set from the model first, so a recycled view never shows the previous row's
        // state.
        if (folder.isSelect) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        if (!TextUtils.isEmpty(folder.title)) {
            holder.titleView.setText(folder.title);
        }
        if (!TextUtils.isEmpty(folder.subtitle)) {
            holder.subtitleView.setText(folder.subtitle);
        }
        /**
         * 如果该文件夹是被过滤过的，那么设置其选中状态
         */
        if (filterPaths != null && filterPaths.size() > 0) {
            // A path in the stored filter list selects the row and reports it once, the first
            // time that row's model is bound; later binds follow isSelect.
            if (filterPaths.contains(folder.path) && !appliedFolders.contains(folder)) {
                appliedFolders.add(folder);
                folder.isSelect = true;
                holder.checkBox.setChecked(true);
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(position, true);
                }
            }
        } else {
            // With no stored filter paths, the box follows isSelect.
            holder.checkBox.setChecked(folder.isSelect);
        }
        // The holder is updated on every bind because a recycled view now stands for a different
        // position, and onClick reads the position from it.
        holder.position = position;
        holder.checkBox.setTag(holder);
        holder.checkBox.setOnClickListener(this);
        view.setTag(holder);
        // The row and its checkbox carry the same holder, so tapping either one toggles the same
        // item.
        view.setOnClickListener(this);
        return view;
    }

    private void bindViewHolder(View layoutView, ViewHolder holder) {
        holder.titleView = (TextView) layoutView.findViewById(R.id.scan_floder_title);
        holder.subtitleView = (TextView) layoutView.findViewById(R.id.scan_floder_subtitle);
        holder.checkBox = (IconCheckBox) layoutView.findViewById(R.id.scan_folder_select_all_icon);
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = holder.position;
        // The toggle direction comes from the box's displayed state, not from isSelect; getView
        // keeps the two in step.
        if (!holder.checkBox.isChecked()) {
            holder.checkBox.setChecking(true);
            folders.get(position).isSelect = true;
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelect(position, true);
            }
        } else {
            holder.checkBox.setChecking(false);
            folders.get(position).isSelect = false;
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelect(position, false);
            }
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Gets the adapter position and the new state, both from user taps and from the filter-path
     * pre-selection in getView.
     */
    public interface OnClickListener {
        public void onItemSelect(int position, boolean isSelect);
    }

    class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        IconCheckBox checkBox;
        int position;
    }
}
