/*
 * Binds a list of SearchClass rows to history_list_item views and turns taps into callbacks. Each
 * row's type sets its look: 1 shows an icon and a delete button, 2 shows plain text, and 3 shows a
 * check box with the subtitle. One shared click listener reads the ViewHolder stored as the tapped
 * view's tag. It toggles the selection for type 3 rows and reports the row position through the
 * OnClickListener set by the caller.
 */
package com.telmerex.imusic.controller.base.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so getCount works before setData. setData keeps the caller's list itself rather
     * than a copy, so later changes to that list appear on the next redraw.
     */
    private List<SearchClass> data = new ArrayList<SearchClass>();

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SearchClass> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchClass sc = data.get(position);
        ViewHolder holder = null;
        // Rows are recycled: a view is inflated only when none is passed in, and otherwise the
        // holder saved in its tag is reused, so every shown field must be set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item, null);
            initHolderViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String key = sc.key;
        // An empty key or subname clears whatever text the recycled row showed before.
        if (!TextUtils.isEmpty(key)) {
            holder.titleText.setText(key);
        } else {
            holder.titleText.setText("");
        }
        if (!TextUtils.isEmpty(sc.subname)) {
            holder.subText.setText(sc.subname);
        } else {
            holder.subText.setText("");
        }

        // Rewritten on every bind because a recycled holder may have served another row; the click
        // listener reads it to know which item was tapped.
        holder.position = position;
        bindItemType(holder, sc);
        return convertView;
    }

    // type: 1 带删除按钮, 2 纯文本, 3 可勾选
    private void bindItemType(ViewHolder holder, SearchClass sc) {
        // Only types 1, 2 and 3 set visibility and listeners here.
        switch (sc.type) {
            case 1:
                holder.icon.setVisibility(View.VISIBLE);
                holder.cleanButton.setVisibility(View.VISIBLE);
                holder.selectBox.setVisibility(View.GONE);
                holder.subText.setVisibility(View.GONE);

                // Each view carries the holder as its tag, so the shared listener can find the row
                // from whichever view was clicked.
                holder.cleanButton.setTag(holder);
                holder.cleanButton.setOnClickListener(itemClickListener);
                holder.itemLayout.setTag(holder);
                holder.itemLayout.setOnClickListener(itemClickListener);
                break;
            case 2:
                holder.icon.setVisibility(View.GONE);
                holder.cleanButton.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.GONE);
                holder.subText.setVisibility(View.GONE);

                holder.itemLayout.setTag(holder);
                holder.itemLayout.setOnClickListener(itemClickListener);
                break;
            case 3:
                holder.icon.setVisibility(View.GONE);
                holder.cleanButton.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.subText.setVisibility(View.VISIBLE);
                // The box follows the model's isSelect on each bind, so a recycled row does not
                // keep the previous row's check.
                if (sc.isSelect) {
                    holder.selectBox.setChecked(true);
                } else {
                    holder.selectBox.setChecked(false);
                }

                holder.selectBox.setTag(holder);
                holder.selectBox.setOnClickListener(itemClickListener);
                holder.itemLayout.setTag(holder);
                holder.itemLayout.setOnClickListener(itemClickListener);
                break;
        }
    }

    private void initHolderViews(View convertView, ViewHolder holder) {
        holder.titleText = (TextView) convertView.findViewById(R.id.history_text);
        holder.subText = (TextView) convertView.findViewById(R.id.history_sub_text);
        holder.icon = (ImageView) convertView.findViewById(R.id.history_icon);
        holder.cleanButton = (ImageView) convertView.findViewById(R.id.history_clean);
        holder.selectBox = (IconCheckBox) convertView.findViewById(R.id.history_select);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.history_layout);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Object obj = v.getTag();
                if (obj != null && obj instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) obj;
                    switch (v.getId()) {
                        case R.id.history_layout:
                        case R.id.history_select:
                            // Ignores a position past the end of the current list, for example
                            // after setData with a shorter list: with 3 items, position 3 fails 3
                            // <= 2.
                            if (data != null && data.size() > 0 && holder.position <= data.size() - 1) {
                                if (data.get(holder.position).type == 3) {
                                    // The new state is the inverse of what the box shows: a
                                    // checked box becomes unselected in the model, and the
                                    // callback gets false.
                                    if (holder.selectBox.isChecked()) {
                                        data.get(holder.position).isSelect = false;
                                        holder.selectBox.setChecking(false);
                                        if (listener != null) listener.selectItem(holder.position, false);
                                    } else {
                                        data.get(holder.position).isSelect = true;
                                        holder.selectBox.setChecking(true);
                                        if (listener != null) listener.selectItem(holder.position, true);
                                    }
                                } else {
                                    // Type 1 and 2 rows have no selection state and always report
                                    // true.
                                    if (listener != null) listener.selectItem(holder.position, true);
                                }
                            }
                            break;
                        case R.id.history_clean:
                            // Only type 1 rows give the delete button this listener.
                            if (listener != null) listener.delItem(holder.position);
                            break;
                    }
                } else {
                    Log.e("HistoryAdapter", "v.getTag() is ERROR =" + obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private OnClickListener listener;

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks get adapter positions; delItem does not remove anything from the list, so that is
     * left to the caller.
     */
    public interface OnClickListener {
        void delItem(int position);

        void selectItem(int position, boolean flag);
    }

    class ViewHolder {
        int position;
        TextView titleText;
        TextView subText;
        ImageView icon;
        ImageView cleanButton;
        IconCheckBox selectBox;
        LinearLayout itemLayout;
    }
}
