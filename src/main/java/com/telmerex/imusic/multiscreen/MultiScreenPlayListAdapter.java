/*
 * Fills list rows for multi-screen resources, reusing recycled rows through a ViewHolder kept in
 * the row's tag. Each row shows only the resource name and singer and hides the cover and more
 * button. It also marks the row whose item is the resource MultiScreenPlayManager reports as
 * playing.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.fenberen.xjiting.R;

public class MultiScreenPlayListAdapter extends MultiScreenResBaseAdapter {
    public MultiScreenPlayListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MultiScreenResBase mc = this.getItem(position);

        ViewHolder viewHolder;
        // Fetched for each row, so the playing marker follows the current resource every time the
        // list redraws.
        MultiScreenResBase base = MultiScreenPlayManager.getInstance().getPlayResBase();
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.music_item, null);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.cover.setVisibility(View.GONE);
        viewHolder.moreButton.setVisibility(View.GONE);
        // Compared by reference, so only the exact object held by the play manager is marked;
        // INVISIBLE rather than GONE keeps the indicator's space in unmarked rows.
        if (mc == base) {
            viewHolder.playingIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playingIndicator.setVisibility(View.INVISIBLE);
        }

        if (mc != null) {
            if (!TextUtils.isEmpty(mc.resName)) {
                viewHolder.songName.setText(mc.resName);
            } else {
                // Empty values are written as "" so a recycled row does not keep the previous
                // item's text.
                viewHolder.songName.setText("");
            }

            if (!TextUtils.isEmpty(mc.singer)) {
                viewHolder.singerName.setText(mc.singer);
            } else {
                viewHolder.singerName.setText("");
            }
        }
        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row; getView then reads them back from the
     * tag.
     */
    private ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.cover = (SimpleDraweeView) view.findViewById(R.id.singer_img);
        viewHolder.songName = (TextView) view.findViewById(R.id.txtsong);
        viewHolder.singerName = (TextView) view.findViewById(R.id.txtsinger);
        viewHolder.moreButton = (ImageView) view.findViewById(R.id.imgmore);
        viewHolder.playingIndicator = view.findViewById(R.id.local_playing_view);
        return viewHolder;
    }

    class ViewHolder {
        SimpleDraweeView cover;
        TextView songName;
        TextView singerName;
        ImageView moreButton;
        View playingIndicator;
    }

}
