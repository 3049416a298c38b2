/*
 * Shows playlist search hits with cover, title, description, listen and favourite counts and
 * creator name. getView recycles rows through a ViewHolder and fills them from PlayList items. A
 * tapped row logs an analytics event and opens that playlist through CommonData.RunToPlayList with
 * its resId. Child views have no click handling.
 */
package com.telmerex.imusic.controller.search.resultadapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.imusic.element.PlayList;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

public class SearchResultPlayListAdapter extends SearchResultBaseAdapter {

    public SearchResultPlayListAdapter (Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // Items that are not a PlayList get an empty placeholder view instead of a row.
        if(!(item instanceof PlayList)){
            convertView = new View(getContext());
        }else {
            PlayList playList = (PlayList)item;
            ViewHolder vh;
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_list_songlist_item,null);
                vh = new ViewHolder();
                vh.title = (TextView)convertView.findViewById(R.id.search_result_song_form_content_title);
                vh.picture = (SimpleDraweeView)convertView.findViewById(R.id.search_result_song_form_img);
                vh.desc = (TextView)convertView.findViewById(R.id.search_result_song_form_content_desc);
                vh.listenCount =(TextView)convertView.findViewById(R.id.search_result_song_form_listen_count);
                vh.favCount = (TextView)convertView.findViewById(R.id.search_result_song_form_fav_count);
                vh.userName = (TextView)convertView.findViewById(R.id.search_result_song_form_userName);
                convertView.setTag(vh);
            }else{
                vh =  (ViewHolder)convertView.getTag();
            }
            vh.title.setText(playList.resName);
            // The cover is set only when the first picture entry has a non-empty bigImage;
            // otherwise setImageURI is not called for this row.
            if (playList.picture != null && playList.picture.size() > 0 && !TextUtils.isEmpty(playList.picture.get(0).bigImage)) {
                vh.picture.setImageURI(Uri.parse(playList.picture.get(0).bigImage));
            }
            vh.desc.setText(playList.resDesc);
            // The values are turned into text so a number is shown rather than taken as a string
            // resource id by setText(int).
            vh.listenCount.setText(String.valueOf(playList.listenCount));
            vh.favCount.setText(String.valueOf(playList.faviorCount));
            vh.userName.setText(String.valueOf(playList.creator));
        }
        return convertView;
    }

    private class ViewHolder{
        TextView title;
        SimpleDraweeView picture;
        TextView desc;
        TextView listenCount;
        TextView favCount;
        TextView userName;
    }

    /**
     * No view in these rows registers this listener, so this does nothing.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception, such as from an out-of-range getItem, is printed and the tap is ignored.
        try{
            Object item = getItem(position);
            if (item instanceof PlayList) {
                // The row position is sent as the event label before navigating.
                MobclickAgent.onEvent(getContext(), "activity_search_result_playlist", String.valueOf(position));
                PlayList playList = (PlayList)item;
                CommonData.RunToPlayList(getContext(), playList.resId, 4);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
