/*
 * Draws one tile per Ximalaya album from a list it shares with its caller: title, intro, a
 * shortened play count and the middle-size cover image. Tapping a tile's cover builds a
 * XimalayaPlayListFragment from that album's fields, plus the category id and tag name given at
 * construction, and adds it through the hosting IMusicMainActivity. Views are recycled, with a
 * ViewHolder kept as each row's tag.
 */
package com.telmerex.imusic.ximalaya;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

/**
 * Album tiles of a Ximalaya category or tag. A tap opens the album's track list.
 */
public class XimalayaGridAdpter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up after
     * notifyDataSetChanged.
     */
    private List<Album> albums;
    private long categoryId = 0;
    /**
     * Passed on unchanged, as tag_name and category_id, to every album opened from this grid.
     */
    private String tagName = "";

    public XimalayaGridAdpter(Context context, List<Album> albums, long categoryId, String tagName) {
        this.context = context;
        this.albums = albums;
        this.categoryId = categoryId;
        this.tagName = tagName;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Album album = albums.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_ablums, null);
            holder = new ViewHolder();
            holder.descText = (TextView) convertView.findViewById(R.id.txt_desc);
            holder.introText = (TextView) convertView.findViewById(R.id.txt_singername);
            holder.countText = (TextView) convertView.findViewById(R.id.txtlistencount);
            holder.logoImage = (SimpleDraweeView) convertView.findViewById(R.id.imglogo);
            // The tag set here is read back from recycled views below, so every row inflated by
            // this adapter carries a ViewHolder.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.descText.setText(album.getAlbumTitle());
        holder.introText.setText(album.getAlbumIntro());
        // 播放次数超过一万以万为单位
        if (album.getPlayCount() > 10000) {
            // Integer division truncates: 123456 plays show as 12万. Exactly 10000 stays 10000
            // because the test is strictly greater than.
            holder.countText.setText(String.valueOf(album.getPlayCount() / 10000) + "万");
        } else {
            holder.countText.setText(String.valueOf(album.getPlayCount()));
        }
        if (!TextUtils.isEmpty(album.getCoverUrlMiddle())) {
            holder.logoImage.setImageURI(Uri.parse(album.getCoverUrlMiddle()));
        }
        // The listener is replaced on every bind, so a recycled tile opens the album now at this
        // position, captured in the final local album.
        holder.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only an IMusicMainActivity can host the new fragment; any other context gets
                    // a warning toast and nothing opens.
                    if (context instanceof IMusicMainActivity) {
                        BaseFragment fragment = new XimalayaPlayListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("albumId", album.getId());
                        bundle.putString("albumTitle", album.getAlbumTitle());
                        bundle.putString("albumTags", album.getAlbumTags());
                        bundle.putString("albumCoverUrl", album.getCoverUrlMiddle());
                        bundle.putLong("albumPlayCount", album.getPlayCount());
                        bundle.putLong("albumTrackCount", album.getIncludeTrackCount());
                        bundle.putString("albumIntro", album.getAlbumIntro());
                        bundle.putString("tag_name", tagName);
                        bundle.putLong("category_id", categoryId);
                        fragment.setArguments(bundle);
                        ((IMusicMainActivity) context).addFragment(fragment);
                    } else {
                        AppUtils.showToastWarn(context, "抱歉, 无法跳转");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView descText;
        TextView introText;
        TextView countText;
        SimpleDraweeView logoImage;
    }
}
