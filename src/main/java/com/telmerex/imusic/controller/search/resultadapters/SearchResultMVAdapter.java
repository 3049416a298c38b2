/*
 * Shows MV search hits with name, singer and cover image, and plays the MV when a row is tapped.
 * getView recycles rows through a ViewHolder and renders the name as HTML. onItemClick copies the
 * tapped Ring, strips font markup from the copy's name, converts it to a PlayModel and passes it
 * to playMv. playMv checks the network and MV availability before handing the ids and names to
 * AppUtils.openMv.
 */
package com.telmerex.imusic.controller.search.resultadapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.analytics.ClientAgent;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultMVAdapter extends SearchResultBaseAdapter{
    public SearchResultMVAdapter(Context context) {
        super(context);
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
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_list_mv_item,null);
                vh = new ViewHolder();
                vh.songName = (TextView)convertView.findViewById(R.id.song_name);
                vh.singer = (TextView)convertView.findViewById(R.id.song_singer);
                vh.picture = (SimpleDraweeView)convertView.findViewById(R.id.mv_picture);
                convertView.setTag(vh);
            }else{
                vh =  (ViewHolder)convertView.getTag();
            }

            // resName can contain font tags, so it is parsed as HTML for display; if parsing
            // throws, the raw text is kept.
            CharSequence reName = ring.resName;
            try {
                reName = Html.fromHtml(ring.resName);
            }catch (Exception e) {
                e.printStackTrace();
            }
            vh.songName.setText(reName);
            vh.singer.setText(ring.singer);

            // The cover is set only when the first picture entry has a non-empty bigImage;
            // otherwise setImageURI is not called for this row.
            if (ring.picture != null && ring.picture.size() > 0 && !TextUtils.isEmpty(ring.picture.get(0).bigImage)) {
                vh.picture.setImageURI(Uri.parse(ring.picture.get(0).bigImage));
            }

        }
        return convertView;
    }


    /**
     * No view in these rows registers this listener, so this does nothing.
     */
    @Override
    public void onClick(View view) {

    }

    private class ViewHolder{
        TextView songName;
        TextView singer;
        SimpleDraweeView picture;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Positions at or past getCount are ignored, and any exception in the block is caught
            // below and printed.
            if(position < getCount()) {
                Object item = getItem(position);
                if (item instanceof Ring) {
                    MobclickAgent.onEvent(getContext(), "activity_search_result_mv", String.valueOf(position));
                    Ring ring = (Ring)item;
                    // The fields are copied into a new Ring so the name cleanup below changes only
                    // the copy and not the adapter's item; picture and flag are shared references,
                    // not copies.
                    Ring newRing = new Ring();
                    newRing.album = ring.album;
                    newRing.albumId = ring.albumId;
                    newRing.commentCount = ring.commentCount;
                    newRing.faviorCount =  ring.faviorCount;
                    newRing.flag = ring.flag;
                    newRing.isHot = ring.isHot;
                    newRing.listenCount = ring.listenCount;
                    newRing.lyric = ring.lyric;
                    newRing.parentId = ring.parentId;
                    newRing.picture = ring.picture;
                    newRing.playTime = ring.playTime;
                    newRing.resDesc = ring.resDesc;
                    newRing.resId = ring.resId;
                    newRing.resName = ring.resName;
                    newRing.resPic = ring.resPic;
                    newRing.resScore = ring.resScore;
                    newRing.resType = ring.resType;
                    newRing.shareCount = ring.shareCount;
                    newRing.singer = ring.singer;
                    newRing.singerId = ring.singerId;

                    // Removes every "</font>", then cuts from the first "<f" through the first
                    // "'>". Example: "<font color='red'>Hi</font> A" becomes "<font color='red'>Hi
                    // A"; startIndex 0, endIndex 16+2=18, so the cut text is "<font color='red'>",
                    // and replace removes every copy of it, leaving "Hi A".
                    String src = ring.resName;
                    try{
                        src = src.replace("</font>","");

                        int startIndex = src.indexOf("<f");
                        int endIndex = src.indexOf("'>");
                        if(startIndex >=0 && endIndex >=0){
                            endIndex = endIndex + 2;
                            String maxFlag = src.substring(startIndex, endIndex);
                            src = src.replace(maxFlag,"");
                        }
                        newRing.resName = src;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The position is not passed on; only this one Ring becomes a PlayModel.
                    playMv(DataConverter.RingToPlayModule(newRing, 0, false));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the network check fails. If the model reports an MV, it logs an event and
     * builds a JSON object with resId, parentId, name and singer for AppUtils.openMv. Otherwise it
     * shows a toast saying the song has no MV.
     */
    private void playMv(final PlayModel playModel) {
        if (NetUnits.checkNetworkState(getContext(), 0)) {
            if (playModel.hasMv()) {
                ClientAgent.onEvent(getContext(), "searchResultSongs", "MV");
                JSONObject extData = new JSONObject();
                try {
                    extData.put("resId", playModel.resID);
                    extData.put("parentId", playModel.parentId);
                    extData.put("resName", playModel.musicName);
                    extData.put("singer", playModel.songerName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 播放
                AppUtils.openMv(getContext(), extData, "search", new AppUtils.MvNetworkEndInterface() {
                    // Stores the URL that openMv reports when it finishes on the PlayModel passed
                    // in.
                    @Override
                    public void onEnd(String simpleHttpUrl) {
                        playModel.mvUrl = simpleHttpUrl;
                    }
                });
            }else{
                AppUtils.showToast(getContext(),"此歌曲暂无MV资源");
            }
        }
    }
}
