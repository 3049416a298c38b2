/*
 * Binds a list of mixed Ximalaya Album and Track objects into one row layout, picking the
 * rendering for each row by the item's runtime type. Album rows show cover, title, intro, play
 * count and episode count; tapping one opens XimalayaPlayListFragment with the album's details
 * plus the tag name and category id given to the constructor. Track rows show announcer, duration
 * and update time; tapping one plays the whole list from that position through XmPlayerManager and
 * stops the app's own music player.
 */
package com.telmerex.imusic.ximalaya;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.util.FormatTimeStampUtil;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.MiniPlayerManager;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DateUtils;
import com.fenberen.xjiting.R;
import com.telmerex.iting.musiclib.model.CommonData;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XimalayaCommonListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Items are expected to be Album or Track; rows holding anything else keep whatever the reused
     * view last showed.
     */
    private List<Object> data;
    private String tagName = "";
    private long categoryId = 0;

    private XmPlayerManager playerManager;

    public XimalayaCommonListAdapter(Context context, List<Object> data, long categoryId, String tagName) {
        this.context = context;
        this.data = data;
        this.categoryId = categoryId;
        this.tagName = tagName;
        // Every adapter instance fetches the XmPlayerManager singleton and calls init on it. The
        // fragment above creates a new adapter on each row bind.
        playerManager = XmPlayerManager.getInstance(context);
        playerManager.init();
    }

    /**
     * Replaces the backing list and refreshes the rows; passing null makes getCount return 0.
     */
    public void setData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ximalaya_common_listview_item, null);
            holder = new ViewHolder();
            // bindView
            bindViews(view, holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Object item = data.get(position);
        if (item instanceof Album) {
            final Album album = (Album)item;
            // Empty values leave a view untouched, so a reused row view keeps the text or image
            // set for the previous item.
            if (!TextUtils.isEmpty(album.getCoverUrlMiddle())) {
                holder.coverImage.setImageURI(Uri.parse(album.getCoverUrlMiddle()));
            }
            if(!TextUtils.isEmpty(album.getAlbumTitle())){
                holder.titleText.setText(album.getAlbumTitle());
            }
            if(!TextUtils.isEmpty(album.getAlbumIntro())){
                holder.descText.setText(album.getAlbumIntro());
            }
            if (album.getPlayCount() > 0) {
                // Counts above 10000 are shown in units of 万, using integer division. For example,
                // 123456 becomes "12万", while exactly 10000 is shown as "10000". A count of 0 or
                // less leaves the text unchanged.
                if (album.getPlayCount() > 10000) {
                    long playCounts = album.getPlayCount() / 10000;
                    holder.countText.setText(String.valueOf(playCounts) + "万");
                } else {
                    holder.countText.setText(String.valueOf(album.getPlayCount()));
                }
            }
            // Episode count with the "集" suffix; unlike the fields above, this one is always set.
            holder.sizeText.setText(String.valueOf(album.getIncludeTrackCount()) + "集");
            holder.timestampText.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.VISIBLE);
            // Only an IMusicMainActivity context can host the next fragment; any other context
            // gets a warning toast.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(context instanceof IMusicMainActivity){
                            BaseFragment fragment = new XimalayaPlayListFragment();
                            Bundle bundle = new Bundle();
                            if(album != null){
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
                                ((IMusicMainActivity)context).addFragment(fragment);
                            }
                        }else {
                            AppUtils.showToastWarn(context, "抱歉, 无法跳转");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else if(item instanceof Track){
            final Track track = (Track)item;
            if (!TextUtils.isEmpty(track.getCoverUrlMiddle())) {
                holder.coverImage.setImageURI(Uri.parse(track.getCoverUrlMiddle()));
            }
            if(!TextUtils.isEmpty(track.getTrackTitle())){
                holder.titleText.setText(track.getTrackTitle());
            }
            // getAnnouncer is dereferenced here outside any try block, so the track must carry an
            // announcer.
            if(!TextUtils.isEmpty(track.getAnnouncer().getNickname())){
                StringBuilder descString = new StringBuilder();
                descString.append("by ").append(track.getAnnouncer().getNickname());
                holder.descText.setText(descString.toString());
            }

            if (track.getPlayCount() > 0) {
                StringBuilder sb = new StringBuilder();

                if (track.getPlayCount() > 10000) {
                    long playCounts = track.getPlayCount() / 10000;
                    sb.append(playCounts).append("万");
                    // 单位转化
                    holder.countText.setText(sb.toString());
                } else {
                    holder.countText.setText(sb.append(track.getPlayCount()).toString());
                }
            }
            try {
                // setCompoundDrawables draws nothing unless the drawable has bounds, so bounds are
                // set to its minimum size first.
                Drawable drawable = context.getResources()
                        .getDrawable(R.drawable.ximalaya_song_time);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.sizeText.setCompoundDrawables(drawable, null, null,
                        null);
                holder.sizeText.setText(FormatTimeStampUtil
                        .formatSoundRadioSongTime(track.getDuration()));
                holder.timestampText.setVisibility(View.VISIBLE);
                // The update time is formatted into a date string, and DateUtils.getOnTime turns
                // it into the text shown.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                String updateTime = dateFormatter.format(new Date(track.getUpdatedAt()));
                holder.timestampText.setText(DateUtils.getOnTime(updateTime));
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.moreImage.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Plays the whole list starting at the tapped row. Then it records the
                        // Ximalaya player as the last one used, initialises the mini player for
                        // it, and clears and stops the app's own music player.
                        playerManager.playList(getTrackList(), position);
                        AppUtils.setLastPlayer(context, CommonData.PLAYER_XIMALAYA);
                        MiniPlayerManager.getInstance(context).initXmPlayerManager();
                        MusicPlayManager.getInstance(context).clearPlayList();
                        MusicPlayManager.getInstance(context).stopPlayMusic(false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Casts every item to Track, so it only works when the list holds tracks alone. In the click
     * handler, a failed cast is caught and nothing plays. It returns null when data is null.
     */
    private List<Track> getTrackList() {
        List<Track> trackLists = null;
        if(data != null){
            trackLists = new ArrayList<>();
            for (int i=0 ; i < data.size(); i++) {
                trackLists.add((Track)data.get(i));
            }
        }
        return trackLists;
    }

    private void bindViews(View view, ViewHolder holder) {
        holder.descText = (TextView) view.findViewById(R.id.ximalaya_listview_item_content_desc);
        holder.titleText = (TextView) view.findViewById(R.id.ximalaya_listview_item_content_title);
        holder.timestampText = (TextView) view.findViewById(R.id.ximalaya_listview_item_timestamp);
        holder.countText = (TextView) view.findViewById(R.id.ximalaya_listview_item_count);
        holder.sizeText = (TextView) view.findViewById(R.id.ximalaya_listview_item_size);
        holder.coverImage = (SimpleDraweeView) view.findViewById(R.id.ximalaya_listview_item_image);
        holder.moreImage = (ImageView) view.findViewById(R.id.ximalaya_listview_item_content_more);
        holder.itemLayout = view.findViewById(R.id.ximalaya_listview_item_layout);
    }

    private class ViewHolder {
        TextView titleText;
        TextView timestampText;
        TextView descText;
        TextView countText;
        TextView sizeText;
        ImageView moreImage;
        SimpleDraweeView coverImage;
        View itemLayout;
    }
}
