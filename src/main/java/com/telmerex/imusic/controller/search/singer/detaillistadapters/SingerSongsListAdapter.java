/*
 * Renders a singer's songs as rows, extending the search song adapter with its own layout. For
 * each Ring it shows the name and singer, marks the row that matches the current play model, and
 * picks one quality badge. It also shows MV and downloaded icons, using the song's flags and the
 * download manager. The popup icon carries its Ring as a tag and uses this adapter as its click
 * listener, so the inherited click handling knows which song was chosen. playManager and dlManager
 * come from the parent adapter.
 */
package com.telmerex.imusic.controller.search.singer.detaillistadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.imusic.controller.search.resultadapters.SearchSongsListAdapter;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;

public class SingerSongsListAdapter extends SearchSongsListAdapter {
	/**
	 * Kept from the constructor for the download check in getView.
	 */
	protected Context mContext = null;

	public SingerSongsListAdapter(Context context) {
		super(context);
		mContext = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		if (!(obj instanceof Ring)) {
			// Items that are not Ring get an untagged empty View.
			convertView = new View(getContext());
		} else {
			ViewHolder viewHolder;
	        Ring ring = (Ring) obj;
	        if (convertView == null) {	        	
	        	viewHolder = new ViewHolder();
	        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_singer_detail_songs_item, parent, false);
	        	viewHolder.popWindowIcon = (ImageView) convertView.findViewById(R.id.show_pop_window_icon);
	        	viewHolder.hqIcon = (ImageView) convertView.findViewById(R.id.hq_icon);
	        	viewHolder.name = (TextView) convertView.findViewById(R.id.song_name);
	        	viewHolder.singer = (TextView) convertView.findViewById(R.id.song_singer);
	        	viewHolder.playingView = convertView.findViewById(R.id.playing_view);	        	
	        	viewHolder.mvIcon = convertView.findViewById(R.id.mv_icon);	        	
	        	viewHolder.downloadedIcon = convertView.findViewById(R.id.downloaded_icon);
	        	convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        // 设置当前歌曲是否正在播放
	        if (playManager.getPlayModel() != null
	        		&& ring.resId == playManager.getPlayModel().resID) {
				viewHolder.playingView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the indicator's space, so row text does not shift between
				// playing and idle rows.
				viewHolder.playingView.setVisibility(View.INVISIBLE);
        	}
	        
	        // 设置歌曲标识
        	if (ring.flag.surpassFlag == 1) {
        		viewHolder.hqIcon.setVisibility(View.VISIBLE);
        		viewHolder.hqIcon.setImageResource(R.drawable.lossless_icon);        		
        	} else if (ring.flag.sqFlag == 1) {
        		viewHolder.hqIcon.setVisibility(View.VISIBLE);
        		viewHolder.hqIcon.setImageResource(R.drawable.sq_icon);        		
        	} else if (ring.flag.hqFlag == 1) {
        		viewHolder.hqIcon.setVisibility(View.VISIBLE);
        		viewHolder.hqIcon.setImageResource(R.drawable.hq_icon);        		
        	} else {
        		// Each branch sets visibility explicitly, so a recycled row never keeps a badge
        		// from its previous song.
        		viewHolder.hqIcon.setVisibility(View.GONE);
        	}
        	
        	if (ring.flag.mvFlag == 1) {
        		viewHolder.mvIcon.setVisibility(View.VISIBLE);
        	} else {
        		viewHolder.mvIcon.setVisibility(View.GONE);
        	}
        	
        	// Downloaded state is looked up by song name and singer rather than by id.
        	if (dlManager.isDoenload(mContext, ring.resName, ring.singer)) {
        		viewHolder.downloadedIcon.setVisibility(View.VISIBLE);
        	} else {
        		viewHolder.downloadedIcon.setVisibility(View.GONE);
        	}
        	
        	// 事件监听
        	viewHolder.popWindowIcon.setTag(ring);
	        viewHolder.popWindowIcon.setOnClickListener(this);
	        viewHolder.name.setText(ring.resName);
	        viewHolder.singer.setText(ring.singer);
		}
        return convertView;
	}
	
	private class ViewHolder {
		ImageView popWindowIcon;
		ImageView hqIcon;
		TextView name;
		TextView singer;
		View playingView;		
		View mvIcon;		
		View downloadedIcon;
	}
}
