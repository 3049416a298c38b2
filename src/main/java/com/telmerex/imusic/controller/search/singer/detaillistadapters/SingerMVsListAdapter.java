/*
 * Lists a singer's MVs and starts MV playback for a tapped row. Each Ring item is bound to a
 * recycled row showing its name, singer and first large image, while other item types get an empty
 * View. A tap converts the Ring into a PlayModel with DataConverter and passes it to playMv. When
 * the network check passes, playMv either asks AppUtils.openMv to play the MV or shows a toast
 * that the song has no MV.
 */
package com.telmerex.imusic.controller.search.singer.detaillistadapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.analytics.ClientAgent;
import com.telmerex.imusic.controller.search.resultadapters.SearchResultBaseAdapter;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SingerMVsListAdapter extends SearchResultBaseAdapter {
	
	public SingerMVsListAdapter(Context context) {
		super(context);		
	}
	
	public void onClick(View v) {}	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Object obj = getItem(position);
			if (obj instanceof Ring) {
				Ring ring = (Ring) obj;
				PlayModel pm = DataConverter.RingToPlayModule(ring, 0, false);
				playMv(pm);
			}
		} catch (Exception e) {}
	}
	
	private void playMv(final PlayModel pm) {
		// Nothing happens at all when this network check fails.
		if (NetUnits.checkNetworkState(getContext(), 0)) {
			if (pm.hasMv()) {
				// Records an analytics event for the MV tap before the MV is opened.
				ClientAgent.onEvent(getContext(), "searchResultSongs", "MV");
				// Carries the song's identifiers, name and singer to openMv; if a put throws, the
				// keys after it are missing.
				JSONObject jo = new JSONObject();
				try {
					jo.put("resId", pm.resID);
					jo.put("parentId", pm.parentId);
					jo.put("resName", pm.musicName);
					jo.put("singer",pm.songerName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AppUtils.openMv(getContext(), jo, "player", new AppUtils.MvNetworkEndInterface() {

					@Override
					public void onEnd(String mvUrl) {
						// Stores the MV URL resolved by openMv on the PlayModel once its network
						// step ends.
						pm.mvUrl = mvUrl;

					}
				});
			} else {
				// Reached when the PlayModel reports no MV; the toast says the song has no MV
				// resource.
				AppUtils.showToast(getContext(), "此歌曲暂无MV资源");
			}
		}
	}
		
	public View getView(int position, View convertView, ViewGroup parent) {		
		Object obj = getItem(position);
		if (!(obj instanceof Ring)) {
			// Items that are not Ring get an untagged empty View instead of a bound row.
			convertView = new View(getContext());
		} else {
			ViewHolder viewHolder;
			Ring ring = (Ring) obj;
	        if (convertView == null) {
	        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_list_mv_item, parent, false);
	        	viewHolder = new ViewHolder();	        	
				viewHolder.name = (TextView) convertView.findViewById(R.id.song_name);
				viewHolder.singer = (TextView) convertView.findViewById(R.id.song_singer);
				viewHolder.picture = (SimpleDraweeView) convertView.findViewById(R.id.mv_picture);
	        	convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        viewHolder.name.setText(ring.resName);
	        viewHolder.singer.setText(ring.singer);
	        // The image is set only when a non-empty large image URL exists; the SimpleDraweeView
	        // loads it from the parsed Uri.
	        if (ring.picture != null && ring.picture.size() > 0) {
	        	if (!TextUtils.isEmpty(ring.picture.get(0).bigImage)) {
					viewHolder.picture.setImageURI(Uri.parse(ring.picture.get(0).bigImage));
	        	}
	        }        
		}
        return convertView;
	}
	
	private class ViewHolder {
		TextView name;
		TextView singer;
		SimpleDraweeView picture;		
	}
}
