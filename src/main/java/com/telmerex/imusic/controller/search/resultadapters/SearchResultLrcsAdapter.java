/*
 * Shows lyric search hits as list rows and reuses the parent's menu, playback and click handling.
 * getView builds or recycles a row that carries a ViewHolder, marks the row whose resId matches
 * the current play model, and shows the lyric as parsed HTML. onItemClick logs an analytics event
 * and then hands off to the parent, which turns every Ring into a play model and starts playback.
 */
package com.telmerex.imusic.controller.search.resultadapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

public class SearchResultLrcsAdapter extends SearchSongsListAdapter {

    public SearchResultLrcsAdapter (Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // Items that are not a Ring get an empty placeholder view, and any recycled row for that
        // position is dropped.
        if(!(item instanceof Ring)){
            convertView = new View(getContext());
        }else {
            Ring ring = (Ring)item;
            ViewHolder vh;
            // The holder stored as the tag lets a recycled row skip the findViewById lookups.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_list_lrc_item,null);
                vh = new ViewHolder();
                vh.popWindowIcon = (ImageView)convertView.findViewById(R.id.show_pop_window_icon);
                vh.songName = (TextView)convertView.findViewById(R.id.song_name);
                vh.singer = (TextView)convertView.findViewById(R.id.song_singer);
                vh.lyric = (TextView)convertView.findViewById(R.id.song_lrc);
                vh.playingView = convertView.findViewById(R.id.playing_view);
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

            vh.songName.setText(ring.resName);
            vh.singer.setText(ring.singer);

            CharSequence lyric = ring.lyric;
            // The lyric may carry HTML markup; if parsing throws, the raw string from the line
            // above is shown instead.
            try {
                lyric = Html.fromHtml(ring.lyric);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The Ring is stored on the icon so the parent's onClick can read it back to build the
            // menu.
            vh.popWindowIcon.setTag(ring);
            vh.popWindowIcon.setOnClickListener(this);
            vh.lyric.setText(lyric);
        }
        return convertView;
    }
    private class ViewHolder{
        ImageView popWindowIcon;
        TextView songName;
        TextView singer;
        TextView lyric;
        View playingView;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is sent as the event label before the parent starts playback.
        MobclickAgent.onEvent(getContext(), "activity_search_result_lyrics", String.valueOf(position));
        super.onItemClick(parent, view, position, id);
    }
}
