/*
 * Shows a singer's albums as list rows and opens an album page when a row is tapped. getView binds
 * each Album item to a recycled row through a ViewHolder, and items of any other type become an
 * empty placeholder View. onItemClick takes the tapped Album, copies its first picture's large
 * image into pic_url, and hands it with the stored context to CommonData.RunToAlbumFromSinger.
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
import com.telmerex.imusic.controller.search.resultadapters.SearchResultBaseAdapter;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.imusic.element.Album;
import com.fenberen.xjiting.R;

public class SingerAlbumsListAdapter extends SearchResultBaseAdapter {
	/**
	 * Kept from the constructor and passed to the album navigation call in onItemClick.
	 */
	private Context context;
	
	public SingerAlbumsListAdapter(Context context) {
		super(context);		
		this.context = context;
	}
	
	public void onClick(View v) {}	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (parent.getAdapter() != null && parent.getAdapter().getCount() > 0
					&& getItem(position) instanceof Album) {
				Album album = (Album) getItem(position);
				// Only the first picture is used; with no pictures, pic_url keeps whatever value
				// the album already had.
				if (album.picture != null && album.picture.size() > 0)
					album.pic_url = album.picture.get(0).bigImage;

				CommonData.RunToAlbumFromSinger(context, album);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public View getView(int position, View convertView, ViewGroup parent) {		
		Object obj = getItem(position);
		if (!(obj instanceof Album)) {
			// A bare View gives non-album items a row with no content, and it carries no
			// ViewHolder tag.
			convertView = new View(getContext());
		} else {
			ViewHolder viewHolder;
			Album album = (Album) obj;
	        // A new row is inflated and its child views are looked up once; recycled rows reuse
	        // the holder stored in their tag.
	        if (convertView == null) {
	        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_singer_detail_albums_item, parent, false);
	        	viewHolder = new ViewHolder();	        	
				viewHolder.name = (TextView) convertView.findViewById(R.id.album_name);
				viewHolder.singer = (TextView) convertView.findViewById(R.id.album_singer);
				viewHolder.picture = (SimpleDraweeView) convertView.findViewById(R.id.album_picture);
	        	convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        viewHolder.name.setText(album.resName);
	        // The second text line shows the album's publishTime.
	        viewHolder.singer.setText(album.publishTime);
	        if (album.picture != null && album.picture.size() > 0) {
	        	if (!TextUtils.isEmpty(album.picture.get(0).bigImage)) {
					viewHolder.picture.setImageURI(Uri.parse(album.picture.get(0).bigImage));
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
