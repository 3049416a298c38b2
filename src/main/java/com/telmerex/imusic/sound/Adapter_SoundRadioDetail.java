/*
 * List adapter for every programme of one sound radio type, built from the same SoundTagClassily
 * entries the programme grid shows. Each row shows the cover, name, note, listen count and episode
 * count ("共N期"), and a tap anywhere on the row goes through Adapter_SoundProgram.openProgram with
 * no parentPath. setData only swaps the list reference.
 */
package com.telmerex.imusic.sound;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.SoundTagClassily;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * The programmes of one sound radio type, one row each. A tap opens the episode list.
 */
public class Adapter_SoundRadioDetail extends BaseAdapter {

    private Context context;
    private List<SoundTagClassily> tags;

    public Adapter_SoundRadioDetail(Context context, List<SoundTagClassily> tags, String title) {
        this.context = context;
        this.tags = tags;
    }

    public void setData(List<SoundTagClassily> tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SoundTagClassily tag = tags.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // The holder is filled only when a row is first inflated; recycled rows reuse it from
            // the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.ximalaya_common_listview_item, null);
            holder = new ViewHolder();
            holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.ximalaya_listview_item_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.ximalaya_listview_item_content_title);
            holder.descText = (TextView) convertView.findViewById(R.id.ximalaya_listview_item_content_desc);
            holder.countText = (TextView) convertView.findViewById(R.id.ximalaya_listview_item_count);
            holder.sizeText = (TextView) convertView.findViewById(R.id.ximalaya_listview_item_size);
            // The timestamp view is hidden once at inflation and stays hidden when recycled.
            convertView.findViewById(R.id.ximalaya_listview_item_timestamp).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cover is set only when a picture URL is present.
        if (!TextUtils.isEmpty(tag.pic_url)) {
            holder.coverImage.setImageURI(Uri.parse(tag.pic_url));
        }
        holder.titleText.setText(tag.tag_name);
        holder.descText.setText(tag.tag_note);
        holder.countText.setText(tag.listen_count);
        // Episode count text, for example quantity "12" shows as "共12期".
        holder.sizeText.setText("共" + tag.quantity + "期");
        // The whole row is clickable; the listener is replaced on each bind so it always opens the
        // row's current programme.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null parentPath is passed, so the play list opened from here carries no
                // parentPath.
                Adapter_SoundProgram.openProgram(context, tag, null);
            }
        });
        return convertView;
    }

    /**
     * Views of one row, kept in the row's tag.
     */
    private class ViewHolder {
        SimpleDraweeView coverImage;
        TextView titleText;
        TextView descText;
        TextView countText;
        TextView sizeText;
    }
}
