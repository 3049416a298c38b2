/*
 * Shows song search hits with name, singer, a quality badge, an MV mark and a now-playing marker.
 * getView recycles rows through a ViewHolder and tags each menu icon with its Ring so the parent's
 * onClick can open the song menu. onItemClick logs an analytics event and then hands off to the
 * parent, which queues every Ring in the list and plays the tapped one.
 */
package com.telmerex.imusic.controller.search.resultadapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

public class SearchResultSongsAdapter extends SearchSongsListAdapter {
	/**
	 * Holds the keyword given to the constructor; it starts as an empty string.
	 */
	private String keyword = "";
    public SearchResultSongsAdapter (Context context,String keyword) {
        super(context);
		this.keyword = keyword;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // Items that are not a Ring get an empty placeholder view instead of a row.
        if(!(item instanceof Ring)){
            convertView = new View(getContext());
        }else {
            Ring ring = (Ring)item;
            ViewHolder vh;
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_list_song_item,null);
                vh = new ViewHolder();
                vh.popWindowIcon = (ImageView)convertView.findViewById(R.id.show_pop_window_icon);
                vh.songName = (TextView)convertView.findViewById(R.id.song_name);
                vh.singer = (TextView)convertView.findViewById(R.id.song_singer);
                vh.playingView = convertView.findViewById(R.id.playing_view);
                vh.hqIcon = (ImageView) convertView.findViewById(R.id.hq_icon);
                vh.mvIcon = convertView.findViewById(R.id.mv_icon);
                convertView.setTag(vh);
            }else{
                vh =  (ViewHolder)convertView.getTag();
            }

            // Both branches set the visibility because a recycled row may still show the marker
            // from another song.
            if(playManager.getPlayModel() != null && ring.resId == playManager.getPlayModel().resID){
                vh.playingView.setVisibility(View.VISIBLE);
            }else{
                vh.playingView.setVisibility(View.INVISIBLE);
            }
            // Only one badge is shown, checked in the order surpassFlag, sqFlag, hqFlag. For
            // example sqFlag=1 with hqFlag=1 shows the sq icon. GONE removes the badge's space
            // when no flag is 1. ring.flag must be non-null here.
            if (ring.flag.surpassFlag == 1) {
                vh.hqIcon.setVisibility(View.VISIBLE);
                vh.hqIcon.setImageResource(R.drawable.lossless_icon);
            } else if (ring.flag.sqFlag == 1) {
                vh.hqIcon.setVisibility(View.VISIBLE);
                vh.hqIcon.setImageResource(R.drawable.sq_icon);
            } else if (ring.flag.hqFlag == 1) {
                vh.hqIcon.setVisibility(View.VISIBLE);
                vh.hqIcon.setImageResource(R.drawable.hq_icon);
            } else {
                vh.hqIcon.setVisibility(View.GONE);
            }
            // The MV mark shows only when mvFlag is exactly 1.
            if (ring.flag.mvFlag == 1) {
                vh.mvIcon.setVisibility(View.VISIBLE);
            } else {
                vh.mvIcon.setVisibility(View.GONE);
            }
            vh.songName.setText(ring.resName);
            vh.singer.setText(ring.singer);
            // The Ring is stored on the icon so the parent's onClick knows which song's menu to
            // build.
            vh.popWindowIcon.setTag(ring);
            vh.popWindowIcon.setOnClickListener(this);
        }

        return convertView;
    }
    private class ViewHolder{
        ImageView popWindowIcon;
        TextView songName;
        TextView singer;
        View playingView;
        View mvIcon;
        ImageView hqIcon;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is sent as the event label before the parent starts playback.
        MobclickAgent.onEvent(getContext(), "activity_search_result_song",String.valueOf(position));
        super.onItemClick(parent, view, position, id);
    }
}
