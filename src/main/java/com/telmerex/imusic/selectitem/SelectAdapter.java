/*
 * Backs a list of selectable rows, for single or multiple choice, over a list of SelectClass
 * items. Each row is inflated once and then reused through a ViewHolder kept in the row's tag.
 * Every bind refreshes the title, subtitle, check state and stored position. One shared click
 * listener is attached to both the row and its checkbox; it flips the item's isSelect flag and
 * reports the new state to the registered OnClickListener. setData and setSelectAll change the
 * backing list and then redraw through notifyDataSetChanged.
 */
package com.telmerex.imusic.selectitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择行的adapter，单选和多选适用
 */
public class SelectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 before setData runs. setData swaps in the caller's list
     * by reference, so selection changes made here are seen by the caller as well.
     */
    private List<SelectClass> items = new ArrayList<SelectClass>();

    public SelectAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SelectClass> songList) {
        items = songList;
        notifyDataSetChanged();
    }

    /**
     * Writes the same flag into every item of the shared list and then redraws so every checkbox
     * matches; an empty list just redraws nothing.
     */
    public void setSelectAll(boolean isAllSelect) {
        applySelection(isAllSelect);
        notifyDataSetChanged();
    }

    private void applySelection(boolean isAllSelect) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isSelect = isAllSelect;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different item after setData replaces
        // the list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final SelectClass sc = items.get(position);
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.music_edit_item, null);
            holder = new ViewHolder();
            findViews(view, holder);
            view.setTag(holder);
        } else {
            // A recycled row reuses the holder stored when it was first inflated, which avoids
            // looking up its views again.
            holder = (ViewHolder) view.getTag();
        }
        if (sc != null) {
            // Rows with a null name or subtitle show a fixed fallback text instead of an empty
            // field.
            holder.titleText.setText(sc.name == null ? "未知" : sc.name);
            holder.subText.setText(sc.subname == null ? "未知" : sc.subname);

            if (sc.isSelect) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // The position must be rewritten on every bind, because a recycled row may have shown
            // another item; the click listener reads it to know which item to flip.
            holder.position = position;
            // The checkbox and the row carry the same holder as tag, so one listener can handle a
            // click on either.
            holder.checkBox.setTag(holder);
            holder.checkBox.setOnClickListener(itemClickListener);
            view.setTag(holder);
            view.setOnClickListener(itemClickListener);
        }
        return view;
    }

    private void findViews(View view, ViewHolder holder) {
        holder.checkBox = (IconCheckBox) view.findViewById(R.id.music_edit_icon);
        holder.layout = (LinearLayout) view.findViewById(R.id.music_edit_layout);
        holder.titleText = (TextView) view.findViewById(R.id.music_edit_song);
        holder.titleText.setCompoundDrawables(null, null, null, null);
        holder.subText = (TextView) view.findViewById(R.id.music_edit_singer);
        holder.subText.setCompoundDrawables(null, null, null, null);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Toggles from the checkbox's current state: an unchecked box marks the item selected
            // and reports (position, true), and a checked box does the reverse. Only the touched
            // row and its model item change, and no full redraw is requested.
            ViewHolder holder = (ViewHolder) v.getTag();
            int position = holder.position;
            if (!holder.checkBox.isChecked()) {
                holder.checkBox.setChecking(true);
                items.get(position).isSelect = true;
                if (listener != null) {
                    listener.onItemSelect(position, true);
                }
            } else {
                holder.checkBox.setChecking(false);
                items.get(position).isSelect = false;
                if (listener != null) {
                    listener.onItemSelect(position, false);
                }
            }

        }
    };

    class ViewHolder {
        IconCheckBox checkBox;
        LinearLayout layout;
        TextView titleText;
        TextView subText;
        int position;
    }

    /**
     * Optional; while it is null, clicks still change selection but nothing is notified.
     */
    private OnClickListener listener;

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onItemSelect(int position, boolean isSelect);
    }

}
