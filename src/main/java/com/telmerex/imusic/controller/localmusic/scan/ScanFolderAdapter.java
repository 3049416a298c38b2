/*
 * Shows local folders as a checkbox list sorted by path, and prefixes each row's subtitle with how
 * many audio files lie under it. Every audio file path in the external MediaStore is loaded once
 * in the constructor, on the calling thread. getView counts matches against that snapshot on each
 * bind. Selection is held in each ScanFolderModel's isSelect flag and changed by onClick (from the
 * row layout or the checkbox) and by setSelectAll; onItemSelect reports each tap. setData sorts
 * the caller's list in place and keeps it without copying.
 */
package com.telmerex.imusic.controller.localmusic.scan;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanFolderAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<ScanFolderModel> folders = new ArrayList<ScanFolderModel>();
    /**
     * A snapshot of MediaStore's DATA column, so files added later are not counted until a new
     * adapter is built.
     */
    private List<String> audioPaths = new ArrayList<String>();
    private OnClickListener itemSelectListener;

    public ScanFolderAdapter(Context context) {
        this.context = context;
        loadAudioPaths();
    }

    public void setData(List<ScanFolderModel> data) {
        folders = data;
        if (folders != null && folders.size() > 0) {
            // Collections.sort reorders the passed list itself. An exception, such as a null path
            // reaching compareTo, is printed and the list keeps whatever order it then has.
            try {
                Collections.sort(folders, new Comparator<ScanFolderModel>() {
                    @Override
                    public int compare(ScanFolderModel lhs, ScanFolderModel rhs) {
                        return lhs.path.compareTo(rhs.path);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    private void loadAudioPaths() {
        // A null projection returns every column, but only DATA is read. A null cursor or an empty
        // result leaves audioPaths empty.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                audioPaths.add(path);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void setSelectAll(boolean isSelect) {
        setAllSelected(isSelect);
        notifyDataSetChanged();
    }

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
        if (folder.isSelect) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        if (!TextUtils.isEmpty(folder.title)) {
            holder.titleView.setText(folder.title);
        }
        /**
         * 统计该文件夹路径下的歌曲数量
         */
        String subtitle = folder.subtitle;
        if (!TextUtils.isEmpty(subtitle)) {
            if (audioPaths.size() > 0) {
                int count = 0;
                for (String audioPath : audioPaths) {
                    // This is a plain prefix test, so files in subfolders count too. For example,
                    // with subtitle "/sdcard/Music", the paths "/sdcard/Music/a.mp3" and
                    // "/sdcard/Music/x/b.mp3" give "2首/sdcard/Music". The loop runs over every
                    // loaded path on each bind.
                    if (audioPath.startsWith(subtitle)) {
                        ++count;
                    }
                }
                holder.subtitleView.setText(count + "首" + subtitle);
            } else {
                // With no audio paths loaded, the bare subtitle is shown rather than a zero count.
                holder.subtitleView.setText(subtitle);
            }
        }
        holder.position = position;
        holder.checkBox.setTag(holder);
        holder.checkBox.setOnClickListener(this);
        // Taps are taken by the inner select-all layout, not the root view; the root view's tag
        // holds the holder only for recycling.
        holder.layoutView.setTag(holder);
        holder.layoutView.setOnClickListener(this);
        return view;
    }

    private void bindViewHolder(View layoutView, ViewHolder holder) {
        holder.titleView = (TextView) layoutView.findViewById(R.id.scan_floder_title);
        holder.subtitleView = (TextView) layoutView.findViewById(R.id.scan_floder_subtitle);
        holder.checkBox = (IconCheckBox) layoutView.findViewById(R.id.scan_folder_select_all_icon);
        // layoutView is the clickable area inside the row that onClick receives.
        holder.layoutView = layoutView.findViewById(R.id.scan_folder_select_all_layout);
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = holder.position;
        // The layout and the checkbox share one holder, so either tap toggles that position's
        // model and reports it.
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

    public interface OnClickListener {
        public void onItemSelect(int position, boolean isSelect);
    }

    class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        IconCheckBox checkBox;
        View layoutView;
        int position;
    }
}
