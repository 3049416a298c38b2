/*
 * Parses a song-list reply. After the shared header it copies "parentPath" and turns each object
 * in "songlist" into a MySong, with that song's nested "qqInfo.qq_url_list" entries added as
 * QQlist items. Request holds page, size and parentPath for the caller to fill before sending, and
 * the response fields mean something only after fromJSON has run.
 */
package com.telmerex.iting.musiclib.cmd;

import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.iting.musiclib.model.QQlist;
import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台推荐歌曲
 */
public class cmd_getrecommendsongs {
    public static final String cmdId = "get_guess_you_like_songs_info";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {
        public int page ;//反回第几页
        public int size ;//一页显示几个
        public String parentPath;//cid
    }

    public static class Response extends ResponseHeader implements JSONAble {

        /**
         * Copied from the reply; an absent key gives the empty string, not null.
         */
        public String parentPath;
        public ArrayList<MySong> songs;
        public Response() {
        }
        @Override
        public JSONObject toJSON(JSONObject json) {
            return null;
        }
        @Override
        public void fromJSON(JSONObject json) {
            if (json == null) return ;
            headerFromJSON(json);
            parentPath = JSONUtil.getString(json, "parentPath","");

            // Rebuilt on each call, and stays empty when "songlist" is absent.
            songs = new ArrayList<MySong>();
            JSONObject data = null;
            JSONArray dataarray = JSONUtil.getJSONArray(json, "songlist");
            if (dataarray != null) {
                for (int i = 0; i < dataarray.length(); i++) {
                    data = null;
                    try {
                        data = dataarray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Entries that are not objects are skipped here, so songs can be shorter than
                    // the array.
                    if (data != null) {
                        MySong song = new MySong();
                        // resId and song_id both come from the "song_id" key, and both are 0 when
                        // it is missing.
                        song.resId = JSONUtil.getInt(data, "song_id",0);
                        // The type code is fixed at 5 for every song.
                        song.resType = 5;
                        song.song_id = JSONUtil.getInt(data, "song_id",0);
                        song.song_name = JSONUtil.getString(data, "song_name","");
                        song.favorite_count = JSONUtil.getInt(data, "favorite_count",0);
                        song.singer_id = JSONUtil.getInt(data, "singer_id",0);
                        song.singer_name = JSONUtil.getString(data, "singer_name","");

                        // Each tag flag is 0 when its key is absent.
                        song.mv_tag = JSONUtil.getInt(data, "mv_tag",0);
                        song.hq_tag = JSONUtil.getInt(data, "hq_tag",0);
                        song.sq_tag = JSONUtil.getInt(data, "sq_tag",0);
                        song.surpass_tag = JSONUtil.getInt(data, "surpass_tag",0);
                        song.mv_url = JSONUtil.getString(data, "mv_url","");
                        JSONObject qqinfo = JSONUtil.getJSONObject(data,"qqInfo");
                        JSONArray qqinfoarray = JSONUtil.getJSONArray(qqinfo,"qq_url_list");
                        // a failed entry falls back to the last object read
                        JSONObject qq_data = data;
                        // For the first link entry that fallback is the song object itself, so a
                        // failed read takes type, type_des, url and size from the song's keys or
                        // their defaults.
                        if (qqinfoarray != null) {
                            for(int j = 0; j < qqinfoarray.length(); j++){
                                try {
                                    qq_data = qqinfoarray.getJSONObject(j);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // One QQlist is made per array slot, even when the read failed, so
                                // m_qqlist grows by exactly the array length.
                                QQlist qlist = new QQlist();
                                qlist.type = JSONUtil.getInt(qq_data,"type",0);
                                qlist.type_des = JSONUtil.getString(qq_data,"type_des","");
                                qlist.url = JSONUtil.getString(qq_data,"url","");
                                qlist.size = JSONUtil.getString(qq_data,"size","");
                                // Appended to the list the MySong already holds; fromJSON never
                                // creates that list.
                                song.m_qqlist.add(qlist);
                            }
                        }
                        songs.add(song);
                    }

                }
            }
        }

    }

}
